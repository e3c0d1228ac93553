// Stand-in for the outside charting library com.ixvevio: how an annotation's coordinates are read.
package com.ixvevio.charting.visuals.annotations;

public enum AnnotationCoordinateMode { Absolute, Relative, RelativeX, RelativeY }
