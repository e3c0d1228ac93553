/*
 * Drives the ticket for adding a scheduled order, built by ScheduledStrategy on a
 * NormalOrderFields panel held in controller. Product prices are written into the price field,
 * recoloured against bid and ask, and used as the reference for the default quantity. A side
 * change clears price and quantity. setOrderSide disables the price, its minus button and the
 * quantity, and resetViewState enables them again.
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
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.ScheduledStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.NormalOrderFields;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.math.BigDecimal;

public class TimeToSendAddOrderTicketFragment extends AbstractOrderTicketFragment {

    /**
     * Runs after each product price so the default quantity follows the new price; the last
     * argument is true here, while onPriceUpdate passes false.
     */
    public void refreshPositionViews() {
        NormalOrderFields view = (NormalOrderFields) controller;
        // The reference and target fields here are priceInput and qtyInput.
        super.fillDefaultQty(view.priceInput, view.qtyInput, true);
    }

    /**
     * Once the side is set, the price field, its minus button and the quantity are frozen;
     * resetViewState is the inverse.
     */
    @Override
    public void setOrderSide(char orderSide) {
        super.setOrderSide(orderSide);

        NormalOrderFields view = (NormalOrderFields) controller;
        view.priceInput.setEnabled(false);
        view.priceMinusButton.setEnabled(false);
        view.qtyInput.setEnabled(false);
    }

    /**
     * Each quote colours the price field against bid and ask and refills the default quantity from
     * the price.
     */
    @Override
    public void onPriceUpdate(double last, double bid, double ask) {
        super.onPriceUpdate(last, bid, ask);

        NormalOrderFields view = (NormalOrderFields) controller;
        UiHelper.colorByRange(view.priceInput, bid, ask);

        super.fillDefaultQty(view.priceInput, view.qtyInput, false);
    }

    /**
     * No listeners are attached for this ticket.
     */
    @Override
    public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    /**
     * Quotes that arrive while changing is set are ignored. Otherwise the formatted price goes
     * into the price field through setFocusedText, and then colouring, consideration and the
     * default quantity are refreshed in that order.
     */
    @Override
    public void onProductPrice(TProduct prod, double price) {
        if (changing)
            return;

        NormalOrderFields view = (NormalOrderFields) controller;
        String priceStr = CommonUtilsWrapper.getBidAskPriceFromLong(price, prod.DecInPrice, prod.TickSize);
        this.setFocusedText(priceStr, view.priceInput);
        double last = QuoteUtils.getLastPrice(apiProxyWrapper, prod);
        double bid = QuoteUtils.getBidPrice(prod);
        double ask = QuoteUtils.getAskPrice(prod);
        onPriceUpdate(last, bid, ask);
        updateConsideration();

        refreshPositionViews();
    }

    @Override
    public boolean onChangeState(boolean isBuy) {
        // On refusal nothing is cleared. On success the price and quantity text are reset
        // for the new side.
        boolean result = super.onChangeState(isBuy);
        if (!result)
            return false;

        NormalOrderFields view = (NormalOrderFields) controller;
        view.priceInput.setText("");
        view.qtyInput.setText("");

        return true;
    }

    @Override
    public OrderStrategy getTicketDelegate() {
        return new ScheduledStrategy(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orderticket_add_time_to_send;
    }

    @Override
    public void resetViewState() {
        super.resetViewState();
        NormalOrderFields view = (NormalOrderFields) controller;
        view.priceInput.setEnabled(true);
        view.priceMinusButton.setEnabled(true);
        view.qtyInput.setEnabled(true);
    }

    /**
     * Captions for the price and quantity rows come from TextRegistry in the current languageId.
     */
    @Override
    public void refreshLabel() {
        super.refreshLabel();

        NormalOrderFields fineFormUI = (NormalOrderFields) controller;
        fineFormUI.priceLabel.setText(TextRegistry.getText(languageId, TextKey.PRICE));
        fineFormUI.qtyLabel.setText(TextRegistry.getText(languageId, TextKey.QTY));
    }

    @Override
    public InputPanel createController() {
        return new NormalOrderFields(this, InputPanel.Mode.NEW);
    }

    @Override
    public int getDefaultLayoutId() {
        return 207;
    }

    /**
     * Consideration is quantity times price in BigDecimal, so a quantity of 3 at a price of 0.1
     * gives 0.3 rather than the rounding error of a double product.
     */
    @Override
    public String getConsiderationValue() {
        NormalOrderFields normalForm = ((NormalOrderFields) controller);
        return BigDecimal.valueOf(normalForm.getQty()).multiply(BigDecimal.valueOf(normalForm.getPrice())).toString();
    }

}
