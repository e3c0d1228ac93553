// Stand-in for the outside charting library com.ixvevio: a min..max range.
package com.ixvevio.data.model;

public interface IRange {
    double getMinAsDouble();

    double getMaxAsDouble();

    void setMinMaxDouble(double min, double max);
}
