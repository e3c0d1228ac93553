package hk.com.elridex.spcore.spmessage.tserver;

/**
 * A target position update; no caller reads its fields.
 */
public class TargetPositionUpdateMessage {
}
