package hk.com.elridex.spmobile.sptraderprohd.notification.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the push notification service to a message state report; returnCode 0 is success.
 */
public class MessageResponse {

    @Expose
    @SerializedName("returnCode")
    private int returnCode;

    @Expose
    @SerializedName("returnMsg")
    private String returnMsg;

    public int getReturnCode() {
        return returnCode;
    }
}
