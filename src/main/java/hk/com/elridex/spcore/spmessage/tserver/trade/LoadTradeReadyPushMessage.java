package hk.com.elridex.spcore.spmessage.tserver.trade;

/**
 * Reports whether an account's trades have finished loading. Filled by the native library.
 */
public class LoadTradeReadyPushMessage {

    private boolean ready;

    public boolean isReady() {
        return ready;
    }
}
