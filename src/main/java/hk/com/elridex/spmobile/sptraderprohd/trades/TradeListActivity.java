/*
 * Shows the trade list layout and sets up its toolbar in onCreate. On each resume it sets the
 * toolbar title to the localized trades label for the current languageId. refreshLabel is
 * overridden to do nothing.
 */
package hk.com.elridex.spmobile.sptraderprohd.trades;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

/**
 * Screen listing the account's trades (TradeListFragment) under a toolbar.
 */
public class TradeListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_list);
        initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume rather than once in onCreate, so the title is read again with
        // whatever languageId holds at that time.
        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.MENU_TRADES));
    }

    @Override
    public void refreshLabel() {
    }
}
