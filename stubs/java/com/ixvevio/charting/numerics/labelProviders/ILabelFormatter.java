// Stand-in for the outside charting library com.ixvevio: formats an axis's labels.
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.IAxisCore;

public interface ILabelFormatter {
    void update(IAxisCore axis);

    CharSequence formatLabel(double dataValue);

    CharSequence formatCursorLabel(double dataValue);
}
