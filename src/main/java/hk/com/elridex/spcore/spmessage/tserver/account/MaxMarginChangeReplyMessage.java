package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * The reply to a max margin change request. Filled by the native library.
 */
public class MaxMarginChangeReplyMessage {

    private int returnCode;
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
