/*
 * Shows the chart preference layout under a toolbar, with a single done action that closes the
 * screen. The menu and toolbar titles come from TextRegistry for the current languageId; the
 * toolbar title is set in onResume, so it is applied again each time the screen returns.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class SPChartPreferenceActivity extends ToolbarActivity {

	private MenuItem doneMenuItem;

	@Override
	public void configScreenOrientation() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_preference);
		
		initToolbar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_dialog, menu);
		
		doneMenuItem = menu.findItem(R.id.action_done);
		// The done item's title is replaced with the localized close text.
		doneMenuItem.setTitle(TextRegistry.getText(languageId, TextKey.CLOSE));
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_done) {

			finish();
		}
		// Returns true for every item, including ones other than done, so none reaches the
		// superclass handler.
		return true;
	}

	@Override
	public void refreshLabel() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.PREFERENCE));
	}
}
