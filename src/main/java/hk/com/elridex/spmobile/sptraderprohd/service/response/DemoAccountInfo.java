package hk.com.elridex.spmobile.sptraderprohd.service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A demo account given by the demo account service, kept in the preferences to be asked for again.
 */
public class DemoAccountInfo {

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("actionParam")
    private String actionParam;

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getAction() {
        return action;
    }

    public String getActionParam() {
        return actionParam;
    }
}
