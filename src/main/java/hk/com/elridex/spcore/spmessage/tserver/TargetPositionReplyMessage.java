package hk.com.elridex.spcore.spmessage.tserver;

/**
 * The reply to a target position request; no caller reads its fields.
 */
public class TargetPositionReplyMessage {
}
