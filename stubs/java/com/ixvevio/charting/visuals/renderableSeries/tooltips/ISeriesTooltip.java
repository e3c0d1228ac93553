// Stand-in for the outside charting library com.ixvevio: a tooltip that shows a series' values.
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

public interface ISeriesTooltip {
    void update();
}
