/*
 * Robolectric tests of the jobs that run on the session after a login through the login form. They
 * cover the help and Free Trial links, the demo link before any demo profile, keeping the user id
 * across a logout, switching system with and without a kept user id and ordering after it,
 * removing devices, searching accounts and reporting an inbox message read. loginScreen waits for
 * profiles and drains the screens the login screen started, and logIn fills the form through
 * AppRun and waits for the session to be logged in. opened then picks a later started screen by
 * type. State sits in the ApiApplication's session state and database and in the API singleton, so
 * some tests log out at their end.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spmobile.sptraderprohd.account.AccountSearchActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.notification.InboxActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs that need the login's profile as the session's: the login form's links, Free Trial, the saved user id and a
 * second login after a logout, Switch System (with the saved user id or through its form) and an order after it,
 * device removal, account search and the inbox read mark, each through the program's own screens and login path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class SessionProfileJobsTest {

    /**
     * The test runner's Application, cast to the app's class so the session state and the database
     * helper can be reached.
     */
    private static ApiApplication app() {
        return (ApiApplication) RuntimeEnvironment.getApplication();
    }

    /** The login screen with its downloaded profiles, with the screens it started by itself taken off. */
    private static LoginActivity loginScreen(LoginActivity login) throws Exception {
        // Waits for at least one downloaded profile, then lets queued work settle, so the screens
        // the login screen starts on its own are already queued when the drain below runs.
        assertTrue(AppRun.await(() -> AppRun.profileCount(login) > 0));
        AppRun.settle();
        // Reading the next started intent removes it, so the empty body clears the queue; later
        // reads see only screens the test itself caused.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return login;
    }

    /** Logs in through the login form and waits until the session is logged in and settled. */
    private static void logIn(LoginActivity login, String userId, String password) throws Exception {
        AppRun.login(login, userId, password);
        // The login counts as done only once the session state says logged in; settle then lets
        // the work that follows the login finish.
        assertTrue(AppRun.await(() -> app().getSessionState().isLoggedIn()));
        AppRun.settle();
    }

    /** The next screen of the given type that the app started, created and shown. */
    private static Activity opened(Activity from, Class<? extends Activity> type) throws Exception {
        // Skips started intents of other screens until one names the wanted class; if the queue
        // runs out first, the loop stops on a null intent.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        // The chosen intent, with its extras, is built into an activity and taken through setup,
        // so its create, start and resume steps run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first
     * match in child order, or null when no view in the tree has the type; for a view that is not
     * a group the loop condition fails at once.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void helpLinkCarriesTheChosenSystem() throws Exception {
        // Every test here starts from the login screen with profiles loaded and its own started
        // screens removed.
        LoginActivity login = loginScreen(AppRun.openLogin().get());

        login.findViewById(R.id.helpIconView).performClick();

        // The help icon starts a screen with a Url extra, which must name the chosen system as
        // system_id=BS_F.
        assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra("Url").contains("system_id=BS_F"));
    }

    @Test
    public void freeTrialLogsInWithTheBrokersDemoAccount() throws Exception {
        LoginActivity login = loginScreen(AppRun.openLogin().get());

        // The Free Trial icon logs in without the form, so the test waits on the session state,
        // then checks the trade context's user id and the primary profile's linked system.
        login.findViewById(R.id.trialIconView).performClick();

        assertTrue(AppRun.await(() -> app().getSessionState().isLoggedIn()));
        assertEquals("DEMO1", login.getApiProxyWrapper().getTradeContext().getUserId());
        assertEquals("BSAPIDEMO_F", app().getSessionState().getPrimaryProfile().getLinkedSystemProfile().getSystemId());
    }

    @Test
    public void demoLinkBeforeAnyDemoProfileIsDownloadedSaysSo() throws Exception {
        AppRun.startServices();
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sptrader://demo"))).setup();

        // The alert comes asynchronously, so the test polls for the latest alert dialog and
        // compares its message text.
        assertTrue(AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Failed to get a demo account."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
    }

    @Test
    public void savedUserIdIsOnTheNextLoginFormAndTheNextUserGetsHisAccount() throws Exception {
        LoginActivity login = loginScreen(AppRun.openLogin().get());
        // The save box is ticked before the login, so the next login form must carry the user id.
        login.findViewById(R.id.checkBoxSaveUser).performClick();
        logIn(login, "DEMO1", "demo123");

        // The logout starts a new login screen from this one; opened finds it among the started
        // intents and loginScreen readies it.
        UiHelper.logout(login, login.getApiProxyWrapper(), null);
        LoginActivity again = loginScreen((LoginActivity) opened(login, LoginActivity.class));

        // The new form must show the saved user id, with its save box still ticked.
        assertEquals("DEMO1", ((TextView) again.findViewById(R.id.editTextUserId)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxSaveUser)).isChecked());
        // A different user then logs in on the same form and must get its own account, ACC201, not
        // the first user's.
        logIn(again, "TRADER2", "trade456");
        assertTrue(AppRun.await(() -> "ACC201".equals(again.getApiProxyWrapper().getCurrentAccount())));
        // logged out, as the test found it: the account cache of the API singleton outlives the test's Application
        UiHelper.logout(again, again.getApiProxyWrapper(), null);
    }

    /** The switch system screen with Broker Securities chosen in its list. */
    private static SwitchSystemActivity switchToBrokerSecurities() throws Exception {
        // The switch screen is built directly rather than through the menu; settle lets its list
        // of systems load before row 1 is read.
        SwitchSystemActivity switchSystem = Robolectric.buildActivity(SwitchSystemActivity.class).setup().get();
        AppRun.settle();
        ListView systems = switchSystem.findViewById(android.R.id.list);
        // Row 1 must carry the expected title, so the click below picks that system and not a
        // moved row.
        assertEquals("Broker Securities Securities", ((ListItem) systems.getAdapter().getItem(1)).getTitle());
        // The click passes 1 as both position and id, without asking the adapter for the id.
        systems.performItemClick(systems.getChildAt(1), 1, 1);
        return switchSystem;
    }

    /**
     * True only when the primary profile is linked to BS_S and the API singleton's trade context
     * has the given user id; the switch changes both.
     */
    private static boolean switchedAs(String userId) {
        return "BS_S".equals(app().getSessionState().getPrimaryProfile().getLinkedSystemProfile().getSystemId())
                && userId.equals(SPNativeApiProxyWrapper.getInstance().getTradeContext().getUserId());
    }

    /** The titles of the order list's rows on the screen after login. */
    private static List<String> orderRows(Activity screen) {
        // The order list sits inside simpleOrderListView, and its inner list has the platform list
        // id.
        ListView list = screen.findViewById(R.id.simpleOrderListView).findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Each title is read from a fresh adapter view, so every order counts, not only the rows
        // laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewTitle)).getText().toString());
        }
        return rows;
    }

    @Test
    public void switchSystemLogsInWithTheStoredUserIdAndItsAccountTakesOrders() throws Exception {
        LoginActivity login = loginScreen(AppRun.openLogin().get());
        login.findViewById(R.id.checkBoxSaveUser).performClick();
        logIn(login, "DEMO1", "demo123");
        // A working buy of quantity 1 at 25010 on the user's own account, placed before the
        // switch.
        SPApiOrder working = new SPApiOrder();
        working.AccNo = "DEMO1";
        working.ProdCode = "HSIZ6";
        working.BuySell = 'B';
        working.Price = 25010;
        working.Qty = 1;
        login.getApiProxyWrapper().addOrder2(working);

        // With the user id saved, picking the system logs in again with it and shows no form.
        SwitchSystemActivity switchSystem = switchToBrokerSecurities();

        assertTrue(AppRun.await(() -> switchedAs("DEMO1")));
        // The switch starts the screen after login; the product is entered there and the test
        // waits until its name shows before using the ticket.
        Activity screen = AppRun.openNext(switchSystem);
        AppRun.enterProduct(screen, "HSIZ6");
        assertTrue(AppRun.await(() -> ((TextView) screen.findViewById(R.id.textViewProductName)).length() > 0));
        // The ticket gets price 25040 and quantity 2 through its input views; Buy and then its
        // confirm button are pressed in that order.
        View ticket = screen.findViewById(R.id.normalOrderTicketContainer);
        ((EditText) ticket.findViewById(R.id.inputViewPrice).findViewById(R.id.editTextValue)).setText("25040");
        ((EditText) ticket.findViewById(R.id.inputViewQty).findViewById(R.id.editTextValue)).setText("2");
        ticket.findViewById(R.id.buttonBuy).performClick();
        ticket.findViewById(R.id.buttonBuyConfirm).performClick();
        // the account's working order from before the switch is loaded with it on the new system, beside the new one
        assertTrue(AppRun.await(() -> orderRows(screen).stream().anyMatch(r -> r.contains("HSIZ6, Buy 1@25010"))
                && orderRows(screen).stream().anyMatch(r -> r.contains("HSIZ6, Buy 2@25040"))));
    }

    @Test
    public void switchSystemWithoutASavedUserIdAsksForItInItsForm() throws Exception {
        LoginActivity login = loginScreen(AppRun.openLogin().get());
        logIn(login, "DEMO1", "demo123");

        SwitchSystemActivity switchSystem = switchToBrokerSecurities();

        // Without a saved user id the switch screen shows its input container, and the form's user
        // id and password are filled only after it is visible.
        assertTrue(AppRun.await(() -> switchSystem.findViewById(R.id.switchSystemInputContainer).getVisibility() == View.VISIBLE));
        ((EditText) switchSystem.findViewById(R.id.editTextUserId)).setText("DEMO1");
        ((EditText) switchSystem.findViewById(R.id.editTextPassword)).setText("demo123");
        // After the form login the test also waits for the ticker server connecting text anywhere
        // in the screen's view tree.
        switchSystem.findViewById(R.id.buttonLogin).performClick();
        assertTrue(AppRun.await(() -> switchedAs("DEMO1")));
        assertTrue(AppRun.await(() -> AppRun.texts(switchSystem.getWindow().getDecorView()).contains("Connecting to the ticker server...")));
    }

    @Test
    public void removingAnotherDeviceDropsItsRow() throws Exception {
        logIn(loginScreen(AppRun.openLogin().get()), "DEMO1", "demo123");
        // The device screen is built after the login; its list fills from the session, hence the
        // wait on the row count.
        DeviceManagementActivity management = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        ListView devices = management.findViewById(android.R.id.list);
        // the device in use, the tablet and the "all devices" row
        assertTrue(AppRun.await(() -> devices.getAdapter().getCount() == 3));

        // Row 1 is the tablet; clicking it asks for the removal, and the alert's positive button
        // confirms it.
        devices.performItemClick(devices.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The count falls from 3 to 2 once the removal is done.
        assertTrue(AppRun.await(() -> devices.getAdapter().getCount() == 2));
    }

    @Test
    public void deviceWithoutInfoLeavesTheNextDevicesInfoOnItsOwnRow() throws Exception {
        LoginActivity login = loginScreen(AppRun.openLogin().get());
        logIn(login, "TRADER2", "trade456");
        DeviceManagementActivity management = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        ListView devices = management.findViewById(android.R.id.list);
        // the device in use, the old device that sent no info, the phone and the "all devices" row
        assertTrue(AppRun.await(() -> devices.getAdapter().getCount() == 4));

        // The old device sent no info, so its title is empty; the phone's title stays on the next
        // row and does not move up into it.
        assertEquals("", ((TextView) devices.getAdapter().getView(1, null, devices).findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("P8 (Phone)", ((TextView) devices.getAdapter().getView(2, null, devices).findViewById(R.id.textViewTitle)).getText().toString());
        // Logs TRADER2 out at the end, as the saved user id test does for the same reason.
        UiHelper.logout(login, login.getApiProxyWrapper(), null);
    }

    @Test
    public void accountSearchListsTheFoundAccountsOrSaysNoneWereFound() throws Exception {
        logIn(loginScreen(AppRun.openLogin().get()), "DEMO1", "demo123");
        AccountSearchActivity search = Robolectric.buildActivity(AccountSearchActivity.class).setup().get();
        AppRun.settle();
        // The SearchView is found by type in the decor view tree, as the test has no id for it.
        SearchView query = find(search.getWindow().getDecorView(), SearchView.class);
        ListView results = search.findViewById(android.R.id.list);

        // Submitting runs the search: ACC2 must find two accounts, and a query with no match must
        // bring up the No results found alert.
        query.setQuery("ACC2", true);
        assertTrue(AppRun.await(() -> results.getAdapter().getCount() == 2));
        query.setQuery("ZZZ999", true);

        assertTrue(AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No results found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
    }

    @Test
    public void openingAnUnreadMessageReportsItRead() throws Exception {
        // The services are started first so the database exists to save the message into before
        // the login.
        AppRun.startServices();
        // An unread message for DEMO1 on BS_F, saved before the login, which the session then
        // counts as pending.
        InboxMessage message = new InboxMessage();
        message.setMessageId("M1");
        message.setSystemId("BS_F");
        message.setUserId("DEMO1");
        message.setSubject("Notice");
        message.setCategory(1);
        message.setCreatedDate(System.currentTimeMillis());
        message.setLocalCreatedDate(System.currentTimeMillis());
        app().getDbHelper().getInboxMessageDao().save(message);
        logIn(loginScreen(AppRun.openLogin().get()), "DEMO1", "demo123");
        // The login counts the one saved unread message as pending.
        assertEquals(1, app().getSessionState().getPendingCount());
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        AppRun.settle();
        // The inbox list is found by type in the decor view tree; its child 0 is the row of the
        // saved message.
        View row = find(inbox.getWindow().getDecorView(), RecyclerView.class).getChildAt(0);

        // A tap is a down and then an up 50 ms later at the row's middle, sent to the row's
        // parent; y adds the row's top because the point is in the parent's coordinates.
        long now = android.os.SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        // The pending count drops at once on the tap, before the report is answered.
        assertEquals(0, app().getSessionState().getPendingCount());
        // the read state is stored once the web services answered the report
        assertTrue(AppRun.await(() -> app().getDbHelper().getInboxMessageDao().findByMessageId("M1").isRead()
                && app().getDbHelper().getMessageReportDao().findAll().isEmpty()));
    }
}
