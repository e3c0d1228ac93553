// Stand-in for the outside charting library com.ixvevio: a scatter series.
package com.ixvevio.charting.visuals.renderableSeries;

public class XyScatterRenderableSeries extends BaseRenderableSeries {
}
