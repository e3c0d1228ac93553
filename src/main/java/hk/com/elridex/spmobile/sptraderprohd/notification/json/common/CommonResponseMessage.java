package hk.com.elridex.spmobile.sptraderprohd.notification.json.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the push notification service to a device request; it is only logged.
 */
public class CommonResponseMessage {

    @Expose
    @SerializedName("returnCode")
    private int returnCode;

    @Expose
    @SerializedName("returnMsg")
    private String returnMsg;
}
