/*
 * Hosts the device-management screen under a toolbar and sets its title from the current language
 * on each resume.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class DeviceManagementActivity extends ToolbarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_management);
    initToolbar();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Set on every resume, so the title uses the current languageId.
    getSupportActionBar().setTitle(
        TextRegistry.getText(languageId, TextKey.REMOVE_ACCOUNT_ACCESS_RIGHT));
  }

  /**
   * Left empty; the title is set in onResume.
   */
  @Override
  public void refreshLabel() {

  }
}
