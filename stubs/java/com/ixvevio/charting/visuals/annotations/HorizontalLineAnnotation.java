// Stand-in for the outside charting library com.ixvevio: a line across the surface at a y value.
package com.ixvevio.charting.visuals.annotations;

public class HorizontalLineAnnotation extends LineAnnotationBase {
}
