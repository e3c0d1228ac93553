/*
 * Hosts the layout for the multi-currency list and sets up the toolbar once the content view
 * exists.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;

public class MultiCcyListActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiccy_list);
        initToolbar();
    }

    @Override
    public void refreshLabel() {
    }
}
