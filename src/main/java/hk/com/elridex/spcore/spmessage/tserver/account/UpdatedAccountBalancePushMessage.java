package hk.com.elridex.spcore.spmessage.tserver.account;

import hk.com.elridex.pojo.account.SPApiAccBal;

/**
 * A change of one cash balance: action 1 adds, 2 updates and 3 deletes it. Filled by the native
 * library.
 */
public class UpdatedAccountBalancePushMessage {

    private char action;
    private SPApiAccBal balance;

    public char getAction() {
        return action;
    }

    public SPApiAccBal getBalance() {
        return balance;
    }
}
