// Stand-in for the outside charting library com.ixvevio: where an axis title stands.
package com.ixvevio.charting.visuals.axes;

public enum AxisTitlePlacement { Auto, Inside, Outside }
