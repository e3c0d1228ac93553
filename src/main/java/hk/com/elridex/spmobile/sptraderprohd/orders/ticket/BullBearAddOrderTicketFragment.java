/*
 * Drives the bull/bear add-order ticket, whose inputs live on a StopOrderInputPanel that
 * createController builds in NEW mode and every other method casts the shared controller back to.
 * A price handed in through onProductPrice becomes the opening price text. It then runs through
 * onPriceUpdate, which colours that field against bid/ask and fills default quantity and loss
 * tolerance, before refreshAll and refreshPositionViews. setOrderSide and resetViewState form a
 * lock/unlock pair over the same seven inputs, and onChangeState blanks them all.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.LevelStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.StopOrderInputPanel;

import java.math.BigDecimal;

public class BullBearAddOrderTicketFragment extends AbstractOrderTicketFragment {
	/**
	 * Derives the default quantity from the opening price with the flag set to true; onPriceUpdate
	 * makes the same call with false.
	 */
	public void refreshPositionViews() {
		final StopOrderInputPanel ctr = (StopOrderInputPanel)controller;
		super.fillDefaultQty(ctr.openingPriceField, ctr.quantityField, true);
	}
	
	/**
	 * The base class records the side first, then every panel input is locked; resetViewState is
	 * the matching step that re-enables the same set.
	 */
	@Override public void setOrderSide(char side) {
		super.setOrderSide(side);
		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
		pq.openingPriceField.setEnabled(false);
		pq.profitField.setEnabled(false);
		pq.lossTolerField.setEnabled(false);
		pq.lossField.setEnabled(false);
		pq.marketTolerField.setEnabled(false);
		pq.quantityField.setEnabled(false);
		pq.marketTolerCheck.setEnabled(false);
	}
	
	@Override public void onPriceUpdate(double last, double bid, double ask) {
		super.onPriceUpdate(last, bid, ask);

		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
		// Colours the opening price field by where its value falls relative to the current bid and
		// ask.
		UiHelper.colorByRange(pq.openingPriceField, bid, ask);
		super.fillDefaultQty(pq.openingPriceField, pq.quantityField, false);
		super.fillDefaultTolerance(pq.lossTolerField);
	}
	
	@Override public void createView(View root, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
	}

	@Override public void onProductPrice(TProduct prd, double price) {
		// Incoming prices are dropped while the changing flag is set or the ticket's price is not
		// editable.
		if (changing || !isPriceEditable()) {
			return;
		}
		
		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
		// With the market-tolerance box ticked, a pushed price must not overwrite the opening
		// price.
		if (pq.marketTolerCheck.isChecked()) {
			return;
		}

		// Turns the raw price into display text using the product's decimal places and tick size.
		final String oriPrice = CommonUtilsWrapper.getBidAskPriceFromLong(price, prd.DecInPrice, prd.TickSize);
		setFocusedText(oriPrice, pq.openingPriceField);
		// Re-runs onPriceUpdate with fresh last, bid and ask so the colour and defaults follow the
		// newly set price, then refreshes everything and the position views.
		onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, prd), QuoteUtils.getBidPrice(prd), QuoteUtils.getAskPrice(prd));
		refreshAll();
		refreshPositionViews();
	}
	
	@Override public boolean onChangeState(boolean isStart) {
		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
		// If the base class rejects the state change, the fields are left untouched and false is
		// passed on.
		if (!super.onChangeState(isStart)) {
			return false;
		}

		pq.openingPriceField.setText("");
		pq.profitField.setText("");
		pq.lossTolerField.setText("");
		pq.lossField.setText("");
		pq.marketTolerField.setText("");
		pq.quantityField.setText("");
		// The box is unticked before updateMarketState so the panel recomputes its
		// market-dependent state from the cleared checkbox.
		pq.marketTolerCheck.setChecked(false);
		pq.updateMarketState();
		return true;
	}

	@Override public OrderStrategy getTicketDelegate() {
		return new LevelStrategy(this);
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_orderticket_add_bullbear;
	}

	@Override public int getDefaultLayoutId() {
		return 206;
	}

	@Override public void resetViewState() {
		super.resetViewState();
		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
		pq.openingPriceField.setEnabled(true);
		pq.profitField.setEnabled(true);
		pq.lossTolerField.setEnabled(true);
		pq.lossField.setEnabled(true);
		pq.marketTolerField.setEnabled(true);
		pq.quantityField.setEnabled(true);
		pq.marketTolerCheck.setEnabled(true);
		// Runs after the blanket re-enable so whatever the panel derives from the market-tolerance
		// state is applied on top of it.
		pq.updateMarketState();
	}
	
	@Override public void onShow() {
		super.onShow();
		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
		pq.updateMarketState();
	}

	@Override public void refreshLabel() {
		super.refreshLabel();
		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
		pq.quantityLabel.setText(TextRegistry.getText(languageId, TextKey.QTY));
	}
	
	@Override public String getConsiderationValue() {
		final StopOrderInputPanel pq = (StopOrderInputPanel)controller;
		// Consideration is quantity times opening price in BigDecimal, avoiding double rounding;
		// e.g. 2000 × 0.15 gives 300, with the scale taken from the operands.
		return BigDecimal.valueOf(pq.getQuantity()).multiply(
				BigDecimal.valueOf(pq.getOpeningPrice())).toString();
	}
	
	@Override public InputPanel createController() {
		// Must stay a StopOrderInputPanel, since every method here casts controller to that type.
		return new StopOrderInputPanel(this, InputPanel.Mode.NEW);
	}
}
