/*
 * Hosts ChangeAccountValueFragment, which the activity_change_account_value layout declares, and
 * sets up the toolbar once the content view exists.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;

public class ChangeAccountValueActivity extends ToolbarActivity {
    private ChangeAccountValueFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_account_value);
        // Found by its layout id. The fragment reads the AccountNo and TextKeyEnum extras from
        // this activity's intent itself.
        this.fragment = ((ChangeAccountValueFragment) getSupportFragmentManager().findFragmentById(R.id.changeAccountValueView));

        initToolbar();
    }

    @Override
    public void refreshLabel() {
    }
}
