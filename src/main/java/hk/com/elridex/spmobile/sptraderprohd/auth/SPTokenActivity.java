/*
 * Hosts the token layout; pressing back opens the login screen through UiHelper.navigateToLogin
 * instead of the default back behaviour.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class SPTokenActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        UiHelper.navigateToLogin(this, "", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sptoken);
    }

    @Override
    public void refreshLabel() {

    }
}
