/*
 * Each test logs in through AppRun, then builds or follows the markets, quote, search and watch
 * list screens with Robolectric, and waits through AppRun.await until their views show the
 * expected text. The expected strings give a view's texts in order, each followed by a bar. Rows
 * are tapped by searching an adapter for a row that contains a phrase, and popup menus are reached
 * through the application's latest popup window. The watch list tests share watchListWithNewPage
 * and then read the pages from the application's WatchListManager to check what was kept rather
 * than what was drawn.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spcore.cache.WatchListPage;
import hk.com.elridex.spmobile.sptraderprohd.markets.MarketsMainActivity;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.ProductSearchActivity;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.ProductSearchFragment;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/**
 * Markets and watch list jobs after a login through the login screen: a category's products on the Quotes tab and
 * the market overview, the product search popup of the quote screen, a watch list page cleared or deleted, and teletext.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class MarketsWatchListTest {

    /** Taps the row of the list that shows the text, as a user does. */
    private static void tapRow(ListView list, String text) {
        // Each row is built fresh from the adapter with no recycled view, so rows outside the
        // visible part of the list are found too. Only the first row that contains the phrase is
        // clicked, and its position is passed as its id as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(text)) {
                // performItemClick calls the list's item listener as a tap would, without any
                // touch events.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // If no row matches, the test fails and the message names the missing phrase.
        throw new AssertionError("no row " + text);
    }

    /** Opens the quote screen's popup menu and taps one of its items. */
    private static void tapQuoteMenu(Activity quote, String item) {
        // The more button opens a popup. The newest popup window the application has seen is taken
        // to be that menu, and its list is searched for the item.
        quote.findViewById(R.id.imageViewMore).performClick();
        tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(android.R.id.list), item);
    }

    @Test
    public void categoryProductsAreListedOnTheQuotesTabAndTheMarketOverview() throws Exception {
        // Only the side effects of the login are needed here. The returned screen is dropped and
        // the markets screen is built on its own.
        AppRun.screenAfterLogin("DEMO1", "demo123");
        Activity markets = Robolectric.buildActivity(MarketsMainActivity.class).setup().get();
        // The whole row text must appear, so a change in any column or in the order of the columns
        // fails this wait.
        assertTrue(AppRun.await(() -> AppRun.texts(markets.getWindow().getDecorView())
                .contains("HSIZ6|Hang Seng Index Dec 26|25101|24950 - 25180|+121|")));

        // The system's extended profile (BS_F in the stand-in's data) turns the market overview on for the Mkts tab.
        Activity watchList = Robolectric.buildActivity(WatchListContainerActivity.class).setup().get();
        // The overview button reveals the container. The wait needs isShown, which holds only when
        // every ancestor is visible as well, and it also needs the quote row inside the container.
        watchList.findViewById(R.id.buttonOverview).performClick();
        View overview = watchList.findViewById(R.id.marketOverviewContainer);
        assertTrue(AppRun.await(() -> overview.isShown()
                && AppRun.texts(overview).contains("HSIZ6|Hang Seng Index Dec 26|25101|24950 - 25180|+121|")));
    }

    @Test
    public void productSearchFindsAProductOrSaysNoneWasFound() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        tapQuoteMenu(quote, "Search Product");
        Activity search = AppRun.openNext(quote);
        ProductSearchFragment fragment = (ProductSearchFragment) ((FragmentActivity) search).getSupportFragmentManager()
                .findFragmentById(R.id.productSearchView);
        ListView list = search.findViewById(android.R.id.list);

        // An unknown code is searched first to check the empty-result message. clearSearch then
        // resets the fragment before the real search.
        fragment.searchProducts("QQQZZZ");
        assertTrue(AppRun.await(() -> AppRun.texts(fragment.getView()).contains("No product found")));

        fragment.clearSearch();
        fragment.searchProducts("HSI");
        // Searching "HSI" must give exactly two rows, one of them "Future". Tapping that row lists
        // its contracts, and tapping HSIZ6 then picks the contract.
        assertTrue(AppRun.await(() -> list.getAdapter().getCount() == 2 && AppRun.texts(fragment.getView()).contains("Future")));
        tapRow(list, "Future");
        assertTrue(AppRun.await(() -> AppRun.texts(fragment.getView()).contains("HSIZ6")));
        tapRow(list, "HSIZ6");

        // Picking a product finishes the search screen, and the quote screen then shows the picked
        // product.
        assertTrue(search.isFinishing());
        assertTrue(AppRun.await(() -> AppRun.texts(quote.getWindow().getDecorView()).contains("HSIZ6|Hang Seng Index Dec 26|")));
    }

    @Test
    public void productSearchKeepsItsResultsWhenItsScreenComesBack() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        tapQuoteMenu(quote, "Search Product");
        // The started intent goes into a controller that is kept here, so that the search screen's
        // lifecycle can be driven by hand below.
        ActivityController<? extends Activity> search = Robolectric.buildActivity(
                ProductSearchActivity.class, AppRun.nextStarted(quote)).setup();
        ProductSearchFragment fragment = (ProductSearchFragment) ((FragmentActivity) search.get())
                .getSupportFragmentManager().findFragmentById(R.id.productSearchView);
        ListView list = search.get().findViewById(android.R.id.list);
        fragment.searchProducts("HSI");
        assertTrue(AppRun.await(() -> list.getAdapter().getCount() == 2 && AppRun.texts(fragment.getView()).contains("Future")));
        tapRow(list, "Future");
        assertTrue(AppRun.await(() -> AppRun.texts(fragment.getView()).contains("HSIZ6")));

        // another screen covers the search and closes again, as the options screen opened from a row does
        search.pause().stop().restart().start().resume();
        // After the screen stops and resumes, the fragment must still list HSIZ6 from the category
        // tapped earlier, without a new search.
        assertTrue(AppRun.await(() -> AppRun.texts(fragment.getView()).contains("HSIZ6")));
    }

    /** The watch list screen in edit mode, with a new page "Futures" made and shown by its New button. */
    private static WatchListContainerActivity watchListWithNewPage() throws Exception {
        // The returned screen is not used. Only the login matters before the watch list screen is
        // built.
        AppRun.screenAfterLogin("DEMO1", "demo123");
        WatchListContainerActivity watchList = Robolectric.buildActivity(WatchListContainerActivity.class).setup().get();
        // The watch list button puts the screen in edit mode, and the New button is awaited
        // because it appears only in that mode.
        watchList.findViewById(R.id.buttonWatchList).performClick();
        assertTrue(AppRun.await(() -> watchList.findViewById(R.id.buttonNew).isShown()));

        watchList.findViewById(R.id.buttonNew).performClick();
        // The newest alert dialog is taken to be the name prompt opened by New. Its positive
        // button creates the page named by the text typed into it.
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextInput)).setText("Futures");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(() -> AppRun.texts(watchList.getWindow().getDecorView()).contains("Futures")));
        return watchList;
    }

    /** The names of the watch list pages in the store, as after a restart. */
    private static List<String> storedPages() {
        List<String> names = new ArrayList<>();
        // The pages are read from the running application's manager, not from a view, so the check
        // covers what is stored.
        for (WatchListPage page : ((ApiApplication) RuntimeEnvironment.getApplication()).getWatchListManager().getPages()) {
            names.add(page.getName());
        }
        return names;
    }

    @Test
    public void clearAllKeepsThePage() throws Exception {
        WatchListContainerActivity watchList = watchListWithNewPage();
        watchList.findViewById(R.id.buttonClear).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result of await is ignored. A condition that never holds turns it into a plain wait,
        // so the confirmed clear has run before the store is read.
        AppRun.await(() -> false);

        // Clear All empties the page but must not remove it. The stored names are the failure
        // message.
        assertTrue(storedPages().toString(), storedPages().contains("Futures"));
    }

    @Test
    public void aDeletedPageStaysDeleted() throws Exception {
        WatchListContainerActivity watchList = watchListWithNewPage();

        // The pages list shows the new page beside the default one.
        watchList.getSupportFragmentManager().findFragmentById(R.id.watchListView).getView()
                .findViewById(R.id.sectionTitleView).performClick();
        // Tapping the section title opens the pages list, which must show the default Watchlist
        // page followed by Futures.
        Activity pages = AppRun.openNext(watchList);
        assertTrue(AppRun.await(() -> AppRun.texts(pages.getWindow().getDecorView()).contains("Watchlist|Futures|")));
        // The pages screen is finished so that the delete below acts on the watch list screen.
        pages.finish();

        watchList.findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> false);

        // The same ignored wait as in clearAllKeepsThePage, after which the deleted page must be
        // missing from the store.
        assertFalse(storedPages().toString(), storedPages().contains("Futures"));
    }

    @Test
    public void teletextShowsTheProductsRows() throws Exception {
        // This test logs in as TRADER2, and enterProduct types the code on the screen that follows
        // the login.
        Activity quote = AppRun.screenAfterLogin("TRADER2", "trade456");
        AppRun.enterProduct(quote, "HSIZ6");
        assertTrue(AppRun.await(() -> AppRun.texts(quote.getWindow().getDecorView()).contains("Hang Seng Index Dec 26")));

        tapQuoteMenu(quote, "Teletext");
        Activity teletext = AppRun.openNext(quote);

        // The teletext screen must show the product's High and Low, each value following its
        // label.
        assertTrue(AppRun.await(() -> AppRun.texts(teletext.getWindow().getDecorView()).contains("High|25180|Low|24950|")));
    }
}
