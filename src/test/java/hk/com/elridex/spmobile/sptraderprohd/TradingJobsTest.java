/*
 * Drives the app under Robolectric through its own screens. Each test logs in with logIn, which
 * waits for the login screen's profile list before submitting credentials. It then either follows
 * the activities the app starts (AppRun.reach, next, openNext) or builds a screen directly with an
 * intent. Screens are read by walking the view tree in depth-first order, so a label's value is
 * the text right after it. The order tests place an order through the SPNativeApiProxyWrapper
 * singleton and delete it at the end, waiting until DEMO1's order cache is back to its earlier
 * size.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spmobile.sptraderprohd.account.AccountInfoActivity;
import hk.com.elridex.spmobile.sptraderprohd.account.CashDetailActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.MultiFactorAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.orders.ChangeOrderActivity;
import hk.com.elridex.spmobile.sptraderprohd.orders.OrderListActivity;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.ScrollableQuotePriceAddOrderActivity;


/**
 * Jobs after login against the trading stand-in, through the login screen and the screens the app opens: the user
 * challenges, an order change, the cash detail in the base currency and the margins on Account Info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = DeviceSpinnerShadow.class)
public class TradingJobsTest {

    /**
     * The controller is returned so callers can follow the activity the login starts. Submitting
     * before any profile has loaded would fail, so the wait is asserted rather than ignored.
     */
    private static ActivityController<LoginActivity> logIn(String user, String password) throws Exception {
        ActivityController<LoginActivity> login = AppRun.openLogin();
        assertTrue(AppRun.await(() -> AppRun.profileCount(login.get()) > 0));
        AppRun.login(login.get(), user, password);
        return login;
    }

    /**
     * The extras come as key/value pairs, so their count must be even. For example, ("Ccy", "USD",
     * "BaseCcy", "HKD") gives two string extras, and an odd count throws on the missing value.
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A view that is not VISIBLE cuts off its whole subtree, so texts inside a hidden group are
     * never collected. The order is pre-order: a parent's text comes before its children's texts,
     * and siblings come in child-index order.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Starting at the decor view covers the whole window, including the action bar if one is
     * present.
     */
    private static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * isShown checks the view and all its ancestors, so the walk can descend into hidden groups
     * and still add nothing from them. Fields are added in tree order, which the change-order test
     * relies on when it indexes the list.
     */
    private static void editFields(View view, List<EditText> out) {
        if (view instanceof EditText && view.isShown()) {
            out.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editFields(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void challengedLoginRefusesAWrongAnswerWithTheReasonAndLetsTheRightOneIn() throws Exception {
        // SECURE1 is answered on MultiFactorAuthActivity. The expected messages show three tries,
        // and 135790 is the accepted answer.
        ActivityController<? extends Activity> mfa = AppRun.reach(logIn("SECURE1", "secure789"), MultiFactorAuthActivity.class);
        assertEquals(MultiFactorAuthActivity.class, mfa.get().getClass());
        TextView question = mfa.get().findViewById(R.id.textView2faMessage);
        assertEquals("Enter your PIN or the code of your SP token", question.getText().toString());

        ((EditText) mfa.get().findViewById(R.id.editTextInput)).setText("111111");
        mfa.get().findViewById(R.id.buttonConfirm).performClick();
        assertTrue(AppRun.await(() -> question.getText().toString().startsWith("Wrong answer, 2 tries left.")));

        ((EditText) mfa.get().findViewById(R.id.editTextInput)).setText("135790");
        mfa.get().findViewById(R.id.buttonConfirm).performClick();
        // the screen closes half a second after the accepted answer (BaseFragment.onAuthSuccess)
        assertTrue(AppRun.await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return mfa.get().isFinishing();
        }));
        assertEquals("ScrollableQuotePriceAddOrderActivity", AppRun.reach(mfa, ScrollableQuotePriceAddOrderActivity.class).get().getClass().getSimpleName());
    }

    @Test
    public void codeChallengeIsAnsweredOnTheKeypadScreen() throws Exception {
        // SECURE2's challenge is answered on the keypad screen instead.
        ActivityController<? extends Activity> input = AppRun.reach(logIn("SECURE2", "secure246"), UserChallengeInputActivity.class);
        ((EditText) input.get().findViewById(R.id.editTextInput)).setText("111111");
        input.get().findViewById(R.id.buttonOk).performClick();
        // A wrong answer brings up a new keypad screen carrying the message, rather than updating
        // this one, so the test follows the next started activity.
        input = AppRun.reach(AppRun.next(input), UserChallengeInputActivity.class);
        assertEquals(UserChallengeInputActivity.class, input.get().getClass());
        TextView question = input.get().findViewById(R.id.textViewMessage);
        assertEquals("Wrong answer, 2 tries left. Enter the code on the keypad", question.getText().toString());

        ((EditText) input.get().findViewById(R.id.editTextInput)).setText("246810");
        input.get().findViewById(R.id.buttonOk).performClick();
        ApiApplication app = (ApiApplication) input.get().getApplication();
        // An accepted answer clears the session's challenge notification; the screen is then
        // already finishing.
        assertTrue(AppRun.await(() -> app.getSessionState().getChallengeNotification() == null));
        assertTrue(input.get().isFinishing());
    }

    @Test
    public void changedOrderShowsItsNewPriceAndQuantityInTheOrderList() throws Exception {
        // The opened activity itself is not used, only the state that logging in leaves behind.
        AppRun.openNext(logIn("DEMO1", "demo123").get());
        SPNativeApiProxyWrapper api = SPNativeApiProxyWrapper.getInstance();
        SPApiOrder order = new SPApiOrder();
        order.AccNo = "DEMO1";
        order.ProdCode = "HSIZ6";
        order.BuySell = 'B';
        order.Price = 25040;
        order.Qty = 3;
        int placedBefore = api.getCacheHolder().getOrderCache().getAll("DEMO1").size();
        // The order placed is Buy 3 at 25040, and the change below makes it Buy 2 at 25030.
        int orderNo = placeOrder(api, order);
        Activity change = openChangeOrder(orderNo);
        // The price and quantity fields only show after Edit is clicked, so the fields are
        // collected after that click.
        change.findViewById(R.id.buttonEdit).performClick();
        List<EditText> fields = new ArrayList<>();
        editFields(change.getWindow().getDecorView(), fields);
        // The expected row "Buy 2@25030" shows that shown field 1 takes the price and field 2 the
        // quantity.
        fields.get(1).setText("25030");
        fields.get(2).setText("2");
        change.findViewById(R.id.buttonChange).performClick();
        // A change takes two clicks, Change and then Confirm; it is not sent without the
        // confirmation.
        change.findViewById(R.id.buttonConfirm).performClick();

        // Only a row prefix is matched, because the list row goes on past "Today".
        String changed = "#" + orderNo + ", HSIZ6, Buy 2@25030, Today";
        Activity list = open(OrderListActivity.class);
        assertTrue(AppRun.await(() -> texts(list).stream().anyMatch(t -> t.startsWith(changed))));
        // The order is deleted so later tests start from the same DEMO1 order count.
        api.deleteOrderBy2("DEMO1", orderNo, "HSIZ6", null);
        assertTrue(AppRun.await(() -> api.getCacheHolder().getOrderCache().getAll("DEMO1").size() == placedBefore));
    }

    @Test
    public void cancelledDeleteKeepsEditHiddenForAClosingOrder() throws Exception {
        AppRun.openNext(logIn("DEMO1", "demo123").get());
        SPNativeApiProxyWrapper api = SPNativeApiProxyWrapper.getInstance();
        SPApiOrder order = new SPApiOrder();
        order.AccNo = "DEMO1";
        order.ProdCode = "HSIZ6";
        order.BuySell = 'S';
        order.Price = 25160;
        order.Qty = 1;
        // The "@CLOSEPOS" reference marks the order as closing a position. For such an order the
        // change screen keeps Edit INVISIBLE from the start.
        order.Ref = "@CLOSEPOS";
        int placedBefore = api.getCacheHolder().getOrderCache().getAll("DEMO1").size();
        int orderNo = placeOrder(api, order);
        Activity change = openChangeOrder(orderNo);
        View edit = change.findViewById(R.id.buttonEdit);
        assertEquals(View.INVISIBLE, edit.getVisibility());
        change.findViewById(R.id.buttonDelete).performClick();
        // Cancelling the delete prompt must leave Edit INVISIBLE rather than restoring it.
        change.findViewById(R.id.buttonCancel).performClick();
        assertEquals(View.INVISIBLE, edit.getVisibility());
        api.deleteOrderBy2("DEMO1", orderNo, "HSIZ6", null);
        assertTrue(AppRun.await(() -> api.getCacheHolder().getOrderCache().getAll("DEMO1").size() == placedBefore));
    }

    /** Places DEMO1's order through the API and returns its number once the order cache holds it. */
    private static int placeOrder(SPNativeApiProxyWrapper api, SPApiOrder order) throws Exception {
        // This count is separate from the caller's count, which the caller keeps for its own
        // cleanup check.
        int placedBefore = api.getCacheHolder().getOrderCache().getAll("DEMO1").size();
        api.addOrder2(order);
        assertTrue(AppRun.await(() -> api.getCacheHolder().getOrderCache().getAll("DEMO1").size() > placedBefore));
        int orderNo = 0;
        // The new order is taken to be the one with the largest IntOrderNo among DEMO1's cached
        // orders.
        for (SPApiOrder o : api.getCacheHolder().getOrderCache().getAll("DEMO1")) {
            orderNo = Math.max(orderNo, o.IntOrderNo);
        }
        return orderNo;
    }

    /** Opens the change screen of an HSIZ6 order, as the order list does. */
    private static Activity openChangeOrder(int orderNo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeOrderActivity.class);
        // The order number is passed as an int extra and the product code as a string, matching
        // the keys below.
        intent.putExtra("AccOrderNo", orderNo);
        intent.putExtra("ProductCode", "HSIZ6");
        Activity change = Robolectric.buildActivity(ChangeOrderActivity.class, intent).setup().get();
        // The condition never holds, so the call runs until its own limit and its result is
        // ignored; this gives the screen's pending loads time to arrive.
        AppRun.await(() -> false);
        return change;
    }

    @Test
    public void cashDetailConvertsTheForeignCashIntoTheBaseCurrency() throws Exception {
        AppRun.openNext(logIn("DEMO1", "demo123").get());
        // The cash row is converted from USD into the HKD base currency.
        Activity cash = open(CashDetailActivity.class, "Ccy", "USD", "BaseCcy", "HKD");
        // At the 7.8000 rate below, 156,000.00 HKD is 20,000 USD.
        assertTrue(AppRun.await(() -> texts(cash).contains("156,000.00 HKD")));
        List<String> rows = texts(cash);
        // The FX Rate value is the text right after its label in tree order.
        assertEquals("7.8000", rows.get(rows.indexOf("FX Rate") + 1));
    }

    @Test
    public void accountInfoShowsTheMarginsOfThePositions() throws Exception {
        AppRun.openNext(logIn("DEMO1", "demo123").get());
        Activity info = open(AccountInfoActivity.class);
        // Waiting for the last label means the rows have been filled before they are read.
        assertTrue(AppRun.await(() -> texts(info).contains("Maintenance Margin")));
        List<String> rows = texts(info);
        // Only non-zero values are required, not exact margins.
        assertNotEquals("0.00 HKD", rows.get(rows.indexOf("Initial Margin") + 1));
        assertNotEquals("0.00 HKD", rows.get(rows.indexOf("Maintenance Margin") + 1));
        assertNotEquals("0.00%", rows.get(rows.indexOf("Margin Level") + 1));
    }
}
