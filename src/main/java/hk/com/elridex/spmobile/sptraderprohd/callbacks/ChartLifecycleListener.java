package hk.com.elridex.spmobile.sptraderprohd.callbacks;

/**
 * Told when the chart shows after a load, hides for want of data, or is tapped to refresh.
 */
public interface ChartLifecycleListener {
    void onShow2();

    void onHide2();

    void onRefresh();
}
