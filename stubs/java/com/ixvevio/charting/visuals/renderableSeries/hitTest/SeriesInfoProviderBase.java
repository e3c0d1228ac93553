// Stand-in for the outside charting library com.ixvevio: makes the tooltip a modifier shows for a series' values.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import android.content.Context;

import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;

public abstract class SeriesInfoProviderBase<T extends XySeriesInfo> {
    public final ISeriesTooltip getSeriesTooltip(Context context, T seriesInfo, Class<?> modifierType) {
        return getSeriesTooltipInternal(context, seriesInfo, modifierType);
    }

    protected abstract ISeriesTooltip getSeriesTooltipInternal(Context context, T seriesInfo, Class<?> modifierType);
}
