/*
 * Runs the change-order screen for one existing order. onCreate binds a quote price fragment, an
 * order detail fragment and six ticket containers with their ticket fragments from the layout. If
 * the launching intent carries an "AccOrderNo" extra, it looks that order up in the order cache
 * for the current account and shows only the ticket that matches the order's condition. The chosen
 * ticket is kept in currentTicket: onResume registers it with the quote fragment's queue and adds
 * this activity as its edit-text listener, and onPause undoes both. Focusing a field opens the
 * custom keyboard and hides the detail region, and editing a field closes the keyboard and shows
 * the region again.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.EditTextListener;
import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.NormalChangeOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OcoChangeOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderChangeFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.StopLossChangeOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.TimeToSendChangeOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.TrailingStopChangeOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.TriggerChangeOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.QuotePriceViewFragment;

public class ChangeOrderActivity extends ToolbarActivity implements EditTextListener {

    /**
     * Hidden while the custom keyboard is shown and made visible again when it is hidden.
     */
    private LinearLayout detailRegion;

    private QuotePriceViewFragment quotePriceFragment;
    private OrderDetailFragment orderDetailFragment;
    private View normalTicketContainer;
    private View stopLossTicketContainer;
    private View triggerTicketContainer;
    private View trailingStopTicketContainer;
    private View ocoTicketContainer;
    private View timeToSendTicketContainer;
    private NormalChangeOrderTicketFragment normalTicketFragment;
    private StopLossChangeOrderTicketFragment stopLossTicketFragment;
    private TriggerChangeOrderTicketFragment triggerTicketFragment;
    private TrailingStopChangeOrderTicketFragment trailingStopTicketFragment;
    private OcoChangeOrderTicketFragment ocoTicketFragment;
    private TimeToSendChangeOrderTicketFragment timeToSendTicketFragment;
    /**
     * Set only by showTicketFor. It stays null when no order was found or its condition has no
     * matching case, and then onResume and onPause skip all listener wiring.
     */
    private OrderChangeFragment currentTicket;

    /**
     * Hides all six containers first, so at most one is visible afterwards, then picks by
     * CondType: 0 normal, 1 trigger or stop loss by StopType, 3 time-to-send, 4 OCO, 6 trailing
     * stop. For example, CondType 1 with StopType 'L' shows stopLossTicketContainer and makes
     * stopLossTicketFragment the current ticket. Any other CondType leaves every container hidden
     * and currentTicket unchanged.
     */
    private void showTicketFor(SPApiOrder order) {
        // Returns before anything is hidden, so the containers keep the visibility given by the
        // layout.
        if (order == null) {
            return;
        }
        normalTicketContainer.setVisibility(View.GONE);
        stopLossTicketContainer.setVisibility(View.GONE);
        triggerTicketContainer.setVisibility(View.GONE);
        trailingStopTicketContainer.setVisibility(View.GONE);
        ocoTicketContainer.setVisibility(View.GONE);
        timeToSendTicketContainer.setVisibility(View.GONE);
        switch (order.CondType) {
            case 0:
                normalTicketContainer.setVisibility(View.VISIBLE);
                currentTicket = normalTicketFragment;
                break;
            case 1:
               // 'D' and 'U' share the trigger ticket. Any other StopType leaves all containers
               // hidden.
               switch (order.StopType) {
                   case 'D':
                   case 'U':
                       triggerTicketContainer.setVisibility(View.VISIBLE);
                       currentTicket = triggerTicketFragment;
                       break;
                   case 'L':
                       stopLossTicketContainer.setVisibility(View.VISIBLE);
                       currentTicket = stopLossTicketFragment;
                       break;
               }
               break;
            case 3:
                timeToSendTicketContainer.setVisibility(View.VISIBLE);
                currentTicket = timeToSendTicketFragment;
                break;
            case 6:
                trailingStopTicketContainer.setVisibility(View.VISIBLE);
                currentTicket = trailingStopTicketFragment;
                break;
            case 4:
                ocoTicketContainer.setVisibility(View.VISIBLE);
                currentTicket = ocoTicketFragment;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById or findFragmentById call below, or those
        // lookups find nothing.
        setContentView(R.layout.activity_change_order);
        initToolbar();

        quotePriceFragment = (QuotePriceViewFragment) getSupportFragmentManager().findFragmentById(R.id.quotePriceView);
        orderDetailFragment = (OrderDetailFragment) getSupportFragmentManager().findFragmentById(R.id.orderDetailView);
        detailRegion = (LinearLayout) findViewById(R.id.ordersDetailRegion);
        normalTicketContainer = findViewById(R.id.normalOrderTicketContainer);
        stopLossTicketContainer = findViewById(R.id.stopLossOrderTicketContainer);
        triggerTicketContainer = findViewById(R.id.triggerOrderTicketContainer);
        trailingStopTicketContainer = findViewById(R.id.trailingStopOrderTicketContainer);
        ocoTicketContainer = findViewById(R.id.ocoOrderTicketContainer);
        timeToSendTicketContainer = findViewById(R.id.timeToSendOrderTicketContainer);
        normalTicketFragment = (NormalChangeOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.normalOrderTicketView);
        stopLossTicketFragment = (StopLossChangeOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.stopLossOrderTicketView);
        triggerTicketFragment = (TriggerChangeOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.triggerOrderTicketView);
        trailingStopTicketFragment = (TrailingStopChangeOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.trailingStopOrderTicketView);
        ocoTicketFragment = (OcoChangeOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.ocoOrderTicketView);
        timeToSendTicketFragment = (TimeToSendChangeOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.timeToSendOrderTicketView);

        if (getIntent().hasExtra("AccOrderNo")) {
            // The extra is cast to Integer, so it must have been stored as an int. The cast fails
            // on any other type.
            Integer accOrderNo = (Integer) getIntent().getExtras().get("AccOrderNo");
            // This runs inside onCreate, so currentTicket is already chosen when onResume first
            // wires the listeners. The lookup is scoped to the logged-in account number.
            showTicketFor(apiProxyWrapper.getCacheManager().getOrderCache().findByAccOrderNo(apiProxyWrapper.getAccNo(), accOrderNo.intValue()));
        }

        // Runs after all views are bound.
        super.initCustomKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, which registers nothing when no ticket was chosen.
        if (currentTicket == null) {
            return;
        }
        // stop listener
        quotePriceFragment.removeQueueListener(currentTicket);
        currentTicket.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is reset on every resume. OrderDetailFragment.loadOrder also sets the action
        // bar title, to the order summary, when it finds the order.
        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.ORDER_DETAIL));

        if (currentTicket == null) {
            return;
        }
        // start listener
        quotePriceFragment.addQueueListener(currentTicket);
        currentTicket.addListener(this);
        // disable more & product code input
        quotePriceFragment.hideMoreButton();
        quotePriceFragment.disableProductInput();
    }

    @Override
    public void onEditTextAction(int id) {
        // do nth
    }

    @Override
    public void onEditTextFocused(EditText item) {
        // The focused EditText's tag must be a ViewConfig, or this cast throws.
        showCustomKeyboard((ViewConfig) item.getTag());
    }

    @Override
    public void onEditTextChanged(EditText item) {
        // Any text change closes the keyboard, which in turn shows the detail region again.
        hideCustomKeyboard();
    }

    @Override
    public void refreshLabel() {
        // do nth
    }

    @Override
    public void showCustomKeyboard(ViewConfig keyboardItem) {
        // If the keyboard is already visible, this returns early and leaves the detail region as
        // it is.
        if (keyboardItem.isVisible()) {
            return;
        }
        detailRegion.setVisibility(View.GONE);
        super.showCustomKeyboard(keyboardItem);
    }

    @Override
    public void hideCustomKeyboard() {
        detailRegion.setVisibility(View.VISIBLE);
        super.hideCustomKeyboard();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the back animation replaces the default transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

}
