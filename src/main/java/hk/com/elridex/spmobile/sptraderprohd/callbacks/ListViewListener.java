package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import android.view.View;
import android.widget.ListView;

/**
 * Told when a list row is picked up, dragged and put down.
 */
public interface ListViewListener {
    void onListItemSelected(int position, int height, ListView listView);

    void onViewAttached(View view);

    void onViewDetached(View view);
}
