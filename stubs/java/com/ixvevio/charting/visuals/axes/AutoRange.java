// Stand-in for the outside charting library com.ixvevio: when an axis fits its range to the data.
package com.ixvevio.charting.visuals.axes;

public enum AutoRange { Once, Always, Never }
