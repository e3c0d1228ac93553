// Stand-in for the outside charting library com.ixvevio: a line down the surface at an x value.
package com.ixvevio.charting.visuals.annotations;

public class VerticalLineAnnotation extends LineAnnotationBase {
}
