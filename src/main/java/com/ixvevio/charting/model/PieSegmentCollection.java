/*
 * A lockable observable list of pie segments whose three constructors (empty, with an initial
 * capacity, or copying a collection) pass straight to LockableObservableCollection, adding no
 * behaviour of their own.
 */
package com.ixvevio.charting.model;

import com.ixvevio.charting.utility.LockableObservableCollection;
import com.ixvevio.charting.visuals.renderableSeries.IPieSegment;

import java.util.Collection;

public class PieSegmentCollection extends LockableObservableCollection<IPieSegment> {

    // Constructors
    public PieSegmentCollection() {
    }

    public PieSegmentCollection(final int initialCapacity) {
        super(initialCapacity);
    }

    public PieSegmentCollection(final Collection<? extends IPieSegment> c) {
        super(c);
    }
}
