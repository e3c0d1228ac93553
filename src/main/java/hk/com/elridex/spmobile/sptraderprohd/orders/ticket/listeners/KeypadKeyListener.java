/*
 * Handles keys from the activity's custom keyboard for order ticket fields, changing the focused
 * EditText by the keyboard's current mode. onKey reads the ViewConfig from the host activity on
 * every event and dispatches to a handler for each mode. The numeric handler edits text key by
 * key, with price-only rules for sign, dot, space and fraction input. onKey then refreshes the
 * form when that handler consumes the key. The step handler passes a direction and a size to
 * OrderTextUtils.adjustByMode and refreshes the form itself.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.DataProvider;
import hk.com.elridex.spmobile.sptraderprohd.common.PriceParams;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.util.DigitMapper;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * This is OnKeyListener for the keypad.
 */
public class KeypadKeyListener implements View.OnKeyListener {

    /**
     * Supplies the API proxy, the preference store and refreshAll, which runs after each consumed
     * numeric or step key.
     */
    private OrderTicketFragment orderForm;

    private BaseActivity keyboardHost;

    public KeypadKeyListener(OrderTicketFragment orderForm) {
        this.orderForm = orderForm;
        // The cast uses the fragment's activity at the moment of construction. The listener must
        // therefore be built while the fragment is attached to a BaseActivity, or the cast fails.
        this.keyboardHost = (BaseActivity) orderForm.getActivity();
    }

    /**
     * Only a field whose secondary source is PRICE is passed to UiHelper.colorByRange, together
     * with the provider's quantity and tolerance. Other fields are left as they are.
     */
    private void formatPrice(EditText editText, ViewConfig params) {
        if (params.getSecondarySource() == FieldKind.PRICE) {
            PriceParams priceParams = params.getProvider().provide();
            UiHelper.colorByRange(editText, priceParams.getQuantity(), priceParams.getTolerance());
        }
    }

    /**
     * 处理逐步键
     */
    public boolean handleStepKey(View v, int keyCode, KeyEvent event) {
        // The config and product code are read before the action check, so the provider is queried
        // on up events as well as down events.
        ViewConfig params = keyboardHost.getCustomKeyboardView().getKeyboardParams();
        SPNativeApiProxyWrapper apiProxyWrapper = this.orderForm.getApiProxyWrapper();
        String productCode = params.getProvider().provide().getProductCode();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean match = true;
            EditText editText = (EditText) v;
            // Keys -105 to -103 pass -1 with 100, 10 and 1. Keys -102 to -100 pass 1 with the same
            // three values. Any other key leaves match false, and the event goes unconsumed.
            switch (keyCode) {
                case -105:
                    OrderTextUtils.adjustByMode(params.getSecondarySource(), editText, apiProxyWrapper,  productCode, -1, 100, 0, false, params.isVisible(),params.isEnabled());
                    break;
                case -104:
                    OrderTextUtils.adjustByMode(params.getSecondarySource(), editText, apiProxyWrapper,  productCode, -1, 10, 0, false, params.isVisible(),params.isEnabled());
                    break;
                case -103:
                    OrderTextUtils.adjustByMode(params.getSecondarySource(), editText, apiProxyWrapper,  productCode, -1, 1, 0, false, params.isVisible(),params.isEnabled());
                    break;
                case -102:
                    OrderTextUtils.adjustByMode(params.getSecondarySource(), editText, apiProxyWrapper,  productCode, 1, 100, 0, false, params.isVisible(),params.isEnabled());
                    break;
                case -101:
                    OrderTextUtils.adjustByMode(params.getSecondarySource(), editText, apiProxyWrapper,  productCode, 1, 10, 0, false, params.isVisible(),params.isEnabled());
                    break;
                case -100:
                    OrderTextUtils.adjustByMode(params.getSecondarySource(), editText, apiProxyWrapper,  productCode, 1, 1, 0, false, params.isVisible(),params.isEnabled());
                    break;
                default:
                    match = false;
            }

            // The refresh happens here because onKey returns the STEP result without refreshing.
            if (match) {
                this.orderForm.refreshAll();
                return true;
            }
        }

        return false;
    }

    /**
     * 处理数字键
     */
    public boolean handleNumericKey(View v, int keyCode, KeyEvent event) {
        PriceParams priceParams;
        String eventText;
        ViewConfig params = keyboardHost.getCustomKeyboardView().getKeyboardParams();
        SPNativeApiProxyWrapper apiProxyWrapper = this.orderForm.getApiProxyWrapper();
        DataProvider dataProvider = params.getProvider();

        // If the product is not cached, tickCount stays 0. The space, divide and dot keys below
        // then all return true without changing the text.
        TProduct product = apiProxyWrapper.getDataCache().getProductCache().getProduct(dataProvider.provide().getProductCode(), false);
        int tickCount = 0;
        if (product != null) {
            // A nonzero tickCount allows a space and the divide suffix, and blocks the dot key.
            tickCount = CommonUtilsWrapper.getPriceBase(product.DecInPrice, product.TickSize);
        }

        EditText editText = (EditText) v;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //Text 控件输入框的内容
            eventText = editText.getText().toString();
            //兼容数字
            if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                //如果长度大于0，并且第一个数字是0，并且不包含小数点
                if (eventText.length() > 0 && eventText.charAt(0) == '0' && !StringUtils.contains(eventText, ".")) {
                    // The whole text is replaced, not just the zero: "012" becomes the single
                    // mapped digit. Returning true stops the widget from also inserting the key.
                    editText.setText(DigitMapper.digitFor(keyCode));
                    editText.setSelection(editText.getText().length());
                    formatPrice(editText, params);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_0) {
                // A lone "0" cannot take a second zero. In any other text the field is formatted
                // first; the 0 then reaches the switch default, which returns false so the widget
                // inserts it.
                if (eventText.length() == 1 && eventText.charAt(0) == '0') {
                    return true;
                } else {
                    formatPrice(editText, params);
                }
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_CLEAR:
                    editText.setText("");
                    // Returning false after emptying the field lets the widget also see the key,
                    // and onKey then skips refreshAll.
                    return false;
                // A space is let through (false) only for a price field with nonzero tickCount,
                // non-empty text and no existing space. For example, "101" passes, while "" and
                // "101 5" are consumed unchanged.
                case KeyEvent.KEYCODE_SPACE:
                    if (params.getSecondarySource() != FieldKind.PRICE) {
                        return true;
                    }
                    if (tickCount == 0) {
                        return true;
                    }
                    if (StringUtils.contains(eventText, " ")) {
                        return true;
                    }
                    return eventText.length() == 0;
                // The divide key appends "/" plus tickCount at the end, whatever the cursor
                // position, and only once. For example, with tickCount 8, "101" becomes "101/8".
                case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                    if (params.getSecondarySource() != FieldKind.PRICE) {
                        return true;
                    }
                    if (tickCount == 0) {
                        return true;
                    }
                    if (StringUtils.contains(eventText, "/")) {
                        return true;
                    }
                    editText.setSelection(editText.getText().length());
                    editText.setText(eventText + "/" + tickCount);
                    editText.setSelection(editText.getText().length());
                    formatPrice(editText, params);
                    return true;
                // A price field is stepped through adjustPrice with 1. A quantity field goes
                // through adjustToLotSize with the MaxQty- preference, which is -1 when unset. Any
                // other source changes nothing, but the key is still consumed.
                case KeyEvent.KEYCODE_NUMPAD_ADD:
                    switch (params.getSecondarySource()) {
                        case PRICE:
                            priceParams = dataProvider.provide();
                            OrderTextUtils.adjustPrice(editText, priceParams.getQuantity(), priceParams.getTolerance(), apiProxyWrapper, priceParams.getProductCode(), 1, 1, 0, false, params.isVisible());
                            break;
                        case QTY:
                            priceParams = dataProvider.provide();
                            int maxQty = this.orderForm.getApiApplication().getPreferenceStore().getInt("MaxQty-", -1);
                            OrderTextUtils.adjustToLotSize(editText, apiProxyWrapper, priceParams.getProductCode(), 1, false, maxQty);
                            break;
                        default:
                    }
                    editText.setSelection(editText.getText().length());
                    formatPrice(editText, params);
                    return true;
                // Mirrors the add key, passing -1 in the same place.
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    switch (params.getSecondarySource()) {
                        case PRICE:
                            priceParams = dataProvider.provide();
                            OrderTextUtils.adjustPrice(editText, priceParams.getQuantity(), priceParams.getTolerance(), apiProxyWrapper, priceParams.getProductCode(), -1, 1, 0, false, params.isVisible());
                            break;
                        case QTY:
                            priceParams = dataProvider.provide();
                            int maxQty = this.orderForm.getApiApplication().getPreferenceStore().getInt("MaxQty-", -1);
                            OrderTextUtils.adjustToLotSize(editText, apiProxyWrapper, priceParams.getProductCode(), -1, false, maxQty);
                            break;
                        default:
                    }
                    editText.setSelection(editText.getText().length());
                    formatPrice(editText, params);
                    return true;
                case -2:               // toggles the leading minus sign
                    if (params.getSecondarySource() != FieldKind.PRICE) {
                        return true;
                    }
                    // Empty text returns false, so the widget handles the key and no refresh
                    // follows.
                    if (eventText.length() <= 0) {
                        return false;
                    }
                    int cursorPos = editText.getSelectionStart();
                    if (eventText.startsWith("-")) {
                        editText.setText(eventText.substring(1));
                        cursorPos--;
                    } else {
                        editText.setText("-" + eventText);
                        cursorPos++;
                    }
                    // The cursor moves with the sign and is clamped to 0..length. For example,
                    // "-12" with the cursor at 0 becomes "12" with -1 clamped to 0. "12" with the
                    // cursor at 2 becomes "-12" with the cursor at 3.
                    cursorPos = cursorPos < 0 ? 0 : cursorPos;
                    cursorPos = cursorPos > editText.getText().length() - 1 ? editText.getText().length() : cursorPos;
                    editText.setSelection(cursorPos);
                    // The break leaves the switch and reaches formatPrice below, returning false.
                    // onKey therefore does not call refreshAll after a sign toggle.
                    break;
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                    if (params.getSecondarySource() != FieldKind.PRICE) {
                        return true;
                    }
                    // The dot key is consumed unchanged for fraction-priced products, missing
                    // products, products with no decimal places, and text that already has a dot.
                    if (tickCount > 0) {
                        return true;
                    }

                    if (product == null || product.DecInPrice == 0) {
                        return true;
                    }
                    if (StringUtils.contains(eventText, ".")) {
                        return true;
                    }
                    // Empty text becomes "0." with the cursor at the end. Otherwise the dot is
                    // inserted at the selection start, which may be mid-text.
                    if (StringUtils.isEmpty(eventText)) {
                        editText.setText("0.");
                        editText.setSelection(editText.getText().length());
                    } else {
                        Editable et = editText.getText();
                        int start = editText.getSelectionStart();
                        et.insert(start, ".");
                    }
                    return true;
                default:
                    return false;
            }
        } else if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        formatPrice(editText, params);
        return false;
    }

    /**
     * Every path returns false, so all input still reaches the widget and onKey never refreshes in
     * this mode. Only a clear key on down has its own effect, emptying the field.
     */
    public boolean handleRandomNumericKey(View v, int keyCode, KeyEvent event) {
        EditText editText = (EditText) v;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_CLEAR) {
                editText.setText("");
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        ViewConfig params = keyboardHost.getCustomKeyboardView().getKeyboardParams();
        // With a null config, every key is left to the widget.
        if (params == null) {
            return false;
        }
        switch (params.getMode()) {
            case NUMERIC:
                // Only NUMERIC refreshes here, and only for consumed keys.
                boolean success = this.handleNumericKey(v, keyCode, event);
                if (success) {
                    this.orderForm.refreshAll();
                }
                return success;
            case STEP:
                return this.handleStepKey(v, keyCode, event);
            case RANDOM_NUMERIC:
                return this.handleRandomNumericKey(v, keyCode, event);
            default:
                return false;
        }
    }
}
