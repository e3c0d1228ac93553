// Stand-in for the outside charting library com.ixvevio: passes a surface's changes to each listener in list order.
package com.ixvevio.charting.utility;

import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.modifiers.IChartModifierCore;
import com.ixvevio.charting.visuals.IChartResizeListener;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;
import com.ixvevio.core.observable.CollectionChangedEventArgs;

import java.util.List;

public final class ChangeListenerHelpers {
    private ChangeListenerHelpers() {
    }

    public static void onParentSurfaceResized(List<? extends IChartResizeListener> listeners, ResizedMessage message) {
        for (IChartResizeListener l : listeners) l.onParentSurfaceResized(message);
    }

    public static void onRenderableSeriesCollectionChanged(List<? extends IChartModifierCore> listeners, CollectionChangedEventArgs<BaseRenderableSeries> args) {
        for (IChartModifierCore l : listeners) l.onRenderableSeriesCollectionChanged(args);
    }

    public static void onRenderableSeriesDrasticallyChanged(List<? extends IChartModifierCore> listeners) {
        for (IChartModifierCore l : listeners) l.onRenderableSeriesDrasticallyChanged();
    }

    public static void onSelectedSeriesCollectionChanged(List<? extends IChartModifierCore> listeners, CollectionChangedEventArgs<BaseRenderableSeries> args) {
        for (IChartModifierCore l : listeners) l.onSelectedSeriesCollectionChanged(args);
    }

    public static void onXAxesCollectionChanged(List<? extends IChartModifier> listeners, CollectionChangedEventArgs<IAxis> args) {
        for (IChartModifier l : listeners) l.onXAxesCollectionChanged(args);
    }

    public static void onYAxesCollectionChanged(List<? extends IChartModifier> listeners, CollectionChangedEventArgs<IAxis> args) {
        for (IChartModifier l : listeners) l.onYAxesCollectionChanged(args);
    }

    public static void onXAxesDrasticallyChanged(List<? extends IChartModifier> listeners) {
        for (IChartModifier l : listeners) l.onXAxesDrasticallyChanged();
    }

    public static void onYAxesDrasticallyChanged(List<? extends IChartModifier> listeners) {
        for (IChartModifier l : listeners) l.onYAxesDrasticallyChanged();
    }
}
