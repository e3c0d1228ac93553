/*
 * Hosts the chart screen: a layout holding candle and volume charts, a controller, a summary, a
 * ticker list and a technical-analysis menu, wired together so the controller receives chart,
 * ticker, indicator and summary events and sends range, state and settings updates back out.
 * Wiring happens once in onCreate through initViews and is undone in onDestroy. The ticker and
 * menu panels are shown or hidden from user settings, the chart area is hidden while the progress
 * bar shows, and a change to portrait closes the screen.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartRangeListener;

public class SPChartActivity extends BaseActivity {

	private View chartContainer;
	private LinearLayout tickerContainer;
	private FrameLayout technicalMenuContainer;
	private SPChartTechicalAnalysisMenuFragment technicalMenuFragment;
	private SPChartTickerListFragment tickerListFragment;
	private SPChartControllerFragment controllerFragment;
	private SPChartSummaryFragment summaryFragment;
	private CustomChartFragment candleChart, volumeChart;

	@Override
	public void configScreenOrientation() {
		
		// Only when launched with the RequestByMenuItem extra is landscape requested, either way
		// up by sensor; otherwise no orientation is requested here.
		if(getIntent().hasExtra("RequestByMenuItem")) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * Both panels count as visible when ShowTicker or ShowChartTAMenu has never been stored; GONE
	 * takes a panel out of the layout instead of leaving an empty gap.
	 */
	private void applyPanelVisibility() {
		
		if(apiApplication.getUserSettings().getBoolean("ShowTicker", true) == true) {
			tickerContainer.setVisibility(View.VISIBLE);
		} else {
			tickerContainer.setVisibility(View.GONE);
		}
		
		if(apiApplication.getUserSettings().getBoolean("ShowChartTAMenu", true) == true) {
			technicalMenuContainer.setVisibility(View.VISIBLE);
		} else {
			technicalMenuContainer.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		
		// Assigns the inherited progressBarContainer field from this layout.
		progressBarContainer = findViewById(R.id.progressBarContainer);
		
		chartContainer = findViewById(R.id.chartViewContainer);
		tickerContainer = (LinearLayout) findViewById(R.id.tickerViewContainer);
		technicalMenuContainer = (FrameLayout) findViewById(R.id.chartTAMenuContainer);
		chartContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		technicalMenuFragment = (SPChartTechicalAnalysisMenuFragment) getSupportFragmentManager().findFragmentById(R.id.chartTAView);
		tickerListFragment = (SPChartTickerListFragment) getSupportFragmentManager().findFragmentById(R.id.spChartTickerListView);
		summaryFragment = (SPChartSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.chartSummaryView);
		// The two chart fragments are looked up through the platform fragment manager, while every
		// other fragment comes from the support fragment manager.
		candleChart = (CustomChartFragment) getFragmentManager().findFragmentById(R.id.candleChart);
		volumeChart = (CustomChartFragment) getFragmentManager().findFragmentById(R.id.volumeChart);
		controllerFragment = (SPChartControllerFragment) getSupportFragmentManager().findFragmentById(R.id.spChartControllerView);
		// The controller gets the underlying chart objects and also listens to both chart
		// fragments, so it hears of their resume and pause.
		controllerFragment.setCandleChart(candleChart.getShinobiChart());
		controllerFragment.setVolumeChart(volumeChart.getShinobiChart());
		candleChart.addListener(controllerFragment);
		volumeChart.addListener(controllerFragment);
		// From here the controller is the hub: summary changes, ticker picks and indicator toggles
		// flow into it, and it sends settings to the menu and range and state changes to the
		// summary, which is cast to both listener types.
		summaryFragment.addChangeListener(controllerFragment);
		controllerFragment.addSettingsListener(technicalMenuFragment);
		tickerListFragment.addTickerListener(controllerFragment);
		technicalMenuFragment.addIndicatorListener(controllerFragment);
		controllerFragment.addRangeListener((ChartRangeListener)summaryFragment);
		controllerFragment.addStateListener((ChartStateListener) summaryFragment);

		// Without a ProductCode extra the controller is given no product here.
		if ( getIntent().hasExtra("ProductCode")) {
			String productCode = getIntent().getStringExtra("ProductCode");
			controllerFragment.setProductCode(productCode);
		}
		
		// Runs after the containers above have been looked up, since it sets their visibility.
		applyPanelVisibility();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// When a configuration change reports portrait, the activity finishes instead of staying
		// open.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chart);

		initViews();
	}
	
	@Override
	public void onBackPressed() {
		// Back only finishes this activity, without calling the superclass handler.
		finish();
	}
	
	@Override
	public void onDestroy() {
		
		// Listeners are detached before super.onDestroy, while the fields still refer to the
		// fragments registered in initViews.
		tickerListFragment.removeTickerListener(controllerFragment);
		technicalMenuFragment.removeIndicatorListener(controllerFragment);
		controllerFragment.removeSettingsListener(summaryFragment);
		candleChart.removeListener(controllerFragment);
		volumeChart.removeListener(controllerFragment);
		controllerFragment.removeSettingsListener(technicalMenuFragment);
		
		super.onDestroy();
	}

	@Override
	public void onHideProgressBar() {
		chartContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void refreshLabel() {
		
	}

	@Override
	public void onShowProgressBar() {
		// The chart area stays hidden while the progress bar is shown and reappears in
		// onHideProgressBar.
		chartContainer.setVisibility(View.GONE);
	}
}
