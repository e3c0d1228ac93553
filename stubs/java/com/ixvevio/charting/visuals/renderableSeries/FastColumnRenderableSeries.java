// Stand-in for the outside charting library com.ixvevio: a column series.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.visuals.renderableSeries.data.ColumnRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.XSeriesRenderPassData;

public class FastColumnRenderableSeries extends BaseRenderableSeries {
    @Override
    protected XSeriesRenderPassData newRenderPassData() {
        return new ColumnRenderPassData();
    }
}
