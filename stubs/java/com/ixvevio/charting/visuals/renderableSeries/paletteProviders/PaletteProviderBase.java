// Stand-in for the outside charting library com.ixvevio: gives per-point colours to one kind of series.
package com.ixvevio.charting.visuals.renderableSeries.paletteProviders;

import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;

public abstract class PaletteProviderBase<T extends BaseRenderableSeries> {
    private final Class<T> seriesType;
    protected T renderableSeries;

    protected PaletteProviderBase(Class<T> seriesType) {
        this.seriesType = seriesType;
    }

    public void attachTo(BaseRenderableSeries series) {
        renderableSeries = seriesType.cast(series);
    }

    /** Works out the colours of the series' current points. */
    public abstract void update();
}
