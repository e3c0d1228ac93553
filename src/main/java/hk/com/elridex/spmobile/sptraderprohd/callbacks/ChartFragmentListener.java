package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import com.rentavan.charts.ChartFragment;

/**
 * Told when a chart fragment resumes or pauses.
 */
public interface ChartFragmentListener {
    void onChartAttached(ChartFragment chartFragment);

    void onChartDetached(ChartFragment chartFragment);
}
