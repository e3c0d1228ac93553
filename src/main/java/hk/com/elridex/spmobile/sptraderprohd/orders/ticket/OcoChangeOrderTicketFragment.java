/*
 * Drives a ticket for amending an existing profit and stop-loss order, using the same
 * StopOrderForm as the add ticket but in CHANGE mode. bindOrder copies the order's prices,
 * tolerance, side and quantity into the form, picking the up or down levels by side. createView
 * attaches a text watcher to each of the four inputs and a listener that disables the side buttons
 * once a side is checked. Quote pushes recolour the price inputs and can write the latest price
 * into the focused field. onResume disables input before the base class resumes, and onChangeState
 * reports false for every input.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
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

public class OcoChangeOrderTicketFragment extends OrderChangeFragment {

    @Override
    public void onPriceUpdate(double lastPrice, double bidPrice, double askPrice) {
        super.onPriceUpdate(lastPrice, bidPrice, askPrice);
        StopOrderForm formController = (StopOrderForm) controller;
        UiHelper.colorByRange(formController.profitInput, bidPrice, askPrice);
        UiHelper.colorByRange(formController.stopLossInput, bidPrice, askPrice);
    }

    @Override
    public void createView(View contentView, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        StopOrderForm formController = (StopOrderForm) controller;
        // Each input gets its own watcher instance.
        formController.profitInput.addTextChangedListener(new ChangeTextWatcher());
        formController.stopLossInput.addTextChangedListener(new ChangeTextWatcher());
        formController.qtyInput.addTextChangedListener(new ChangeTextWatcher());
        formController.tolerInput.addTextChangedListener(new ChangeTextWatcher());
        // When a side is checked, for example by bindOrder, this listener disables every side
        // button, so the bound side cannot be switched.
        formController.sideGroup.setOnCheckedChangeListener(new DisableRadioListener());
    }

    // The side of an existing order cannot be changed.
    class DisableRadioListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked id is ignored, and every child is cast to RadioButton, so the group must
            // hold only radio buttons.
            for (int i = 0; i < group.getChildCount(); i++) {
                ((RadioButton) group.getChildAt(i)).setEnabled(false);
            }
        }
    }

    @Override
    protected void bindOrder(SPApiOrder order) {
        StopOrderForm formController = (StopOrderForm) controller;
        // The product lookup can return null. In that case prices are formatted with the order's
        // decimal count alone; otherwise the product's tick size is also used.
        TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode, false);
        double downLevel = 0.0;
        double topLevel = 0.0;
        double tolerance = 0.0;
        // The stop level and its tolerance come from the up side for buy orders, the down side for sell orders.
        switch (order.BuySell) {
        // Buy: the level is UpLevel, the price is UpPrice, and the tolerance is price minus level;
        // for example, 101.5 - 100 = 1.5.
        case 'B':
            downLevel = order.UpLevel;
            topLevel = order.UpPrice;
            tolerance = topLevel - downLevel;
            break;
        // Sell: the tolerance is level minus price; for example, 100 - 98.5 = 1.5. Both sides give
        // a positive gap when the price lies beyond the level in the order's direction.
        case 'S':
            downLevel = order.DownLevel;
            topLevel = order.DownPrice;
            tolerance = downLevel - topLevel;
            break;
        // Any other side leaves the level and the tolerance at 0.0, and these zeros are still
        // written to the form below.
        default:
            break;
        }
        if (product == null) {
            formController.profitInput.setText(CommonUtilsWrapper.getPriceStr(order.Price, order.DecInPrice));
            formController.stopLossInput.setText(CommonUtilsWrapper.getPriceStr(downLevel, order.DecInPrice));
            formController.tolerInput.setText(CommonUtilsWrapper.getPriceStr(tolerance, order.DecInPrice));
        } else {
            formController.profitInput.setText(CommonUtilsWrapper.getPriceStrWithBase(order.Price, order.DecInPrice,
                    product.TickSize));
            formController.stopLossInput.setText(CommonUtilsWrapper.getPriceStrWithBase(downLevel, order.DecInPrice,
                    product.TickSize));
            formController.tolerInput.setText(CommonUtilsWrapper.getPriceStrWithBase(tolerance, order.DecInPrice,
                    product.TickSize));
        }

        switch (order.BuySell) {
        case 'B':
            formController.sideGroup.check(R.id.radioButtonBuy);
            break;
        case 'S':
            formController.sideGroup.check(R.id.radioButtonSell);
            break;
        default:
            break;
        }
        // The quantity is written after the side is checked.
        formController.qtyInput.setText(String.valueOf(order.Qty));
    }

    @Override
    public void onProductPrice(TProduct product, double latestPrice) {
        // Quotes are ignored while changing is set or while the price is not editable.
        if (changing) {
            return;
        }
        if (!isPriceEditable()) {
            return;
        }
        StopOrderForm formController = (StopOrderForm) controller;
        String latestPriceStr = CommonUtilsWrapper.getPriceWithUnit(latestPrice, product.DecInPrice, product.TickSize);
        setFocusedText(latestPriceStr, formController.profitInput);
        setFocusedText(latestPriceStr, null);
        onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, product), QuoteUtils.getBidPrice(product),
                QuoteUtils.getAskPrice(product));
        // Unlike the add ticket, this stops at refreshAll and does not refill a default quantity.
        refreshAll();
    }

    @Override
    public boolean onChangeState(boolean success) {
        // Returns false whatever success is, so unlike the add ticket the form contents are never
        // cleared here.
        return false;
    }

    @Override
    public OrderStrategy getTicketDelegate() {
        return new OffsetStrategy(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orderticket_change_oco;
    }

    @Override
    public void onResume() {
        ((StopOrderForm) controller).setInputEnabled(false);
        // Input is disabled before the base class resume runs.
        super.onResume();
    }

    @Override
    public void refreshLabel() {
        super.refreshLabel();
        StopOrderForm formController = (StopOrderForm) controller;
        formController.qtyLabel.setText(TextRegistry.getText(languageId, TextKey.NEW_QTY));
    }

    @Override
    public InputPanel createController() {
        return new StopOrderForm(this, InputPanel.Mode.CHANGE);
    }

    @Override
    public int getDefaultLayoutId() {
        return 205;
    }

    @Override
    public String getConsiderationValue() {
        StopOrderForm formController = (StopOrderForm) controller;
        // Same consideration as the add ticket: quantity times profit price in BigDecimal.
        return BigDecimal.valueOf(formController.getQty())
                .multiply(BigDecimal.valueOf(formController.getProfitPrice())).toString();
    }
}
