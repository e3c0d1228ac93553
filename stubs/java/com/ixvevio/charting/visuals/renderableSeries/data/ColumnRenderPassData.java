// Stand-in for the outside charting library com.ixvevio: the points a column series shows.
package com.ixvevio.charting.visuals.renderableSeries.data;

public class ColumnRenderPassData extends XSeriesRenderPassData {
}
