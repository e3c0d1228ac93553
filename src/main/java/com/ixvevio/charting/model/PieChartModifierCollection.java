/*
 * Pie-chart counterpart of the modifier fan-out. attachTo, when subscribing, registers for
 * PieChartRenderedMessage and ResizedMessage, and detach unsubscribes before the base detach
 * clears the services. Its notify IDs differ from the cartesian collection: 0 series, 1 selected
 * series, 2 segments, 3 selected segments. Segment changes are forwarded to each modifier with an
 * indexed loop.
 */
package com.ixvevio.charting.model;

import com.ixvevio.charting.modifiers.IPieChartModifier;
import com.ixvevio.charting.utility.ChangeListenerHelpers;
import com.ixvevio.charting.utility.ResizedMessage;
import com.ixvevio.charting.visuals.PieChartRenderedMessage;
import com.ixvevio.charting.visuals.renderableSeries.IPieSegment;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.common.Action1;
import com.ixvevio.core.observable.CollectionChangedEventArgs;
import com.ixvevio.core.utility.messaging.IEventAggregator;
import com.ixvevio.core.utility.messaging.MessageSubscriptionToken;

import java.util.Collection;

public class PieChartModifierCollection extends ChartModifierCollectionBase<IPieChartModifier> {

    /**
     * The action casts its data to PieChartRenderedMessage, so it is subscribed only to that type.
     */
    private final PieRenderedAction pieRenderedAction = new PieRenderedAction(this);

    private final ParentSurfaceResizedAction resizedAction = new ParentSurfaceResizedAction(this);

    private MessageSubscriptionToken pieRenderedSubscription;

    private MessageSubscriptionToken resizedSubscription;

    public PieChartModifierCollection() {
        super();
    }

    public PieChartModifierCollection(final Collection<IPieChartModifier> c) {
        super(c);
    }

    @Override
    public void attachTo(final IServiceContainer services, boolean subscribeToEvents) {
        // The base attach runs first so that the items are attached before the messages start
        // arriving.
        super.attachTo(services, subscribeToEvents);

        if (subscribeToEvents) {
            final IEventAggregator eventAggregator = services.getService(IEventAggregator.class);
            pieRenderedSubscription = eventAggregator.subscribe(PieChartRenderedMessage.class, pieRenderedAction);
            resizedSubscription = eventAggregator.subscribe(ResizedMessage.class, resizedAction);
        }

    }

    @Override
    public void detach(){

        // This must happen before super.detach, which nulls the services that getServices returns.
        if (isSubscribedToEvents()) {
            final IEventAggregator eventAggregator = getServices().getService(IEventAggregator.class);
            eventAggregator.unsubscribe(pieRenderedSubscription);
            eventAggregator.unsubscribe(resizedSubscription);
        }

        super.detach();
    }

    @Override
    public void onCollectionChanged(final int notifyId, final CollectionChangedEventArgs<?> args) {
        // Any ID other than 0–3 is ignored. Segment changes are handled here, and series changes
        // go through ChangeListenerHelpers.
        switch (notifyId) {
            case 0: // RenderableSeriesCollection
                ChangeListenerHelpers.onRenderableSeriesCollectionChanged(this, (CollectionChangedEventArgs) args);
                break;
            case 1: // SelectedSeriesCollection
                ChangeListenerHelpers.onSelectedSeriesCollectionChanged(this, (CollectionChangedEventArgs) args);
                break;
            case 2: // SegmentCollection
                onSegmentsCollectionChanged((CollectionChangedEventArgs<IPieSegment>) args);
                break;
            case 3: // SelectedSegmentCollection
                onSelectedSegmentsCollectionChanged((CollectionChangedEventArgs<IPieSegment>) args);
                break;
        }
    }

    final public void onPieRenderSurfaceRendered(final PieChartRenderedMessage data) {

        // Loops by index, with the size read once before the loop.
        for (int i = 0, size = size(); i < size; i++) {
            this.get(i).onPieRenderSurfaceRendered(data);
        }

    }

    @Override
    public void onPropertyChanged(final int notifyId) {
        // Only series (0) and segments (2) have whole-collection handlers; IDs 1, 3 and any others
        // are ignored.
        switch (notifyId) {
            case 0: // RenderableSeriesCollection
            {
                ChangeListenerHelpers.onRenderableSeriesDrasticallyChanged(this);
                break;
            }
            case 2: // SegmentCollection
            {
                onSegmentCollectionDrasticallyChanged();
                break;
            }
        }
    }

    final public void onSegmentCollectionDrasticallyChanged() {

        for (int i = 0, size = size(); i < size; i++) {
            this.get(i).onSegmentCollectionDrasticallyChanged();
        }
    }

    final public void onSegmentsCollectionChanged(final CollectionChangedEventArgs<IPieSegment> e) {
        for (int i = 0, size = size(); i < size; i++) {
            this.get(i).onSegmentsCollectionChanged(e);
        }
    }

    final public void onSelectedSegmentsCollectionChanged(final CollectionChangedEventArgs<IPieSegment> e) {
        for (int i = 0, size = size(); i < size; i++) {
            this.get(i).onSelectedSegmentsCollectionChanged(e);
        }
    }

    private static class PieRenderedAction implements Action1 {
        private final PieChartModifierCollection owner;

        PieRenderedAction(PieChartModifierCollection owner) {
            this.owner = owner;
        }

        @Override
        public void execute(Object data) {
            final PieChartRenderedMessage renderedMessage = (PieChartRenderedMessage) data;
            owner.onPieRenderSurfaceRendered(renderedMessage);
        }
    }
}
