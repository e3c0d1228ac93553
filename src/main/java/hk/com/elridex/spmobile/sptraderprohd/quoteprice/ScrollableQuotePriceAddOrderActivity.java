/*
 * Runs a trading screen built from fragments that are looked up by id in its layout: account
 * selection, a quote price view, positions, trade and order lists, a watch list, and eight order
 * tickets. onCreate registers the activity and the lists as listeners on these fragments. The
 * callbacks then switch pairs of panels, either positions or trades and either the watch list or
 * the quote-and-ticket panel. onEditTextAction changes the current ticket by moving the activity's
 * listener and the price-queue subscription from the old ticket to the new one, and it carries the
 * product code across. onResume applies each intent extra once and then removes it. A rotation to
 * landscape while not paused opens the chart activity for the quoted product.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spcore.spmessage.tserver.UserMessage;
import hk.com.elridex.spmobile.sptraderprohd.account.AccountSelectionFragment;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.EditTextListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ProductListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.Resettable;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.StringListener;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.DismissListener;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.orders.SimpleOrderListFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.AbstractOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.BullBearAddOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.NormalAddOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OcoAddOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.QuickOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.StopLossAddOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.TimeToSendAddOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.TrailingStopAddOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.TriggerAddOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.positions.PositionsBlockFragment;
import hk.com.elridex.spmobile.sptraderprohd.trades.SimpleTradeListFragment;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListBlockFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The interfaces each map to a panel switch: EditTextListener drives the custom keyboard and
 * ticket changes, StringListener and Resettable swap trades and positions, and ProductListener and
 * ActionListener swap the watch list and the quote ticket.
 */
public class ScrollableQuotePriceAddOrderActivity extends BaseActivity implements EditTextListener, StringListener, ProductListener, Resettable, ActionListener {
    private AccountSelectionFragment accountSelectionFragment;
    private QuotePriceViewFragment quotePriceViewFragment;
    private PositionsBlockFragment positionsBlockFragment;
    private SimpleOrderListFragment simpleOrderListFragment;
    private SimpleTradeListFragment simpleTradeListFragment;
    private WatchListBlockFragment watchListBlockFragment;
    /**
     * This is the ticket that currently has this activity as a listener and sits in the quote
     * price queue. Only onEditTextAction replaces it, and it unregisters the old value first.
     */
    private AbstractOrderTicketFragment currentOrderTicket;
    private NormalAddOrderTicketFragment normalOrderTicket;
    private QuickOrderTicketFragment quickOrderTicket;
    private StopLossAddOrderTicketFragment stopLossOrderTicket;
    private TriggerAddOrderTicketFragment triggerOrderTicket;
    private TrailingStopAddOrderTicketFragment trailingStopOrderTicket;
    private OcoAddOrderTicketFragment ocoOrderTicket;
    private BullBearAddOrderTicketFragment bullBearOrderTicket;
    private TimeToSendAddOrderTicketFragment timeToSendOrderTicket;
    /**
     * Filled in onCreate with the eight ticket fragments, in the order they are added there.
     */
    private List<AbstractOrderTicketFragment> orderTickets = new ArrayList<AbstractOrderTicketFragment>();

    /**
     * Each ticket has one container. onEditTextAction hides all eight and then shows the one that
     * matches the chosen ticket type.
     */
    private View normalOrderTicketContainer;
    private View quickOrderTicketContainer;
    private View stopLossOrderTicketContainer;
    private View triggerOrderTicketContainer;
    private View trailingStopOrderTicketContainer;
    private View ocoOrderTicketContainer;
    private View bullBearOrderTicketContainer;
    private View timeToSendOrderTicketContainer;

    /**
     * These holders are toggled in pairs: trades against positions, and the watch list against the
     * quote price ticket.
     */
    private View simpleTradeListViewHolder;
    private View positionsBlockViewHolder;
    private View quotePriceTicketViewHolder;
    private View watchListViewHolder;
    /**
     * The orders and positions/trades regions are hidden while the custom keyboard is up and shown
     * again when it closes.
     */
    private LinearLayout ordersRegion;
    private LinearLayout positionsTradesRegion;
    private LinearLayout quotePriceTicketRegion;
    /**
     * Set in onPause and cleared in onResume. onConfigurationChanged checks it so that a rotation
     * delivered while paused does not launch the chart.
     */
    private boolean paused;

    /**
     * The empty body does not call super, so the back key does not finish this activity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Each queued session message is shown with no dismiss listener. The list is cleared only
     * after the loop, so it is not changed while being iterated and the same messages are not
     * shown again on the next resume.
     */
    private void showPendingUserMessages() {
        for (UserMessage message : apiApplication.getSessionState().getUserMessages()) {
            UiHelper.showMessage((Context) this, languageId, message.getText(), (DismissListener) null);
        }
        apiApplication.getSessionState().getUserMessages().clear();
    }

    /**
     * Shows the trade list in place of the positions block and reloads it so the list is current
     * when it appears.
     */
    @Override
    public void onStringReset() {
        positionsBlockViewHolder.setVisibility(View.GONE);
        simpleTradeListViewHolder.setVisibility(View.VISIBLE);

        simpleTradeListFragment.reload();
    }

    /**
     * Reverses onStringReset by bringing the positions block back in place of the trade list.
     */
    @Override
    public void reset() {
        simpleTradeListViewHolder.setVisibility(View.GONE);
        positionsBlockViewHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the watch list in place of the quote price ticket and tells the watch list fragment it
     * is visible.
     */
    @Override
    public void onProductClear() {
        watchListViewHolder.setVisibility(View.VISIBLE);
        quotePriceTicketViewHolder.setVisibility(View.GONE);
        watchListBlockFragment.onShow();
    }

    /**
     * Reverses onProductClear. It is also called from onAction, onString and onResume's
     * ResetOrderTicket handling to bring the ticket panel forward.
     */
    @Override
    public void onActionDone() {
        watchListViewHolder.setVisibility(View.GONE);
        quotePriceTicketViewHolder.setVisibility(View.VISIBLE);
        watchListBlockFragment.onHide();
    }

    /**
     * All fragments must be found before any listener is wired. If the layout lacks one of these
     * ids, findFragmentById gives null and the later addListener calls fail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_quoteprice_addorder);

        accountSelectionFragment = (AccountSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.accountSelectionView);
        quotePriceViewFragment = (QuotePriceViewFragment) getSupportFragmentManager().findFragmentById(R.id.quotePriceView);
        positionsBlockFragment = (PositionsBlockFragment) getSupportFragmentManager().findFragmentById(R.id.positionsBlockView);
        simpleTradeListFragment = (SimpleTradeListFragment) getSupportFragmentManager().findFragmentById(R.id.simpleTradeListView);
        simpleOrderListFragment = (SimpleOrderListFragment) getSupportFragmentManager().findFragmentById(R.id.simpleOrderListView);
        watchListBlockFragment = (WatchListBlockFragment) getSupportFragmentManager().findFragmentById(R.id.watchListBlockView);
        normalOrderTicket = (NormalAddOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.normalOrderTicketView);
        quickOrderTicket = (QuickOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.quickOrderTicketView);
        stopLossOrderTicket = (StopLossAddOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.stopLossOrderTicketView);
        triggerOrderTicket = (TriggerAddOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.triggerOrderTicketView);
        trailingStopOrderTicket = (TrailingStopAddOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.trailingStopOrderTicketView);
        ocoOrderTicket = (OcoAddOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.ocoOrderTicketView);
        bullBearOrderTicket = (BullBearAddOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.bullbearOrderTicketView);
        timeToSendOrderTicket = (TimeToSendAddOrderTicketFragment) getSupportFragmentManager().findFragmentById(R.id.timeToSendOrderTicketView);

        orderTickets.add(normalOrderTicket);
        orderTickets.add(quickOrderTicket);
        orderTickets.add(stopLossOrderTicket);
        orderTickets.add(triggerOrderTicket);
        orderTickets.add(trailingStopOrderTicket);
        orderTickets.add(ocoOrderTicket);
        orderTickets.add(bullBearOrderTicket);
        orderTickets.add(timeToSendOrderTicket);

        simpleTradeListViewHolder = findViewById(R.id.simpleTradeListViewHolder);
        positionsBlockViewHolder = findViewById(R.id.positionsBlockViewHolder);
        quotePriceTicketViewHolder = findViewById(R.id.quotePriceTicketViewHolder);
        watchListViewHolder = findViewById(R.id.watchListViewHolder);

        ordersRegion = findViewById(R.id.ordersRegion);
        positionsTradesRegion = findViewById(R.id.positionsTradesRegion);
        quotePriceTicketRegion = findViewById(R.id.quotePriceTicketRegion);

        normalOrderTicketContainer = findViewById(R.id.normalOrderTicketContainer);
        quickOrderTicketContainer = findViewById(R.id.quickOrderTicketContainer);
        stopLossOrderTicketContainer = findViewById(R.id.stopLossOrderTicketContainer);
        triggerOrderTicketContainer = findViewById(R.id.triggerOrderTicketContainer);
        trailingStopOrderTicketContainer = findViewById(R.id.trailingStopOrderTicketContainer);
        ocoOrderTicketContainer = findViewById(R.id.ocoOrderTicketContainer);
        bullBearOrderTicketContainer = findViewById(R.id.bullbearOrderTicketContainer);
        timeToSendOrderTicketContainer = findViewById(R.id.timeToSendOrderTicketContainer);

        // The positions block notifies both the quote price view and this activity, so one
        // selection can update the quote and the panels.
        positionsBlockFragment.addListener(quotePriceViewFragment);
        positionsBlockFragment.addListener(this);
        simpleTradeListFragment.addListener(this);
        watchListBlockFragment.addListener(this);
        quotePriceViewFragment.addQueueListener(this);
        normalOrderTicket.addListener(this);
        // The normal ticket starts as current, so it is the only ticket wired to this activity and
        // to price updates; onEditTextAction keeps that rule.
        currentOrderTicket = normalOrderTicket;
        quotePriceViewFragment.addQueueListener(currentOrderTicket);
        quotePriceViewFragment.addQueueListener(simpleOrderListFragment);
        quotePriceViewFragment.addQueueListener(simpleTradeListFragment);

        // Called last, once the content view and all fragments are in place.
        super.initCustomKeyboard();
    }


    /**
     * Unregisters through currentOrderTicket because whichever ticket is current at destruction is
     * the one holding the queue subscription and this listener.
     */
    @Override
    protected void onDestroy() {
        positionsBlockFragment.removeListener(quotePriceViewFragment);
        positionsBlockFragment.removeListener(this);
        simpleTradeListFragment.removeListener(this);
        quotePriceViewFragment.removeQueueListener(currentOrderTicket);
        quotePriceViewFragment.removeQueueListener(simpleOrderListFragment);
        quotePriceViewFragment.removeQueueListener(simpleTradeListFragment);
        currentOrderTicket.removeListener(this);
        super.onDestroy();
    }

    /**
     * setIntent replaces the stored intent, so the getIntent call in the following onResume reads
     * the new extras instead of the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The account selector is shown only when the session offers account selection and has
        // more than one account.
        if (apiProxyWrapper.getUserSession().hasAccountSelection() && !apiProxyWrapper.getUserSession().isSingleAccount()) {
            accountSelectionFragment.getView().setVisibility(View.VISIBLE);
        } else {
            accountSelectionFragment.getView().setVisibility(View.GONE);
        }

        apiApplication.getSessionState().setServerIndex(2);
        // Registers this activity as the current one with the application's tracker on every
        // resume.
        apiApplication.getActivityTracker().setCurrentActivity(this);

        paused = false;

        // Force portrait briefly, then let the device orientation decide again
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // After 2000 ms the requested orientation goes back to unspecified, so a landscape
            // device is held in portrait only for that delay.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }, 2000);
        }

        // Keeps the system soft keyboard hidden; text entry goes through the custom keyboard shown
        // in showCustomKeyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // A non-empty ProductCode is pushed to three places: the quote view, the current ticket
        // and the positions selection. The extra is removed even when it is empty, so a later
        // resume without a new intent does not apply it again.
        if (intent.hasExtra("ProductCode")) {
            String productCode = intent.getExtras().getString("ProductCode");
            if (StringUtils.isNotEmpty(productCode)) {
                quotePriceViewFragment.loadProduct(productCode, false, false);
                currentOrderTicket.setProductCode(productCode);
                positionsBlockFragment.selectProduct(productCode);
            }

            intent.removeExtra("ProductCode");
        }

        // ResetOrderTicket brings the quote ticket panel forward in place of the watch list, and
        // it is removed after one use.
        if (intent.hasExtra("ResetOrderTicket")) {
            onActionDone();
            intent.removeExtra("ResetOrderTicket");
        }

        showPendingUserMessages();
        currentOrderTicket.onShow();

        this.checkIfNeedChangePassword();

        if (intent.hasExtra("IntentAction")) {
            String intentAction = intent.getExtras().getString("IntentAction");

            // "ClosePosition" first switches to the normal ticket (type 200) and then sets its
            // close-position flag. Any other action, or no action at all, clears the flag, so the
            // flag holds only for a resume that carried this extra.
            if (StringUtils.equals(intentAction, "ClosePosition")) {
                onEditTextAction(200);
                currentOrderTicket.setClosePosition(true);
            } else {
                currentOrderTicket.setClosePosition(false);
            }

            intent.removeExtra("IntentAction");
        } else {
            currentOrderTicket.setClosePosition(false);
        }

        // updateView runs after the close-position flag is set so the ticket view reflects it.
        currentOrderTicket.updateView();
        checkUserChallenge();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshLabel() {

    }

    /**
     * Loads the product into the quote view, shows the ticket panel, and selects the same product
     * in the positions block.
     */
    @Override
    public void onAction(String productCode) {
        quotePriceViewFragment.loadProduct(productCode, false, false);
        onActionDone();
        positionsBlockFragment.selectProduct(productCode);
    }

    @Override
    public void onProductCode(String productCode) {

    }

    /**
     * Does the same as onAction except that it does not load the product into the quote view.
     */
    @Override
    public void onString(String productCode) {
        onActionDone();
        positionsBlockFragment.selectProduct(productCode);
    }

    @Override
    public void onPriceUpdate(double last, double bid, double ask) {
    }

    /**
     * The old ticket must be unregistered before currentOrderTicket is reassigned. Otherwise its
     * reference is lost while it still gets price updates and still calls back into this activity.
     * The product code is read before onHide so it can be carried to the new ticket.
     */
    @Override
    public void onEditTextAction(int ticketType) {
        currentOrderTicket.removeListener(this);
        quotePriceViewFragment.removeQueueListener(currentOrderTicket);
        String productCode = currentOrderTicket.getProductCode();
        currentOrderTicket.onHide();

        normalOrderTicketContainer.setVisibility(View.GONE);
        quickOrderTicketContainer.setVisibility(View.GONE);
        stopLossOrderTicketContainer.setVisibility(View.GONE);
        triggerOrderTicketContainer.setVisibility(View.GONE);
        trailingStopOrderTicketContainer.setVisibility(View.GONE);
        ocoOrderTicketContainer.setVisibility(View.GONE);
        bullBearOrderTicketContainer.setVisibility(View.GONE);
        timeToSendOrderTicketContainer.setVisibility(View.GONE);

        // The codes do not follow container order: 202 is the trigger ticket and 203 is stop loss.
        // A code outside 200–207 leaves all containers hidden and keeps the previous ticket, which
        // is then registered and shown again.
        switch (ticketType) {
            case 200:
                normalOrderTicketContainer.setVisibility(View.VISIBLE);
                currentOrderTicket = normalOrderTicket;
                break;
            case 201:
                quickOrderTicketContainer.setVisibility(View.VISIBLE);
                currentOrderTicket = quickOrderTicket;
                break;
            case 202:
                triggerOrderTicketContainer.setVisibility(View.VISIBLE);
                currentOrderTicket = triggerOrderTicket;
                break;
            case 203:
                stopLossOrderTicketContainer.setVisibility(View.VISIBLE);
                currentOrderTicket = stopLossOrderTicket;
                break;
            case 204:
                trailingStopOrderTicketContainer.setVisibility(View.VISIBLE);
                currentOrderTicket = trailingStopOrderTicket;
                break;
            case 205:
                ocoOrderTicketContainer.setVisibility(View.VISIBLE);
                currentOrderTicket = ocoOrderTicket;
                break;
            case 206:
                bullBearOrderTicketContainer.setVisibility(View.VISIBLE);
                currentOrderTicket = bullBearOrderTicket;
                break;
            case 207:
                timeToSendOrderTicketContainer.setVisibility(View.VISIBLE);
                currentOrderTicket = timeToSendOrderTicket;
                break;
        }
        currentOrderTicket.setProductCode(productCode);
        currentOrderTicket.addListener(this);
        quotePriceViewFragment.addQueueListener(currentOrderTicket);
        // Called only after the new ticket has joined the queue, so the refresh reaches it.
        quotePriceViewFragment.refreshListeners();
        currentOrderTicket.onShow();
    }

    @Override
    public void onProductPrice(TProduct product, double buyPrice) {

    }

    /**
     * A config with a null mode does nothing and leaves every region visible. Otherwise the orders
     * and positions/trades regions are hidden before the keyboard opens.
     */
    @Override
    public void showCustomKeyboard(ViewConfig config) {
        if (config.getMode() == null) {
            return;
        }

        ordersRegion.setVisibility(View.GONE);
        positionsTradesRegion.setVisibility(View.GONE);

        super.showCustomKeyboard(config);
    }

    @Override
    public void hideCustomKeyboard() {
        ordersRegion.setVisibility(View.VISIBLE);
        positionsTradesRegion.setVisibility(View.VISIBLE);

        super.hideCustomKeyboard();
    }

    @Override
    public void onEditTextFocused(EditText editText) {
        // The field's tag must be a ViewConfig. Any other type fails the cast, and a null tag
        // fails at getMode in showCustomKeyboard.
        showCustomKeyboard((ViewConfig) editText.getTag());
    }

    @Override
    public void onEditTextChanged(EditText editText) {
        // Any change to a field closes the custom keyboard and restores both regions.
        hideCustomKeyboard();
    }

    @Override
    public void configScreenOrientation() {

        // Landscape config loading
        if (!apiProxyWrapper.getUserSession().isFeatureEnabled(80) || !UiHelper.supportsOpenGlEs2((Context) this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Only a change to landscape while not paused acts here. It opens the chart activity with the
     * quoted product's code and RotateByUser set to true. Changes to portrait do nothing beyond
     * super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (paused) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent intent = new Intent(this, SPIxveVioActivity.class);
            intent.putExtra("ProductCode", quotePriceViewFragment.getProductCode());
            intent.putExtra("RotateByUser", true);
            startActivity(intent);
        }
    }
}
