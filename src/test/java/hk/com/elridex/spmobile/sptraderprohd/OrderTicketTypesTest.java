/*
 * Each test logs in as DEMO1, types HSIZ6, and picks an order type from the spinner of the normal
 * ticket. It then fills the panel that becomes visible, presses a side and then its confirm
 * button, and waits for an order or trade list row that matches a regular expression. choose sets
 * the shared fields screen and ticket, so every other helper must run after it. tearDown deletes
 * DEMO1's working orders through the API singleton. The expected rows show how each ticket derives
 * its prices: for example, a sell stop at 24900 with a tolerance of 5 is listed at 24895.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ticket types with a panel of their own, each chosen from the order-type list on the screen after login (DEMO1,
 * HSIZ6 at 25100/25102) and sending its order through its ticket; the order list shows it with its condition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class OrderTicketTypesTest {

    /**
     * The screen after login, which choose sets and which is null until choose runs.
     */
    private Activity screen;
    /**
     * The panel of the chosen order type, where every input and button is looked up.
     */
    private View ticket;

    /** Logs in, types the product code on the screen after login and chooses the order type from its list. */
    private void choose(String orderType, int container) throws Exception {
        screen = AppRun.screenAfterLogin("DEMO1", "demo123");
        AppRun.enterProduct(screen, "HSIZ6");
        assertTrue(AppRun.await(() -> ((TextView) screen.findViewById(R.id.textViewProductName)).length() > 0));

        Spinner orderTypes = screen.findViewById(R.id.normalOrderTicketContainer).findViewById(R.id.spinnerOrderType);
        // Every item whose text equals the type is selected, so the last match wins. Under
        // DeviceSpinnerShadow the listener runs later on the main looper and only when the
        // position changed, which is why the panel is awaited instead of checked at once.
        for (int i = 0; i < orderTypes.getCount(); i++) {
            if (orderTypes.getItemAtPosition(i).toString().equals(orderType)) {
                orderTypes.setSelection(i);
            }
        }
        ticket = screen.findViewById(container);
        assertTrue(orderType, AppRun.await(() -> ticket.getVisibility() == View.VISIBLE));
    }

    /** The orders left working are deleted, as the order list's Delete All does, so the next test starts with none. */
    @After
    public void tearDown() {
        // Deletes the account's orders through the API singleton, so that orders left working by
        // one test do not appear in the next test's lists.
        SPNativeApiProxyWrapper.getInstance().deleteAllOrders("DEMO1");
    }

    /**
     * Each ticket input is a compound view, and the value goes into its inner editTextValue.
     */
    private void enter(int input, String value) {
        ((EditText) ticket.findViewById(input).findViewById(R.id.editTextValue)).setText(value);
    }

    /** Presses the side's button, then its confirm button. */
    private void send(char side) throws Exception {
        // Only 'B' means buy, and any other character sells.
        ticket.findViewById(side == 'B' ? R.id.buttonBuy : R.id.buttonSell).performClick();
        View confirm = ticket.findViewById(side == 'B' ? R.id.buttonBuyConfirm : R.id.buttonSellConfirm);
        // The confirm button must be on screen after the first press. If it is hidden, the test
        // fails before it clicks.
        assertTrue(confirm.isShown());
        confirm.performClick();
    }

    /** Waits until a row of the list reads the text (title and subtitle, for an order, joined by " / "). */
    private void assertRow(int listHolder, String text) throws Exception {
        // listHolder is a container that holds a list with Android's list id.
        ListView list = screen.findViewById(listHolder).findViewById(android.R.id.list);
        assertTrue(text, AppRun.await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView title = row.findViewById(R.id.textViewTitle);
                // A row without a title is a simple row that has one text. A titled row is read as
                // its title, " / ", and its subtitle.
                String shown = title == null ? ((TextView) row.findViewById(R.id.textViewSimple)).getText().toString()
                        : title.getText() + " / " + ((TextView) row.findViewById(R.id.textViewSubtitle)).getText();
                // The text is a regular expression matched against the whole string, so the dots,
                // brackets and pluses in the expected rows are escaped.
                if (shown.matches(text)) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void keypadDigitsAfterALoneZeroKeepTheirOrder() throws Exception {
        choose("Normal", R.id.normalOrderTicketContainer);
        EditText price = ticket.findViewById(R.id.inputViewPrice).findViewById(R.id.editTextValue);
        // The price starts as a lone 0. Typing 2 and then 5 must give 25, not 025 or 52.
        price.setText("0");
        price.requestFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5}) {
            // A down event and an up event for each key go to the focused field, as a hardware
            // keyboard would send them.
            price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("25", price.getText().toString());
    }

    @Test
    public void stopLossSellsBelowItsStopLevel() throws Exception {
        choose("Stop Loss", R.id.stopLossOrderTicketContainer);
        ticket.findViewById(R.id.radioButtonSell).performClick();
        // A sell stop at 24900 with a tolerance of 5 is listed with an order price of 24895 and
        // the condition SL<=24900.
        enter(R.id.inputViewStopLossPrice, "24900");
        enter(R.id.inputViewStopLossToler, "5");
        enter(R.id.inputViewQty, "1");
        send('S');
        assertRow(R.id.simpleOrderListView, "#\\d+, HSIZ6, Sell 1@24895, Today  / Work SL<=24900");
    }

    @Test
    public void triggerBuysWhenThePriceGoesUp() throws Exception {
        choose("Trigger", R.id.triggerOrderTicketContainer);
        // A trigger of 25150, above the 25102 ask, is listed as UP>=25150 and keeps its own order
        // price of 25200.
        enter(R.id.inputViewTriggerPrice, "25150");
        enter(R.id.inputViewOrderPrice, "25200");
        enter(R.id.inputViewQty, "1");
        send('B');
        assertRow(R.id.simpleOrderListView, "#\\d+, HSIZ6, Buy 1@25200, Today  / Work UP>=25150");
    }

    @Test
    public void triggerPlacedFillAndKillShowsItsValidityWhenChanged() throws Exception {
        choose("Trigger", R.id.triggerOrderTicketContainer);
        ((Spinner) ticket.findViewById(R.id.spinnerOrderValidity)).setSelection(1);
        enter(R.id.inputViewTriggerPrice, "25150");
        enter(R.id.inputViewOrderPrice, "25200");
        enter(R.id.inputViewQty, "1");
        send('B');
        assertRow(R.id.simpleOrderListView, "#\\d+, HSIZ6, Buy 1@25200, FAK.*");

        ListView list = screen.findViewById(R.id.simpleOrderListView).findViewById(android.R.id.list);
        // Tapping the first row opens the change screen for that order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity change = AppRun.openNext(screen);
        Spinner validity = change.findViewById(R.id.triggerOrderTicketView).findViewById(R.id.spinnerOrderValidity);
        assertEquals("FAK", validity.getSelectedItem().toString());
    }

    @Test
    public void trailingStopSellsWithItsStep() throws Exception {
        choose("Trailing Stop", R.id.trailingStopOrderTicketContainer);
        ticket.findViewById(R.id.radioButtonSell).performClick();
        // An order price of 24800 less a tolerance of 5 gives 24795. The trailing part matches any
        // number after Tr>= followed by +0.
        enter(R.id.inputViewOrderPrice, "24800");
        enter(R.id.inputViewTrailingStopToler, "5");
        enter(R.id.inputViewTrailingStep, "10");
        enter(R.id.inputViewQty, "1");
        send('S');
        assertRow(R.id.simpleOrderListView, "#\\d+, HSIZ6, Sell 1@24795, Today  / Work SL<=24800\\(Tr>=\\d+,\\+0\\)");
    }

    @Test
    public void ocoSellsAtItsProfitPriceOrItsStop() throws Exception {
        choose("OCO", R.id.ocoOrderTicketContainer);
        ticket.findViewById(R.id.radioButtonSell).performClick();
        // The OCO sell is listed at its profit price of 25300. Its stop of 24700 less the
        // tolerance of 5 gives 24695.
        enter(R.id.inputViewStopProfitPrice, "25300");
        enter(R.id.inputViewStopLossPrice, "24700");
        enter(R.id.inputViewStopToler, "5");
        enter(R.id.inputViewQty, "1");
        send('S');
        assertRow(R.id.simpleOrderListView, "#\\d+, HSIZ6, Sell 1@25300, Today  / Work OCO SL:24695\\(<=24700\\)");
    }

    @Test
    public void bullBearBuysWithItsProfitAndLoss() throws Exception {
        choose("Bull/Bear", R.id.bullbearOrderTicketContainer);
        // The buy opens at 25050, and the row shows the profit of 100, the loss of 80 and the
        // tolerance as (+5).
        enter(R.id.inputViewOpenPrice, "25050");
        enter(R.id.inputViewStopProfit, "100");
        enter(R.id.inputViewStopLoss, "80");
        enter(R.id.inputViewStopToler, "5");
        enter(R.id.inputViewQty, "1");
        send('B');
        assertRow(R.id.simpleOrderListView, "#\\d+, HSIZ6, Buy 1@25050, Today  / Work Bull/Bear Buy=Profit 100 Loss80\\(\\+5\\)");
    }

    @Test
    public void timeToSendBuysAtItsTime() throws Exception {
        choose("Time to Send", R.id.timeToSendOrderTicketContainer);
        enter(R.id.inputViewPrice, "24950");
        enter(R.id.inputViewQty, "1");
        send('B');
        // The Time to Send row ends with a date and a time whose seconds are always 00.
        assertRow(R.id.simpleOrderListView, "#\\d+, HSIZ6, Buy 1@24950, Today  / Work \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00");
    }

    @Test
    public void quickHitBuyFillsAtTheAsk() throws Exception {
        choose("Quick", R.id.quickOrderTicketContainer);
        Button hitBuy = ticket.findViewById(R.id.buttonBuy);
        assertTrue(AppRun.await(() -> hitBuy.getText().length() > 0));
        // The Hit Buy button shows the 25,102 ask twice, split by a carriage return and line feed.
        // A tick of 0 below keeps the order at that ask.
        assertEquals("Hit Buy 25,102\r\n(To 25,102)", hitBuy.getText().toString());
        enter(R.id.inputViewTick, "0");
        enter(R.id.inputViewQty, "1");
        send('B');
        assertRow(R.id.simpleTradeListViewHolder, "\\d\\d:\\d\\d:\\d\\d, HSIZ6, Buy 1@25102, Order No.\\d+");

        // Hit Sell at the bid: DEMO1 holds again the position it started with
        enter(R.id.inputViewTick, "0");
        enter(R.id.inputViewQty, "1");
        send('S');
        // The sell fills at the 25100 bid, which closes the position opened by the buy above.
        assertRow(R.id.simpleTradeListViewHolder, "\\d\\d:\\d\\d:\\d\\d, HSIZ6, Sell 1@25100, Order No.\\d+");
    }
}
