/*
 * Request body built through its setters and written to JSON, each field under its @SerializedName
 * key. It carries the same sign-on fields as the remove request, but replaces the single device id
 * with the whole list of ids.
 */
package hk.com.elridex.spmobile.sptraderprohd.notification.json.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tells the push notification service which of a user's devices are still registered.
 */
public class SyncUserDeviceRequestMessage {

    @Expose
    @SerializedName("systemId")
    private String systemId;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("ssoToken")
    private String ssoToken;

    @Expose
    @SerializedName("ssoTimestamp")
    private long ssoTimestamp;

    @Expose
    @SerializedName("deviceIdList")
    private String[] deviceIdList;

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public void setSsoTimestamp(long ssoTimestamp) {
        this.ssoTimestamp = ssoTimestamp;
    }

    /**
     * Keeps the caller's array itself, not a copy, so changes to that array before serialization
     * show up in the request.
     */
    public void setDeviceIdList(String[] deviceIdList) {
        this.deviceIdList = deviceIdList;
    }
}
