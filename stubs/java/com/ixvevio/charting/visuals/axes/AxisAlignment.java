// Stand-in for the outside charting library com.ixvevio: the side an axis stands on.
package com.ixvevio.charting.visuals.axes;

public enum AxisAlignment { Auto, Left, Right, Top, Bottom }
