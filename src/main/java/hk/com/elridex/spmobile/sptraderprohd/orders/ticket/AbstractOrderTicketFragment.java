/*
 * Builds the buy/sell order ticket screen shared by the concrete ticket fragments: it binds the
 * widgets, fills the order-type spinner from the trading feature flags, and moves the ticket
 * between an idle state and a locked confirmation state. A buy or sell click calls setOrderSide,
 * which shows that side's confirm/cancel view and locks the ticket state; confirm hands the order
 * to the ticket delegate, and resetViewState unlocks everything again. When the delegate reports a
 * price deviation, a yes/no dialog sets a per-category confirmation flag and re-runs the confirm
 * click. Whether the close-position and consideration views show depends on the trading options
 * and on the account's net position for productCode.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.exception.TicketException;
import hk.com.elridex.spmobile.sptraderprohd.exception.TradingException;
import hk.com.elridex.spmobile.sptraderprohd.exception.ValidationException;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.EditTextListener;
import hk.com.elridex.spmobile.sptraderprohd.common.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.OrderViewType;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.PriceDeviation;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.ProxyEventListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractOrderTicketFragment extends OrderTicketFragment {
    protected Spinner orderTypeSpinner;
    protected CheckBox keepSettingCheckBox;
    protected CheckBox inactiveCheckBox;
    protected CheckBox tPlus1CheckBox;
    protected Button buyButton;
    protected Button sellButton;
    protected Button buyConfirmButton;
    protected Button buyCancelButton;
    protected Button sellConfirmButton;
    protected Button sellCancelButton;
    protected View buyView;
    protected View sellView;
    protected View buyConfirmationView;
    protected View sellConfirmationView;
    protected View closePositionView;
    protected CheckBox closePositionCheckBox;
    /**
     * Set through setClosePosition and cleared by onChangeState; while true,
     * updateConfirmationViews unchecks and disables the inactive box and shows only the side that
     * closes the position.
     */
    protected boolean closePosition;
    /**
     * Passed to placeOrder so a general-category deviation the user already accepted is not raised
     * again; set in the deviation dialog's onConfirm and cleared by onChangeState or onCancel.
     */
    protected boolean generalDeviationConfirmed;
    protected boolean optionsDeviationConfirmed;
    /**
     * Backed directly by orderTypes, so loadOrderTypes only has to mutate that list and call
     * notifyDataSetChanged for the spinner to follow.
     */
    protected ArrayAdapter<NamedValue<Integer>> orderTypeAdapter;
    protected ProxyEventListener orderListener;
    protected ConfirmClickListener confirmClickListener;
    /**
     * Spinner entries in display order; each value is the code that selectOrderType compares with
     * layoutResId and that the selection listener passes on.
     */
    protected List<NamedValue<Integer>> orderTypes = new ArrayList<>();

    // Shows only the side that would close the current net position
    private void refreshPositionViews() {
        // Returns without touching the views when there is no account info or no position for
        // productCode, so the views keep what resetViewState set.
        SPApiAccInfo accInfo = apiProxyWrapper.getApiApplication().getAccountCache().getAccInfo(this.apiProxyWrapper.getCurrentAccount());
        if (accInfo == null) {
            return;
        }
        SPApiPos pos = accInfo.get(productCode);
        if (pos == null) {
            return;
        }
        // Worked cases: NetQty 5 hides buy and shows sell, NetQty -3 shows buy and hides sell,
        // NetQty 0 hides both.
        if (pos.NetQty == 0) {
            buyView.setVisibility(View.INVISIBLE);
        } else if (pos.NetQty > 0) {
            buyView.setVisibility(View.INVISIBLE);
            sellView.setVisibility(View.VISIBLE);
            return;
        } else if (pos.NetQty < 0) {
            buyView.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        sellView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only 'B' and 'S' change visibility; any other char still stores the side and locks the
     * ticket. The chosen side's main view stays visible next to its confirmation view.
     */
    public void setOrderSide(char side) {
        if (side == 'B') {
            buyConfirmationView.setVisibility(View.VISIBLE);
            sellView.setVisibility(View.GONE);
            sellConfirmationView.setVisibility(View.GONE);
        } else if (side == 'S') {
            sellConfirmationView.setVisibility(View.VISIBLE);
            buyView.setVisibility(View.GONE);
            buyConfirmationView.setVisibility(View.GONE);
        }

        orderSide = side;
        // The lock, and the disabled check boxes and spinner, hold until resetViewState clears
        // them, so settings cannot change between choosing a side and confirming.
        changing = true;
        apiApplication.getTicketState().setLocked(true);
        keepSettingCheckBox.setEnabled(false);
        inactiveCheckBox.setEnabled(false);
        tPlus1CheckBox.setEnabled(false);
        orderTypeSpinner.setEnabled(false);
    }

    public void setOrderPrice(String price) {
        controller.setOpeningPrice(price);
    }

    public void setProductCode(String productCode) {
        onProductCode(productCode);
    }

    public void updateView() {
        updateConfirmationViews();
    }

    public void setClosePosition(boolean closePosition) {
        this.closePosition = closePosition;
        closePositionCheckBox.setChecked(closePosition);
    }

    public void refreshTicket() {
        // The T+1 box is hidden, not removed, when feature 137 is off, so the layout keeps its
        // space.
        tPlus1CheckBox.setVisibility(apiProxyWrapper.getTradingOptions().isFeatureEnabled(137) ? View.VISIBLE : View.INVISIBLE);
        selectOrderType();
        // Registers the order event listener; onPause removes it again unless the ticket state is
        // still locked.
        apiProxyWrapper.addEventListener(orderListener);
        updateTradeEnabled();
        refreshAll();
        resetViewState();
    }

    @Override
    public boolean onChangeState(boolean expand) {
        // Settings are cleared when the keep-setting box is unchecked or when expand is true; the
        // deviation flags and close position are cleared every time. The result tells
        // ConfirmClickListener whether to recompute the consideration.
        boolean reset = !keepSettingCheckBox.isChecked() || expand;
        if (reset) {
            inactiveCheckBox.setChecked(false);
            tPlus1CheckBox.setChecked(false);
        }

        generalDeviationConfirmed = false;
        optionsDeviationConfirmed = false;
        closePosition = false;
        setClosePosition(false);
        resetViewState();
        return reset;
    }

    /**
     * Rebuilds the list from scratch, so calling it again gives no duplicates. Normal, stop-loss
     * and trigger always appear; the others depend on their feature flags, so positions differ
     * between accounts.
     */
    public void loadOrderTypes() {
        orderTypes.clear();
        orderTypes.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.CONDTYPE_NORMAL), 200));
        if (apiProxyWrapper.getTradingOptions().isFeatureEnabled(38)) {
            orderTypes.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.QUICK), 201));
        }
        orderTypes.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.CONDTYPE_STOPLOSS), 203));
        orderTypes.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.CONDTYPE_TRIGGER), 202));
        if (apiProxyWrapper.getTradingOptions().isFeatureEnabled(36)) {
            orderTypes.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.CONDTYPE_STOPTRAILING), 204));
        }
        if (apiProxyWrapper.getTradingOptions().isFeatureEnabled(1)) {
            orderTypes.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.CONDTYPE_OCO), 205));
        }
        if (apiProxyWrapper.getTradingOptions().isFeatureEnabled(35)) {
            orderTypes.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.CONDTYPE_BULLBEAR), 206));
        }
        if (apiProxyWrapper.getTradingOptions().isFeatureEnabled(6)) {
            orderTypes.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.CONDTYPE_TIME_TO_SEND), 207));
        }
        orderTypeAdapter.notifyDataSetChanged();
    }

    public void setOrderQty(String qty) {
        controller.setQuantity(qty);
    }

    public void selectOrderType() {
        // If no entry matches layoutResId, idx ends equal to the list size and that index is
        // passed to setSelection.
        int idx = 0;
        for (NamedValue<Integer> orderType : orderTypes) {
            if (layoutResId == orderType.getValue()) {
                break;
            }
            idx++;
        }
        orderTypeSpinner.setSelection(idx);
    }

    /**
     * Nulls the two fields that onResume fills from the OrderPrice and OrderQty intent extras.
     */
    public void clearOrderPriceAndQty() {
        accountNo = null;
        productName = null;
    }

    public void updateConfirmationViews() {
        // Three cases: close position allowed shows the consideration view and hides the
        // close-position view; not allowed but closing shows the close-position view instead;
        // otherwise the close-position view is invisible and the consideration view gone.
        if (apiProxyWrapper.getTradingOptions().isClosePositionAllowed()) {
            closePositionView.setVisibility(View.GONE);
            considerationView.setVisibility(View.VISIBLE);
            if (closePosition) {
                if (inactiveCheckBox.isChecked()) {
                    inactiveCheckBox.setChecked(false);
                }

                inactiveCheckBox.setEnabled(false);
                refreshPositionViews();
                return;
            }
        } else if (closePosition) {
            closePositionView.setVisibility(View.VISIBLE);
            considerationView.setVisibility(View.GONE);
            if (inactiveCheckBox.isChecked()) {
                inactiveCheckBox.setChecked(false);
            }

            inactiveCheckBox.setEnabled(false);
            refreshPositionViews();
            return;
        } else {
            closePositionView.setVisibility(View.INVISIBLE);
            considerationView.setVisibility(View.GONE);
        }

        // Reached only when not closing a position, so the inactive box is enabled again after an
        // earlier close-position pass disabled it.
        inactiveCheckBox.setEnabled(true);
    }

    public void resetViewState() {
        // Both sides are shown first and updateConfirmationViews runs last, so a close-position
        // state can then hide the side that would not close the position and disable the inactive
        // box again.
        buyView.setVisibility(View.VISIBLE);
        sellView.setVisibility(View.VISIBLE);
        buyConfirmationView.setVisibility(View.GONE);
        sellConfirmationView.setVisibility(View.GONE);
        this.changing = false;
        apiApplication.getTicketState().setLocked(false);
        keepSettingCheckBox.setEnabled(true);
        inactiveCheckBox.setEnabled(true);
        tPlus1CheckBox.setEnabled(true);
        orderTypeSpinner.setEnabled(true);
        updateConfirmationViews();
    }

    public void updateTradeEnabled() {
        if (apiProxyWrapper == null) {
            return;
        }
        ConnectionStatusInfo info = apiProxyWrapper.getConnectionStatus();
        // Trading is enabled only when every link is valid: 2 of 3 disables both buttons, 3 of 3
        // enables them, and 0 of 0 also counts as equal.
        boolean tradeEnabled = info.getValidLinks() == info.getTotalLinks();
        buyButton.setEnabled(tradeEnabled);
        sellButton.setEnabled(tradeEnabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener must exist before refreshTicket registers it, and loadOrderTypes needs the
        // adapter that onCreateView created.
        orderListener = new ProxyEventListener(this);
        loadOrderTypes();
        resetViewState();

        final FragmentActivity parentActivity = this.getActivity();
        // A non-empty ProductCode extra on the hosting activity's intent preselects that product
        // when the ticket is first created.
        if (parentActivity.getIntent().hasExtra("ProductCode")) {
            String productCode = parentActivity.getIntent().getExtras().getString("ProductCode");
            if (StringUtils.isNotEmpty(productCode)) {
                onProductCode(productCode);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHide() {
        super.onHide();
        resetViewState();
        clearOrderPriceAndQty();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view is reset before the lock check, so a pending confirmation is dismissed when the
        // fragment pauses.
        resetViewState();
        if (apiApplication.getTicketState().isLocked()) {
            return;
        }

        apiProxyWrapper.removeEventListener(orderListener);
        clearOrderPriceAndQty();
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity parentActivity = this.getActivity();
        Intent intent = parentActivity.getIntent();

        // Only the ticket whose layoutResId is 200 consumes the price and quantity extras.
        if (layoutResId == 200) {
            if (intent.hasExtra("OrderPrice")) {
                accountNo = intent.getExtras().getString("OrderPrice");
                this.setOrderPrice(accountNo);
                // Each extra is removed once applied so a later resume does not apply the same
                // price or quantity again.
                intent.removeExtra("OrderPrice");
            }

            if (intent.hasExtra("OrderQty")) {
                productName = intent.getExtras().getString("OrderQty");
                this.setOrderQty(productName);
                this.updateConsideration();
                intent.removeExtra("OrderQty");
            }

            this.updateConsideration();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshTicket();
    }

    @Override
    public void refreshLabel() {
        keepSettingCheckBox.setText(TextRegistry.getText(languageId, TextKey.KEEPSETTING));
        inactiveCheckBox.setText(TextRegistry.getText(languageId, TextKey.INACTIVE));
        tPlus1CheckBox.setText("T+1");

        buyButton.setText(TextRegistry.getText(languageId, TextKey.BUY));
        sellButton.setText(TextRegistry.getText(languageId, TextKey.SELL));
        buyConfirmButton.setText(TextRegistry.getText(languageId, TextKey.CONFIRM));
        buyCancelButton.setText(TextRegistry.getText(languageId, TextKey.CANCEL));

        sellConfirmButton.setText(TextRegistry.getText(languageId, TextKey.CONFIRM));
        sellCancelButton.setText(TextRegistry.getText(languageId, TextKey.CANCEL));

        considerationLabel.setText("");
        closePositionCheckBox.setText(TextRegistry.getText(languageId, TextKey.CLOSE_POSITION));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Layout comes from getLayoutId, so each subclass supplies its own layout, but every
        // layout must contain all the ids looked up below.
        View vw = layoutInflater.inflate(this.getLayoutId(), viewGroup, false);

        this.orderTypeSpinner = vw.findViewById(R.id.spinnerOrderType);
        this.keepSettingCheckBox = vw.findViewById(R.id.checkBoxKeepSetting);
        this.inactiveCheckBox = vw.findViewById(R.id.checkBoxInactive);
        this.tPlus1CheckBox = vw.findViewById(R.id.checkBoxTPlus1);

        this.buyButton = vw.findViewById(R.id.buttonBuy);
        this.sellButton = vw.findViewById(R.id.buttonSell);
        this.buyConfirmButton = vw.findViewById(R.id.buttonBuyConfirm);
        this.buyCancelButton = vw.findViewById(R.id.buttonBuyCancel);
        this.considerationLabel = vw.findViewById(R.id.textViewConsideration);
        this.sellConfirmButton = vw.findViewById(R.id.buttonSellConfirm);
        this.sellCancelButton = vw.findViewById(R.id.buttonSellCancel);

        this.buyView = vw.findViewById(R.id.buttonBuyView);
        this.sellView = vw.findViewById(R.id.buttonSellView);
        this.buyConfirmationView = vw.findViewById(R.id.buyConfirmationView);
        this.sellConfirmationView = vw.findViewById(R.id.sellConfirmationView);
        this.considerationView = vw.findViewById(R.id.considerationView);

        this.closePositionView = vw.findViewById(R.id.closePositionView);
        this.closePositionCheckBox = vw.findViewById(R.id.checkBoxClosePosition);

        // The controller builds its part of the view before the subclass's createView, and both
        // run before the click and spinner listeners are attached.
        this.controller.createView(vw, layoutInflater, viewGroup, savedInstanceState);
        this.createView(vw, layoutInflater, viewGroup, savedInstanceState);

        // One shared instance serves both confirm buttons; the deviation dialog re-invokes it
        // through this field.
        confirmClickListener = new ConfirmClickListener();
        this.buyButton.setOnClickListener(new BuyClickListener());
        this.sellButton.setOnClickListener(new SellClickListener());
        this.buyConfirmButton.setOnClickListener(confirmClickListener);
        this.buyCancelButton.setOnClickListener(new ResetClickListener());
        this.sellConfirmButton.setOnClickListener(confirmClickListener);
        this.sellCancelButton.setOnClickListener(new ResetClickListener());

        this.orderTypeAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item, orderTypes);
        this.orderTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.orderTypeSpinner.setAdapter(this.orderTypeAdapter);
        this.orderTypeSpinner.setOnItemSelectedListener(new OrderTypeSelectedListener());
        return vw;
    }

    class ResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            resetViewState();
        }
    }

    class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // The delegate gets the check box states and the two deviation flags; the flags start
            // false and become true only after the user accepts a deviation dialog.
            boolean success = false;
            OrderStrategy delegate = getTicketDelegate();

            try {
                success = delegate.placeOrder(productCode, orderSide, tPlus1CheckBox.isChecked(), inactiveCheckBox.isChecked(), closePositionCheckBox.isChecked(),
                        generalDeviationConfirmed, optionsDeviationConfirmed);
            } catch (TradingException tradingEx) {
                // Trading and validation errors show a message and fall through to resetViewState
                // with success still false.
                UiHelper.showError(getActivity(), languageId, TextRegistry.getText(languageId, TextKey.CLOSE_POS_DUPLICATED_QUESTION));
            } catch (ValidationException validationEx) {
                UiHelper.showError(getActivity(), languageId, TextRegistry.getText(languageId, TextKey.CLOSE_POS_WORKING_ORDER_EXIST_QUESTION));
            } catch (TicketException ticketEx) {
                final PriceDeviation deviationTicket = ticketEx.getTicket();
                String title = null;
                String message = null;

                // Title and message stay null if the category is neither OPTIONS nor GENERAL.
                switch (deviationTicket.getOrderCategory()) {
                    case OPTIONS:
                        title = TextRegistry.getText(languageId, TextKey.IV_DEVIATION_TITLE);
                        String template = TextRegistry.getText(languageId, TextKey.IV_DEVIATION_MESSAGE);
                        String deviationThreshold = CommonUtilsWrapper.getFormattedDecimal(deviationTicket.getDeviationThreshold(), 1);
                        // Prices are shown as percentages: a theoretical price of 0.1234 becomes
                        // 12.34 and gets a "%" appended, while the threshold uses one decimal
                        // place.
                        String theoreticalPrice = CommonUtilsWrapper.getFormattedDecimal(deviationTicket.getTheoreticalPrice() * 100, 2);
                        String counterPrice = CommonUtilsWrapper.getFormattedDecimal(deviationTicket.getCounterPrice() * 100, 2);
                        message = StringUtils.replace(StringUtils.replace(StringUtils.replace(template, "{0}", deviationThreshold), "{1}", theoreticalPrice + "%"), "{2}", counterPrice + "%");
                        break;
                    case GENERAL:
                        title = TextRegistry.getText(languageId, TextKey.PRICE_DEVIATION_TITLE);
                        template = TextRegistry.getText(languageId, TextKey.PRICE_DEVIATION_MESSAGE);
                        String tickSizeLabel = CommonUtilsWrapper.getBidAskPriceFromLong(deviationTicket.getTickSize(), deviationTicket.getDecimalPlaces(), deviationTicket.getPriceScale());
                        String referencePriceLabel = CommonUtilsWrapper.getBidAskPriceFromLong(deviationTicket.getReferencePrice(), deviationTicket.getDecimalPlaces(), deviationTicket.getPriceScale());
                        // The general threshold is cast to int before "%" is added, so 5.7 is
                        // shown as 5%; tick size and reference price are formatted from their long
                        // form using the ticket's decimal places and price scale.
                        message = StringUtils.replace(StringUtils.replace(StringUtils.replace(template, "{0}", (int) deviationTicket.getDeviationThreshold() + "%"), "{1}", tickSizeLabel), "{2}", referencePriceLabel);
                        break;
                }

                UiHelper.showYesNoDialog(getActivity(), languageId, title, message, new ActionListener() {
                    @Override
                    public void onConfirm() {
                        if (ticketEx.getTicket().getOrderCategory() == OrderViewType.OPTIONS) {
                            optionsDeviationConfirmed = true;
                        } else if (ticketEx.getTicket().getOrderCategory() == OrderViewType.GENERAL) {
                            generalDeviationConfirmed = true;
                        }
                        // Retry the confirmation with the deviation acknowledged
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                confirmClickListener.onClick(view);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // For a GENERAL deviation, cancel clears both flags; for OPTIONS only the
                        // options flag is cleared.
                        resetViewState();
                        if (ticketEx.getTicket().getOrderCategory() == OrderViewType.OPTIONS) {
                            optionsDeviationConfirmed = false;
                        } else if (ticketEx.getTicket().getOrderCategory() == OrderViewType.GENERAL) {
                            generalDeviationConfirmed = false;
                            optionsDeviationConfirmed = false;
                        }
                    }
                });

                // Returns before resetViewState so the confirmation view stays up while the dialog
                // is open; the chosen button decides what happens next.
                return;
            }

            resetViewState();

            if (success) {
                // After a successful order the ticket state is cleared, and the consideration is
                // recomputed only when onChangeState reports that settings were reset.
                if (onChangeState(false)) {
                    updateConsideration();
                }
            }
        }
    }

    class SellClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The custom keyboard is hidden before the ticket locks, since setOrderSide disables
            // the inputs.
            spActivity.hideCustomKeyboard();
            setOrderSide('S');
        }
    }

    class BuyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            spActivity.hideCustomKeyboard();
            setOrderSide('B');
        }
    }

    class OrderTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            NamedValue<Integer> orderType = orderTypes.get(position);
            // Iterates over a copy so a listener that adds or removes listeners during the
            // callback does not break the loop.
            for (EditTextListener listener : new ArrayList<>(listeners)) {
                listener.onEditTextAction(orderType.getValue());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
