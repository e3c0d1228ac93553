/*
 * Hosts the chart screen. onCreate initializes the charting builder, inflates the layout, then
 * finds the fragments declared in it. initViews makes the controller fragment the listener and hub
 * for the chart panes, summary, technical-analysis menu and both ticker lists, and onDestroy
 * detaches most of these links. Two settings drive visibility, re-read on every resume and
 * configuration change. ShowTicker together with the orientation picks which ticker list shows,
 * and ShowChartTAMenu shows or hides the analysis menu. When launched with the RotateByUser extra,
 * any configuration change closes the activity.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartSummaryFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartTechicalAnalysisMenuFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartTickerListFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;

public class SPIxveVioActivity extends BaseActivity {
    private FrameLayout taMenuContainer;
    private View chartContainer;
    private SPChartSummaryFragment summaryFragment;
    private SPChartTechicalAnalysisMenuFragment technicalAnalysisFragment;

    private SPIxveVioControllerFragment controllerFragment;
    /**
     * Set only from the RotateByUser intent extra; once true, the next configuration change
     * finishes the activity.
     */
    private boolean rotatedByUser;
    private SPMultiPaneStockChartsFragment multiPaneChart;
    private SPChartTickerListFragment tickerListFragment;
    private SPChartTickerListFragment portraitTickerListFragment;
    private String productCode;

    @Override
    public void onBackPressed() {
        // Closes the activity directly rather than using the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView, so the builder is initialized before the layout and its
        // chart fragments are inflated.
        IxveVioBuilder.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ixvevio);
        initViews();
    }

    private void setFragmentHidden(boolean hidden, BaseFragment tickerListFragment) {
        FragmentManager fManager = getSupportFragmentManager();
        // Each call commits its own fade-animated transaction, hiding or showing only the given
        // fragment.
        FragmentTransaction transaction = hidden ?
                fManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(tickerListFragment) :
                fManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(tickerListFragment);
        transaction.commit();
    }

    private void updateTickerListVisibility() {
        // The setting defaults to true. Portrait shows only the portrait ticker list, and
        // landscape shows only the other one.
        if (apiApplication.getSettings().getBoolean("ShowTicker", true)) {
            // Any orientation other than portrait or landscape matches no case and leaves both
            // lists as they are.
            switch (getScreenOrientation()) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setFragmentHidden(true, tickerListFragment);
                    setFragmentHidden(false, portraitTickerListFragment);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setFragmentHidden(false, tickerListFragment);
                    setFragmentHidden(true, portraitTickerListFragment);
                    break;
            }
        } else {
            setFragmentHidden(true, tickerListFragment);
            setFragmentHidden(true, portraitTickerListFragment);
        }
    }

    /**
     * Empty override, so the base class version does not run for this activity.
     */
    @Override
    public void configScreenOrientation() {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTickerListVisibility();
        // Visibility is updated before the check, but a user-rotated launch then ends the
        // activity.
        if (rotatedByUser) {
            finish();
        }
    }

    @Override
    public void refreshLabel() {
    }

    @Override
    public void onShowProgressBar() {
        // The chart is hidden while loading and shown again in onHideProgressBar.
        chartContainer.setVisibility(View.GONE);
    }

    @Override
    public void onHideProgressBar() {
        chartContainer.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // Assigns a field inherited from BaseActivity, since this class does not declare it.
        progressBarContainer = findViewById(R.id.progressBarContainer);
        chartContainer = findViewById(R.id.chartViewContainer);
        taMenuContainer = (FrameLayout) findViewById(R.id.chartTAMenuContainer);
        // Draws the chart container into a hardware layer.
        chartContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // All six fragments come from the inflated layout by id, and the wiring below dereferences
        // every one of them.
        technicalAnalysisFragment = (SPChartTechicalAnalysisMenuFragment) getSupportFragmentManager().findFragmentById(R.id.chartTAView);
        tickerListFragment = (SPChartTickerListFragment) getSupportFragmentManager().findFragmentById(R.id.spChartTickerListView);
        portraitTickerListFragment = (SPChartTickerListFragment) getSupportFragmentManager().findFragmentById(R.id.spPortraitChartTickerListView);
        summaryFragment = (SPChartSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.chartSummaryView);
        multiPaneChart = (SPMultiPaneStockChartsFragment) getSupportFragmentManager().findFragmentById(R.id.multiPaneChart);
        controllerFragment = (SPIxveVioControllerFragment) getSupportFragmentManager().findFragmentById(R.id.spChartControllerView);
        // The controller gets chart lifecycle and setting events, summary changes, ticker
        // selections from both lists, and indicator events from the menu. It also holds the
        // summary and menu as indicators and as its refresh listener.
        multiPaneChart.addLifecycleListener(controllerFragment);
        multiPaneChart.addSettingListener(controllerFragment);
        controllerFragment.setChartsFragment(multiPaneChart);
        summaryFragment.addChangeListener(controllerFragment);
        controllerFragment.addIndicator(technicalAnalysisFragment);
        tickerListFragment.addTickerListener(controllerFragment);
        portraitTickerListFragment.addTickerListener(controllerFragment);
        technicalAnalysisFragment.addIndicatorListener(controllerFragment);
        controllerFragment.addIndicator(summaryFragment);
        controllerFragment.setRefreshListener(summaryFragment);

        // The product code is passed to the controller only when the launching intent carries it.
        if (getIntent().hasExtra("ProductCode")) {
            productCode = getIntent().getStringExtra("ProductCode");
            controllerFragment.setProductCode(productCode);
        }

        if (getIntent().hasExtra("RotateByUser")) {
            rotatedByUser = true;
            // The extra is removed after it is read, so the intent no longer carries it.
            getIntent().removeExtra("RotateByUser");
        }

        updateLayout();
    }

    private void updateLayout() {
        updateTickerListVisibility();
        // Hides the analysis menu container completely when the setting is off; it defaults to
        // shown.
        taMenuContainer.setVisibility(apiApplication.getSettings().getBoolean("ShowChartTAMenu", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads both visibility settings each time the activity returns to the foreground.
        updateLayout();
    }

    @Override
    public void onDestroy() {
        // Detaches the controller from each source wired in initViews except the summary's change
        // listener and the refresh listener, then calls super.
        tickerListFragment.removeTickerListener(controllerFragment);
        portraitTickerListFragment.removeTickerListener(controllerFragment);
        technicalAnalysisFragment.removeIndicatorListener(controllerFragment);
        multiPaneChart.removeLifecycleListener(controllerFragment);
        multiPaneChart.removeSettingListener(controllerFragment);
        controllerFragment.removeIndicator(summaryFragment);
        controllerFragment.removeIndicator(technicalAnalysisFragment);
        super.onDestroy();
    }
}
