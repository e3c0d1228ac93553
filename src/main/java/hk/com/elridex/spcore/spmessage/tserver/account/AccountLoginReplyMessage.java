package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * The reply to an account login. Filled by the native library.
 */
public class AccountLoginReplyMessage {

    private int returnCode;
    private String errorMessage;
    private String accNo;

    public String getAccNo() {
        return accNo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
