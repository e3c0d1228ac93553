package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * The reply to an admin message; no caller reads its fields.
 */
public class AdminMessageReplyMessage {
}
