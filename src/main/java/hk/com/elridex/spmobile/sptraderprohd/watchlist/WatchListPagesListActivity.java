/*
 * Hosts the watch list pages layout under a toolbar and localizes its labels through TextRegistry
 * using languageId. The menu shows one done action, titled with the close text, that finishes the
 * screen. The action bar title is set to the watch list text on every resume.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class WatchListPagesListActivity extends ToolbarActivity {

    private MenuItem doneItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist_pageslist);
        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dialog, menu);

        // The done item is found by id after inflation, so its title can be replaced with the
        // localized close text.
        doneItem = menu.findItem(R.id.action_done);
        doneItem.setTitle(TextRegistry.getText(languageId, TextKey.CLOSE));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_done)
            finish();

        // Returns true for every item, so no selection reaches the superclass handler, even ids
        // other than action_done.
        return true;
    }

    @Override
    public void refreshLabel() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here rather than in onCreate, so the title is applied again each time the screen
        // returns to the foreground.
        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.WATCHLIST));
    }

}
