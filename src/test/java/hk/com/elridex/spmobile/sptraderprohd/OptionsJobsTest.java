package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spmobile.sptraderprohd.orders.OrderListActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.OptionsMasterActivity;

import spapijni.SPNativeApiProxyHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Options jobs against the stand-ins' options on the Hang Seng Index futures (HSIZ6): the chain of an expiry on
 * Options Master, and the options price check of the order ticket, which compares the implied volatility of the
 * option's close with that of its ask.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = DeviceSpinnerShadow.class)
public class OptionsJobsTest {

    private Activity quote;

    /** The options screen that openChain opened. */
    private ActivityController<OptionsMasterActivity> optionsScreen;

    /** Logged out, as the test found it: the account cache of the API singleton outlives the test's Application. */
    @After
    public void tearDown() {
        UiHelper.logout(quote, SPNativeApiProxyWrapper.getInstance(), null);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Touches the spinner and picks the item that starts with the text, as a user does. */
    private static void pick(Spinner spinner, String text) throws Exception {
        assertTrue(text, AppRun.await(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().startsWith(text)) {
                    return true;
                }
            }
            return false;
        }));
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(text)) {
                spinner.setSelection(i);
            }
        }
    }

    /** Options Master → HSI → the first expiry: the chain's list, once it holds the three strikes. */
    private ListView openChain(Activity quote) throws Exception {
        ((View) find(quote.getWindow().getDecorView(), "Options Master").getParent()).performClick();
        optionsScreen = Robolectric.buildActivity(OptionsMasterActivity.class, AppRun.nextStarted(quote)).setup();
        Activity options = optionsScreen.get();
        Spinner markets = options.findViewById(R.id.spinnerMarkets);
        assertTrue(AppRun.await(() -> markets.getCount() == 1 && markets.getSelectedItem().toString().startsWith("HKIF")));

        pick(options.findViewById(R.id.spinnerInstruments), "HSI");
        Spinner expiries = options.findViewById(R.id.spinnerExpiry);
        assertTrue(AppRun.await(() -> expiries.getCount() == 3));
        pick(expiries, expiries.getItemAtPosition(1).toString());

        ListView chain = options.findViewById(android.R.id.list);
        assertTrue(AppRun.await(() -> chain.getAdapter().getCount() == 3));
        return chain;
    }

    /** A tap on the call side of the 25000 row opens that option's sheet. */
    private static void openCallSheet(ListView chain) throws Exception {
        View row = chain.getChildAt(1 - chain.getFirstVisiblePosition());
        int y = row.getTop() + row.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        chain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        chain.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        assertTrue(AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog));
    }

    @Test
    public void optionsMasterShowsTheChainOfTheChosenExpiry() throws Exception {
        quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        ListView chain = openChain(quote);
        // strikes 24800, 25000 and 25200: call bid and ask, strike, put bid and ask of the trading stand-in
        assertTrue(AppRun.await(() -> AppRun.texts(chain.getAdapter().getView(1, null, chain)).matches(".*448\\|.*468\\|.*25000\\|.*347\\|.*367\\|.*")));
    }

    @Test
    public void quoteRequestOfAnOptionReachesTheTradingServer() throws Exception {
        quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        ListView chain = openChain(quote);

        openCallSheet(chain);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonQuoteRequest).performClick();

        AlertDialog quantity = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.editTextInput)).setText("3");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SPNativeApiProxyHost.quoteRequests.toString(), AppRun.await(() -> SPNativeApiProxyHost.quoteRequests.contains("HSI25000C1 3")));
    }

    @Test
    public void anOpenSheetOfAnOptionDoesNotCrashARotation() throws Exception {
        quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        ListView chain = openChain(quote);
        openCallSheet(chain);

        // a rotation recreates the sheet without the option it was opened for: no sheet is left showing
        optionsScreen.recreate();
        assertTrue(AppRun.await(() -> !(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog) || !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void anOptionOrderWarnsOfItsVolatilitiesUnlessTheThresholdIsAboveTheirDifference() throws Exception {
        quote = AppRun.screenAfterLogin("TRADER2", "trade456");
        AppRun.enterProduct(quote, "HSI25000C1");
        assertTrue(AppRun.await(() -> AppRun.texts(quote.getWindow().getDecorView()).contains("HSI 25000 Call")));
        View ticket = quote.findViewById(R.id.normalOrderTicketContainer);
        ((EditText) ticket.findViewById(R.id.inputViewPrice).findViewById(R.id.editTextValue)).setText("460");
        ((EditText) ticket.findViewById(R.id.inputViewQty).findViewById(R.id.editTextValue)).setText("1");
        ticket.findViewById(R.id.buttonBuy).performClick();
        ticket.findViewById(R.id.buttonBuyConfirm).performClick();

        // a buy: the volatility of the close (414 at 24980) against that of the ask (468 at 25101), 15 days to expiry
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = ((TextView) warning.findViewById(android.R.id.message)).getText().toString();
        Matcher volatilities = Pattern.compile("\\(([\\d.]+)% against ([\\d.]+)%\\)").matcher(message);
        assertTrue(message, volatilities.find());
        assertEquals(20.98, Double.parseDouble(volatilities.group(1)), 0.05);
        assertEquals(20.51, Double.parseDouble(volatilities.group(2)), 0.05);
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Preferences: Options IV Deviation 0.5, above the difference of the two
        ((ApiApplication) quote.getApplication()).getAppSettings().put("OptionsPriceDeviation-", 0.5);
        ticket.findViewById(R.id.buttonBuy).performClick();
        ticket.findViewById(R.id.buttonBuyConfirm).performClick();
        assertEquals(warning, ShadowAlertDialog.getLatestDialog());

        Activity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        assertTrue(AppRun.await(() -> AppRun.texts(orders.getWindow().getDecorView()).matches(".*#\\d+, HSI25000C1, Buy 1@460.*")));
    }
}
