// Stand-in for the outside chart library com.rentavan.charts: the chart view of a ChartFragment, holding the data of its series; nothing is drawn.
package com.rentavan.charts;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Chart extends View {
    private final List<DataAdapter<?, ?>> series = new ArrayList<>();

    public Chart(Context context) {
        super(context);
    }

    public void addSeries(DataAdapter<?, ?> data) {
        series.add(data);
    }

    public void removeSeries(DataAdapter<?, ?> data) {
        series.remove(data);
    }

    /** The data of each series, in the order added. */
    public List<DataAdapter<?, ?>> getSeries() {
        return series;
    }
}
