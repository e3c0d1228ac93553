package hk.com.elridex.spcore.spmessage.tserver;

/**
 * The trading server logged the user out. Filled by the native library.
 */
public class ForceLogoutPushMessage {

    private String reasonText;

    public String getReasonText() {
        return reasonText;
    }
}
