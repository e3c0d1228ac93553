/*
 * Hosts the fragment that checks stored credentials for a pending challenge, titled with the same
 * text key as the multi-factor screen. Back presses are swallowed, so leaving depends on the
 * fragment's close button or the flow it starts.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class SPKeyActivity extends ToolbarActivity {
    private SPKeyFragment fragment;

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spkey);

        initToolbar();

        // The fragment comes from the inflated layout, so this lookup must follow setContentView.
        fragment = (SPKeyFragment) getSupportFragmentManager().findFragmentById(R.id.spkeyView);
        super.initCustomKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.USER_CHANLLEGE_TITLE));
    }

    @Override
    public void refreshLabel() {

    }
}
