// Stand-in for the outside charting library com.ixvevio: a band between two lines.
package com.ixvevio.charting.visuals.renderableSeries;

public class FastBandRenderableSeries extends BaseRenderableSeries {
}
