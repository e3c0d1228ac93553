/*
 * Drives the ticket for amending an existing stop-loss order on a StopLossInput panel in CHANGE
 * mode, held in controller. bindOrder copies the order's side, prices, quantity, expiry date and
 * stop-market state into the panel, and derives the loss tolerance from the gap between price and
 * stop level. The side cannot change here: onChangeState always refuses, and bindOrder disables
 * the side controls. onResume rebuilds the validity choices, selects and locks the order's own
 * validity, then calls the base class, and later product prices refresh the stop price and the
 * price colouring.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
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
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class StopLossChangeOrderTicketFragment extends OrderChangeFragment {


    /**
     * Rebuilds the validity choices with labels in the current languageId; onResume calls it
     * before searching the list for the order's validity code.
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
     * Unlike the add ticket, a quote only recolours the fields here and does not refill the
     * quantity.
     */
    @Override
    public void onPriceUpdate(double last, double bid, double ask) {
        super.onPriceUpdate(last, bid, ask);

        StopLossInput view = ((StopLossInput) controller);
        UiHelper.colorByRange(view.stopPriceInput, bid, ask);
        if (!view.stopMarketCheck.isChecked())
            UiHelper.colorByRange(view.priceInput, bid, ask);
    }


    /**
     * Edits to tolerance, stop price and quantity are watched through ChangeTextWatcher. The
     * stop-market box stays disabled, so the bound order type cannot be switched, and the date
     * spinner opens through DatePickerTouchListener.
     */
    @Override
    public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        StopLossInput input = (StopLossInput) controller;
        input.lossTolInput.addTextChangedListener(new ChangeTextWatcher());
        input.stopPriceInput.addTextChangedListener(new ChangeTextWatcher());
        input.qtyInput.addTextChangedListener(new ChangeTextWatcher());
        input.stopMarketCheck.setEnabled(false);

        input.dateSpinner.setOnTouchListener(new DatePickerTouchListener(this, input.dateAdapter, input.dateItems));
    }

    /**
     * Prices are formatted with the cached product's tick size when the product is in the cache,
     * and with the order's decimal count alone when it is not.
     */
    @Override
    protected void bindOrder(SPApiOrder mO) {
        StopLossInput view = ((StopLossInput) controller);
        TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(this.productCode, false);


        // For a buy with Price 100.5 and StopLevel 100 the tolerance is 0.5, and for a sell with
        // StopLevel 100 and Price 99.5 it is also 0.5; any other BuySell leaves 0 and checks no
        // side button.
        double diff = 0.0d;
        switch (mO.BuySell) {
            case 'B':
                diff = mO.Price - mO.StopLevel;
                view.buyButton.setChecked(true);
                break;
            case 'S':
                diff = mO.StopLevel - mO.Price;
                view.sellButton.setChecked(true);
                break;
        }

        String diffStr;
        if (product == null) {
            diffStr = CommonUtilsWrapper.getPriceStr(diff, mO.DecInPrice);
            view.priceInput.setText(CommonUtilsWrapper.getPriceStr(mO.Price, mO.DecInPrice));
            view.stopPriceInput.setText(CommonUtilsWrapper.getPriceStr(mO.StopLevel, mO.DecInPrice));
        } else {
            diffStr = CommonUtilsWrapper.getPriceStrWithBase(diff, mO.DecInPrice, product.TickSize);
            view.priceInput.setText(CommonUtilsWrapper.getPriceStrWithBase(mO.Price, mO.DecInPrice, product.TickSize));
            view.stopPriceInput.setText(CommonUtilsWrapper.getPriceStrWithBase(mO.StopLevel, mO.DecInPrice, product.TickSize));
        }

        if (StringUtils.isEmpty(diffStr))
            diffStr = "0";
        view.qtyInput.setText(String.valueOf(mO.Qty));
        // For ValidType 4, ValidTime in seconds is multiplied by 1000 for Date, and the date list
        // is replaced by that one day formatted dd/MM/yyyy in English.
        if (mO.ValidType == 4) {
            view.dateItems.clear();
            view.dateItems.add(DateFormatUtils.format(new Date(mO.ValidTime * 1000L), "dd/MM/yyyy", Locale.ENGLISH));
            view.dateAdapter.notifyDataSetChanged();
        }

        // OrderType 6 is bound as stop-market: the price field shows the localized MARKET text
        // instead of a number, and the tolerance text and tag are cleared; any other type shows
        // the computed tolerance.
        if (mO.OrderType == 6) {
            view.lossTolInput.setText("");
            view.stopMarketCheck.setChecked(true);
            view.priceInput.setText(TextRegistry.getText(languageId, TextKey.MARKET));
            view.lossTolInput.setTag(null);
        } else {
            view.stopMarketCheck.setChecked(false);
            view.lossTolInput.setText(diffStr);
        }

        // These panel updates run only after every field is set, so they see the bound values; the
        // side controls are disabled last.
        view.toggleStopMarket();
        view.updateOrderPrice();

        view.buyButton.setEnabled(false);
        view.sellButton.setEnabled(false);
        view.sideGroup.setEnabled(false);
    }

    /**
     * Unlike the add ticket, this has no isPriceEditable check, and the stop price is written
     * through setFocusedText.
     */
    @Override
    public void onProductPrice(TProduct prod, double price) {
        if (changing)
            return;

        String priceStr = CommonUtilsWrapper.getBidAskPriceFromLong(price, prod.DecInPrice, prod.TickSize);
        StopLossInput view = (StopLossInput) controller;
        setFocusedText(priceStr, view.stopPriceInput);

        double last = QuoteUtils.getLastPrice(apiProxyWrapper, prod);
        double bid = QuoteUtils.getBidPrice(prod);
        double ask = QuoteUtils.getAskPrice(prod);
        onPriceUpdate(last, bid, ask);
        updateConsideration();
    }

    /**
     * Always refuses a side change, so an amended order keeps the side that bindOrder set.
     */
    @Override
    public boolean onChangeState(boolean isBuy) {
        return false;
    }

    @Override
    public OrderStrategy getTicketDelegate() {
        return new StopStrategy(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orderticket_change_stoploss;
    }

    /**
     * The options must be populated before the search; i ends at the position whose value equals
     * the order's validity code, and that entry is selected and locked. The base onResume runs
     * only after this panel state is set.
     */
    @Override
    public void onResume() {

        populateValidityOptions();
        StopLossInput view = ((StopLossInput) controller);
        int currentValidity = getValidTypeCode(order);
        int i = 0;
        for (NamedValue<Integer> validityItem : view.validityItems) {
            if (validityItem.getValue() == currentValidity)
                break;
            i++;
        }
        view.validitySpinner.setSelection(i);
        view.validitySpinner.setEnabled(false);
        view.resetPriceIfNew(false);
        super.onResume();
    }

    /**
     * Same captions as the add ticket, except that the quantity row uses NEW_QTY.
     */
    @Override
    public void refreshLabel() {
        super.refreshLabel();

        StopLossInput fineFormUI = (StopLossInput) controller;
        fineFormUI.priceNameView.setText(TextRegistry.getText(languageId, TextKey.ORDER_PRICE));
        fineFormUI.stopPriceNameView.setText(TextRegistry.getText(languageId, TextKey.STOPLOSS_PRICE));
        fineFormUI.lossTolNameView.setText(TextRegistry.getText(languageId, TextKey.LOSS_TOLER));
        fineFormUI.qtyNameView.setText(TextRegistry.getText(languageId, TextKey.NEW_QTY));
        fineFormUI.stopMarketCheck.setText(TextRegistry.getText(languageId, TextKey.STOP_MARKET));
    }

    @Override
    public InputPanel createController() {
        return new StopLossInput(this, InputPanel.Mode.CHANGE);
    }

    @Override
    public int getDefaultLayoutId() {
        return 203;
    }

    /**
     * Quantity times price in BigDecimal, the same as on the add ticket.
     */
    @Override
    public String getConsiderationValue() {
        StopLossInput view = ((StopLossInput) controller);
        return BigDecimal.valueOf(view.getQty()).multiply(BigDecimal.valueOf(view.getPrice())).toString();
    }

    /**
     * The panel's order price is recomputed after the base consideration update.
     */
    @Override
    public void updateConsideration() {
        super.updateConsideration();
        ((StopLossInput) controller).updateOrderPrice();
    }


}
