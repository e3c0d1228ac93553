/*
 * Hosts a ProductSearchFragment under a toolbar with a collapsible SearchView. Submitting a query
 * clears the fragment's results and starts a new search. Expanding the search item restores the
 * fragment's stored query and puts it in SEARCH mode, and collapsing puts it back in BROWSE mode.
 * onResume takes the starting mode from session state. It also reads two one-shot intent extras,
 * one that turns on selection and one that controls bookmark icons, and removes them so a later
 * resume does not apply them again. The Close item finishes the activity.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.RowType;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.ViewMode;

import org.apache.commons.lang3.StringUtils;

public class ProductSearchActivity
    extends ToolbarActivity {

    /**
     * Looked up from the layout in onCreate; every menu, search and resume handler below acts
     * through it.
     */
    private ProductSearchFragment searchFragment;

    private MenuItem searchMenuItem;

    /**
     * Keeps the last BookmarkIconFocusable value, because the extra is removed once it has been
     * read. The default is true.
     */
    private boolean bookmarkIconFocusable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_product_search );

        initToolbar();

        // The fragment is declared in the activity layout, so it can be found only after
        // setContentView.
        searchFragment = (ProductSearchFragment) getSupportFragmentManager().findFragmentById( R.id.productSearchView );

        // A picked product goes to the screens that registered with the session before opening this one.
        searchFragment.setSelectionListeners( apiApplication.getSessionState().getProductList() );

        // Change the background of activity:
        int currentapiVersion = Build.VERSION.SDK_INT;
        if ( currentapiVersion >= Build.VERSION_CODES.HONEYCOMB ) {

            // A ColorDrawable with colour 0 is fully transparent. The window background is cleared
            // and the fragment's own view is painted white instead.
            getWindow().setBackgroundDrawable( new ColorDrawable( 0 ) );
        }

        searchFragment.getView().setBackgroundColor( Color.WHITE );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_product_search, menu );

        // Refresh label
        menu.findItem( R.id.action_done ).setTitle( TextRegistry.getText( languageId, TextKey.CLOSE ) );
        searchMenuItem = menu.findItem( R.id.search );

        // Build search view
        final SearchView searchView = new SearchView( getSupportActionBar().getThemedContext() );
        searchView.setQueryHint( TextRegistry.getText( languageId, TextKey.PRODUCT_SEARCH_HINT ) );
        // IF_ROOM with COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the
        // SearchView attached next.
        MenuItemCompat.setShowAsAction( searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
        MenuItemCompat.setActionView( searchMenuItem, searchView );

        // Replaces the close button's default action. It empties the box without submitting, drops
        // focus so the keyboard closes, and clears the fragment's results while staying in SEARCH
        // mode.
        searchView.findViewById( com.google.android.material.R.id.search_close_btn ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clear search string and hide keyboard
                searchView.setQuery( "", false );
                searchView.clearFocus();

                searchFragment.clearSearch();
                searchFragment.setScreenMode( ViewMode.SEARCH );
            }

        } );

        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false for each keystroke means searches run only on submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String searchText) {

                // Clearing first keeps results from the previous query out of the new list.
                searchFragment.clearSearch();
                searchFragment.searchProducts( searchText );

                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }
        } );

        MenuItemCompat.OnActionExpandListener itemExpandListener = new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // The query is captured now, so the posted task restores the text the fragment
                // held at the moment of expansion.
                final String s = searchFragment.getSearchQuery();

                // Posting defers the work until this callback has returned and the item has
                // expanded.
                getHandler().post( new Runnable() {

                    @Override
                    public void run() {

                        // A stored query is put back into the box without resubmitting. With no
                        // stored query, the saved state is loaded and then cleared.
                        if ( StringUtils.isNotEmpty( s ) ) {

                            searchView.setQuery( s, false );
                            searchView.clearFocus();
                            searchFragment.loadSearchState();
                        }
                        else {

                            searchFragment.loadSearchState();
                            searchFragment.clearSearch();
                        }
                        searchFragment.setScreenMode( ViewMode.SEARCH );
                    }

                } );

                // Returning true lets the expansion go ahead.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                getHandler().post( new Runnable() {

                    @Override
                    public void run() {

                        // Browse mode
                        searchFragment.setScreenMode( ViewMode.BROWSE );
                    }

                } );

                // Returning true lets the collapse go ahead.
                return true;
            }
        };

        MenuItemCompat.setOnActionExpandListener( searchMenuItem,
            itemExpandListener );

        // Search mode?
        if ( searchFragment.getScreenMode() == ViewMode.SEARCH ) {

            searchMenuItem.expandActionView();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The search item is handled by its action view, so a tap on it is consumed with no
        // further action.
        if ( id == R.id.search ) {

            return true;
        }
        else if ( id == R.id.action_done ) {

            // After finishing, control falls through and returns false.
            finish();
        }

        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The mode comes from session state. onCreateOptionsMenu expands the search item again
        // when it is SEARCH. It is set once the fragment's list and activity are in place.
        searchFragment.setScreenMode( apiApplication.getSessionState().getProductSearchMode() );

        getSupportActionBar().setTitle( TextRegistry.getText( languageId, TextKey.CATEGORY ) );

        final Intent intent = getIntent();

        // The extra carries a RowType. Only BOOKMARKABLE enables selection; any other value leaves
        // the selection setting as it was.
        if ( intent.hasExtra( "ProductSearchViewMode" ) ) {

            if ( ( RowType ) intent.getExtras().get( "ProductSearchViewMode" ) == RowType.BOOKMARKABLE ) {

                searchFragment.setSelectionEnabled( true );
            }

            // Reset the result holder
            intent.removeExtra( "ProductSearchViewMode" );
        }

        // Starts from the remembered value, so a resume without the extra keeps the last setting.
        boolean isBookmarkIconFocusable = bookmarkIconFocusable;
        if ( intent.hasExtra( "BookmarkIconFocusable" ) ) {

            isBookmarkIconFocusable = intent.getBooleanExtra( "BookmarkIconFocusable", true );
            bookmarkIconFocusable = isBookmarkIconFocusable;

            // Reset the result holder
            intent.removeExtra( "BookmarkIconFocusable" );
        }

        searchFragment.setShowBookmarks( isBookmarkIconFocusable );
    }

    @Override
    public void refreshLabel() {

        // Not implemented
    }
}
