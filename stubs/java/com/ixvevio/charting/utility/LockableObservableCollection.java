// Stand-in for the outside charting library com.ixvevio: an observable collection that its users may lock.
package com.ixvevio.charting.utility;

import com.ixvevio.core.observable.ObservableCollection;

import java.util.Collection;

public class LockableObservableCollection<T> extends ObservableCollection<T> {
    public LockableObservableCollection() {
    }

    public LockableObservableCollection(int initialCapacity) {
        super(initialCapacity);
    }

    public LockableObservableCollection(Collection<? extends T> c) {
        super(c);
    }
}

