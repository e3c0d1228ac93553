// Stand-in for the outside charting library com.ixvevio: the annotations of a surface.
package com.ixvevio.charting.model;

import com.ixvevio.charting.visuals.annotations.IAnnotation;
import com.ixvevio.core.observable.ObservableCollection;

public class AnnotationCollection extends ObservableCollection<IAnnotation> {
}
