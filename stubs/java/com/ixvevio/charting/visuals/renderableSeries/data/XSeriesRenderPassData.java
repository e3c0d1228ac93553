// Stand-in for the outside charting library com.ixvevio: the x values of the points a series shows.
package com.ixvevio.charting.visuals.renderableSeries.data;

import com.ixvevio.core.model.DoubleValues;

public class XSeriesRenderPassData {
    public final DoubleValues xValues = new DoubleValues();

    public int pointsCount() {
        return xValues.size();
    }
}
