// Stand-in for the outside charting library com.ixvevio: an axis of a surface.
package com.ixvevio.charting.visuals.axes;

public interface IAxis extends IAxisCore {
    boolean isPrimaryAxis();

    void setIsPrimaryAxis(boolean isPrimaryAxis);
}
