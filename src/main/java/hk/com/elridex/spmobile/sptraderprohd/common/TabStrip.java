/*
 * Holds the state of a horizontal tab bar: parallel key and view lists, labels by index, the
 * current selection and the containing views. Navigation helpers return neighbours of
 * selectedIndex and null at either end. Callers update the public fields directly and must keep
 * selectedIndex, selectedView and selectedKey consistent.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class TabStrip {
    public List<String> keys;
    /**
     * Index i in views corresponds to index i in keys; the list order is the on-screen order.
     */
    public List<TextView> views;
    public Map<Integer, String> labels;
    /**
     * -1 means no tab is selected.
     */
    public int selectedIndex;
    public TextView selectedView;
    public String selectedKey;
    public LinearLayout container;
    public HorizontalScrollView scrollView;
    public TabStrip() {
        keys = new ArrayList<>();
        views = new ArrayList<>();
        labels = new HashMap<>();
        selectedIndex = -1;
    }

    public TextView first(){
        if(CollectionUtils.isEmpty(views))
            return null;
        else
            return views.get(0);
    }

    public TextView last() {
        if(CollectionUtils.isEmpty(views))
            return null;
        else
            return views.get(views.size() - 1);
    }

    public TextView next() {
        // With no selection (-1), this returns the first view, or null if the list is empty.
        int index = selectedIndex + 1;
        if(index > views.size() - 1)
            return null;
        else
            return views.get(index);
    }

    public TextView previous() {
        // Returns null both at the first tab and when nothing is selected, since -2 is also below
        // zero.
        int index = selectedIndex - 1;
        if(index < 0)
            return null;
        else
            return views.get(index);
    }

    /**
     * Clears the data, the child views in the container and the selection together, so no stale
     * index points at a removed view.
     */
    public void clear() {
        keys.clear();
        views.clear();
        labels.clear();
        if(container != null)
            container.removeAllViews();
        if(scrollView != null)
            scrollView.requestLayout();
        resetSelection();
    }

    /**
     * The accessors below are aliases of first, last, next and previous and have the same null
     * cases.
     */
    public TextView getFirstTab() { return first(); }

    public TextView getFirstTextView() { return first(); }

    public TextView getLastTab() { return last(); }

    public TextView getLastTextView() { return last(); }

    public TextView getNextTab() { return next(); }

    public TextView getNextTextView() { return next(); }

    public TextView getPreviousTab() { return previous(); }

    public TextView getPreviousTextView() { return previous(); }

    public void resetSelection(){
        selectedIndex = -1;
        selectedView = null;
        selectedKey = null;
    }
}
