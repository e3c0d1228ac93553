/*
 * Base list for chart modifiers that ties each item's lifetime to a service container. attachTo
 * stores the container, the parent surface and whether to subscribe to events, then attaches every
 * item. When subscribing, each item is also registered with the IMotionEventManager for that
 * surface. An observer installed in the constructor detaches removed items, and attaches added
 * ones only while the collection is attached. detach undoes all of this and resets the state.
 */
package com.ixvevio.charting.model;

import com.ixvevio.charting.modifiers.IChartModifierCore;
import com.ixvevio.charting.visuals.IIxveVioSurfaceBase;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.IServiceProvider;
import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.core.observable.CollectionChangedEventArgs;
import com.ixvevio.core.observable.ICollectionObserver;
import com.ixvevio.core.observable.ObservableCollection;
import com.ixvevio.core.utility.touch.IMotionEventManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ChartModifierCollectionCore<T extends IChartModifierCore> extends ObservableCollection<T> implements IServiceProvider, IAttachable {

    protected ChartModifierCollectionCore() {
        // Starts from an empty list.
        this(Collections.<T>emptyList());
    }

    protected ChartModifierCollectionCore(final Collection<T> c) {
        super(c);

        // Removed items are detached even when the collection was never attached. Items added
        // while detached wait until attachTo attaches the whole list.
        addObserver(new ICollectionObserver<T>() {
            @Override
            public void onCollectionChanged(ObservableCollection<T> sender, CollectionChangedEventArgs<T> args) {
                final List<T> removedChartModifiers = args.getOldItems();
                final List<T> addedChartModifiers = args.getNewItems();

                if (removedChartModifiers != null) {
                    detachItems(removedChartModifiers);
                }

                if (addedChartModifiers != null && attached) {
                    attachItems(addedChartModifiers);
                }
            }
        });
    }


    /**
     * The four state fields below are set together in attachTo and cleared together in detach.
     */
    private boolean attached = false;

    /** Get a value indicating whether the collection is attached to a services container. */
    @Override
    public final boolean isAttached() { return attached; }

    private IServiceContainer services;

    @Override
    public IServiceContainer getServices() { return services; }

    /** The parent surface that the collection is attached to */
    private IIxveVioSurfaceBase parentSurface;

    private boolean subscribedToEvents = false;

    protected final boolean isSubscribedToEvents() { return subscribedToEvents; }

    private void attachItems(final Collection<T> collection) {
        for (T chartModifierCore : collection) {
            chartModifierCore.attachTo(services);

            if (subscribedToEvents) {
                // Registers the item for touch input on the surface resolved at attach time.
                services.getService(IMotionEventManager.class).subscribe(parentSurface, chartModifierCore);
            }
        }
    }

    private void detachItems(final Collection<T> collection) {
        for (T chartModifierCore : collection) {
            if (subscribedToEvents) {
                // Unsubscribes before detach, the reverse of the attach order.
                services.getService(IMotionEventManager.class).unsubscribe(chartModifierCore);
            }
            chartModifierCore.detach();
        }
    }




    @Override
    public final void attachTo(final IServiceContainer services) {
        // The one-argument form always subscribes to events.
        attachTo(services, true);
    }


    public void attachTo(final IServiceContainer services, boolean subscribeToEvents) {
        // The fields must be set before attachItems, which reads services and subscribedToEvents.
        this.services = services;

        attached = true;
        this.subscribedToEvents = subscribeToEvents;


        parentSurface = services.getService(IIxveVioSurfaceBase.class);

        attachItems(this);
    }

    @Override
    public void detach() {
        // Items are detached while services is still set, because detachItems uses it to reach the
        // motion event manager.
        detachItems(this);

        parentSurface = null;
        services = null;

        attached = false;
        subscribedToEvents = false;
    }
}
