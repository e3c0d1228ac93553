// Stand-in for the outside charting library com.ixvevio: a series of x, y points.
package com.ixvevio.charting.model.dataSeries;

import com.ixvevio.data.model.ISciList;

import java.util.List;

public class XyDataSeries<TX extends Comparable<TX>, TY extends Comparable<TY>> extends DataSeriesBase<TX, TY> {
    private final ISciList<TY> yValues = newYList();

    public XyDataSeries(Class<TX> xType, Class<TY> yType) {
        super(xType, yType);
    }

    public ISciList<TY> getYValues() {
        return yValues;
    }

    public synchronized void append(TX x, TY y) {
        xValues.add(x);
        yValues.add(y);
    }

    public synchronized void append(List<TX> x, List<TY> y) {
        xValues.addAll(x);
        yValues.addAll(y);
    }

    public synchronized void updateYAt(int index, TY y) {
        yValues.set(index, y);
    }
}
