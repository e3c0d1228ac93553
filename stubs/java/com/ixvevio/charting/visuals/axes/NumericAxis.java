// Stand-in for the outside charting library com.ixvevio: a numeric axis.
package com.ixvevio.charting.visuals.axes;

public class NumericAxis extends AxisBase {
    private double minimalZoomConstrain;

    public void setMinimalZoomConstrain(double minimalZoomConstrain) {
        this.minimalZoomConstrain = minimalZoomConstrain;
    }

    public double getMinimalZoomConstrain() {
        return minimalZoomConstrain;
    }
}
