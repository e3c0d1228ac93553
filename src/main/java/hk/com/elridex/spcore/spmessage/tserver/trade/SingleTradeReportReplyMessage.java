package hk.com.elridex.spcore.spmessage.tserver.trade;

/**
 * The reply to a single trade report; no caller reads its fields.
 */
public class SingleTradeReportReplyMessage {
}
