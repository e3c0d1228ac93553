package hk.com.elridex.spcore.spmessage.tserver.order;

/**
 * An order waiting for approval; no caller reads its fields.
 */
public class ApprovalOrderPushMessage {
}
