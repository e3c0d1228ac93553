/*
 * Hosts the system switch fragment under the shared toolbar, titled with localized text on each
 * resume. When the user chooses to continue after an SSL verification failure, the callback is
 * forwarded to that fragment, which schedules a delayed login.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

/**
 * a wrapper of {@link SwitchSystemFragment}
 */
public class SwitchSystemActivity extends ToolbarActivity {
    private SwitchSystemFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switchsystem);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looked up once here from the inflated layout and kept for the SSL continue callback,
        // which relies on it being set.
        this.fragment =
                (SwitchSystemFragment) fragmentManager.findFragmentById(R.id.switchSystemView);

        this.initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(TextRegistry.getText(this.languageId, TextKey.SWITCH_SYSTEM));
    }

    @Override
    public void onVerfiySslFailedContinueAction() {
        this.fragment.triggerLoginDelayed();
    }

    @Override
    public void refreshLabel() {
    }


}
