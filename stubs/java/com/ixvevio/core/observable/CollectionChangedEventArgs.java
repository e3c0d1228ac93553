// Stand-in for the outside charting library com.ixvevio: the items one change added and removed.
package com.ixvevio.core.observable;

import java.util.List;

public class CollectionChangedEventArgs<T> {
    private final List<T> newItems;
    private final List<T> oldItems;

    public CollectionChangedEventArgs(List<T> newItems, List<T> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    public List<T> getNewItems() {
        return newItems;
    }

    public List<T> getOldItems() {
        return oldItems;
    }
}
