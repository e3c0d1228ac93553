/*
 * Ten callbacks with no default methods, so an implementer must define every one. Six take a
 * server message object. The other four take the library's SPApiAccInfo, and two of those four
 * also take an SPApiPos.
 */
package hk.com.elridex.spapi.listener;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;

/**
 * Account events that the native library reports to the listeners added with
 * SPNativeApiProxyWrapper.addAccountDataListener.
 */
public interface AccountDataListener {

    void onAccountInfoPush(SPApiAccInfo accountInfo);

    void onAccountLoginReply(AccountLoginReplyMessage message);

    void onAccountLogoutReply(AccountLogoutReplyMessage message);

    /**
     * The position comes as its own argument beside the account, not inside the account object.
     */
    void onAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position);

    void onAccountStatusPush(AccountStatusPushMessage message);

    void onClientAccountPush(SPApiAccInfo accountInfo);

    void onMultiClientAccountPush(MultiClientAccountPushMessage message);

    void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage message);

    /**
     * Takes the same argument pair as onAccountPositionPush, so one handler can serve both.
     */
    void onUpdatedAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position);

    void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage message);
}
