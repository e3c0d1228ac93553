/*
 * Robolectric tests that log in as DEMO1 through AppRun and then drive the screen reached after
 * login. Its menu button leads to the menu, and the menu's Account Info row leads to the account
 * screen. Its menuView4 button leads to a list whose first row opens a detail screen of
 * title/value rows, and turning it to landscape starts the chart. Each step takes the next started
 * screen from AppRun.openNext, so each check depends on the step before having started the screen
 * it expects.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import hk.com.elridex.spmobile.sptraderprohd.account.AccountInfoActivity;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioActivity;
import hk.com.elridex.spmobile.sptraderprohd.positions.PositionsDetailActivity;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.ScrollableQuotePriceAddOrderActivity;

/**
 * Jobs after the login (as DEMO1, through the login screen's own login path): the toolbar of the screen after login
 * opens the menu and the menu its screens; a list row opens its detail screen, whose title/value rows are drawn; turning
 * that screen to landscape opens the chart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class ScreensAfterLoginTest {

    /** Taps the row of the list whose title is the given text, as a user does. */
    private static void tapRow(ListView list, String text) {
        // Asks the adapter for a fresh view of every position instead of reading the list's
        // children, so rows that were not laid out are matched too; the first row whose title
        // equals the text is the one clicked.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.textViewTitle);
            // The null check passes over row layouts without a title view, and contentEquals
            // compares the title's CharSequence with the text.
            if (title != null && text.contentEquals(title.getText())) {
                // The click goes through the list's item click path with the position and the id
                // the list gives for it.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // With no matching row the test fails here, naming the missing text, rather than at a
        // later check on the wrong screen.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void menuOfTheScreenAfterLoginOpensItsScreens() throws Exception {
        // The login runs through the login screen's own path and returns the screen that follows
        // it.
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");

        // The toolbar's menu button starts the menu; openNext then builds the screen that this
        // click started.
        quote.findViewById(R.id.imageButtonMenu).performClick();
        Activity menu = AppRun.openNext(quote);
        assertEquals(MenuActivity.class, menu.getClass());

        // The menu's list is the root view of the fragment tagged menu, so that fragment must be
        // attached once the menu screen is set up.
        tapRow((ListView) ((MenuActivity) menu).getSupportFragmentManager().findFragmentByTag("menu").getView(),
                "Account Info");
        assertEquals(AccountInfoActivity.class, AppRun.openNext(menu).getClass());
    }

    @Test
    public void positionRowOpensItsDetailWithItsRows() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");

        // The click on menuView4 starts the screen held as positions; its list fills later, so the
        // test waits for a child before clicking row 0.
        quote.findViewById(R.id.menuView4).performClick();
        Activity positions = AppRun.openNext(quote);
        ListView list = positions.findViewById(android.R.id.list);
        // Clicking child 0 before the list has laid out any row would pass a null view.
        assertTrue(AppRun.await(() -> list.getChildCount() > 0));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity detail = AppRun.openNext(positions);
        assertEquals(PositionsDetailActivity.class, detail.getClass());

        ListView rows = detail.findViewById(R.id.positionsDetailView);
        assertTrue(AppRun.await(() -> rows.getChildCount() > 0));
        // The first detail row must pair the title Product with the position's product code, read
        // through the row's title and value views.
        assertEquals("Product", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("HSIZ6", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewValue)).getText().toString());
    }

    @Test
    public void turningTheScreenAfterLoginToLandscapeOpensTheChart() throws Exception {
        // The login leaves the session logged in; the quote screen is then built again on its own
        // so the test holds its ActivityController and can turn it.
        AppRun.screenAfterLogin("DEMO1", "demo123");
        ActivityController<ScrollableQuotePriceAddOrderActivity> quote =
                Robolectric.buildActivity(ScrollableQuotePriceAddOrderActivity.class).setup();
        // Takes off every intent this instance started before the turn, so the next started intent
        // read below can only come from the configuration change.
        while (shadowOf(quote.get()).getNextStartedActivity() != null) {
            // passes over the screens started before the turn
        }

        // +land adds the landscape qualifier to the current ones, and configurationChange hands
        // the new configuration to the same activity.
        RuntimeEnvironment.setQualifiers("+land");
        quote.configurationChange();

        Intent chart = shadowOf(quote.get()).getNextStartedActivity();
        assertEquals(SPIxveVioActivity.class.getName(), chart.getComponent().getClassName());
        // The chart intent must carry RotateByUser as true; with the false default, a missing
        // extra fails this check.
        assertTrue(chart.getBooleanExtra("RotateByUser", false));
    }
}
