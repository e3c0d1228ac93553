/*
 * Fetches chart data for one product through the app's REST request service and turns the
 * plain-text reply into a PriceSeries handed to a ChartDataCallback. The first line of the reply
 * sets the price precision; each later line with at least seven comma-separated fields becomes one
 * bar, and a bar whose seventh field is "1" also gets an annotation at its index. A transport
 * failure reaches the callback as (null, exception), and a parsed reply arrives as (series, null),
 * even when no bar could be parsed.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartInterval;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartRange;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceBar;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceSeries;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ChartDataLoader {

    /**
     * Built from the runtime class name, so a subclass logs under its own name.
     */
    public final String tag = getClass().getName();
    private ApiApplication app;

    public ChartDataLoader(ApiApplication app) {
        this.app = app;
    }

    /**
     * The BaseFragment goes only to RestServiceCallback's constructor, while callback1 alone
     * receives the result; the other arguments pass through to getChartData, with priceMode placed
     * ahead of range1Day.
     */
    public void loadChartData(
            BaseFragment callback,
            String productCode,
            final ChartInterval interval,
            final boolean range1Day,
            final ChartRange range,
            int priceMode,
            final ChartDataCallback callback1) {

        SPLog.d(tag, "getChartData");

        app.getApiRequestService().getChartData(
                productCode,
                interval,
                priceMode,
                range1Day,
                range,
                new RestServiceCallback(callback) {

                    @Override
                    public void onRestServiceFailure(Call call, IOException exception) {
                        callback1.onChartData(null, exception);
                    }

                    @Override
                    public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {



                        // Counts the split lines seen so far; only the line seen at count 0 is
                        // read as the header.
                        int count = 0;

                        PriceSeries series = new PriceSeries();

                        // Style and axis come from the requested interval and range before any bar
                        // is added.
                        series.setStyleInfo(interval);

                        series.setAxisInfo(range);

                        String body = response.body().string();

                        // Each of CR and LF acts as a separator and runs of them merge, so CRLF
                        // endings, LF endings and blank lines all yield no empty entries.
                        String[] lines = StringUtils.split(body, "\r\n");


                        for (String line : lines) {

                            if (StringUtils.isNotEmpty(line)) {

                                // The first line is a header; its third colon-separated field is the precision
                                if (count == 0) {
                                    String[] parts = StringUtils.split(line, ':');

                                    // With fewer than three ':' fields the precision is left
                                    // unset; an unparsable third field sets it to 0, while a
                                    // header such as "A:B:4" sets it to 4.
                                    if (ArrayUtils.getLength(parts) > 2) {
                                        int precision = 0;

                                        try {
                                            precision = Integer.valueOf(parts[2]);
                                        } catch (Exception e) {
                                        }

                                        series.setPrecision(precision);
                                    }

                                    count++;
                                    continue;
                                }

                                String[] parts = StringUtils.split(line, ',');

                                // Shorter lines are skipped without a log and fields past the
                                // seventh are ignored; "1.0,2.0,0.5,1.5,100,60,0" gives open 1.0,
                                // high 2.0, low 0.5, close 1.5, volume 100 and time 60 s.
                                if (ArrayUtils.getLength(parts) < 7) {
                                    continue;
                                }

                                try {
                                    Double open = Double.valueOf(parts[0]);

                                    Double high = Double.valueOf(parts[1]);

                                    Double low = Double.valueOf(parts[2]);

                                    Double close = Double.valueOf(parts[3]);

                                    Long volume = Long.valueOf(parts[4]);

                                    long unixTimeSecond = Long.valueOf(parts[5]);

                                    // The reply carries seconds and Date wants milliseconds: 60
                                    // becomes 60000.
                                    long unixTimeMilliSecond = unixTimeSecond * 1000;

                                    Date date = new Date(unixTimeMilliSecond);

                                    boolean event = StringUtils.equals(parts[6], "1");

                                    PriceBar bar = new PriceBar(date, open, high, low, close, volume);

                                    series.addBar(bar);

                                    // Bars flagged with "1" get a marker annotation
                                    if (event) {
                                        // Index of the bar just added, so an event on the third
                                        // bar gives 2.0.
                                        double index = series.size() - 1;

                                        Annotation annotation = new Annotation(index, 999999999);

                                        series.getAnnotations().add(annotation);
                                    }


                                } catch (Exception e) {
                                    // A bad number in any field drops only this line; later lines
                                    // still parse.
                                    SPLog.e(tag, "Exception: ", e);
                                }
                            }

                            count++;

                        }



                        // Reached after every line is handled; the series may hold zero bars.
                        callback1.onChartData(series, null);

                    }
                }
        );

    }


}
