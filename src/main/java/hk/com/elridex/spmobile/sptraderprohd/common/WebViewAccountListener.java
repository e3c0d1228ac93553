/*
 * Listens for account events on behalf of a web view fragment and acts on only one of them. An
 * account login reply is posted to the fragment's handler and passed unchanged to
 * handleAccountLogin, so the fragment handles it on that handler's thread. Every other account
 * callback is empty, so balance, position, status and client account pushes have no effect on the
 * fragment.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;

public class WebViewAccountListener implements AccountDataListener {
    /**
     * The fragment is held for the listener's lifetime, and its handler is read each time a login
     * reply arrives.
     */
    private SPWebViewFragment fragment;

    public WebViewAccountListener(SPWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountInfoPush(SPApiAccInfo info) {
    }

    @Override
    public void onAccountLoginReply(final AccountLoginReplyMessage msg) {
        fragment.getHandler().post(new Runnable(){
            @Override
            public void run() {
                fragment.handleAccountLogin(msg);
            }});
    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage msg) {
    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo info, SPApiPos pos) {
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage msg) {
    }

    @Override
    public void onClientAccountPush(SPApiAccInfo info) {
    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage msg) {
    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage msg) {
    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo info, SPApiPos pos) {
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage msg) {
    }
}
