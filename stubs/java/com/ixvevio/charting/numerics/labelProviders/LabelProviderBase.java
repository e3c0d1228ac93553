// Stand-in for the outside charting library com.ixvevio: gives the labels of one kind of axis.
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.IAxisCore;

public abstract class LabelProviderBase<T extends IAxisCore> {
    protected final Class<T> axisType;

    protected LabelProviderBase(Class<T> axisType) {
        this.axisType = axisType;
    }

    public abstract void update(IAxisCore axis);

    public abstract CharSequence formatLabel(double dataValue);

    public abstract CharSequence formatCursorLabel(double dataValue);
}
