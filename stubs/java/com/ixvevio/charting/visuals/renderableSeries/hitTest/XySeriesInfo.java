// Stand-in for the outside charting library com.ixvevio: the values of a series at one point.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;

public class XySeriesInfo<T extends BaseRenderableSeries> {
    public String seriesName;
    public Comparable xValue;
    public Comparable yValue;
}
