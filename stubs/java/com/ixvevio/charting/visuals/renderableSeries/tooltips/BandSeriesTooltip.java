// Stand-in for the outside charting library com.ixvevio: the tooltip of a band series.
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;

import com.ixvevio.charting.visuals.renderableSeries.hitTest.BandSeriesInfo;

public class BandSeriesTooltip extends SeriesTooltipBase<BandSeriesInfo> {
    public BandSeriesTooltip(Context context, BandSeriesInfo seriesInfo) {
        super(context, seriesInfo);
    }

    @Override
    protected void internalUpdate(BandSeriesInfo info) {
        setText(info.seriesName + ": " + info.yValue + ", " + info.y1Value);
    }
}
