package hk.com.elridex.spcore.spmessage.tserver.trade;

/**
 * The reply to a trade blotter confirmation; no caller reads its fields.
 */
public class TradeBlotterConfirmReplyMessage {
}
