/*
 * Casts the published data to ResizedMessage and hands it, together with the listener list given
 * at construction, to ChangeListenerHelpers.onParentSurfaceResized. The modifier collections pass
 * themselves as that list, so the current items are used at each call.
 */
package com.ixvevio.charting.model;

import com.ixvevio.charting.utility.ChangeListenerHelpers;
import com.ixvevio.charting.utility.ResizedMessage;
import com.ixvevio.charting.visuals.IChartResizeListener;
import com.ixvevio.core.common.Action1;

import java.util.List;

final class ParentSurfaceResizedAction implements Action1 {

    private final List<? extends IChartResizeListener> items;

    ParentSurfaceResizedAction(List<? extends IChartResizeListener> items) {
        this.items = items;
    }

    @Override
    public void execute(Object data) {
        final ResizedMessage resizedData = (ResizedMessage) data;
        ChangeListenerHelpers.onParentSurfaceResized(items, resizedData);
    }
}
