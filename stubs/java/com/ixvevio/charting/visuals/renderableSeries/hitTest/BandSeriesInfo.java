// Stand-in for the outside charting library com.ixvevio: the values of a band series at one point.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import com.ixvevio.charting.visuals.renderableSeries.FastBandRenderableSeries;

public class BandSeriesInfo extends XySeriesInfo<FastBandRenderableSeries> {
    public Comparable y1Value;
}
