// Stand-in for the outside chart library com.rentavan.charts: a fragment holding a chart view (Chart); nothing is drawn.
package com.rentavan.charts;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ChartFragment extends Fragment {
    private Chart chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chart = new Chart(inflater.getContext());
        return chart;
    }

    /** The chart view, once the fragment's view is made. */
    public Chart getShinobiChart() {
        return chart;
    }
}
