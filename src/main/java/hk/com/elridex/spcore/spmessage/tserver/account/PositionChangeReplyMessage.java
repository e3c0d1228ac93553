package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * The reply to a position change; no caller reads its fields.
 */
public class PositionChangeReplyMessage {
}
