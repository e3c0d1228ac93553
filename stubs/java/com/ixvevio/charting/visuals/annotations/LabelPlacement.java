// Stand-in for the outside charting library com.ixvevio: where an annotation's label stands.
package com.ixvevio.charting.visuals.annotations;

public enum LabelPlacement { Auto, Axis, Top, Bottom, Left, Right }
