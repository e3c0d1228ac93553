// Stand-in for the outside charting library com.ixvevio: the tooltip of an open-high-low-close series.
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;

import com.ixvevio.charting.visuals.renderableSeries.hitTest.OhlcSeriesInfo;

public class OhlcSeriesTooltip extends SeriesTooltipBase<OhlcSeriesInfo> {
    public OhlcSeriesTooltip(Context context, OhlcSeriesInfo seriesInfo) {
        super(context, seriesInfo);
    }

    @Override
    protected void internalUpdate(OhlcSeriesInfo info) {
        setText("O: " + info.openValue + " H: " + info.highValue + " L: " + info.lowValue + " C: " + info.closeValue);
    }
}
