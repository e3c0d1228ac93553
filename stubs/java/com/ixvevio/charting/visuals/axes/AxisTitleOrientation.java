// Stand-in for the outside charting library com.ixvevio: how an axis title is turned.
package com.ixvevio.charting.visuals.axes;

public enum AxisTitleOrientation { Auto, Horizontal, VerticalFlipped }
