/*
 * Gathers the fields of one push registration as a Gson data object: callers fill it through the
 * setters and Gson writes it out, since there are no getters. Every field carries @Expose, so it
 * is included even when Gson is built with excludeFieldsWithoutExposeAnnotation, and
 * @SerializedName fixes each JSON key. The two boolean fields are primitives and are always
 * written, as false when unset. String fields left unset are null and are omitted under Gson's
 * default of skipping nulls.
 */
package hk.com.elridex.spmobile.sptraderprohd.notification.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device's push registration, posted as JSON to the push notification service.
 */
public class DeviceInfo {

    /**
     * Each key equals its field name, so renaming a field alone leaves the JSON keys unchanged.
     */
    @Expose
    @SerializedName("systemId")
    private String systemId;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("pushToken")
    private String pushToken;

    @Expose
    @SerializedName("packageId")
    private String packageId;

    @Expose
    @SerializedName("operatingSystem")
    private String operatingSystem;

    @Expose
    @SerializedName("version")
    private String version;

    @Expose
    @SerializedName("langCode")
    private String langCode;

    @Expose
    @SerializedName("spDeviceId")
    private String spDeviceId;

    @Expose
    @SerializedName("pushType")
    private String pushType;

    @Expose
    @SerializedName("ssoToken")
    private String ssoToken;

    @Expose
    @SerializedName("appVersion")
    private String appVersion;

    @Expose
    @SerializedName("accNo")
    private String accNo;

    @Expose
    @SerializedName("aeId")
    private String aeId;

    @Expose
    @SerializedName("accType")
    private String accType;

    @Expose
    @SerializedName("brokerId")
    private String brokerId;

    /**
     * Sent as a JSON boolean, not as a string like most fields.
     */
    @Expose
    @SerializedName("actionRemove")
    private boolean actionRemove;

    @Expose
    @SerializedName("client")
    private boolean client;

    /**
     * The setters take any value, including null, and none is checked or trimmed.
     */
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setSpDeviceId(String spDeviceId) {
        this.spDeviceId = spDeviceId;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public void setAeId(String aeId) {
        this.aeId = aeId;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public void setActionRemove(boolean actionRemove) {
        this.actionRemove = actionRemove;
    }

    public void setClient(boolean client) {
        this.client = client;
    }
}
