// Stand-in for the outside charting library com.ixvevio: a text tooltip that shows a series' values.
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;
import android.widget.TextView;

import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;

public abstract class SeriesTooltipBase<T extends XySeriesInfo> extends TextView implements ISeriesTooltip {
    private final T seriesInfo;
    private int tooltipStroke;

    protected SeriesTooltipBase(Context context, T seriesInfo) {
        super(context);
        this.seriesInfo = seriesInfo;
    }

    @Override
    public void update() {
        internalUpdate(seriesInfo);
    }

    protected abstract void internalUpdate(T seriesInfo);

    public void setTooltipBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTooltipStroke(int color) {
        tooltipStroke = color;
    }

    public void setTooltipTextColor(int color) {
        setTextColor(color);
    }
}
