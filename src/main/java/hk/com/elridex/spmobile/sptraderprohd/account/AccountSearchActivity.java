/*
 * Hosts the account search fragment below a toolbar. The options menu builds a collapsible
 * SearchView that passes each submitted query to the fragment's search method, while typing alone
 * does nothing. searchFragment is set in onCreate before the menu is built, so the query listener
 * always has a fragment to call. The search view is expanded as soon as the menu is created, so
 * the field opens without a tap.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class AccountSearchActivity extends ToolbarActivity {

    private MenuItem searchItem;

    private AccountSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_search);

        searchFragment = (AccountSearchFragment) getSupportFragmentManager().findFragmentById(R.id.accountSearchView);

        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_search, menu);
        // Attach a SearchView to the search menu item
        searchItem = menu.findItem(R.id.search);
        // Built from the action bar's themed context so the SearchView takes the toolbar's
        // styling.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(TextRegistry.getText(languageId, TextKey.ACCOUNT_SEARCH_HINT));
        // The item sits in the bar when there is room, and its action view collapses back into the
        // icon.
        int flags = MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
        MenuItemCompat.setShowAsAction(searchItem, flags);
        MenuItemCompat.setActionView(searchItem, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFragment.search(query);
                // Returning false does not mark the query as handled, so the SearchView still
                // carries out its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Expanding here opens the search field as soon as the screen is created.
        searchItem.expandActionView();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is looked up again on every resume using the current languageId.
        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.ACCOUNT_SEARCH));
    }

    @Override
    public void refreshLabel() {

    }
}
