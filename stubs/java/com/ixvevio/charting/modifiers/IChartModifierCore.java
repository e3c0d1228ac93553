// Stand-in for the outside charting library com.ixvevio: a modifier, attached to a surface's services, that hears its touches and series.
package com.ixvevio.charting.modifiers;

import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IChartResizeListener;
import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;
import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.core.observable.CollectionChangedEventArgs;

public interface IChartModifierCore extends IAttachable, IChartResizeListener {
    /** Returns true when the modifier handled the event. */
    boolean onTouch(MotionEvent event, boolean handledByOthers);

    void onRenderableSeriesCollectionChanged(CollectionChangedEventArgs<BaseRenderableSeries> args);

    void onRenderableSeriesDrasticallyChanged();

    void onSelectedSeriesCollectionChanged(CollectionChangedEventArgs<BaseRenderableSeries> args);
}
