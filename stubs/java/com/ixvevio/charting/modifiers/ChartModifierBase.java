// Stand-in for the outside charting library com.ixvevio: base of the modifiers; attaches to a surface's services and ignores what it is told.
package com.ixvevio.charting.modifiers;

import android.view.MotionEvent;

import com.ixvevio.charting.utility.ResizedMessage;
import com.ixvevio.charting.visuals.annotations.IAnnotation;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;
import com.ixvevio.charting.visuals.rendering.RenderedMessage;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.observable.CollectionChangedEventArgs;

public abstract class ChartModifierBase implements IChartModifier {
    private IServiceContainer services;
    private boolean receiveHandledEvents;

    public IServiceContainer getServices() {
        return services;
    }

    public void setReceiveHandledEvents(boolean receiveHandledEvents) {
        this.receiveHandledEvents = receiveHandledEvents;
    }

    public boolean getReceiveHandledEvents() {
        return receiveHandledEvents;
    }

    @Override
    public void attachTo(IServiceContainer services) {
        this.services = services;
    }

    @Override
    public void detach() {
        services = null;
    }

    @Override
    public boolean isAttached() {
        return services != null;
    }

    @Override
    public boolean onTouch(MotionEvent event, boolean handledByOthers) {
        return false;
    }

    @Override
    public void onParentSurfaceResized(ResizedMessage message) {
    }

    @Override
    public void onRenderSurfaceRendered(RenderedMessage message) {
    }

    @Override
    public void onRenderableSeriesCollectionChanged(CollectionChangedEventArgs<BaseRenderableSeries> args) {
    }

    @Override
    public void onRenderableSeriesDrasticallyChanged() {
    }

    @Override
    public void onSelectedSeriesCollectionChanged(CollectionChangedEventArgs<BaseRenderableSeries> args) {
    }

    @Override
    public void onAnnotationsCollectionChanged(CollectionChangedEventArgs<IAnnotation> args) {
    }

    @Override
    public void onAnnotationsDrasticallyChanged() {
    }

    @Override
    public void onXAxesCollectionChanged(CollectionChangedEventArgs<IAxis> args) {
    }

    @Override
    public void onXAxesDrasticallyChanged() {
    }

    @Override
    public void onYAxesCollectionChanged(CollectionChangedEventArgs<IAxis> args) {
    }

    @Override
    public void onYAxesDrasticallyChanged() {
    }
}
