/*
 * Shows the cash detail screen by inflating its layout and setting up the inherited toolbar; it
 * has no labels of its own to refresh.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;

public class CashDetailActivity extends ToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cashdetail);

        initToolbar();
    }

    @Override
    public void refreshLabel() {

    }
}
