/*
 * Drives a quick-order ticket that turns a tick count into buy and sell target prices around the
 * current bid and ask, and shows them on the two order buttons. onPriceUpdate stores the touch
 * prices and reaches refreshAll through refreshPositionViews unless changing is set. refreshAll
 * computes the targets for the current mode and writes the button labels. A toggle button switches
 * between HIT and JOIN through toggleMode, which refreshes as well. The targets are kept in fields
 * that the getters expose. The time-in-force list is rebuilt on each resume and show.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.QuickStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.TickQtyInput;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class QuickOrderTicketFragment extends AbstractOrderTicketFragment {
    /**
     * Starts in HIT; only toggleMode assigns it.
     */
    private OrderMode orderMode = OrderMode.HIT;
    /**
     * Targets from the last refreshAll. Each pair is updated only while its mode is active, so the
     * other pair keeps its older values.
     */
    private double hitBuyTo;
    private double hitSellTo;
    private double joinBuyTo;
    private double joinSellTo;
    /**
     * The touch prices from the last onPriceUpdate, which refreshAll steps from.
     */
    private double bidPrice;
    private double askPrice;

    private void updateToggleButton() {
        populateTimeInForce();
        TickQtyInput formController = (TickQtyInput) controller;
        // The toggle is visible only when the order manager's hasOption check passes. Otherwise it
        // is set INVISIBLE, which keeps its layout space.
        formController.quickModeButton.setVisibility((apiProxyWrapper.getOrderManager().hasOption(
                66)) ? View.VISIBLE : View.INVISIBLE);
        // Reapplying the current mode restyles the button, resets its tag to the other mode and
        // refreshes the prices.
        toggleMode(orderMode, formController.quickModeButton);
    }

    private void populateTimeInForce() {
        TickQtyInput formController = (TickQtyInput) controller;
        // Cleared first, so repeated calls from onResume and onShow do not duplicate entries. The
        // entries are added in the order today, FAK, FOK.
        formController.validityItems.clear();
        formController.validityItems.add(new NamedValue(TextRegistry.getText(languageId, TextKey.TODAY),
                Integer.valueOf(300)));
        formController.validityItems.add(new NamedValue(TextRegistry.getText(languageId, TextKey.FAK),
                Integer.valueOf(302)));
        formController.validityItems.add(new NamedValue(TextRegistry.getText(languageId, TextKey.FOK),
                Integer.valueOf(301)));
        // Tells the spinner adapter that the list was rebuilt.
        formController.validityAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the mode to switch to, which is the tag the click listener read. It makes that mode
     * current, labels the button to offer the other mode and stores the other mode as the new tag,
     * so each click alternates between HIT and JOIN.
     */
    private void toggleMode(OrderMode aCurrentMode, Button aButton) {
        TickQtyInput formController = (TickQtyInput) controller;
        switch (aCurrentMode) {
        case HIT:
            formController.quickModeButton.setText(TextRegistry.getText(languageId, TextKey.TOGGLE_TO_JOIN));
            formController.quickModeButton.setBackgroundColor(UiHelper.colorYellowGreen);
            formController.quickModeButton.setTextColor(0xFF000000);
            aButton.setTag(OrderMode.JOIN);
            orderMode = OrderMode.HIT;
            break;
        case JOIN:
            formController.quickModeButton.setText(TextRegistry.getText(languageId, TextKey.TOGGLE_TO_HIT));
            formController.quickModeButton.setBackgroundColor(UiHelper.colorRed700);
            formController.quickModeButton.setTextColor(0xFFFFFFFF);
            aButton.setTag(OrderMode.HIT);
            orderMode = OrderMode.JOIN;
            break;
        default:
            break;
        }
        // Redraws both buttons with the targets for the new mode.
        refreshAll();
    }

    public void refreshPositionViews() {
        // Skipped while changing is set, so a quote that arrives then updates bid and ask but does
        // not redraw the buttons.
        if (changing) {
            return;
        }
        refreshAll();
    }

    public double getHitBuyTo() {
        return hitBuyTo;
    }

    public double getHitSellTo() {
        return hitSellTo;
    }

    public double getJoinBuyTo() {
        return joinBuyTo;
    }

    public double getJoinSellTo() {
        return joinSellTo;
    }
    public OrderMode getOrderMode() {
        return orderMode;
    }

    @Override
    public void onPriceUpdate(double lastPrice, double bidPrice, double askPrice) {
        super.onPriceUpdate(lastPrice, bidPrice, askPrice);
        // Stored before the refresh because refreshAll reads these fields, not its arguments.
        this.bidPrice = bidPrice;
        this.askPrice = askPrice;
        refreshPositionViews();
    }

    @Override
    public void createView(View contentView, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // refreshAll later fills these buttons with two-line price labels.
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        sellButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        buyButton.setText("");
        sellButton.setText("");
        TickQtyInput formController = (TickQtyInput) controller;
        formController.quickModeButton.setOnClickListener(new ToggleClickListener());
        // The consideration is turned off and its view hidden for this ticket.
        considerationEnabled = false;
        considerationView.setVisibility(View.INVISIBLE);
    }

    /**
     * Product price pushes are ignored; this ticket updates only through onPriceUpdate.
     */
    @Override
    public void onProductPrice(TProduct product, double latestPrice) {
    }

    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            // The tag holds the mode to switch to, set by the last toggleMode call.
            OrderMode currentMode = (OrderMode) button.getTag();
            toggleMode(currentMode, button);
        }
    }

    @Override
    public boolean onChangeState(boolean success) {
        if (!super.onChangeState(success)) {
            return false;
        }
        // On success the tick and quantity inputs are cleared and the validity spinner returns to
        // position 0, the first entry populateTimeInForce adds.
        TickQtyInput formController = (TickQtyInput) controller;
        formController.tickInput.setText("");
        formController.qtyInput.setText("");
        formController.validitySpinner.setSelection(0);
        ticketType = 300;
        return true;
    }

    @Override
    public OrderStrategy getTicketDelegate() {
        return new QuickStrategy(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orderticket_quick;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToggleButton();
    }

    @Override
    public void onShow() {
        super.onShow();
        updateToggleButton();
    }

    @Override
    public void refreshLabel() {
        super.refreshLabel();
        TickQtyInput formController = (TickQtyInput) controller;
        formController.tickNameView.setText(TextRegistry.getText(languageId, TextKey.TICKS));
        formController.qtyNameView.setText(TextRegistry.getText(languageId, TextKey.QTY));
        // Restyles the toggle from orderMode alone, so the label follows a language change with
        // the same colours toggleMode uses; the tag is left as it is.
        boolean join = orderMode == OrderMode.JOIN;
        formController.quickModeButton.setText(TextRegistry.getText(languageId,
                join ? TextKey.TOGGLE_TO_HIT : TextKey.TOGGLE_TO_JOIN));
        formController.quickModeButton.setBackgroundColor(join ? UiHelper.colorRed700 : UiHelper.colorYellowGreen);
        formController.quickModeButton.setTextColor(join ? 0xFFFFFFFF : 0xFF000000);
    }

    @Override
    public InputPanel createController() {
        return new TickQtyInput(this, InputPanel.Mode.NEW);
    }

    @Override
    public int getDefaultLayoutId() {
        return 201;
    }

    @Override
    public String getConsiderationValue() {
        return null;
    }

    // Computes the target prices for the given number of ticks and shows them on the buy and sell buttons.
    @Override
    public void refreshAll() {
        // Returns without touching the buttons when the product is not in the cache.
        TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode, false);
        if (product == null) {
            return;
        }
        TickQtyInput formController = (TickQtyInput) controller;
        // Empty or non-numeric tick text gives 0, which makes each target equal to its touch
        // price.
        int tick = 0;
        try {
            tick = Integer.parseInt(formController.tickInput.getText().toString());
        } catch (Exception e) {
            // an invalid tick count counts as zero
        }
        super.fillDefaultQty(formController.tickInput, formController.qtyInput, false);
        StringBuilder stringBuilder;
        StringBuilder sellBuilder;
        double sellTo;
        // getTickStep takes a price, so the upward step is looked up at the ask and the downward
        // step at the bid.
        double upTickDiff = apiProxyWrapper.getOrderManager().getTickStep(productCode, askPrice, 1);
        double downTickDiff = apiProxyWrapper.getOrderManager().getTickStep(productCode, bidPrice, -1);
        switch (orderMode) {
        case HIT:
            // HIT crosses the spread: buy up to the ask plus ticks, sell down to the bid minus
            // ticks. For example, bid 100, ask 101, step 0.5 and 2 ticks give buy to 102 and sell
            // to 99.
            hitBuyTo = askPrice + upTickDiff * tick;
            hitSellTo = bidPrice - downTickDiff * tick;
            // HitBuy (to)
            stringBuilder = new StringBuilder();
            stringBuilder.append(TextRegistry.getText(languageId, TextKey.QUICKENTERORDER_HITBUY));
            stringBuilder.append(" ");
            stringBuilder.append(CommonUtilsWrapper.getPriceWithUnit(askPrice, product.DecInPrice, product.TickSize));
            // The line break splits each label into the touch price and the bracketed target.
            stringBuilder.append("\r\n");
            stringBuilder.append("(");
            stringBuilder.append(TextRegistry.getText(languageId, TextKey.QUICKENTERORDER_HITTO));
            stringBuilder.append(" ");
            stringBuilder.append(CommonUtilsWrapper.getPriceWithUnit(hitBuyTo, product.DecInPrice, product.TickSize));
            stringBuilder.append(")");
            // HitSell (to)
            sellBuilder = new StringBuilder();
            sellBuilder.append(TextRegistry.getText(languageId, TextKey.QUICKENTERORDER_HITSELL));
            sellBuilder.append(" ");
            sellBuilder.append(CommonUtilsWrapper.getPriceWithUnit(bidPrice, product.DecInPrice, product.TickSize));
            sellBuilder.append("\r\n");
            sellBuilder.append("(");
            sellBuilder.append(TextRegistry.getText(languageId, TextKey.QUICKENTERORDER_HITTO));
            sellBuilder.append(" ");
            // The sell label is left open here; its target and closing bracket are appended after
            // the switch, from sellTo.
            sellTo = hitSellTo;
            break;
        case JOIN:
            // JOIN stays on its own side and moves away from it: buy at the bid minus ticks, sell
            // at the ask plus ticks. With the same numbers this gives buy to 99 and sell to 102.
            joinBuyTo = bidPrice - downTickDiff * tick;
            joinSellTo = askPrice + upTickDiff * tick;
            // JoinBuy (to)
            stringBuilder = new StringBuilder();
            stringBuilder.append(TextRegistry.getText(languageId, TextKey.QUICKENTERORDER_JOINBUY));
            stringBuilder.append(" ");
            stringBuilder.append(CommonUtilsWrapper.getPriceWithUnit(bidPrice, product.DecInPrice, product.TickSize));
            stringBuilder.append("\r\n");
            stringBuilder.append("(");
            stringBuilder.append(TextRegistry.getText(languageId, TextKey.QUICKENTERORDER_JOINTO));
            stringBuilder.append(" ");
            stringBuilder.append(CommonUtilsWrapper.getPriceWithUnit(joinBuyTo, product.DecInPrice, product.TickSize));
            stringBuilder.append(")");
            // Join Sell (to)
            sellBuilder = new StringBuilder();
            sellBuilder.append(TextRegistry.getText(languageId, TextKey.QUICKENTERORDER_JOINSELL));
            sellBuilder.append(" ");
            sellBuilder.append(CommonUtilsWrapper.getPriceWithUnit(askPrice, product.DecInPrice, product.TickSize));
            sellBuilder.append("\r\n");
            sellBuilder.append("(");
            sellBuilder.append(TextRegistry.getText(languageId, TextKey.QUICKENTERORDER_JOINTO));
            sellBuilder.append(" ");
            sellTo = joinSellTo;
            break;
        // The default returns, so the builders are assigned on every path that reaches the code
        // below.
        default:
            return;
        }
        StringBuilder sellText = sellBuilder.append(
                CommonUtilsWrapper.getPriceWithUnit(sellTo, product.DecInPrice, product.TickSize)).append(")");
        buyButton.setText(stringBuilder.toString());
        sellButton.setText(sellText.toString());
    }

    /**
     * HIT prices off the opposite touch and JOIN prices off the same side; refreshAll and
     * toggleMode both switch on this value.
     */
    public enum OrderMode {
        JOIN, HIT
    }
}
