/*
 * Keeps the account selection screen current by posting refreshAccounts to the fragment's handler
 * on a login reply and on most account pushes. Six callbacks funnel into refreshAccountSelection.
 * The logout reply and the three updated pushes (balance, position and client account) are
 * ignored. No message content is read, so any of the six events triggers the same full refresh,
 * and the fragment reference set in the constructor is the only state.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;

/**
 * The data listener on account selection fragment
 * 
 * 帐号选择界面的数据监听器
 * 
 */
public class AccountSelectionDataListener implements AccountDataListener {
    
    // ======================================================================
    // Class fields
    // ======================================================================
    
	/* The account selection fragment */
    private AccountSelectionFragment accountSelectionFragment;
    
    // ======================================================================
    // Class constructors
    // ======================================================================
    
    /**
     * Constructs a new {@link AccountSelectionDataListener}
     * with specified {@link AccountSelectionFragment} specified
     * 
     * 创建一个新的{@link AccountSelectionDataListener}给{@link AccountSelectionFragment}
     * 
     * @param accountSelectionFragment the target account selection fragment
     */
    public AccountSelectionDataListener(AccountSelectionFragment accountSelectionFragment) {
        // Every refresh uses this field unchecked, so it must be non-null before the first login
        // reply or push arrives.
        this.accountSelectionFragment = accountSelectionFragment;
    }

    // ======================================================================
    // Class methods
    // ======================================================================

    /**
     * Refreshing account selection on {@link #accountSelectionFragment}
     * 
     * 在{@link #accountSelectionFragment}上刷新帐号选择信息
     */
    private void refreshAccountSelection() {
        // This calls getHandler, not getUiHandler as the other listeners do. The refresh is queued
        // on that handler rather than run inside the callback, with one Runnable posted per event.
        accountSelectionFragment.getHandler().post(new Runnable() {
        	
        	@Override
            public void run() {
                accountSelectionFragment.refreshAccounts();
            }
        });
    }
    
    // ======================================================================
    // Implemented methods
    // ======================================================================
    
    @Override
    public void onAccountInfoPush(SPApiAccInfo accountInfo) {
        refreshAccountSelection();
    }

    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage msg) {
        // A login reply refreshes the list whatever its outcome, because the reply is not
        // inspected.
        refreshAccountSelection();
    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage msg) {
        /* Do nothing when logout had happened */
    }

    /**
     * The plain position push refreshes the list, but the updated position push in
     * onUpdatedAccountPositionPush does not.
     */
    @Override
    public void onAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position) {
        refreshAccountSelection();
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage msg) {
        refreshAccountSelection();
    }

    @Override
    public void onClientAccountPush(SPApiAccInfo accountInfo) {
        refreshAccountSelection();
    }

    /**
     * Multi-client pushes refresh the list here, while the account info and cash detail listeners
     * ignore them.
     */
    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage msg) {
        refreshAccountSelection();
    }

    /**
     * The updated balance, position and client pushes leave the selection list as it is; only the
     * non-updated pushes above refresh it.
     */
    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage msg) {
    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position) {
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage msg) {
    }
}
