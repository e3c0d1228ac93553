package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * An account's status change; no caller reads its fields.
 */
public class AccountStatusPushMessage {
}
