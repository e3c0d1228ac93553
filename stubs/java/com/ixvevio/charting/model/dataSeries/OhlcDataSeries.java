// Stand-in for the outside charting library com.ixvevio: a series of open, high, low, close bars.
package com.ixvevio.charting.model.dataSeries;

import com.ixvevio.data.model.ISciList;

import java.util.List;

public class OhlcDataSeries<TX extends Comparable<TX>, TY extends Comparable<TY>> extends DataSeriesBase<TX, TY> {
    private final ISciList<TY> openValues = newYList();
    private final ISciList<TY> highValues = newYList();
    private final ISciList<TY> lowValues = newYList();
    private final ISciList<TY> closeValues = newYList();

    public OhlcDataSeries(Class<TX> xType, Class<TY> yType) {
        super(xType, yType);
    }

    public ISciList<TY> getCloseValues() {
        return closeValues;
    }

    public synchronized void append(TX x, TY open, TY high, TY low, TY close) {
        xValues.add(x);
        openValues.add(open);
        highValues.add(high);
        lowValues.add(low);
        closeValues.add(close);
    }

    public synchronized void append(List<TX> x, List<TY> open, List<TY> high, List<TY> low, List<TY> close) {
        xValues.addAll(x);
        openValues.addAll(open);
        highValues.addAll(high);
        lowValues.addAll(low);
        closeValues.addAll(close);
    }

    public synchronized void update(int index, TY open, TY high, TY low, TY close) {
        openValues.set(index, open);
        highValues.set(index, high);
        lowValues.set(index, low);
        closeValues.set(index, close);
    }
}
