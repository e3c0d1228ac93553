package hk.com.elridex.spcore.spmessage.tserver.account;

/**
 * The accounts the user may trade for, separated by ';'. Filled by the native library.
 */
public class MultiClientAccountPushMessage {

    private String accountList;

    public String getAccountList() {
        return accountList;
    }
}
