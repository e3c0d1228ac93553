/*
 * Request body built through its setters and written to JSON, each field under its @SerializedName
 * key. The class has no getters, so nothing here reads the values back. allDevice chooses between
 * removing the single deviceId and removing every device of the user.
 */
package hk.com.elridex.spmobile.sptraderprohd.notification.json.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the push notification service to remove one or all of a user's devices.
 */
public class RemoveUserDeviceRequestMessage {

    @Expose
    @SerializedName("systemId")
    private String systemId;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("ssoToken")
    private String ssoToken;

    /**
     * A primitive long, so Gson writes it even when it was never set; it then goes out as 0. A
     * null String, by contrast, is left out of the JSON under Gson's default settings.
     */
    @Expose
    @SerializedName("ssoTimestamp")
    private long ssoTimestamp;

    @Expose
    @SerializedName("deviceId")
    private String deviceId;

    /**
     * Defaults to false, so a request only covers all devices when setAllDevice(true) is called.
     */
    @Expose
    @SerializedName("allDevice")
    private boolean allDevice;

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

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAllDevice(boolean allDevice) {
        this.allDevice = allDevice;
    }
}
