// Stand-in for the outside charting library com.ixvevio: drags an x or y axis; it keeps its settings, as nothing is drawn.
package com.ixvevio.charting.modifiers;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.ClipModeTarget;

public class AxisDragModifierBase extends GestureModifierBase {
    public enum AxisDragMode { Scale, Pan }

    public final boolean xAxis;
    public AxisDragMode dragMode = AxisDragMode.Scale;
    public ClipMode clipModeX = ClipMode.None;
    public ClipModeTarget clipModeTargetX = ClipModeTarget.MaximumRange;

    public AxisDragModifierBase(boolean xAxis) {
        this.xAxis = xAxis;
    }
}
