/*
 * Bridges account and market push callbacks to the account info screen by turning each relevant
 * event into a reload posted to the fragment's handler. Seven account callbacks funnel into
 * refreshAccountInfo, which queues reloadRows. The two market callbacks funnel into
 * refreshMarketData, which queues refreshOnSchedule. No callback reads its arguments, so the event
 * type alone picks which refresh runs. Login, logout and multi-client account replies are ignored,
 * and the fragment reference set at construction is the only state.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;

/**
 * The account info data listener that listen to the account and
 * market data push to reload view on {@link #accountInfoFragment}
 * 
 * 监听帐号和报价推送数据以驱动界面刷新
 * 
 */
public class AccountInfoDataListener implements AccountDataListener, MarketDataListener {
    // ======================================================================
    // Class fields
    // ======================================================================
    
    /** The account info fragment */
    private AccountInfoFragment accountInfoFragment;
    
    // ======================================================================
    // Class constructors
    // ======================================================================

    /**
     * Construct a new {@link AccountInfoDataListener} with specified {@link AccountInfoFragment}
     * 
     * 给定{@link AccountInfoFragment}来构建一个新的{@link AccountInfoDataListener}
     * 
     * @param accountInfoFragment the account info fragment
     */
    public AccountInfoDataListener(AccountInfoFragment accountInfoFragment) {
        // Every refreshing push uses this field without a null check, so a null fragment fails
        // with a NullPointerException on the first such push.
        this.accountInfoFragment = accountInfoFragment;
    }

    // ======================================================================
    // Class methods
    // ======================================================================

    /**
     * Refresh account rows on {@link #accountInfoFragment}
     * 
     * 刷新{@link #accountInfoFragment}中的帐号行信息
     */
    private void refreshAccountInfo() {
        // The handler is looked up on each call, and the reload runs later from that handler
        // rather than inside the push callback. Each push posts its own Runnable, so a burst of
        // five balance pushes queues five separate reloadRows calls.
        this.accountInfoFragment.getUiHandler().post(new Runnable() {
            
            public void run() {
                accountInfoFragment.reloadRows();
            }
        });
    }
    
    /**
     * Refresh market data rows
     * 
     * 刷新市场信息行
     */
    private void refreshMarketData() {
        // This uses the same deferral as refreshAccountInfo, but for price and static data, and
        // queues refreshOnSchedule instead of a full row reload.
        this.accountInfoFragment.getUiHandler().post(new Runnable() {
            
            public void run() {
                accountInfoFragment.refreshOnSchedule();
            }
        });
    }
    
    // ======================================================================
    // Implemented methods
    // ======================================================================

    @Override
    public void onAccountInfoPush(SPApiAccInfo accountInfo) {
        refreshAccountInfo();
    }

    /**
     * Login and logout replies trigger no refresh on this screen.
     */
    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage msg) {
    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage msg) {
    }

    /**
     * Both position pushes, the plain and the updated one, reload the whole row set; the account
     * and position arguments are not used to update a single row.
     */
    @Override
    public void onAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position) {
        refreshAccountInfo();
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage msg) {
        refreshAccountInfo();
    }

    @Override
    public void onClientAccountPush(SPApiAccInfo accountInfo) {
        refreshAccountInfo();
    }

    /**
     * Price updates take the market refresh path, not the account one.
     */
    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage msg) {
        refreshMarketData();
    }

    /**
     * Multi-client account pushes cause no refresh here, whereas AccountSelectionDataListener
     * refreshes on them.
     */
    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage msg) {
    }

    /**
     * The arrival of static data takes the same market path as price updates.
     */
    @Override
    public void onStaticDataReceived(StaticDataPushMessage msg) {
        refreshMarketData();
    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage msg) {
        refreshAccountInfo();
    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position) {
        refreshAccountInfo();
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage msg) {
        refreshAccountInfo();
    }
}
