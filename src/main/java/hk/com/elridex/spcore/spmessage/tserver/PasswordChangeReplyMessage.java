package hk.com.elridex.spcore.spmessage.tserver;

/**
 * The reply to a password change. Filled by the native library.
 */
public class PasswordChangeReplyMessage {

    private int returnCode;
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
