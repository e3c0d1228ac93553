/*
 * Fans chart events out to every modifier it holds. attachTo, when asked to subscribe, registers
 * for rendered and resized messages on the container's IEventAggregator. detach unsubscribes
 * before the base detach clears the services. Collection and property changes arrive with a
 * numeric notify ID that picks the handler: 0 series, 1 X axes, 2 Y axes, 3 annotations, and 4
 * selected series for collection changes only. Each handler either loops over the modifiers itself
 * or passes this collection to ChangeListenerHelpers.
 */
package com.ixvevio.charting.model;

import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.utility.ChangeListenerHelpers;
import com.ixvevio.charting.utility.ResizedMessage;
import com.ixvevio.charting.visuals.annotations.IAnnotation;
import com.ixvevio.charting.visuals.rendering.RenderedMessage;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.common.Action1;
import com.ixvevio.core.observable.CollectionChangedEventArgs;
import com.ixvevio.core.utility.messaging.IEventAggregator;
import com.ixvevio.core.utility.messaging.MessageSubscriptionToken;

import java.util.Collection;

public class ChartModifierCollection extends ChartModifierCollectionBase<IChartModifier> {

    /**
     * A static action holding an explicit owner reference. It casts its data to RenderedMessage,
     * so it must only be subscribed to that type.
     */
    private final RenderedSurfaceAction renderedAction = new RenderedSurfaceAction(ChartModifierCollection.this);

    /**
     * The action receives this collection as its listener list, so each resize reaches whatever
     * modifiers are present at that moment.
     */
    private final ParentSurfaceResizedAction resizedAction = new ParentSurfaceResizedAction(ChartModifierCollection.this);

    /**
     * The two tokens are kept only so detach can unsubscribe exactly these registrations.
     */
    private MessageSubscriptionToken renderedSubscription;

    private MessageSubscriptionToken resizedSubscription;

    public ChartModifierCollection() {
        super();
    }

    public ChartModifierCollection(final Collection<IChartModifier> c) {
        super(c);
    }

    @Override
    public void attachTo(final IServiceContainer services, boolean subscribeToEvents) {
        // The base call runs first so that services are set and the items attached before the
        // subscriptions start.
        super.attachTo(services, subscribeToEvents);

        if (subscribeToEvents) {

            final IEventAggregator eventAggregator = services.getService(IEventAggregator.class);
            renderedSubscription = eventAggregator.subscribe(RenderedMessage.class, renderedAction);
            resizedSubscription = eventAggregator.subscribe(ResizedMessage.class, resizedAction);
        }

    }

    @Override
    public void detach() {

        // The check has to happen before super.detach, because the base detach clears the services
        // and the subscribed flag that this code reads.
        if (isSubscribedToEvents()) {

            final IEventAggregator eventAggregator = getServices().getService(IEventAggregator.class);
            eventAggregator.unsubscribe(renderedSubscription);
            eventAggregator.unsubscribe(resizedSubscription);
        }

        super.detach();
    }

    final public void onAnnotationsCollectionChanged(final CollectionChangedEventArgs<IAnnotation> e) {
        for (IChartModifier annotationListener : this) {
            annotationListener.onAnnotationsCollectionChanged(e);
        }
    }

    final public void onAnnotationsDrasticallyChanged() {
        for (IChartModifier annotationListener : this) {
            annotationListener.onAnnotationsDrasticallyChanged();
        }
    }

    @Override
    public void onCollectionChanged(int notifyId, CollectionChangedEventArgs<?> args) {
        // The ID 3 is handled locally, and any ID outside 0–4 is ignored. The raw casts are needed
        // because args arrives with a wildcard type.
        switch (notifyId) {
            case 0:
                ChangeListenerHelpers.onRenderableSeriesCollectionChanged(
                        this,
                        (CollectionChangedEventArgs) args);
                break;
            case 1:
                ChangeListenerHelpers.onXAxesCollectionChanged(this, (CollectionChangedEventArgs) args);
                break;
            case 2:
                ChangeListenerHelpers.onYAxesCollectionChanged(this, (CollectionChangedEventArgs) args);
                break;
            case 3:
                onAnnotationsCollectionChanged((CollectionChangedEventArgs<IAnnotation>) args);
                break;
            case 4:
                ChangeListenerHelpers.onSelectedSeriesCollectionChanged(this, (CollectionChangedEventArgs) args);
                break;
        }
    }

    final public void onParentSurfaceResized(final ResizedMessage message) {

        for (IChartModifier listener : this) {
            listener.onParentSurfaceResized(message);
        }
    }

    @Override
    public void onPropertyChanged(int notifyId) {
        // The IDs match onCollectionChanged, but 4 has no whole-collection handler here and is
        // ignored.
        switch (notifyId) {
            case 0: // RenderableSeriesCollection
            {
                ChangeListenerHelpers.onRenderableSeriesDrasticallyChanged(this);
                break;
            }
            case 1: // XAxisCollection
            {
                ChangeListenerHelpers.onXAxesDrasticallyChanged(this);
                break;
            }
            case 2: // YAxisCollection
            {
                ChangeListenerHelpers.onYAxesDrasticallyChanged(this);
                break;
            }
            case 3: // AnnotationCollection
            {
                onAnnotationsDrasticallyChanged();
                break;
            }
        }
    }

    final public void onRenderSurfaceRendered(final RenderedMessage data) {
        for (IChartModifier listener : this) {
            listener.onRenderSurfaceRendered(data);
        }
    }

    private static class RenderedSurfaceAction implements Action1 {
        private final ChartModifierCollection owner;

        private RenderedSurfaceAction(ChartModifierCollection owner) {
            this.owner = owner;
        }

        @Override
        public void execute(Object data) {
            final RenderedMessage message = (RenderedMessage) data;
            owner.onRenderSurfaceRendered(message);
        }
    }
}
