// Stand-in for the outside charting library com.ixvevio: a min..max range of doubles.
package com.ixvevio.data.model;

public class DoubleRange implements IRange {
    private double min;
    private double max;

    public DoubleRange() {
    }

    public DoubleRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public double getMinAsDouble() {
        return min;
    }

    @Override
    public double getMaxAsDouble() {
        return max;
    }

    @Override
    public void setMinMaxDouble(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
