/*
 * Keeps the cash detail screen in step with account data by posting reloadBalances to the
 * fragment's handler. Only two of the ten callbacks act: the client account push and the updated
 * account balance push. Every other callback is empty. Neither of the two reads its argument, so
 * each of those pushes causes a full balance reload, and the fragment passed to the constructor is
 * the only state.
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
 * Listen to account data push to update {@link CashDetailFragment}
 * 
 * 监听帐号推送数据并更新{@link CashDetailFragment}视图
 * 
 */
public class CashDetailDataListener implements AccountDataListener {
    // ======================================================================
    // Class fields
    // ======================================================================
    
    /** The cash detail fragment */
    private CashDetailFragment cashDetailFragment;
    
    // ======================================================================
    // Class constructors
    // ======================================================================

    /**
     * Construct a new {@link CashDetailDataListener} with specified {@link CashDetailFragment}
     * 
     * 通过给定的{@link CashDetailFragment}构建一个新的{@link CashDetailDataListener}
     * @param cashDetailFragment the cash detail fragment
     */
    public CashDetailDataListener(CashDetailFragment cashDetailFragment) {
        // There is no null check here, so a null fragment fails only when one of the two
        // refreshing pushes arrives.
        this.cashDetailFragment = cashDetailFragment;
    }

    // ======================================================================
    // Class methods
    // ======================================================================

    /**
     * Refresh the UI on {@link #cashDetailFragment}
     * 
     * 刷新{@link #cashDetailFragment}上的视图
     */
    private void refreshCashDetail() {
        // The reload is deferred to the fragment's handler instead of running in the push
        // callback, so two pushes in a row queue two reloadBalances calls.
        this.cashDetailFragment.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                cashDetailFragment.reloadBalances();
            }
        });
    }

    // ======================================================================
    // Implemented methods
    // ======================================================================
    
    @Override
    public void onAccountInfoPush(SPApiAccInfo info) {
        
    }

    /**
     * Login and logout replies cause no reload; balances refresh only when a client account push
     * or a balance push arrives.
     */
    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage msg) {
        
    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage msg) {
        
    }

    /**
     * Position pushes, including the updated one, do not refresh the cash view.
     */
    @Override
    public void onAccountPositionPush(SPApiAccInfo info, SPApiPos position) {
        
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage msg) {
        
    }

    /**
     * The client account push reloads balances, while its updated counterpart
     * onUpdatedClientAccountPush does not.
     */
    @Override
    public void onClientAccountPush(SPApiAccInfo info) {
        refreshCashDetail();
    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage msg) {
        
    }

    /**
     * Balance updates trigger the reload, and the message itself is not read.
     */
    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage msg) {
        refreshCashDetail();
    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo info, SPApiPos position) {
        
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage msg) {
        
    }
}
