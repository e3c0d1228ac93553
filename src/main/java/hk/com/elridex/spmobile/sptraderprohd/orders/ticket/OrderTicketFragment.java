/*
 * Base for order tickets. It keeps the latest price, quantity and tolerance from `onPriceUpdate`
 * and the product code from `onProductCode`, and `provide` passes the quantity, tolerance, product
 * code, `changing` flag and ticket type on. Input handling goes to the `InputPanel` built by
 * `createController`. `ticketType`, whose codes come from `getOrderTypeCode`, decides whether
 * price fields are editable. It also fills default quantity and tolerance from settings and shows
 * the consideration value.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.EditTextListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ProductListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.DataProvider;
import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.PriceParams;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.dialogs.ViewActionListener;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class OrderTicketFragment extends BaseFragment implements
        DataProvider, ProductListener, ViewActionListener {
    /**
     * `addListener` keeps this list free of duplicates; `onDestroy` empties it.
     */
    protected List<EditTextListener> listeners = new ArrayList<>();

    /**
     * These initializers call abstract methods while the object is still being built, before
     * subclass fields are assigned, so implementations must not depend on subclass state.
     */
    protected int layoutResId = getDefaultLayoutId();
    protected double price;
    protected double quantity;
    protected double tolerance;
    protected String productCode;
    protected TextView considerationLabel;
    protected View considerationView;
    protected char orderSide;
    protected String accountNo;
    protected String productName;
    /**
     * When true, the ticket is frozen: `isEditable` returns false and `onProductCode` ignores new
     * codes.
     */
    protected boolean changing;
    /**
     * Codes 305 and 306 make `isEditable` and `isPriceEditable` lock the price field.
     */
    protected int ticketType;

    protected InputPanel controller = createController();

    protected boolean considerationEnabled = true;

    public String getDisplayText() {
        return controller.getTertiaryValue();
    }

    public abstract String getConsiderationValue();

    /**
     * Price itself is not part of the snapshot; only quantity, tolerance, product, change state
     * and ticket type are passed on.
     */
    @Override
    public PriceParams provide() {
        return new PriceParams(quantity, tolerance, productCode, changing,
                ticketType);
    }

    @Override
    public void onActionHide() {
        updateConsideration();
    }

    @Override
    public void onActionShow() {
    }

    /**
     * Re-applies the stored values through `onPriceUpdate`, so a subclass override receives them
     * again.
     */
    public void refreshAll() {
        updateConsideration();
        this.onPriceUpdate(price, quantity, tolerance);
    }

    protected void setFocusedValue(String value) {
        setFocusedText(value, null);
    }

    /**
     * When focus is not on an EditText, the value goes to `field` (if given). Otherwise only the
     * focused field is written, and only if it is `field` (when given) and its ViewConfig tag
     * marks a numeric keyboard with PRICE as its secondary source. The cursor is then moved to the
     * end.
     */
    protected void setFocusedText(String value, EditText field) {
        View currentFocus = getActivity().getCurrentFocus();
        if (!(currentFocus instanceof EditText)) {
            if (field != null) {
                field.setText(value);
                field.setSelection(field.getText().length());
            }
            return;
        }
        EditText et = (EditText) currentFocus;
        if (field != null && et != field) return;
        Object tag = et.getTag();
        if (tag == null) return;
        if (!(tag instanceof ViewConfig)) return;
        ViewConfig viewConfig = (ViewConfig) tag;
        if (viewConfig.getMode() != KeyboardType.NUMERIC) return;
        if (viewConfig.getSecondarySource() != FieldKind.PRICE) return;
        et.setText(value);
        et.setSelection(et.getText().length());
    }

    public abstract boolean onChangeState(boolean fromProduct);

    public abstract int getDefaultLayoutId();

    public abstract InputPanel createController();

    public abstract OrderStrategy getTicketDelegate();

    /**
     * The order of checks matters: a ticket being changed locks every field, a field with no tag
     * is locked, a QTY field is always editable, and other fields are locked for ticket types 305
     * and 306.
     */
    public boolean isEditable(EditText field) {
        if (changing)
            return false;
        ViewConfig tag = (ViewConfig) field.getTag();
        if (tag == null)
            return false;
        if (tag.getSecondarySource() == FieldKind.QTY)
            return true;
        switch (ticketType) {
            case 305:
            case 306:
                return false;
            default:
                return true;
        }
    }

    public boolean isPriceEditable() {
        switch (ticketType) {
            case 305:
            case 306:
                return false;
            default:
                return true;
        }
    }

    /**
     * A setting of -1 means no default quantity. With `onlyIfEmpty` true, that case clears
     * `target`; otherwise, if `source` has text, `target` gets lot size times count (lot 100,
     * count 2 gives 200). With `onlyIfEmpty` false, only an empty `target` is filled, and only
     * when `source` has text.
     */
    public void fillDefaultQty(EditText source, EditText target, boolean onlyIfEmpty) {
        int dqty = apiApplication.getSettings().getInt("DefaultQty-", -1);
        String qty;
        if (onlyIfEmpty) {
            if (dqty == -1) qty = "";
            else if (StringUtils.isNotEmpty(source.getText()))
                qty = String.valueOf(apiProxyWrapper.getOrderCalculator().getLotSize(productCode) * dqty);
            else return;
        } else {
            if (dqty == -1) return;
            else if (StringUtils.isNotEmpty(source.getText()) && StringUtils.isEmpty(target.getText()))
                qty = String.valueOf(apiProxyWrapper.getOrderCalculator().getLotSize(productCode) * dqty);
            else return;
        }
        target.setText(qty);
    }

    /**
     * Fills an empty field with the default number of price steps at the last price, so a step of
     * 0.5 and a setting of 3 gives 1.5 before rounding to the product's decimals and tick size.
     */
    public void fillDefaultTolerance(EditText tolerance) {
        int dtol = apiApplication.getSettings().getInt("DefaultToler-", -1);
        if (dtol == -1) return;
        if (StringUtils.isEmpty(tolerance.getText())) {
            TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode);
            if (product == null) return;
            double lastPrice = QuoteUtils.getLastPrice(apiProxyWrapper, product);
            double cTol = apiProxyWrapper.getOrderCalculator().getPriceStep(productCode, lastPrice, 1);
            tolerance.setText(String.valueOf(CommonUtilsWrapper.roundPrice(cTol * dtol, product.DecInPrice,
                    product.TickSize)));
        }
    }

    public void updateConsideration() {
        // The method does nothing until both views are bound, or when a subclass has disabled
        // consideration.
        if (considerationView == null || considerationLabel == null || !considerationEnabled)
            return;
        if (!apiProxyWrapper.getOrderCalculator().isConsiderationEnabled()) {
            considerationView.setVisibility(View.GONE);
            return;
        }
        considerationView.setVisibility(View.VISIBLE);
        String value = getConsiderationValue();
        // A value that fails to parse is shown as 0.00; a parsed 1234567.891 is shown as
        // 1,234,567.89.
        double val = 0.0D;
        try {
            val = Double.parseDouble(value);
        } catch (Exception ignored) {
        }
        DecimalFormat df = new DecimalFormat("###,##0.00");
        String formattedVal = df.format(val);
        String title = TextRegistry.getText(languageId,
                TextKey.CONSIDERATION);
        considerationLabel.setText(title + "\r\n" + formattedVal);
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        // Undoes the registration made in `onResume`.
        removeTouchEventListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        addTouchEventListener(this);
    }

    @Override
    public void onPriceUpdate(double price, double quantity, double tolerance) {
        this.price = price;
        this.quantity = quantity;
        this.tolerance = tolerance;
    }

    @Override
    public void onProductClear() {
    }

    @Override
    public void onProductCode(String productCode) {
        // While changing, it ignores new codes and does not store them.
        if (changing) return;
        // `onChangeState(true)` runs before the new code is stored, so `productCode` still holds
        // the old value during that call; the first code after a null one always triggers it.
        if (!StringUtils.equals(this.productCode, productCode)) onChangeState(true);
        this.productCode = productCode;
    }

    public abstract void createView(View layout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public boolean isChanging() {
        return changing;
    }

    public String getFormattedValue() {
        return controller.getQuantityText();
    }

    public boolean canEdit() {
        return controller.validate();
    }

    @Override
    public void onViewAction(View v) {
    }

    public abstract int getLayoutId();

    /**
     * Repeated adds of the same listener are ignored.
     */
    public void addListener(EditTextListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public void removeListener(EditTextListener listener) {
        listeners.remove(listener);
    }

    public List<EditTextListener> getListeners() {
        return listeners;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getTolerance() {
        return tolerance;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setTicketType(int type) {
        this.ticketType = type;
    }

    public InputPanel getController() {
        return controller;
    }

    public String getPriceText() {
        return controller.getSecondaryValue();
    }

    /**
     * ValidType values 0 to 4 map to 300, 302, 301, 303 and 304 (1 and 2 map to 302 and 301); any
     * other value gives -1.
     */
    public int getValidTypeCode(SPApiOrder order) {
        switch (order.ValidType) {
            case 0:
                return 300;
            case 1:
                return 302;
            case 2:
                return 301;
            case 3:
                return 303;
            case 4:
                return 304;
            default:
                return -1;
        }
    }

    /**
     * OrderType 0 takes its code from the valid type, while 2 and 6 give 305 and 306, which lock
     * price editing; any other type gives -1.
     */
    public int getOrderTypeCode(SPApiOrder order) {
        switch (order.OrderType) {
            case 0:
                return getValidTypeCode(order);
            case 2:
                return 305;
            case 6:
                return 306;
            default:
                return -1;
        }
    }
}
