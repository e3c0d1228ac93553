// Stand-in for the outside charting library com.ixvevio: a line series.
package com.ixvevio.charting.visuals.renderableSeries;

public class FastLineRenderableSeries extends BaseRenderableSeries {
}
