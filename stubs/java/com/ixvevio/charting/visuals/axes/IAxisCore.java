// Stand-in for the outside charting library com.ixvevio: what label formatters and range listeners see of an axis.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.data.model.IRange;

public interface IAxisCore {
    String getAxisId();

    IRange getVisibleRange();
}
