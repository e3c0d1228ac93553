/*
 * Shows the user-challenge screen. onCreate sets the layout and toolbar and initializes the custom
 * keyboard; each onResume sets the localized title and opens that keyboard with RANDOM_NUMERIC
 * layouts for a number field. The keyboard must be initialized in onCreate before onResume shows
 * it.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class UserChallengeInputActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_challenge_input);
        initToolbar();
        super.initCustomKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.USER_CHANLLEGE_TITLE));
        showCustomKeyboard(new ViewConfig(KeyboardType.RANDOM_NUMERIC, KeyboardType.RANDOM_NUMERIC, FieldKind.NUMBER, null));
    }

    /**
     * Left empty because the only localized text, the title, is set on each resume.
     */
    @Override
    public void refreshLabel() {

    }
}
