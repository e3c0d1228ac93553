/*
 * Shows the current account's balances, margins and limits as label/value rows, and opens an
 * editor for a few limit rows. reloadRows drives each refresh. It fetches account and margin data
 * and fills the parallel values and colors lists through one of three value builders plus
 * addLoginRows. It then fills keys and labels through the matching label builder and zips the four
 * lists by index into TitleValueItem rows for the adapter. Value builders must run first because
 * addLimitRows sets the fee and limit flags that addOptionalRows reads. onResume reloads and
 * registers listeners that onPause removes, and a click on a checked limit row starts a change
 * request.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiAccMarginData;
import hk.com.elridex.pojo.account.SPApiAccMarketInfo;
import hk.com.elridex.pojo.account.SPApiAccMkt;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.ApiListFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.OptionAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextCategory;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.AccountCalculator;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * List fragment that keeps its rows in sync with account and position updates delivered through
 * accountObserver.
 */
public class AccountInfoFragment extends ApiListFragment {
	// Widget
	private ListView  listView;
	private TextView  titleView;
	private Button    actionButton;

	private View buttonContainer;

	/**
	 * Created in onActivityCreated and registered as the account listener and as the position
	 * listener for each account in listenedAccNos; the same instance is used to unregister in
	 * onPause.
	 */
	private AccountInfoDataListener accountObserver;

	/**
	 * Built over the rows and selectedKeys instances below, so reloadRows clears and refills those
	 * same lists and then only calls notifyDataSetChanged.
	 */
	private OptionAdapter      adapter;
	private SPApiAccInfo       accInfo;
	private SPApiAccMarginData marginData;
	/**
	 * These three flags are set by addLimitRows while values are built and read by addOptionalRows
	 * while labels are built. A zero TotalFee, CreditLimit or TradingLimit sets the matching flag,
	 * so that row may be left out of both sides.
	 */
	private boolean            totalFeeShown;
	private boolean            creditLimitUnlimited;
	private boolean            tradingLimitUnlimited;

	/**
	 * Handed to the adapter and emptied on every reload; nothing in this class adds to it.
	 */
	private TreeSet          <Integer>        selectedKeys = new TreeSet();
	private List             <TitleValueItem> rows         = new ArrayList();
	/**
	 * keys, labels, values and colors are parallel: index i of each describes row i, so each
	 * builder pair must add the same rows in the same order on both sides.
	 */
	private List             <TextKey       > keys         = new ArrayList();
	private List             <String        > labels       = new ArrayList();
	private List             <String        > values       = new ArrayList();
	private List             <Integer       > colors       = new ArrayList();
	/**
	 * Snapshot taken in onResume, so onPause removes exactly the position listeners that were
	 * added, even if accInfo is replaced by a scheduled reload in between.
	 */
	private List             <String        > listenedAccNos = new ArrayList();

	/**
	 * Maps CtrlLevel codes 0 through 4 to their localized text; any other code yields an empty
	 * string rather than failing.
	 */
	private String ctrlLevelText(SPApiAccMkt accMkt) {
		return accMkt.CtrlLevel == (char)0 ? TextRegistry.getText(apiData, TextKey.AEMGNTBLVAL_CTRLLEVEL0)
				: accMkt.CtrlLevel == (char)1 ? TextRegistry.getText(apiData, TextKey.AEMGNTBLVAL_CTRLLEVEL1)
				: accMkt.CtrlLevel == (char)2 ? TextRegistry.getText(apiData, TextKey.AEMGNTBLVAL_CTRLLEVEL2)
				: accMkt.CtrlLevel == (char)3 ? TextRegistry.getText(apiData, TextKey.AEMGNTBLVAL_CTRLLEVEL3)
				: accMkt.CtrlLevel == (char)4 ? TextRegistry.getText(apiData, TextKey.AEMGNTBLVAL_CTRLLEVEL4)
				: "";
	}

	//============================================================================================//

	private void applyPermission(int featureId, TitleValueItem item) {
		// A checked item is what ItemClickListener requires when it has no row view to inspect.
		item.setChecked(hasPermission(featureId));
	}

	/**
	 * True only in account-user mode and only when the feature is allowed; outside that mode every
	 * permission row stays unchecked.
	 */
	private boolean hasPermission(int featureId) {
		if ( ! apiWrapper.getAccountManager().isAccUserMode())
			return false;
		else
			return apiWrapper.getAccountManager().isFeatureAllowed(featureId);
	}

	/**
	 * Label side for margin accounts: eleven fixed rows mirroring buildFullRows, then the optional
	 * fee and limit rows and the status rows, matching addLimitRows and addLoginRows on the value
	 * side.
	 */
	private void buildMarginRows() {
		labels.clear();
		keys.clear();
		// The order of the row is important!
		keys.add(TextKey.ACCOUNT_NAME);
		keys.add(TextKey.BUYPOWER);
		keys.add(TextKey.NAV);
		keys.add(TextKey.MARGIN_CALL);
		keys.add(TextKey.COMM_PL);
		keys.add(TextKey.IMARGIN);
		keys.add(TextKey.MMARGIN);
		keys.add(TextKey.MLEVEL);
		keys.add(TextKey.MAX_MARGIN);
		keys.add(TextKey.PERIOD);
		keys.add(TextKey.CASH_BALANCE);
		labels.add(TextRegistry.getText(apiData, TextKey.ACCOUNT_NAME));
		labels.add(TextRegistry.getText(apiData, TextKey.BUYPOWER));
		labels.add(TextRegistry.getText(apiData, TextKey.NAV));
		labels.add(TextRegistry.getText(apiData, TextKey.MARGIN_CALL));
		labels.add(TextRegistry.getText(apiData, TextKey.COMM_PL));
		labels.add(TextRegistry.getText(apiData, TextKey.IMARGIN));
		labels.add(TextRegistry.getText(apiData, TextKey.MMARGIN));
		labels.add(TextRegistry.getText(apiData, TextKey.MLEVEL));
		labels.add(TextRegistry.getText(apiData, TextKey.MAX_MARGIN));
		labels.add(TextRegistry.getText(apiData, TextKey.PERIOD));
		labels.add(TextRegistry.getText(apiData, TextKey.CASH_BALANCE));
		addOptionalRows();
		addStatusRows();
	}

	/**
	 * Value side for margin accounts. It clears values and colors, so it must run before
	 * addLoginRows appends to them. Amounts are colored by UiHelper.profitColor, and text rows
	 * stay black.
	 */
	private void buildFullRows() {
		values.clear();
		colors.clear();
		// The order of the row is important!
		String baseCcy = StringUtils.defaultString(accInfo.AccMkt.BaseCcy, "");
		SPApiAccMkt accMkt = accInfo.AccMkt;
		String periodText = TextRegistry.getCategoryText(TextCategory.ACCOUNT, apiData, marginData.Period);
		values.add(accMkt.AccName);
		colors.add(Color.BLACK);
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.BuyingPower, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.BuyingPower));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.NAV, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.NAV));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.MarginCall, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.MarginCall));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.CommodityPL, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.CommodityPL));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.IMargin, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.IMargin));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.MMargin, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.MMargin));
		// The margin level is computed by AccountCalculator from accInfo and marginData rather
		// than read from a field.
		AccountMetrics metrics = AccountCalculator.calculateMargin(apiWrapper, accInfo, marginData);
		values.add(CommonUtilsWrapper.getPercentStrDefault(metrics.marginLevel, false));
		colors.add(UiHelper.profitColor(metrics.marginLevel));
		// A MaxMargin of 0 shows the unlimited text instead of an amount, e.g. 0 prints
		// MAXMARGIN_UNLIMITED while 50000 prints as a price. Either way one black color is added,
		// so colors stays aligned with values.
		if (accMkt.MaxMargin == 0) {
			values.add(TextRegistry.getText(apiData, TextKey.MAXMARGIN_UNLIMITED));
		} else {
			values.add(CommonUtilsWrapper.getPriceWithUnit(accMkt.MaxMargin, 2, baseCcy));
		}
		colors.add(Color.BLACK);
		values.add(periodText);
		colors.add(Color.BLACK);
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.CashBal, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.CashBal));
		// Placed after CashBal so fee and limit values land at the same indices where
		// buildMarginRows puts the addOptionalRows labels.
		addLimitRows();
	}

	/**
	 * Label side for securities accounts. It has eight fixed rows, then the optional rows, then
	 * five loan rows. Those five match, in order, the LoanLimit, MaxLoanLimit, market value and
	 * two ratio values from buildSecurityRows.
	 */
	private void buildLoanRows() {
		labels.clear();
		keys.clear();
		// The order of the row is important!
		keys.add(TextKey.ACCOUNT_NAME);
		keys.add(TextKey.BUYPOWER);
		keys.add(TextKey.NAV);
		keys.add(TextKey.MARGIN_CALL);
		keys.add(TextKey.PERIOD);
		keys.add(TextKey.CASH_BALANCE);
		keys.add(TextKey.TODAY_TRANS);
		keys.add(TextKey.LOCKUP_AMT);
		labels.add(TextRegistry.getText(apiData, TextKey.ACCOUNT_NAME));
		labels.add(TextRegistry.getText(apiData, TextKey.BUYPOWER));
		labels.add(TextRegistry.getText(apiData, TextKey.NAV));
		labels.add(TextRegistry.getText(apiData, TextKey.MARGIN_CALL));
		labels.add(TextRegistry.getText(apiData, TextKey.PERIOD));
		labels.add(TextRegistry.getText(apiData, TextKey.CASH_BALANCE));
		labels.add(TextRegistry.getText(apiData, TextKey.TODAY_TRANS));
		labels.add(TextRegistry.getText(apiData, TextKey.LOCKUP_AMT));
		addOptionalRows();
		keys.add(TextKey.MARGINABLE);
		keys.add(TextKey.MAX_LOAN_LIMIT);
		keys.add(TextKey.MARKET_VALUE);
		keys.add(TextKey.LOAN_TO_MARGINABLE);
		keys.add(TextKey.LOAN_TO_MARKET_VALUE);
		labels.add(TextRegistry.getText(apiData, TextKey.MARGINABLE));
		labels.add(TextRegistry.getText(apiData, TextKey.MAX_LOAN_LIMIT));
		labels.add(TextRegistry.getText(apiData, TextKey.MARKET_VALUE));
		labels.add(TextRegistry.getText(apiData, TextKey.LOAN_TO_MARGINABLE));
		labels.add(TextRegistry.getText(apiData, TextKey.LOAN_TO_MARKET_VALUE));
		addStatusRows();
	}

	/**
	 * Value side for securities accounts. It also asks the account manager for today's transaction
	 * amount and the account market info, both looked up by AccNo.
	 */
	private void buildSecurityRows() {
		values.clear();
		colors.clear();
		// The order of the row is important!
		String baseCcy = StringUtils.defaultString(accInfo.AccMkt.BaseCcy, "");
		SPApiAccMkt accMkt = accInfo.AccMkt;
		String periodText = TextRegistry.getCategoryText(TextCategory.ACCOUNT, apiData, marginData.Period);
		values.add(accMkt.AccName);
		colors.add(Color.BLACK);
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.BuyingPower, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.BuyingPower));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.NAV, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.NAV));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.MarginCall, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.MarginCall));
		values.add(periodText);
		colors.add(Color.BLACK);
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.CashBal, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.CashBal));
		double todayTrans = 0;
		todayTrans = apiWrapper.getAccountManager().getTodayTransAmount(accInfo.AccNo);
		values.add(CommonUtilsWrapper.getPriceWithUnit(todayTrans, 2, baseCcy));
		colors.add(UiHelper.profitColor(todayTrans));
		values.add(CommonUtilsWrapper.getPriceWithUnit(marginData.OrderLockup, 2, baseCcy));
		colors.add(UiHelper.profitColor(marginData.OrderLockup));
		addLimitRows();
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.LoanLimit, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.LoanLimit));
		if (accMkt.MaxLoanLimit == 0) {
			values.add(TextRegistry.getText(apiData, TextKey.MAXMARGIN_UNLIMITED));
		} else {
			values.add(CommonUtilsWrapper.getPriceWithUnit(accMkt.MaxLoanLimit, 2, baseCcy));
		}
		colors.add(Color.BLACK);
		SPApiAccMarketInfo accMktInfo = apiWrapper.getAccountManager().getAccMarketInfo(accInfo.AccNo);
		values.add(CommonUtilsWrapper.getPriceWithUnit(accMktInfo.SecurityMarketValue, 2, baseCcy));
		colors.add(UiHelper.profitColor(accMktInfo.SecurityMarketValue));
		// calculateRatios yields two amounts. secondaryAmount is added first, under
		// LOAN_TO_MARGINABLE, and primaryAmount second, under LOAN_TO_MARKET_VALUE.
		AmountPair pair = AccountCalculator.calculateRatios(apiWrapper, accInfo, marginData);
		values.add(CommonUtilsWrapper.getPercentStrDefault(pair.secondaryAmount, false));
		colors.add(UiHelper.profitColor(pair.secondaryAmount));
		values.add(CommonUtilsWrapper.getPercentStrDefault(pair.primaryAmount, false));
		colors.add(UiHelper.profitColor(pair.primaryAmount));
	}

	/**
	 * Label side for stock option accounts: twelve fixed rows, the optional rows, then
	 * OPTIONS_VALUE and PREMIUM, then the status rows, mirroring buildStockOptionRows.
	 */
	private void buildOptionRows() {
		labels.clear();
		keys.clear();
		// The order of the row is important!
		keys.add(TextKey.ACCOUNT_NAME);
		keys.add(TextKey.BUYPOWER);
		keys.add(TextKey.NAV);
		keys.add(TextKey.MARGIN_CALL);
		keys.add(TextKey.IMARGIN);
		keys.add(TextKey.MMARGIN);
		keys.add(TextKey.MLEVEL);
		keys.add(TextKey.MAX_MARGIN);
		keys.add(TextKey.PERIOD);
		keys.add(TextKey.CASH_BALANCE);
		keys.add(TextKey.TODAY_TRANS);
		keys.add(TextKey.LOCKUP_AMT);
		labels.add(TextRegistry.getText(apiData, TextKey.ACCOUNT_NAME));
		labels.add(TextRegistry.getText(apiData, TextKey.BUYPOWER));
		labels.add(TextRegistry.getText(apiData, TextKey.NAV));
		labels.add(TextRegistry.getText(apiData, TextKey.MARGIN_CALL));
		labels.add(TextRegistry.getText(apiData, TextKey.IMARGIN));
		labels.add(TextRegistry.getText(apiData, TextKey.MMARGIN));
		labels.add(TextRegistry.getText(apiData, TextKey.MLEVEL));
		labels.add(TextRegistry.getText(apiData, TextKey.MAX_MARGIN));
		labels.add(TextRegistry.getText(apiData, TextKey.PERIOD));
		labels.add(TextRegistry.getText(apiData, TextKey.CASH_BALANCE));
		labels.add(TextRegistry.getText(apiData, TextKey.TODAY_TRANS));
		labels.add(TextRegistry.getText(apiData, TextKey.LOCKUP_AMT));
		addOptionalRows();
		keys.add(TextKey.OPTIONS_VALUE);
		keys.add(TextKey.PREMIUM);
		labels.add(TextRegistry.getText(apiData, TextKey.OPTIONS_VALUE));
		labels.add(TextRegistry.getText(apiData, TextKey.PREMIUM));
		addStatusRows();
	}

	/**
	 * Value side for stock option accounts. It follows buildFullRows without commodity P/L, adds
	 * today's transaction and order lockup amounts before the limit rows, and adds option value
	 * and premium after them.
	 */
	private void buildStockOptionRows() {
		values.clear();
		colors.clear();
		// The order of the row is important!
		String baseCcy = StringUtils.defaultString(accInfo.AccMkt.BaseCcy, "");
		SPApiAccMkt accMkt = accInfo.AccMkt;
		String periodText = TextRegistry.getCategoryText(TextCategory.ACCOUNT, apiData, marginData.Period);
		values.add(accMkt.AccName);
		colors.add(Color.BLACK);
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.BuyingPower, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.BuyingPower));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.NAV, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.NAV));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.MarginCall, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.MarginCall));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.IMargin, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.IMargin));
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.MMargin, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.MMargin));
		AccountMetrics metrics = AccountCalculator.calculateMargin(apiWrapper, accInfo, marginData);
		values.add(CommonUtilsWrapper.getPercentStrDefault(metrics.marginLevel, false));
		colors.add(UiHelper.profitColor(metrics.marginLevel));
		if (accMkt.MaxMargin == 0) {
			values.add(TextRegistry.getText(apiData, TextKey.MAXMARGIN_UNLIMITED));
		} else {
			values.add(CommonUtilsWrapper.getPriceWithUnit(accMkt.MaxMargin, 2, baseCcy));
		}
		colors.add(Color.BLACK);
		values.add(periodText);
		colors.add(Color.BLACK);
		values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.CashBal, 2, baseCcy));
		colors.add(UiHelper.profitColor(accInfo.CashBal));
		double todayTrans = 0;
		todayTrans = apiWrapper.getAccountManager().getTodayTransAmount(accInfo.AccNo);
		values.add(CommonUtilsWrapper.getPriceWithUnit(todayTrans, 2, baseCcy));
		colors.add(UiHelper.profitColor(todayTrans));
		values.add(CommonUtilsWrapper.getPriceWithUnit(marginData.OrderLockup, 2, baseCcy));
		colors.add(UiHelper.profitColor(marginData.OrderLockup));
		addLimitRows();
		values.add(CommonUtilsWrapper.getPriceWithUnit(marginData.StockOptionValue, 2, baseCcy));
		colors.add(UiHelper.profitColor(marginData.StockOptionValue));
		values.add(CommonUtilsWrapper.getPriceWithUnit(marginData.SOPremium, 2, baseCcy));
		colors.add(UiHelper.profitColor(marginData.SOPremium));
	}

	/**
	 * Adds the fee, credit and trading limit labels under the same conditions addLimitRows used
	 * for values. It depends on the flags that call already set, so values must be built before
	 * labels.
	 */
	private void addOptionalRows() {
		if (totalFeeShown) {
			keys.add(TextKey.TOTAL_FEE);
			labels.add(TextRegistry.getText(apiData, TextKey.TOTAL_FEE));
		}
		if (isCreditLimitVisible()) {
			keys.add(TextKey.CREDIT_LIMIT);
			labels.add(TextRegistry.getText(apiData, TextKey.CREDIT_LIMIT));
		}
		if (isTradingLimitVisible()) {
			keys.add(TextKey.TRADING_LIMIT);
			labels.add(TextRegistry.getText(apiData, TextKey.TRADING_LIMIT));
		}
	}

	/**
	 * Each flag is set before its visibility check, because isCreditLimitVisible and
	 * isTradingLimitVisible fall back to these flags.
	 */
	private void addLimitRows() {
		String baseCcy = StringUtils.defaultString(accInfo.AccMkt.BaseCcy, "");
		SPApiAccMkt accMkt = accInfo.AccMkt;
		if (accInfo.TotalFee == 0) {
			totalFeeShown = false;
		} else {
			totalFeeShown = true;
		}
		if (totalFeeShown) {
			values.add(CommonUtilsWrapper.getPriceWithUnit(accInfo.TotalFee, 2, baseCcy));
			colors.add(UiHelper.profitColor(accInfo.TotalFee));
		}
		// Example: CreditLimit 0 sets creditLimitUnlimited, so the row appears only when one of
		// the feature checks in isCreditLimitVisible returns true.
		if (accMkt.CreditLimit == 0) {
			creditLimitUnlimited = true;
		} else {
			creditLimitUnlimited = false;
		}
		if (isCreditLimitVisible()) {
			values.add(CommonUtilsWrapper.getPriceWithUnit(accMkt.CreditLimit, 2, baseCcy));
			colors.add(UiHelper.profitColor(accMkt.CreditLimit));
		}
		if (accMkt.TradingLimit == 0) {
			tradingLimitUnlimited = true;
		} else {
			tradingLimitUnlimited = false;
		}
		if (isTradingLimitVisible()) {
			values.add(CommonUtilsWrapper.getPriceWithUnit(accMkt.TradingLimit, 2, baseCcy));
			colors.add(UiHelper.profitColor(accMkt.TradingLimit));
		}
	}

	/**
	 * The client status label is added only for AE users, matching the login status value that
	 * addLoginRows adds under the same condition; the last three labels are added in every case.
	 */
	private void addStatusRows() {
		if (apiWrapper.getAccountManager().isAeUser()) {
			keys.add(TextKey.CLIENT_STATUS);
			labels.add(TextRegistry.getText(apiData, TextKey.CLIENT_STATUS));
		}
		keys.add(TextKey.CTRL_LEVEL);
		keys.add(TextKey.MARGIN_CLASS);
		keys.add(TextKey.AE);
		labels.add(TextRegistry.getText(apiData, TextKey.CTRL_LEVEL));
		labels.add(TextRegistry.getText(apiData, TextKey.MARGIN_CLASS));
		labels.add(TextRegistry.getText(apiData, TextKey.AE));
	}

	/**
	 * Appends the status values after the type-specific value builder. For an AE user, LoginStatus
	 * 0 reads logged out, 1 reads logged in, and any other code gives an empty string.
	 */
	private void addLoginRows() {
		// The order of the row is important!
		SPApiAccMkt accMkt = accInfo.AccMkt;
		String tempStr = "";
		if (apiWrapper.getAccountManager().isAeUser()) {
			switch (accInfo.LoginStatus) {
			case (char)0:  tempStr = TextRegistry.getText(apiData, TextKey.CONMSG_LOGGEDOUT); break;
			case (char)1:  tempStr = TextRegistry.getText(apiData, TextKey.CONMSG_LOGGEDIN);  break;
			}
			values.add(tempStr);
			colors.add(Color.BLACK);
		}
		tempStr = ctrlLevelText(accMkt);
		values.add(tempStr);
		colors.add(Color.BLACK);
		values.add(accMkt.MarginClass);
		colors.add(Color.BLACK);
		values.add(accMkt.AEId);
		colors.add(Color.BLACK);
	}

	/**
	 * Visible when feature 128 is not allowed, or for an AE user with feature 18; otherwise only
	 * when the credit limit is nonzero. It is called once per side on each reload, so both calls
	 * must agree.
	 */
	private boolean isCreditLimitVisible() {
		if (!apiWrapper.getAccountManager()
				.isFeatureAllowed(128)) {
			return true;
		}
		if (apiWrapper.getAccountManager().isAeUser()
				&& apiWrapper.getAccountManager().isFeatureAllowed(18)) {
			return true;
		}
		return !creditLimitUnlimited;
	}

	/**
	 * Visible when feature 129 is allowed, or for an AE user with feature 126; otherwise only when
	 * the trading limit is nonzero.
	 */
	private boolean isTradingLimitVisible() {
		if (apiWrapper.getAccountManager()
				.isFeatureAllowed(129)) {
			return true;
		}
		if (apiWrapper.getAccountManager().isAeUser()
				&& apiWrapper.getAccountManager().isFeatureAllowed(
				126))
			return true;
		return !tradingLimitUnlimited;
	}

	//============================================================================================//

	@Override
	public void onDataChanged() {
		// Reapplies the localized title and action button text when the underlying data changes.
		this.titleView. setText(TextRegistry.getText(apiData, TextKey.ACCOUNT_INFO));
		this.actionButton.setText(TextRegistry.getText(apiData, TextKey.CASHINFORMATION_ABBR));
	}

	public void refreshOnSchedule() {
		// Skips this scheduled refresh without reloading when getState().tryAcquire(100L) fails.
		if ( ! getState().tryAcquire(100L))
			return;
		reloadRows();
	}

	/**
	 * Rebuilds every row from scratch for the current account number, after asking apiWrapper to
	 * refresh that account.
	 */
	public void reloadRows() {
		selectedKeys.clear();
		rows.clear();
		final String accNo = apiWrapper.getCurrentAccNo();
		apiWrapper.refreshAccount(accNo);
		accInfo    = apiWrapper.getDataCache().getAccountCache().getAccInfo(accNo);
		marginData = apiWrapper.getAccountManager().getAccMarginData(accNo);
		// Without margin data the list shows empty, because rows was already cleared above.
		if (marginData == null) {
			adapter.notifyDataSetChanged();
			return;
		}

		// Values first: addLimitRows sets the flags that addOptionalRows reads in the label
		// builders below.
		if (apiWrapper.getAccountManager().isMarginAccount()) {
			buildFullRows();
		} else if (apiWrapper
				.getAccountManager().isSecuritiesAccount()) {
			buildSecurityRows();
		} else if (apiWrapper
				.getAccountManager().isStockOptionAccount()) {
			buildStockOptionRows();
		}
		// Appended for each account type after its value rows, matching addStatusRows at the end
		// of each label builder.
		addLoginRows();
		if (apiWrapper.getAccountManager().isMarginAccount()) {
			buildMarginRows();
		} else if (apiWrapper
				.getAccountManager().isSecuritiesAccount()) {
			buildLoanRows();
		} else if (apiWrapper
				.getAccountManager().isStockOptionAccount()) {
			buildOptionRows();
		}

		// Each row's width is capped at half the screen width in dp.
		int maxWidth = UiHelper.getScreenWidthDp(this.getActivity()) / 2;
		// Iterates by label count and reads values, colors and keys at the same index, relying on
		// the builder pairs producing equal-length lists.
		for (int i = 0; i < labels.size(); i++) {
			TitleValueItem item = new TitleValueItem(labels.get(i), values.get(i), colors.get(i));
			item.setPaddingVertical(5);
			item.setTextSize(15);
			item.setGravity(Gravity.RIGHT);
			item.setRowType(TitleValueItem.RowType.SIMPLE_TEXT);
			item.setMaxWidth(maxWidth);
			TextKey key = keys.get(i);
			// The key is stored on the item so ItemClickListener can tell which row was clicked.
			item.setData(key);
			// Only the four limit rows can become checked, each through its own permission
			// feature; every other row is unchecked.
			switch (key) {
			case MAX_MARGIN:   applyPermission(19, item);       break;
			case CREDIT_LIMIT: applyPermission(18, item);       break;
			case TRADING_LIMIT:applyPermission(126, item);      break;
			case MAX_LOAN_LIMIT:applyPermission(20, item);      break;
			default:           item.setChecked(false);          break;
			}
			rows.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter gets the fragment's own rows and selectedKeys instances. onActivityCreated
		// runs before onResume, so the adapter and observer exist when onResume first reloads.
		adapter = new OptionAdapter(this.getView().getContext(), this.rows, this.selectedKeys);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this.getActivity()));

		accountObserver = new AccountInfoDataListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_account_info, container, false);

		this.listView        = rootView.findViewById(android.R.id.list);
		this.titleView       = rootView.findViewById(R.id.sectionTitleView);
		this.actionButton    = rootView.findViewById(R.id.buttonAction);
		this.buttonContainer = rootView.findViewById(R.id.buttonContainer);

		actionButton.setBackgroundColor(UiHelper.colorRed700);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setOnClickListener(new MultiCcyClickListener());
		buttonContainer.setVisibility(View.VISIBLE);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the same observer instance that onResume added.
		apiWrapper.removeAccountListener(this.accountObserver);

		// Removes the position listeners for the accounts registered in onResume.
		for (String accNo : listenedAccNos) {
			apiWrapper.removePositionListener(accNo, this.accountObserver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadRows();
		apiWrapper.addAccountListener(this.accountObserver);

		// Copied into a new list so the accounts unregistered in onPause match the accounts
		// registered here.
		listenedAccNos = new ArrayList<>(accInfo.getPosMap().getCacheMap().keySet());
		for (String accNo : listenedAccNos) {
			apiWrapper.addPositionListener(accNo, this.accountObserver);
		}
	}

	/**
	 * Starts the change-value screen when a permitted limit row is clicked.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		private Context context;

		ItemClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With a row view, the holder tag supplies the key and the click proceeds only when
			// the more icon is VISIBLE. Without a view, the adapter item supplies the key and must
			// be checked.
			Object data = null;
			// Any exception is swallowed; if it happens after data was read, the click still
			// proceeds with that data.
			try {
				if (view != null) {
					OptionAdapter.OptionHolder holder = (OptionAdapter.OptionHolder) view.getTag();
					if (holder.getTag() == null)
						return;  // Tag is not set
					data = holder.getTag();
					if (holder.getMoreIcon().getVisibility() == View.GONE)
						return;
					if (holder.getMoreIcon().getVisibility() == View.INVISIBLE)
						return;
				} else {
					TitleValueItem item = adapter.getItem(position);
					data = item.getData();
					if ( ! item.isChecked())
						return;
				}
			} catch (Exception e) { }

			// Only TextKey data leads anywhere, and only once account info has been loaded.
			if (data != null && data instanceof TextKey) {
				if (accInfo == null)
					return;

				TextKey key = (TextKey) data;
				switch (key) {
				case MAX_MARGIN:
				case CREDIT_LIMIT:
				case TRADING_LIMIT:
				case MAX_LOAN_LIMIT:
				{
					// The target screen receives the account number and the key of the limit to
					// edit; other keys fall through with no action.
					Map<String, Serializable> args = new HashMap();
					args.put("AccountNo",   accInfo.AccNo);
					args.put("TextKeyEnum", key);
					UiHelper.startChangeAccountValue(getActivity(), args);
				}
					break;
				}
			}
		}
	}

	/**
	 * Listener on action button
	 */
	class MultiCcyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the multi-currency list; the button's label is set from CASHINFORMATION_ABBR
			// in onDataChanged.
			Intent intent = new Intent(getActivity(), MultiCcyListActivity.class);
			startActivity(intent);
		}
	}

}
