// Stand-in for the outside charting library com.ixvevio: pans and pinch-zooms a surface; it keeps its settings, as nothing is drawn.
package com.ixvevio.charting.modifiers;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.Direction2D;

public class ZoomPanModifier extends GestureModifierBase {
    public final boolean pinch;
    public Direction2D direction = Direction2D.XyDirection;
    public ClipMode clipModeX = ClipMode.None;
    public ClipMode clipModeY = ClipMode.None;
    public boolean zoomExtentsY;

    public ZoomPanModifier(boolean pinch) {
        this.pinch = pinch;
    }
}
