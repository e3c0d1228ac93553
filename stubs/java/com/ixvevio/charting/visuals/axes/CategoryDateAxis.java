// Stand-in for the outside charting library com.ixvevio: a date axis that spaces its points by index.
package com.ixvevio.charting.visuals.axes;

public class CategoryDateAxis extends AxisBase {
}
