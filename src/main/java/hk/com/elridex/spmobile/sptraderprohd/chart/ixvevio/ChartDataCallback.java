/*
 * Receives a loaded price series, or the exception that stopped its loading.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceSeries;

public interface ChartDataCallback {

    void onChartData(PriceSeries priceSeries, Exception e);
}
