/*
 * For each indicator, the chart controller calls a colour method and then its value method: SMA
 * onSelectRange/onScaleRange, EMA onPanRange/onPan, WMA onZoomRange/onZoom, Bollinger
 * onTiltRange/onTilt, SAR onSelect/onScale. onReset comes when no indicator is on or no bars are
 * loaded.
 */
package hk.com.elridex.spmobile.sptraderprohd.callbacks;

/**
 * Gets the values and colours of the indicator lines shown on the chart.
 */
public interface ChartRangeListener {
    /**
     * A value is NaN while its line has no points yet.
     */
    void onScale(double sar);

    void onScaleRange(double sma5, double sma10, double sma20);

    void onTilt(double bolUp, double avg, double bolLow);

    void onPan(double ema5, double ema10, double ema20);

    void onZoom(double wma5, double wma10, double wma20);

    void onSelect(int valueColor);

    void onSelectRange(int valueColor0, int valueColor1, int valueColor2);

    void onReset();

    void onPanRange(int valueColor0, int valueColor1, int valueColor2);

    void onZoomRange(int valueColor0, int valueColor1, int valueColor2);

    void onTiltRange(int valueColor0, int valueColor1, int valueColor2);
}
