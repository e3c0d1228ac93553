/*
 * Drives the ticket for adding a stop-loss order on a StopLossInput panel that createController
 * supplies and the base class holds in controller, so each method casts controller back to that
 * type. Incoming product prices fill the stop price, recolour the price fields against bid and
 * ask, and refill the default quantity. An accepted side change clears the form and resets
 * validity. setOrderSide locks the inputs and side buttons until resetViewState unlocks them, and
 * the listeners added in createView keep the stop-market box and side group in step with the
 * panel.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.StopStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.StopLossInput;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class StopLossAddOrderTicketFragment extends AbstractOrderTicketFragment {

    /**
     * Rebuilds the validity choices from the current languageId, pairing each label with its code;
     * clearing first stops repeated onShow calls from duplicating entries, and
     * notifyDataSetChanged makes the spinner redraw.
     */
    private void populateValidityOptions() {
        StopLossInput view = ((StopLossInput) controller);

        view.validityItems.clear();
        view.validityItems.add(new NamedValue<Integer>(TextRegistry.getText(languageId, TextKey.TODAY), 300));
        view.validityItems.add(new NamedValue<Integer>(TextRegistry.getText(languageId, TextKey.GTC), 303));
        view.validityItems.add(new NamedValue<Integer>(TextRegistry.getText(languageId, TextKey.GTD), 304));
        view.validityAdapter.notifyDataSetChanged();
    }

    /**
     * Shows only the panel of the checked side button, and hides both when neither is checked, so
     * visibility follows the buttons' actual state rather than the last listener event.
     */
    private void updateSideVisibility() {
        StopLossInput view = ((StopLossInput) controller);

        if (view.buyButton.isChecked()) {
            buyView.setVisibility(View.VISIBLE);
            sellView.setVisibility(View.INVISIBLE);
        } else if (view.sellButton.isChecked()) {
            buyView.setVisibility(View.INVISIBLE);
            sellView.setVisibility(View.VISIBLE);
        } else {
            buyView.setVisibility(View.INVISIBLE);
            sellView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refills the default quantity using the stop price as reference, so it follows each newly
     * written stop price.
     */
    public void refreshPositionViews() {
        StopLossInput view = ((StopLossInput) controller);
        super.fillDefaultQty(view.stopPriceInput, view.qtyInput, false);
    }

    /**
     * Fixes the side and then freezes the form: every value input, the stop-market box and the
     * date spinner are disabled, and the side buttons ignore clicks until resetViewState reverses
     * each of these.
     */
    @Override
    public void setOrderSide(char orderSide) {
        super.setOrderSide(orderSide);


        StopLossInput view = ((StopLossInput) controller);
        view.validitySpinner.setEnabled(false);
        view.priceInput.setEnabled(false);
        view.stopPriceInput.setEnabled(false);
        view.lossTolInput.setEnabled(false);
        view.qtyInput.setEnabled(false);
        view.stopMarketCheck.setEnabled(false);
        view.dateSpinner.setEnabled(false);

        view.buyButton.setClickable(false);
        view.sellButton.setClickable(false);
    }

    @Override
    public void onPriceUpdate(double last, double bid, double ask) {
        super.onPriceUpdate(last, bid, ask);

        StopLossInput view = ((StopLossInput) controller);
        UiHelper.colorByRange(view.stopPriceInput, bid, ask);
        // The limit price is coloured only while stop-market is off; with the box checked,
        // ToleranceCheckListener has disabled that field.
        if (!view.stopMarketCheck.isChecked())
            UiHelper.colorByRange(view.priceInput, bid, ask);

        super.fillDefaultQty(view.stopPriceInput, view.qtyInput, false);
    }

    /**
     * Attaches the stop-market click listener and the side group listener; both act on the panel
     * that controller already holds.
     */
    @Override
    public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StopLossInput input = (StopLossInput) controller;
        input.stopMarketCheck.setOnClickListener(new ToleranceCheckListener());
        input.sideGroup.setOnCheckedChangeListener(new OrderSideChangeListener());
    }

    @Override
    public void onProductPrice(TProduct prod, double price) {
        // Prices that arrive while changing is set, or while the price is not editable, are
        // dropped without touching the form.
        if (changing)
            return;

        if (!this.isPriceEditable())
            return;

        // The raw price is formatted with the product's decimal count and tick size before it
        // becomes the stop price text.
        String priceStr = CommonUtilsWrapper.getBidAskPriceFromLong(price, prod.DecInPrice, prod.TickSize);
        StopLossInput view = (StopLossInput) (controller);
        view.stopPriceInput.setText(priceStr);
        if (StringUtils.isNotEmpty(view.priceInput.getText()) && StringUtils.isEmpty(view.stopPriceInput.getText()) && !view.stopMarketCheck.isChecked())
            view.stopPriceInput.setText(view.priceInput.getText());

        // Fresh last, bid and ask quotes drive the colouring and default quantity, and
        // consideration and order price are then recomputed from the new stop price.
        double last = QuoteUtils.getLastPrice(apiProxyWrapper, prod);
        double bid = QuoteUtils.getBidPrice(prod);
        double ask = QuoteUtils.getAskPrice(prod);
        onPriceUpdate(last, bid, ask);
        updateConsideration();

        refreshPositionViews();
    }

    /**
     * The base class decides first; if it refuses, only the side panels are re-synced with the
     * buttons and the entries stay as they were.
     */
    @Override
    public boolean onChangeState(boolean isBuy) {
        boolean result = super.onChangeState(isBuy);
        if (!result) {
            updateSideVisibility();
            return false;
        }

        // After an accepted switch every entry is cleared and stop-market is unchecked, and
        // toggleStopMarket is called so the panel applies that state; nothing entered for the old
        // side carries over.
        StopLossInput view = ((StopLossInput) controller);
        view.priceInput.setText("");
        view.stopPriceInput.setText("");
        view.lossTolInput.setText("");
        view.qtyInput.setText("");
        view.stopMarketCheck.setChecked(false);
        view.lossTolNameView.setEnabled(true);
        view.toggleStopMarket();

        //init validity
        view.validitySpinner.setSelection(0);
        // ticketType takes the same code as the first validity item selected just above, so the
        // two agree, and the date row is hidden.
        ticketType = 300;

        view.dateLayout.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public OrderStrategy getTicketDelegate() {
        return new StopStrategy(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orderticket_add_stoploss;
    }

    /**
     * Undoes setOrderSide by re-enabling every input and the side buttons, then re-syncs the side
     * panels with whichever button is checked.
     */
    @Override
    public void resetViewState() {
        super.resetViewState();
        StopLossInput view = ((StopLossInput) controller);
        view.validitySpinner.setEnabled(true);
        view.priceInput.setEnabled(true);
        view.stopPriceInput.setEnabled(true);
        view.lossTolInput.setEnabled(true);
        view.qtyInput.setEnabled(true);
        view.stopMarketCheck.setEnabled(true);
        view.dateSpinner.setEnabled(true);

        view.buyButton.setClickable(true);
        view.sellButton.setClickable(true);

        updateSideVisibility();
    }

    /**
     * Repopulates the validity labels on every show, so they follow the current languageId, and
     * then aligns the side panels.
     */
    @Override
    public void onShow() {
        super.onShow();
        populateValidityOptions();
        updateSideVisibility();

    }

    @Override
    public void refreshLabel() {
        super.refreshLabel();
        StopLossInput fineFormUI = (StopLossInput) controller;
        fineFormUI.priceNameView.setText(TextRegistry.getText(languageId, TextKey.ORDER_PRICE));
        fineFormUI.stopPriceNameView.setText(TextRegistry.getText(languageId, TextKey.STOPLOSS_PRICE));
        fineFormUI.lossTolNameView.setText(TextRegistry.getText(languageId, TextKey.LOSS_TOLER));
        fineFormUI.qtyNameView.setText(TextRegistry.getText(languageId, TextKey.QTY));
        fineFormUI.stopMarketCheck.setText(TextRegistry.getText(languageId, TextKey.STOP_MARKET));
    }

    @Override
    public InputPanel createController() {
        return new StopLossInput(this, InputPanel.Mode.NEW);
    }

    @Override
    public int getDefaultLayoutId() {
        return 203;
    }

    /**
     * Consideration is quantity times price in BigDecimal, where valueOf takes each double's
     * shortest decimal form, so a quantity of 2 at 100.5 yields 201 with no binary rounding.
     */
    @Override
    public String getConsiderationValue() {
        StopLossInput view = ((StopLossInput) controller);
        return BigDecimal.valueOf(view.getQty()).multiply(BigDecimal.valueOf(view.getPrice())).toString();
    }

    @Override
    public void updateConsideration() {
        super.updateConsideration();
        ((StopLossInput) controller).updateOrderPrice();
    }

    /**
     * On each click, the limit price and loss tolerance are enabled only while the box is
     * unchecked, and toggleStopMarket then lets the panel apply the change.
     */
    class ToleranceCheckListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            StopLossInput view = (StopLossInput) controller;
            CheckBox cb = (CheckBox) v;
            boolean isChecked = cb.isChecked();

            view.priceInput.setEnabled(!isChecked);
            view.lossTolNameView.setEnabled(!isChecked);
            view.lossTolInput.setEnabled(!isChecked);
            view.toggleStopMarket();

        }
    }

    /**
     * Unlike updateSideVisibility, an id that matches neither button leaves both panels as they
     * were; the order price is recomputed on every change.
     */
    class OrderSideChangeListener implements RadioGroup.OnCheckedChangeListener {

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
            }
            ((StopLossInput) controller).updateOrderPrice();
        }
    }

}
