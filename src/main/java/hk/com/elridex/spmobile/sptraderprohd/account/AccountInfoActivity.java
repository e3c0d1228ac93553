/*
 * Shows the account information screen, which hosts an account selection fragment. Back presses
 * are swallowed, so the user cannot leave with the back button. On each resume the activity
 * records its screen code in the session state. It then shows the selector only when the login has
 * several accounts and the account is not fixed to one.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;
import android.view.View;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;

public class AccountInfoActivity extends BaseActivity {

    AccountSelectionFragment selectionFragment;

    @Override
    public void onBackPressed() {
        // disable back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);

        selectionFragment = (AccountSelectionFragment)getSupportFragmentManager().findFragmentById(R.id.accountSelectionView);
    }

    @Override
    public void onResume() {
        super.onResume();
        apiApplication.getSessionState().setCurrentScreen(5);

        // This is checked again on every resume, so the selector follows the current login info.
        // GONE is used rather than INVISIBLE, so a hidden selector also gives up its layout space.
        if (apiProxyWrapper.getLoginInfo().isMultiAccount() && !apiProxyWrapper.getLoginInfo().isAccountFixed()) {
            selectionFragment.getView().setVisibility(View.VISIBLE);
        }
        else {
            selectionFragment.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshLabel() {
    }
}
