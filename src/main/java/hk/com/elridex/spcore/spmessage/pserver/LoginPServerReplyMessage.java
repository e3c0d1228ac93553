package hk.com.elridex.spcore.spmessage.pserver;

/**
 * The price server's reply to a login, for the link of the given host type. Filled by the native
 * library.
 */
public class LoginPServerReplyMessage {

    private int hostType;
    private int returnCode;

    public int getHostType() {
        return hostType;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
