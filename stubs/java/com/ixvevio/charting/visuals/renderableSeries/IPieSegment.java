// Stand-in for the outside charting library com.ixvevio: a segment of a pie chart.
package com.ixvevio.charting.visuals.renderableSeries;

public interface IPieSegment {
}
