package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * A change of a client account; no caller reads its fields.
 */
public class UpdatedClientAccountPushMessage {
}
