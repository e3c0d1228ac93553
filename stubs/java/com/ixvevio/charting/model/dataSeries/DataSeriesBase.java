// Stand-in for the outside charting library com.ixvevio: a named series of x values, held in a SciListFactory list.
package com.ixvevio.charting.model.dataSeries;

import com.ixvevio.data.model.ISciList;
import com.ixvevio.data.model.SciListFactory;

public abstract class DataSeriesBase<TX extends Comparable<TX>, TY extends Comparable<TY>> {
    protected final Class<TY> yType;
    protected final ISciList<TX> xValues;
    private String seriesName;

    protected DataSeriesBase(Class<TX> xType, Class<TY> yType) {
        this.yType = yType;
        this.xValues = SciListFactory.create(xType, 16);
    }

    protected ISciList<TY> newYList() {
        return SciListFactory.create(yType, 16);
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public ISciList<TX> getXValues() {
        return xValues;
    }

    public int getCount() {
        return xValues.size();
    }
}
