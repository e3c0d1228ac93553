/*
 * Hosts the fingerprint screen and adapts the toolbar and the back key to the flow chosen by the
 * integer "FingerprintAuthMode" intent extra. onResume reads that extra, falling back to mode 1
 * when it is absent, and picks the toolbar title. onBackPressed then uses the stored mode to
 * decide where back goes.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.content.Intent;
import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class FingerprintAuthActivity extends ToolbarActivity {

    // authentication flow, taken from the "FingerprintAuthMode" extra
    private int authMode = 1;

    /**
     * Mode 4 leaves for the login screen and modes 2, 3 and 5 do the normal back. Mode 1, or any
     * other value, swallows the key.
     */
    @Override
    public void onBackPressed() {

        switch (authMode) {
            case 4:
                UiHelper.navigateToLogin(this, null, false);
                break;
            case 2:
            case 3:
            case 5:
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        initToolbar();
    }

    @Override
    public void onResume() {

        super.onResume();

        Intent intent = getIntent();

        if (intent.hasExtra("FingerprintAuthMode")) {
            authMode = intent.getExtras().getInt("FingerprintAuthMode");
        }

        String title = "";

        // Mode 3 gets the first-login title and modes 1, 2, 4 and 5 get the challenge title; any
        // other value leaves the title empty.
        switch (authMode) {
            case 1:
            case 2:
            case 4:
            case 5:
                title = TextRegistry.getText(languageId, TextKey.USER_CHANLLEGE_TITLE);
                break;
            case 3:
                title = TextRegistry.getText(languageId, TextKey.FIRST_LOGIN);
                break;
        }

        this.getSupportActionBar().setTitle(title);
    }

    @Override
    public void refreshLabel() {

    }
}
