// Stand-in for the outside charting library com.ixvevio: a group of modifiers that shares its surface's touches and messages with its children.
package com.ixvevio.charting.modifiers;

import android.view.MotionEvent;

import com.ixvevio.charting.model.ChartModifierCollection;
import com.ixvevio.charting.utility.ResizedMessage;
import com.ixvevio.charting.visuals.rendering.RenderedMessage;
import com.ixvevio.core.IServiceContainer;

public class ModifierGroup extends ChartModifierBase {
    private final ChartModifierCollection childModifiers = new ChartModifierCollection();
    private String motionEventsGroup;

    public ChartModifierCollection getChildModifiers() {
        return childModifiers;
    }

    public void setMotionEventsGroup(String motionEventsGroup) {
        this.motionEventsGroup = motionEventsGroup;
    }

    @Override
    public void attachTo(IServiceContainer services) {
        super.attachTo(services);
        childModifiers.attachTo(services, false);
    }

    @Override
    public void detach() {
        childModifiers.detach();
        super.detach();
    }

    @Override
    public boolean onTouch(MotionEvent event, boolean handledByOthers) {
        boolean handled = handledByOthers;
        for (IChartModifier modifier : childModifiers) {
            handled |= modifier.onTouch(event, handled);
        }
        return handled && !handledByOthers;
    }

    @Override
    public void onParentSurfaceResized(ResizedMessage message) {
        childModifiers.onParentSurfaceResized(message);
    }

    @Override
    public void onRenderSurfaceRendered(RenderedMessage message) {
        childModifiers.onRenderSurfaceRendered(message);
    }
}
