// Stand-in for the outside charting library com.ixvevio: the points a ohlc series shows.
package com.ixvevio.charting.visuals.renderableSeries.data;

public class OhlcRenderPassData extends XSeriesRenderPassData {
}
