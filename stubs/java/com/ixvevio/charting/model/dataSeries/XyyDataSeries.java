// Stand-in for the outside charting library com.ixvevio: a series of x, y, y1 points.
package com.ixvevio.charting.model.dataSeries;

import com.ixvevio.data.model.ISciList;

import java.util.List;

public class XyyDataSeries<TX extends Comparable<TX>, TY extends Comparable<TY>> extends DataSeriesBase<TX, TY> {
    private final ISciList<TY> yValues = newYList();
    private final ISciList<TY> y1Values = newYList();

    public XyyDataSeries(Class<TX> xType, Class<TY> yType) {
        super(xType, yType);
    }

    public ISciList<TY> getYValues() {
        return yValues;
    }

    public ISciList<TY> getY1Values() {
        return y1Values;
    }

    public synchronized void append(TX x, TY y, TY y1) {
        xValues.add(x);
        yValues.add(y);
        y1Values.add(y1);
    }

    public synchronized void append(List<TX> x, List<TY> y, List<TY> y1) {
        xValues.addAll(x);
        yValues.addAll(y);
        y1Values.addAll(y1);
    }

    public synchronized void updateXyy1At(int index, TX x, TY y, TY y1) {
        xValues.set(index, x);
        yValues.set(index, y);
        y1Values.set(index, y1);
    }
}
