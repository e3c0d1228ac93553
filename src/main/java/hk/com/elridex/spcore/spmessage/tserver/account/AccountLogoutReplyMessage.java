package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * The reply to an account logout. Filled by the native library.
 */
public class AccountLogoutReplyMessage {

    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
