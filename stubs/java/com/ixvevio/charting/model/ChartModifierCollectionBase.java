// Stand-in for the outside charting library com.ixvevio: a modifier collection that is told of its surface's collection and property changes by code.
package com.ixvevio.charting.model;

import com.ixvevio.charting.modifiers.IChartModifierCore;
import com.ixvevio.core.observable.CollectionChangedEventArgs;

import java.util.Collection;

public abstract class ChartModifierCollectionBase<T extends IChartModifierCore> extends ChartModifierCollectionCore<T> {
    protected ChartModifierCollectionBase() {
        super();
    }

    protected ChartModifierCollectionBase(Collection<T> c) {
        super(c);
    }

    public abstract void onCollectionChanged(int notifyId, CollectionChangedEventArgs<?> args);

    public abstract void onPropertyChanged(int notifyId);
}
