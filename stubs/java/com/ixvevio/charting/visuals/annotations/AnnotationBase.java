// Stand-in for the outside charting library com.ixvevio: an annotation at data coordinates; nothing is drawn.
package com.ixvevio.charting.visuals.annotations;

public abstract class AnnotationBase implements IAnnotation {
    public AnnotationCoordinateMode coordinateMode = AnnotationCoordinateMode.Absolute;
    public String yAxisId = "DefaultAxisId";
    public Comparable x1;
    public float strokeThickness = 1f;
    public int strokeColor;
    private Comparable y1;

    public Comparable getY1() {
        return y1;
    }

    public void setY1(Comparable y1) {
        this.y1 = y1;
    }
}
