package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * The reply to a cash change; no caller reads its fields.
 */
public class CashChangeReplyMessage {
}
