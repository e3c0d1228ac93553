/*
 * Screen that hosts the disclaimer layout with a toolbar and sets the toolbar title from the
 * localized disclaimer text.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class DisclaimerActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set on every resume, so it follows the current languageId.
        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.DISCLAIMER));
    }

    @Override
    public void refreshLabel() {
    }


}
