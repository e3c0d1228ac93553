/*
 * Relays the server's replies to four account value change requests (credit limit, max loan, max
 * margin and trading limit) to the change account value screen. Each of those four callbacks
 * passes the reply's return code and error message to showResult, and all other admin events are
 * left empty. Unlike the data listeners, it posts nothing to a handler, so showResult runs
 * directly on whichever thread delivers the reply. The fragment set in the constructor is the only
 * state.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import hk.com.elridex.spapi.listener.TradingAdminEventListener;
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
 * The admin event listener to get admin server side reply
 * (update credit limit, max loan, max margin and trading limit value)
 * 
 * 监听管理端的回复信息
 * (更新信贷限额,最大借贷,最高保证金和交易限额)
 * 
 */
public class ChangeAccountValueAdminListener implements TradingAdminEventListener {
    // ======================================================================
    // Class fields
    // ======================================================================
    
    /** The account change fragment to be refreshed */
    private ChangeAccountValueFragment changeAccountValueFragment;
    
    // ======================================================================
    // Class constructors
    // ======================================================================

    /**
     * Creating a new {@link ChangeAccountValueAdminListener} with specified
     * {@link ChangeAccountValueFragment}
     * 
     * 由给定的{@link ChangeAccountValueFragment}来构建一个新的{@link ChangeAccountValueAdminListener}
     * 
     * @param changeAccountValueFragment the change account value fragment
     */
    public ChangeAccountValueAdminListener(ChangeAccountValueFragment changeAccountValueFragment) {
        // Each of the four handled replies dereferences this field, so it must be non-null before
        // any change reply arrives.
        this.changeAccountValueFragment = changeAccountValueFragment;
    }

    // ======================================================================
    // Implemented methods
    // ======================================================================
    
    @Override
    public void onAdminMessageReply(AdminMessageReplyMessage msg) {
        
    }

    /**
     * Approval pushes and cash change replies produce no result on this screen.
     */
    @Override
    public void onApprovalOrderPush(ApprovalOrderPushMessage msg) {
        
    }

    @Override
    public void onCashChangeReply(CashChangeReplyMessage msg) {
        
    }

    /**
     * The return code and error message are passed to showResult unchanged. This listener does not
     * interpret the code, so deciding success or failure is left to the fragment.
     */
    @Override
    public void onCreditLimitChangeReply(CreditLimitChangeReplyMessage msg) {
        changeAccountValueFragment.showResult(msg.getReturnCode(), msg.getErrorMessage());
    }

    @Override
    public void onMaxLoanLimitChangeReply(MaxLoanLimitChangeReplyMessage msg) {
        changeAccountValueFragment.showResult(msg.getReturnCode(), msg.getErrorMessage());
    }

    @Override
    public void onMaxMarginChangeReply(MaxMarginChangeReplyMessage msg) {
        changeAccountValueFragment.showResult(msg.getReturnCode(), msg.getErrorMessage());
    }

    /**
     * Position change, single trade report and trade blotter replies are ignored here.
     */
    @Override
    public void onPositionChangeReply(PositionChangeReplyMessage msg) {
        
    }

    @Override
    public void onSingleTradeReportReply(SingleTradeReportReplyMessage msg) {
        
    }

    @Override
    public void onTradeBlotterConfirmReply(TradeBlotterConfirmReplyMessage msg) {
        
    }

    /**
     * Trading limit replies follow the same path as the other three limit replies.
     */
    @Override
    public void onTradingLimitChangeReply(TradingLimitChangeReplyMessage msg) {
        changeAccountValueFragment.showResult(msg.getReturnCode(), msg.getErrorMessage());
    }
}
