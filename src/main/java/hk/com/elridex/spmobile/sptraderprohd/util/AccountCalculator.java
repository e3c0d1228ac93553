package hk.com.elridex.spmobile.sptraderprohd.util;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiAccMarginData;
import hk.com.elridex.pojo.account.SPApiAccMarketInfo;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spmobile.sptraderprohd.account.AccountMetrics;
import hk.com.elridex.spmobile.sptraderprohd.account.AmountPair;

/**
 * Account figures shown as ratios (the screen renders 1.5 as 150%). A ratio with a zero base is 0.
 */
public class AccountCalculator {

    /**
     * Margin level: net asset value over initial margin.
     */
    public static AccountMetrics calculateMargin(SPNativeApiProxyWrapper api, SPApiAccInfo accInfo, SPApiAccMarginData marginData) {
        AccountMetrics metrics = new AccountMetrics();
        metrics.marginLevel = ratio(accInfo.NAV, accInfo.IMargin);
        return metrics;
    }

    /**
     * The loan is the overdrawn cash balance. The primary amount is the loan over the securities'
     * market value, the secondary amount the loan over the marginable value (the loan limit).
     */
    public static AmountPair calculateRatios(SPNativeApiProxyWrapper api, SPApiAccInfo accInfo, SPApiAccMarginData marginData) {
        double loan = accInfo.CashBal < 0 ? -accInfo.CashBal : 0;
        SPApiAccMarketInfo marketInfo = api.getTradeContext().getAccMarketInfo2(accInfo.AccNo);
        AmountPair pair = new AmountPair();
        pair.primaryAmount = marketInfo == null ? 0 : ratio(loan, marketInfo.SecurityMarketValue);
        pair.secondaryAmount = ratio(loan, accInfo.LoanLimit);
        return pair;
    }

    private static double ratio(double amount, double base) {
        return base == 0 ? 0 : amount / base;
    }
}
