/*
 * Hosts the menu layout under the shared toolbar and re-titles it with localized text on every
 * resume. A back press is intercepted while the login session reports a failed system switch, so
 * the user goes through the logout path instead of just leaving the screen.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class MenuActivity extends ToolbarActivity {

    @Override
    public void refreshLabel() {

    }

    @Override
    public void onBackPressed() {

        // While this flag is set the screen is not closed here; UiHelper.logout gets the localized
        // switch-failure message instead.
        if (apiApplication.getLoginSession().isSwitchSystemFailed()){

            // show the dialog instead of closing the menu
            UiHelper.logout(this,apiProxyWrapper,TextRegistry.getText(this.languageId,TextKey.MSG_SWITCH_SYSTEM_FAILED),true);

        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        this.initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(TextRegistry.getText(this.languageId, TextKey.MENU));
    }
}
