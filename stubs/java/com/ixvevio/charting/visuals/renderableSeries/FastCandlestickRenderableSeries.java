// Stand-in for the outside charting library com.ixvevio: a candlestick series.
package com.ixvevio.charting.visuals.renderableSeries;

public class FastCandlestickRenderableSeries extends OhlcRenderableSeriesBase {
}
