package hk.com.elridex.spcore.spmessage.tserver;

/**
 * The trading server's reply to the user's login. Filled by the native library.
 */
public class LoginReplyMessage {

    private int returnCode;
    private String errorMessage;
    private String accNo;
    private int userStatus;

    public String getAccNo() {
        return accNo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getUserStatus() {
        return userStatus;
    }
}
