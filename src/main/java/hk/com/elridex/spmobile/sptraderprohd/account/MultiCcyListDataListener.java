/*
 * Keeps the multi-currency list current by posting loadCcyList to the fragment's handler when a
 * client account push or an updated balance push arrives. The other eight callbacks are empty.
 * Neither of the two refreshing callbacks reads its argument, so each of those pushes reloads the
 * whole list. The triggers match CashDetailDataListener's; the only difference is the fragment
 * method that gets queued.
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
 * The multi currency data listener to monitor account and balance push
 * to refresh UI on {@link MultiCcyListFragment}
 * 
 * 监听帐号和余额数据推送并刷新{@link MultiCcyListFragment}视图
 * 
 */
public class MultiCcyListDataListener implements AccountDataListener {

    // ======================================================================
    // Class fields
    // ======================================================================
    
    /** The multi currency account list fragment */
    private MultiCcyListFragment multiCcyListFragment;
    
    // ======================================================================
    // Class constructors
    // ======================================================================
    
    /**
     * Constructs a new {@link MultiCcyListDataListener} from
     * specified {@link MultiCcyListFragment}
     * 
     * 由给定的{@link MultiCcyListFragment}来构造一个新的{@link MultiCcyListDataListener}
     * 
     * @param multiCcyListFragment the target {@link MultiCcyListFragment}
     */
    public MultiCcyListDataListener(MultiCcyListFragment multiCcyListFragment) {
        // The fragment is stored without a null check, and every refresh dereferences it, so a
        // null fragment fails on the first refreshing push.
        this.multiCcyListFragment = multiCcyListFragment;
    }
    
    // ======================================================================
    // Class methods
    // ======================================================================
    
    /**
     * Refresh multi currency list on {@link #multiCcyListFragment}
     * 
     * 刷新{@link #multiCcyListFragment}上的多货币列表
     */
    private void refreshMultiCcyList() {
        // The handler is fetched afresh on each refresh, and the list reload is queued on it
        // rather than run inside the callback, with one Runnable per push.
        this.multiCcyListFragment.getUiHandler().post(new Runnable() {
            
            public void run() {
                multiCcyListFragment.loadCcyList();
            }
        });
    }
    
    // ======================================================================
    // Implemented methods
    // ======================================================================
    
    @Override
    public void onAccountInfoPush(SPApiAccInfo accountInfo) {
    }

    /**
     * Login, logout, account info, position and status events do not reload the currency list.
     */
    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage msg) {
    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage msg) {
    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position) {
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage msg) {
    }

    /**
     * A client account push reloads the list, while onUpdatedClientAccountPush stays empty.
     */
    @Override
    public void onClientAccountPush(SPApiAccInfo accountInfo) {
        this.refreshMultiCcyList();
    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage msg) {
    }

    /**
     * Balance updates reload the full currency list, since loadCcyList takes no argument to target
     * a single currency.
     */
    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage msg) {
        this.refreshMultiCcyList();
    }

    /**
     * Updated position pushes and updated client account pushes leave the list unchanged.
     */
    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position) {
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage msg) {
    }

}
