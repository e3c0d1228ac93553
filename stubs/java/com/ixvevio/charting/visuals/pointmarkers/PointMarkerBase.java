// Stand-in for the outside charting library com.ixvevio: the marker drawn at each point.
package com.ixvevio.charting.visuals.pointmarkers;

public abstract class PointMarkerBase {
    public int width;
    public int height;
    public int strokeColor;
    public float strokeThickness;
    public int fillColor;
}
