/*
 * Hosts the password-change screen under a toolbar and sets the title on every resume: an
 * initial-setup title when session-state bit 2 is set, otherwise a change-password title.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class ChangePasswordActivity extends ToolbarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);
    initToolbar();
  }

  @Override
  protected void onResume() {
    // The check runs on each resume, so the title follows any change to the session state made
    // while the screen was paused.
    super.onResume();

    // bit 2 marks a pending initial password setup
    if (CommonUtilsWrapper.isSetIntBit(apiApplication.getSessionState().getTimestamp(), 2)) {
      getSupportActionBar().setTitle(
          TextRegistry.getText(languageId, TextKey.SETUP_LOGIN_PASSWORD));
    } else {
      getSupportActionBar().setTitle(
          TextRegistry.getText(languageId, TextKey.CHANGE_PASSWORD));
    }
  }

  /**
   * Left empty; the title is set in onResume instead.
   */
  @Override
  public void refreshLabel() {}
}
