/*
 * Extends the chart fragment so registered listeners learn when the chart becomes active or
 * inactive. onResume tells each listener onChartAttached after the superclass resumes, onPause
 * tells each onChartDetached after the superclass pauses, and onDestroy drops all listeners.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import com.rentavan.charts.ChartFragment;

import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartFragmentListener;

import java.util.ArrayList;
import java.util.List;

public class CustomChartFragment extends ChartFragment{

    private List<ChartFragmentListener> listeners = new ArrayList<ChartFragmentListener>();

    public void addListener(ChartFragmentListener listener) {

        // A listener already in the list is not added again, so it is notified once per lifecycle
        // event.
        if(this.listeners.contains(listener))
            return;

        this.listeners.add(listener);
    }

    public void removeListener(ChartFragmentListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onDestroy(){
        this.listeners.clear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        for (ChartFragmentListener listener : this.listeners) {
            listener.onChartDetached(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        for (ChartFragmentListener listener : this.listeners) {
            listener.onChartAttached(this);
        }
    }
}
