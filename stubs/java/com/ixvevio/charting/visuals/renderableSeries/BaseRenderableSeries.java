// Stand-in for the outside charting library com.ixvevio: a series on a surface with its data, look and providers; nothing is drawn.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.model.dataSeries.DataSeriesBase;
import com.ixvevio.charting.visuals.pointmarkers.PointMarkerBase;
import com.ixvevio.charting.visuals.renderableSeries.data.XSeriesRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.SeriesInfoProviderBase;
import com.ixvevio.charting.visuals.renderableSeries.paletteProviders.PaletteProviderBase;

public abstract class BaseRenderableSeries {
    private DataSeriesBase<?, ?> dataSeries;
    private String yAxisId = "DefaultAxisId";
    private boolean visible = true;
    private boolean clipToBounds;
    private SeriesInfoProviderBase<?> seriesInfoProvider;
    private PaletteProviderBase<?> paletteProvider;
    public int strokeColor;
    public float strokeThickness = 1f;
    public PointMarkerBase pointMarker;

    public DataSeriesBase<?, ?> getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(DataSeriesBase<?, ?> dataSeries) {
        this.dataSeries = dataSeries;
    }

    public String getYAxisId() {
        return yAxisId;
    }

    public void setYAxisId(String yAxisId) {
        this.yAxisId = yAxisId;
    }

    public int getSeriesColor() {
        return strokeColor;
    }

    public boolean getIsVisible() {
        return visible;
    }

    public void setIsVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClipToBounds(boolean clipToBounds) {
        this.clipToBounds = clipToBounds;
    }

    public SeriesInfoProviderBase<?> getSeriesInfoProvider() {
        return seriesInfoProvider;
    }

    public void setSeriesInfoProvider(SeriesInfoProviderBase<?> seriesInfoProvider) {
        this.seriesInfoProvider = seriesInfoProvider;
    }

    public PaletteProviderBase<?> getPaletteProvider() {
        return paletteProvider;
    }

    public void setPaletteProvider(PaletteProviderBase<?> paletteProvider) {
        this.paletteProvider = paletteProvider;
        paletteProvider.attachTo(this);
    }

    protected XSeriesRenderPassData newRenderPassData() {
        return new XSeriesRenderPassData();
    }

    /** The points the series would draw: on a category axis each point's x is its index. */
    public XSeriesRenderPassData getCurrentRenderPassData() {
        XSeriesRenderPassData data = newRenderPassData();
        int count = dataSeries == null ? 0 : dataSeries.getCount();
        data.xValues.setSize(count);
        double[] x = data.xValues.getItemsArray();
        for (int i = 0; i < count; i++) x[i] = i;
        return data;
    }
}
