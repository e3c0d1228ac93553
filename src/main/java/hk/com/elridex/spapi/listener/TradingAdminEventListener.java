/*
 * Ten callbacks with no default methods, each taking one message object, so an implementer must
 * define all ten. As the imports show, seven take messages from the account package, one takes a
 * message from the order package and two take messages from the trade package.
 */
package hk.com.elridex.spapi.listener;

import hk.com.elridex.spcore.spmessage.tserver.account.AdminMessageReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.CashChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.CreditLimitChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MaxLoanLimitChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MaxMarginChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.PositionChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.TradingLimitChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.order.ApprovalOrderPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.SingleTradeReportReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.TradeBlotterConfirmReplyMessage;

/**
 * Replies to the account limit change requests and other admin events, for the listeners added
 * with SPNativeApiProxyWrapper.addTradingAdminEventListener.
 */
public interface TradingAdminEventListener {

    void onAdminMessageReply(AdminMessageReplyMessage message);

    /**
     * Going by its message type, this is the one push among these callbacks; the other nine take
     * reply messages.
     */
    void onApprovalOrderPush(ApprovalOrderPushMessage message);

    void onCashChangeReply(CashChangeReplyMessage message);

    /**
     * This and the max loan, max margin and trading limit callbacks each take their own reply
     * type, one for each limit.
     */
    void onCreditLimitChangeReply(CreditLimitChangeReplyMessage message);

    void onMaxLoanLimitChangeReply(MaxLoanLimitChangeReplyMessage message);

    void onMaxMarginChangeReply(MaxMarginChangeReplyMessage message);

    void onPositionChangeReply(PositionChangeReplyMessage message);

    void onSingleTradeReportReply(SingleTradeReportReplyMessage message);

    void onTradeBlotterConfirmReply(TradeBlotterConfirmReplyMessage message);

    void onTradingLimitChangeReply(TradingLimitChangeReplyMessage message);
}
