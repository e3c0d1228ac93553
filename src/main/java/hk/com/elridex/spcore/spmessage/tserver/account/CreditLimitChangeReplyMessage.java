package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * The reply to a credit limit change request. Filled by the native library.
 */
public class CreditLimitChangeReplyMessage {

    private int returnCode;
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
