/*
 * Drives a ticket for entering a new order with a profit price, a stop-loss level, a quantity and
 * a tolerance, on top of the shared ticket base class. createController builds a StopOrderForm in
 * NEW mode, and every method casts the inherited controller back to that type, so the two must
 * stay matched. Quote pushes go from onProductPrice into onPriceUpdate, which recolours both price
 * inputs against bid and ask and then refills the default quantity and tolerance. The buy and sell
 * panels follow the radio listener set up in createView, and updateSideVisibility resyncs them
 * after show, reset and failed state changes. setOrderSide locks the inputs and resetViewState
 * unlocks them, so the two calls work as a pair.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OffsetStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.StopOrderForm;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.math.BigDecimal;

public class OcoAddOrderTicketFragment extends AbstractOrderTicketFragment {
    // Shows the buy or sell side views according to the checked side button.
    private void updateSideVisibility() {
        StopOrderForm formController = (StopOrderForm) controller;
        if (formController.buyButton.isChecked()) {
            buyView.setVisibility(View.VISIBLE);
        } else if (formController.sellButton.isChecked()) {
            buyView.setVisibility(View.INVISIBLE);
            sellView.setVisibility(View.VISIBLE);
            // Returns early so that the hide of the sell view after the if chain does not undo the
            // line above.
            return;
        } else {
            buyView.setVisibility(View.INVISIBLE);
        }
        // Reached in the buy case and the no-side case, so the sell view is hidden whenever sell
        // is not the checked side.
        sellView.setVisibility(View.INVISIBLE);
    }

    public void refreshPositionViews() {
        StopOrderForm formController = (StopOrderForm) controller;
        // Passes the profit price input and the quantity input to the base class's
        // default-quantity fill.
        super.fillDefaultQty(formController.profitInput, formController.qtyInput, false);
    }

    @Override
    public void setOrderSide(char side) {
        super.setOrderSide(side);
        StopOrderForm formController = (StopOrderForm) controller;
        // After the base class applies the side, all four inputs and both side buttons are locked,
        // and they stay locked until resetViewState enables them again.
        formController.profitInput.setEnabled(false);
        formController.stopLossInput.setEnabled(false);
        formController.qtyInput.setEnabled(false);
        formController.tolerInput.setEnabled(false);
        formController.buyButton.setClickable(false);
        formController.sellButton.setClickable(false);
    }

    @Override
    public void onPriceUpdate(double lastPrice, double bidPrice, double askPrice) {
        super.onPriceUpdate(lastPrice, bidPrice, askPrice);
        StopOrderForm formController = (StopOrderForm) controller;
        // Each quote refresh recolours both price inputs against the new bid and ask, then
        // recomputes the default quantity and tolerance.
        UiHelper.colorByRange(formController.profitInput, bidPrice, askPrice);
        UiHelper.colorByRange(formController.stopLossInput, bidPrice, askPrice);
        super.fillDefaultQty(formController.profitInput, formController.qtyInput, false);
        super.fillDefaultTolerance(formController.tolerInput);
    }

    @Override
    public void createView(View contentView, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        StopOrderForm formController = (StopOrderForm) controller;
        // Only the side listener is installed here; it handles user clicks, while
        // updateSideVisibility covers refreshes made from code.
        formController.sideGroup.setOnCheckedChangeListener(new SideChangeListener());
    }

    @Override
    public void onProductPrice(TProduct product, double latestPrice) {
        // Quotes are ignored while changing is set or while the price is not editable, so the
        // fields stay untouched in either case.
        if (changing) {
            return;
        }
        if (!isPriceEditable()) {
            return;
        }
        StopOrderForm formController = (StopOrderForm) controller;
        // Formats the latest price with the product's decimal count and tick size.
        String latestPriceStr = CommonUtilsWrapper.getPriceWithUnit(latestPrice, product.DecInPrice, product.TickSize);
        setFocusedText(latestPriceStr, formController.profitInput);
        setFocusedText(latestPriceStr, null);
        // Recolours and refills from quotes taken fresh from the product, then redraws the ticket
        // and refills the quantity default.
        onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, product), QuoteUtils.getBidPrice(product),
                QuoteUtils.getAskPrice(product));
        refreshAll();
        refreshPositionViews();
    }

    @Override
    public boolean onChangeState(boolean success) {
        StopOrderForm formController = (StopOrderForm) controller;
        // When the base class reports false, the form keeps its values and only the side panels
        // are resynced.
        if (!super.onChangeState(success)) {
            updateSideVisibility();
            return false;
        }
        formController.profitInput.setText("");
        formController.tolerInput.setText("");
        formController.stopLossInput.setText("");
        formController.qtyInput.setText("");
        // clearCheck notifies the side listener with an id that matches neither case, which leaves
        // the panels as they are, so both panels are hidden explicitly below.
        formController.sideGroup.clearCheck();
        buyView.setVisibility(View.INVISIBLE);
        sellView.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public OrderStrategy getTicketDelegate() {
        return new OffsetStrategy(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orderticket_add_oco;
    }

    @Override
    public void resetViewState() {
        super.resetViewState();
        StopOrderForm formController = (StopOrderForm) controller;
        formController.profitInput.setEnabled(true);
        formController.stopLossInput.setEnabled(true);
        formController.qtyInput.setEnabled(true);
        formController.tolerInput.setEnabled(true);
        formController.buyButton.setClickable(true);
        formController.sellButton.setClickable(true);
        updateSideVisibility();
    }

    @Override
    public void onShow() {
        super.onShow();
        updateSideVisibility();
    }

    @Override
    public void refreshLabel() {
        super.refreshLabel();
        StopOrderForm formController = (StopOrderForm) controller;
        formController.qtyLabel.setText(TextRegistry.getText(languageId, TextKey.QTY));
    }

    /**
     * Maps the checked radio id to panel visibility. Any other id, including the -1 that
     * clearCheck sends, leaves the panels unchanged.
     */
    class SideChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.radioButtonBuy:
                buyView.setVisibility(View.VISIBLE);
                sellView.setVisibility(View.INVISIBLE);
                break;
            case R.id.radioButtonSell:
                buyView.setVisibility(View.INVISIBLE);
                sellView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public InputPanel createController() {
        // Every cast to StopOrderForm in this class depends on this method returning one.
        return new StopOrderForm(this, InputPanel.Mode.NEW);
    }

    @Override
    public int getDefaultLayoutId() {
        return 205;
    }

    @Override
    public String getConsiderationValue() {
        StopOrderForm formController = (StopOrderForm) controller;
        // The consideration is quantity times profit price, multiplied in BigDecimal from the two
        // values; for example, 3 at 12.5 gives 37.5.
        return BigDecimal.valueOf(formController.getQty())
                .multiply(BigDecimal.valueOf(formController.getProfitPrice())).toString();
    }
}
