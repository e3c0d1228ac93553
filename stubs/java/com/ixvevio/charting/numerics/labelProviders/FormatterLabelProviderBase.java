// Stand-in for the outside charting library com.ixvevio: a label provider that hands the work to a formatter.
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.IAxisCore;

public abstract class FormatterLabelProviderBase<T extends IAxisCore> extends LabelProviderBase<T> {
    private final ILabelFormatter formatter;

    protected FormatterLabelProviderBase(Class<T> axisType, ILabelFormatter formatter) {
        super(axisType);
        this.formatter = formatter;
    }

    @Override
    public void update(IAxisCore axis) {
        formatter.update(axisType.cast(axis));
    }

    @Override
    public CharSequence formatLabel(double dataValue) {
        return formatter.formatLabel(dataValue);
    }

    @Override
    public CharSequence formatCursorLabel(double dataValue) {
        return formatter.formatCursorLabel(dataValue);
    }
}
