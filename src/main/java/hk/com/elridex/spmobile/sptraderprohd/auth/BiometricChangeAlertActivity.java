/*
 * Full-screen host for the biometric-change alert. onCreate inflates the layout, sets up the
 * toolbar and the custom keyboard, and each onResume applies a localized toolbar title again.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class BiometricChangeAlertActivity extends ToolbarActivity {

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometricchange);
        initToolbar();
        super.initCustomKeyboard();

    }

    @Override
    public void onResume() {

        super.onResume();
        this.getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.USER_CHANLLEGE_TITLE));

    }

    @Override
    public void refreshLabel() {

    }
}
