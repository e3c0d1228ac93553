package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * An account's order pushed while its orders load; last marks the final one. Filled by the native
 * library.
 */
public class AccountOrderPushMessage {

    private boolean last;

    public boolean isLast() {
        return last;
    }
}
