/*
 * Hosts the trade detail layout under the shared toolbar; the toolbar is initialised after the
 * content view is set, and the title is fetched again from TextRegistry on each resume so it
 * follows the current languageId.
 */
package hk.com.elridex.spmobile.sptraderprohd.trades;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class TradeDetailActivity extends ToolbarActivity
{

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trades_detail);
    initToolbar();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.TRADE_DETAIL));
  }

  @Override
  public void refreshLabel()
  {
  }

}
