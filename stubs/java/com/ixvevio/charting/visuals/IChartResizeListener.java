// Stand-in for the outside charting library com.ixvevio: hears a surface's size changes.
package com.ixvevio.charting.visuals;

import com.ixvevio.charting.utility.ResizedMessage;

public interface IChartResizeListener {
    void onParentSurfaceResized(ResizedMessage message);
}
