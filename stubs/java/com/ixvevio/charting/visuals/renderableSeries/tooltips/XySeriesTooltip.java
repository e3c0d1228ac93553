// Stand-in for the outside charting library com.ixvevio: the tooltip of an xy series.
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;

import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;

public class XySeriesTooltip extends SeriesTooltipBase<XySeriesInfo> {
    public XySeriesTooltip(Context context, XySeriesInfo seriesInfo) {
        super(context, seriesInfo);
    }

    @Override
    protected void internalUpdate(XySeriesInfo seriesInfo) {
        setText(seriesInfo.seriesName + ": " + seriesInfo.yValue);
    }
}
