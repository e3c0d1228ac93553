// Stand-in for the outside charting library com.ixvevio: the values of an open-high-low-close series at one point.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import com.ixvevio.charting.visuals.renderableSeries.OhlcRenderableSeriesBase;

public class OhlcSeriesInfo extends XySeriesInfo<OhlcRenderableSeriesBase> {
    public Comparable openValue;
    public Comparable highValue;
    public Comparable lowValue;
    public Comparable closeValue;
}
