// Stand-in for the outside charting library com.ixvevio: an annotation on a surface.
package com.ixvevio.charting.visuals.annotations;

public interface IAnnotation {
}
