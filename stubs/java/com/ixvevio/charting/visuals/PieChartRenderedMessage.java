// Stand-in for the outside charting library com.ixvevio: sent when a pie chart has been drawn.
package com.ixvevio.charting.visuals;

public class PieChartRenderedMessage {
}
