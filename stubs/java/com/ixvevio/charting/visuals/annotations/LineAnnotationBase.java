// Stand-in for the outside charting library com.ixvevio: a line annotation with its labels.
package com.ixvevio.charting.visuals.annotations;

import java.util.ArrayList;
import java.util.List;

public abstract class LineAnnotationBase extends AnnotationBase {
    public final List<AnnotationLabel> annotationLabels = new ArrayList<>();
}
