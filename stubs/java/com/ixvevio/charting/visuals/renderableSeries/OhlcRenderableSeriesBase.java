// Stand-in for the outside charting library com.ixvevio: base of the open-high-low-close series.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.visuals.renderableSeries.data.OhlcRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.XSeriesRenderPassData;

public abstract class OhlcRenderableSeriesBase extends BaseRenderableSeries {
    @Override
    protected XSeriesRenderPassData newRenderPassData() {
        return new OhlcRenderPassData();
    }
}
