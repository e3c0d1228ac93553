// Stand-in for the outside charting library com.ixvevio: a round point marker.
package com.ixvevio.charting.visuals.pointmarkers;

public class EllipsePointMarker extends PointMarkerBase {
}
