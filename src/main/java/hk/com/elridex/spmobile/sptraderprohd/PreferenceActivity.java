/*
 * Shows the preference layout under the shared toolbar, setting the title in onResume rather than
 * onCreate so returning to the screen re-reads the text for the current languageId.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class PreferenceActivity extends ToolbarActivity {

	/**
	 * Left empty; the only label here is the title set in onResume.
	 */
	@Override
	public void refreshLabel() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		this.initToolbar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		getSupportActionBar().setTitle(TextRegistry.getText(this.languageId, TextKey.PREFERENCE));
	}
}
