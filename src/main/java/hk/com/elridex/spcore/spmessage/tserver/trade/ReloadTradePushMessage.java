package hk.com.elridex.spcore.spmessage.tserver.trade;

/**
 * The trades must be reloaded; no caller reads its fields.
 */
public class ReloadTradePushMessage {
}
