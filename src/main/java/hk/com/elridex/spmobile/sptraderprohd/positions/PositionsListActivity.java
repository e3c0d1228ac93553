/*
 * Shows the positions list layout and sets up its toolbar in onCreate. On each resume it sets the
 * toolbar title to the localized positions label for the current languageId. refreshLabel is
 * overridden with an empty body.
 */
package hk.com.elridex.spmobile.sptraderprohd.positions;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

/**
 * Screen listing the account's positions (PositionsListFragment) under a toolbar.
 */
public class PositionsListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positions_list);
        initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume rather than once in onCreate, so the title is read again with
        // whatever languageId holds at that time.
        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.MENU_POSITIONS));
    }

    @Override
    public void refreshLabel() {
    }
}
