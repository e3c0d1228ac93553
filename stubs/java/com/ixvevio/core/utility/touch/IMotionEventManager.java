// Stand-in for the outside charting library com.ixvevio: hands a surface's touch events to the modifiers subscribed to it.
package com.ixvevio.core.utility.touch;

import android.view.MotionEvent;

import com.ixvevio.charting.modifiers.IChartModifierCore;
import com.ixvevio.charting.visuals.IIxveVioSurfaceBase;

import java.util.ArrayList;
import java.util.List;

public class IMotionEventManager {
    private final List<IChartModifierCore> modifiers = new ArrayList<>();

    public synchronized void subscribe(IIxveVioSurfaceBase surface, IChartModifierCore modifier) {
        if (!modifiers.contains(modifier)) modifiers.add(modifier);
    }

    public synchronized void unsubscribe(IChartModifierCore modifier) {
        modifiers.remove(modifier);
    }

    public boolean onTouch(MotionEvent event) {
        List<IChartModifierCore> current;
        synchronized (this) {
            current = new ArrayList<>(modifiers);
        }
        boolean handled = false;
        for (IChartModifierCore modifier : current) {
            handled |= modifier.onTouch(event, handled);
        }
        return handled;
    }
}
