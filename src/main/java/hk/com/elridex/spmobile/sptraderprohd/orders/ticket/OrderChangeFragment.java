/*
 * Drives the screen for one existing order, picked by the "AccOrderNo" intent extra and looked up
 * in the order cache. It offers edit, activate/inactivate and delete from an action bar. A click
 * sets `mode`, and `setConfirmationVisible` then calls `updateButtons` to lay out the controls for
 * that mode. The confirm button sends the matching delete, activate, inactivate or change request
 * through `apiProxyWrapper`, and confirm or cancel then resets `mode` to NIL and refreshes from
 * `updateOrderView`. `onCreateView` must run before the other methods, since they use the views it
 * binds. `onResume` calls `reload`, which registers `orderListener`, and `onPause` removes it
 * unless the session retains listeners.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.OrderEventForwarder;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class OrderChangeFragment extends OrderTicketFragment {
    protected LinearLayout actionBar;
    protected Button editButton;
    protected Button toggleButton;
    protected Button deleteButton;
    protected LinearLayout ticketContainer;
    protected LinearLayout confirmationView;
    protected View changeView;
    protected Button changeButton;
    protected LinearLayout confirmationContainer;
    protected Button confirmButton;
    protected Button cancelButton;

    /**
     * Account order number of the order this screen tracks; when it is null or 0,
     * `updateOrderView` ignores every order.
     */
    protected Integer accOrderNo;
    /**
     * Cached copy of the tracked order; re-read from the cache on edit and used by the confirm
     * handler to build each request.
     */
    protected SPApiOrder order;
    /**
     * Created in `onActivityCreated`, added to `apiProxyWrapper` in `reload` and removed in
     * `onPause`.
     */
    protected OrderEventForwarder orderListener;
    /**
     * Pending user action; NIL means idle, and this value selects both the layout in
     * `updateButtons` and the request sent on confirm.
     */
    protected OrderActionMode mode = OrderActionMode.NIL;

    protected void setTicketVisible(boolean value) {
        ticketContainer.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public abstract OrderStrategy getTicketDelegate();

    @Override
    public abstract void createView(View layout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void bindOrder(SPApiOrder order);

    /**
     * Ignores any order whose IntOrderNo differs from `accOrderNo`, so with `accOrderNo` 1234 an
     * order numbered 1235 changes nothing; otherwise it restyles the buttons by side, status and
     * condition type.
     */
    public void updateOrderView(SPApiOrder order) {
        if (accOrderNo == null || accOrderNo.intValue() == 0) return;
        if (order == null) return;
        if (order.IntOrderNo != accOrderNo.intValue()) return;
        // In EDIT and CHANGE the action bar stays as `updateButtons` left it (hidden for EDIT), so
        // an incoming update does not bring it back mid-edit.
        switch (mode) {
            case EDIT:
            case CHANGE:
                break;
            default:
                actionBar.setVisibility(View.VISIBLE);
                break;
        }
        // Only 'B' and 'S' recolour the edit and change buttons; any other side keeps the previous
        // colours.
        if (order.BuySell == 'B') {
            editButton.setTextColor(ThemeColors.buyTextColor);
            editButton.setBackgroundColor(ThemeColors.buyBackgroundColor);
            changeButton.setTextColor(ThemeColors.buyTextColor);
            changeButton.setBackgroundColor(ThemeColors.buyBackgroundColor);
        } else if (order.BuySell == 'S') {
            editButton.setTextColor(ThemeColors.sellTextColor);
            editButton.setBackgroundColor(ThemeColors.sellBackgroundColor);
            changeButton.setTextColor(ThemeColors.sellTextColor);
            changeButton.setBackgroundColor(ThemeColors.sellBackgroundColor);
        }
        // The tag stored here is what `ToggleClickListener` reads to decide between activate and
        // inactivate; status 2 offers activate, every other status except 9 and 10 offers
        // inactivate.
        switch (order.Status) {
            case 2:
                toggleButton.setText(TextRegistry.getText(languageId, TextKey.ACTIVATE));
                toggleButton.setTag(OrderActionMode.ACTIVATE);
                break;
            case 9:
            case 10:
                // no actions are offered for orders in these states
                setConfirmationVisible(false);
                setTicketVisible(false);
                // This must come after `setConfirmationVisible`, because its `updateButtons` call
                // makes the action bar visible again when `mode` is NIL.
                actionBar.setVisibility(View.GONE);
                break;
            default:
                toggleButton.setText(TextRegistry.getText(languageId, TextKey.INACTIVATE));
                toggleButton.setTag(OrderActionMode.INACTIVATE);
                break;
        }
        // only some condition types can be edited
        switch (order.CondType) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
                editButton.setVisibility(View.VISIBLE);
                break;
            default:
                editButton.setVisibility(View.INVISIBLE);
                break;
        }
        // Checked after the condition-type switch so a blocked order hides the edit button even
        // for condition types 0, 1, 3, 4 and 6.
        if (OrderUtils.isEditBlocked(order)) {
            editButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * EDIT shows the change area with both the change and confirm buttons hidden, leaving only
     * cancel until the user edits. ACTIVATE, INACTIVATE and DELETE hide edit and the other action
     * button. NIL and CHANGE fall to the default layout.
     */
    protected void updateButtons() {
        Button button;
        switch (mode) {
            case EDIT:
                actionBar.setVisibility(View.GONE);
                toggleButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                changeView.setVisibility(View.VISIBLE);
                changeButton.setVisibility(View.INVISIBLE);
                confirmationContainer.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case ACTIVATE:
            case INACTIVATE:
            case DELETE:
                actionBar.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.INVISIBLE);
                // For DELETE the toggle button is hidden and delete stays visible; for ACTIVATE or
                // INACTIVATE the delete button is hidden and the toggle stays.
                button = (mode == OrderActionMode.DELETE) ? toggleButton : deleteButton;
                button.setVisibility(View.INVISIBLE);
                changeView.setVisibility(View.GONE);
                confirmationContainer.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            default:
                actionBar.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                toggleButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                changeView.setVisibility(View.INVISIBLE);
                confirmationContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every show or hide of the confirmation view also re-lays out the buttons for the current
     * `mode`, so set `mode` before calling this.
     */
    protected void setConfirmationVisible(boolean value) {
        confirmationView.setVisibility(value ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    /**
     * Brings the screen back to its idle layout: it rebinds the cached order (when there is one),
     * collapses the ticket and confirmation views and refreshes the styling and consideration.
     */
    public void reload() {
        apiProxyWrapper.addOrderListener(orderListener);
        if (order != null)
            bindOrder(order);
        setTicketVisible(false);
        setConfirmationVisible(false);
        updateOrderView(order);
        updateConsideration();
    }

    @Override
    public abstract int getLayoutId();

    /**
     * Called by the picker touch listeners and `ChangeTextWatcher`, so in EDIT mode the change
     * button appears only after the user alters an input.
     */
    protected void showChangeButton() {
        changeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        orderListener = new OrderEventForwarder(this);
        // Without the extra, `accOrderNo` and `order` stay null and `updateOrderView` returns at
        // once.
        if (getActivity().getIntent().hasExtra("AccOrderNo")) {
            accOrderNo = (Integer) getActivity().getIntent()
                    .getExtras().get("AccOrderNo");
            if (accOrderNo != null) {
                // The lookup uses the current account number; a null result is passed on, and
                // `updateOrderView` ignores it.
                order = apiProxyWrapper.getCacheManager()
                        .getOrderCache()
                        .findByAccOrderNo(apiProxyWrapper.getAccNo(),
                                accOrderNo);
                updateOrderView(order);
            }
        }
        if (getActivity().getIntent().hasExtra("ProductCode")) {
            String pCode = getActivity().getIntent().getExtras()
                    .getString("ProductCode");
            if (StringUtils.isNotEmpty(pCode)) {
                // `onProductCode` triggers `onChangeState(true)` when this code differs from the
                // current one.
                this.onProductCode(pCode);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound in two groups around `controller.createView` and the subclass
        // `createView`; the confirmation, change, confirm and cancel fields are still unset while
        // those two calls run.
        View view = inflater.inflate(getLayoutId(), container, false);
        actionBar = (LinearLayout) view.findViewById(R.id.changeOrderActionBarView);
        editButton = (Button) view.findViewById(R.id.buttonEdit);
        toggleButton = (Button) view.findViewById(R.id.buttonToggle);
        deleteButton = (Button) view.findViewById(R.id.buttonDelete);
        editButton.setOnClickListener(new EditClickListener());
        toggleButton.setOnClickListener(new ToggleClickListener());
        deleteButton.setOnClickListener(new DeleteClickListener());
        considerationLabel = (TextView) view
                .findViewById(R.id.textViewConsideration);
        considerationView = view.findViewById(R.id.considerationView);
        ticketContainer = (LinearLayout) view.findViewById(R.id.orderTicketContainer);
        controller.createView(view, inflater, container, savedInstanceState);
        createView(view, inflater, container, savedInstanceState);
        confirmationView = (LinearLayout) view.findViewById(R.id.changeOrderConfirmationView);
        changeView = view.findViewById(R.id.buttonChangeView);
        changeButton = (Button) view.findViewById(R.id.buttonChange);
        confirmationContainer = (LinearLayout) view.findViewById(R.id.confirmationContainer);
        confirmButton = (Button) view.findViewById(R.id.buttonConfirm);
        cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        changeButton.setOnClickListener(new ChangeClickListener());
        confirmButton.setOnClickListener(new ConfirmClickListener());
        cancelButton.setOnClickListener(new CancelClickListener());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the session retains listeners, the order listener stays registered across the
        // pause, and the next `reload` adds it again.
        if (apiApplication.getSessionState().isRetainListeners()) return;
        apiProxyWrapper.removeOrderListener(orderListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void refreshLabel() {
        // The toggle button's text is not set here because it depends on the order status and is
        // set in `updateOrderView`; the consideration label is blanked until `updateConsideration`
        // rewrites it.
        editButton.setText(TextRegistry.getText(languageId, TextKey.EDIT));
        deleteButton.setText(TextRegistry.getText(languageId, TextKey.DELETE_TXT));
        changeButton.setText(TextRegistry.getText(languageId, TextKey.CHANGE));
        confirmButton.setText(TextRegistry.getText(languageId, TextKey.CONFIRM));
        cancelButton.setText(TextRegistry.getText(languageId, TextKey.CANCEL));
        considerationLabel.setText("");
    }

    enum OrderActionMode {
        NIL, EDIT, CHANGE,
        ACTIVATE, INACTIVATE, DELETE
    }

    /**
     * Re-reads the order from the cache so that the ticket is bound with its latest values before
     * it is shown in EDIT mode.
     */
    class EditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mode = OrderActionMode.EDIT;
            order = apiProxyWrapper.getCacheManager().getOrderCache()
                    .findByAccOrderNo(apiProxyWrapper.getAccNo(), accOrderNo);
            bindOrder(order);
            setTicketVisible(true);
            setConfirmationVisible(true);
        }
    }

    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is set only by `updateOrderView`, so before any matching order has been seen
            // it is null and the click does nothing.
            OrderActionMode action = (OrderActionMode) toggleButton
                    .getTag();
            if (action == null) return;
            switch (action) {
                case ACTIVATE:
                    mode = OrderActionMode.ACTIVATE;
                    break;
                case INACTIVATE:
                    mode = OrderActionMode.INACTIVATE;
                    break;
                default:
                    break;
            }
            setConfirmationVisible(true);
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mode = OrderActionMode.DELETE;
            setConfirmationVisible(true);
        }
    }

    /**
     * Requires `canEdit` (the input panel's validation). Setting `changing` makes `isEditable`
     * return false and makes `onProductCode` ignore product codes until confirm or cancel clears
     * it.
     */
    class ChangeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canEdit()) return;
            changing = true;
            mode = OrderActionMode.CHANGE;
            confirmButton.setVisibility(View.VISIBLE);
            spActivity.hideCustomKeyboard();
        }
    }

    class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In NIL or EDIT mode no request is sent, but the reset below still runs.
            switch (mode) {
                case DELETE: {
                    apiProxyWrapper.deleteOrder(order.AccNo, order.IntOrderNo,
                            order.ProdCode, order.ClOrderId);
                }
                break;
                case ACTIVATE: {
                    apiProxyWrapper.activateOrder(order.AccNo,
                            order.IntOrderNo);
                }
                break;
                case INACTIVATE: {
                    apiProxyWrapper.inactivateOrder(order.AccNo,
                            order.IntOrderNo);
                }
                break;
                case CHANGE: {
                    // The old price and quantity are read before the ticket's values are written
                    // into the clone, so `order` itself is not modified and the old values go to
                    // `changeOrder` alongside the new order.
                    double oldPrice = order.Price;
                    int oldQty = order.Qty;
                    SPApiOrder clone = (SPApiOrder) order.clone();
                    getTicketDelegate().fillOrder(clone);
                    apiProxyWrapper.changeOrder(clone, oldPrice, oldQty);
                }
                break;
            }
            // Same reset as cancel: back to idle, the ticket hidden, the buttons re-laid out, and
            // inputs editable again once `changing` is false.
            mode = OrderActionMode.NIL;
            setTicketVisible(false);
            setConfirmationVisible(false);
            updateOrderView(order);
            changing = false;
        }
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Discards the pending action without sending anything.
            mode = OrderActionMode.NIL;
            setTicketVisible(false);
            setConfirmationVisible(false);
            updateOrderView(order);
            changing = false;
        }
    }

    /**
     * On ACTION_DOWN it opens a date dialog whose listener updates `items` and `adapter`, then
     * reveals the change button. Returning true consumes the touch; every other action returns
     * false and is left to the view.
     */
    protected class DatePickerTouchListener implements View.OnTouchListener {
        private List<String> items = new ArrayList<String>();
        private BaseFragment picker;
        private ArrayAdapter<String> adapter;

        public DatePickerTouchListener(BaseFragment picker,
                                       ArrayAdapter<String> adapter, List<String> items) {
            super();
            this.picker = picker;
            this.adapter = adapter;
            this.items = items;
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                picker.createDateDialog(items,
                        new BaseFragment.DateSetListener(adapter, items)).show();
                showChangeButton();
                return true;
            }
            return false;
        }
    }

    /**
     * The time-picker counterpart of `DatePickerTouchListener`: ACTION_DOWN opens a time dialog,
     * reveals the change button and consumes the event.
     */
    protected class TimePickerTouchListener implements View.OnTouchListener {
        private List<String> items = new ArrayList<String>();
        private BaseFragment picker;
        private ArrayAdapter<String> adapter;

        public TimePickerTouchListener(BaseFragment picker,
                                       ArrayAdapter<String> adapter, List<String> items) {
            super();
            this.picker = picker;
            this.adapter = adapter;
            this.items = items;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                picker.createTimeDialog(items,
                        new BaseFragment.TimeSetListener(adapter, items)).show();
                showChangeButton();
                return true;
            }
            return false;
        }
    }

    /**
     * Any text change in a watched field reveals the change button; the other two callbacks do
     * nothing.
     */
    protected class ChangeTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            showChangeButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
