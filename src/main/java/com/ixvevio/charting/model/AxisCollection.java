/*
 * Holds a chart's axes as an observable list, keeps one of them flagged as primary after each
 * change notification, and looks axes up by ID. A private observer, registered by both
 * constructors through initialize, picks the primary axis on every change and clears the flag on
 * all the others. initialize also flags the first axis when none is primary yet, so a collection
 * built from a non-empty list starts with a primary axis.
 */
package com.ixvevio.charting.model;

import com.ixvevio.charting.utility.Predicates;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.core.common.Predicate;
import com.ixvevio.core.observable.CollectionChangedEventArgs;
import com.ixvevio.core.observable.ICollectionObserver;
import com.ixvevio.core.observable.ObservableCollection;
import com.ixvevio.core.utility.ListUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class AxisCollection extends ObservableCollection<IAxis> {


    /**
     * The primary is chosen in this order: the first primary among the newly added items, then the
     * existing primary, then the first axis in the list, which gets flagged here. For example,
     * adding a primary axis B to [A(primary)] picks B and unflags A, while removing primary A from
     * [A, B] leaves no primary, so B is flagged.
     */
    private final ICollectionObserver<IAxis> primaryAxisObserver = new ICollectionObserver<IAxis>() {
        @Override
        public void onCollectionChanged(ObservableCollection<IAxis> sender, CollectionChangedEventArgs<IAxis> args) {

            final List<IAxis> newItems = args.getNewItems();

            IAxis primaryAxis = null;

            if (newItems != null) {
                primaryAxis = ListUtil.firstOrDefault(newItems, Predicates.PRIMARY_AXIS_PREDICATE);
            }

            if (primaryAxis == null) {
                primaryAxis = getPrimaryAxis();
                if (primaryAxis == null) {
                    primaryAxis = ListUtil.firstOrDefault(sender);
                    if (primaryAxis != null) {
                        // If no primary axis and the axis is added, it must be primary
                        primaryAxis.setIsPrimaryAxis(true);
                    }
                }
            }

            // Runs for every axis except the chosen one, so a newly added primary demotes the old
            // one.
            for (IAxis ax : sender) {
                if (ax == primaryAxis) {
                    continue;
                }
                ax.setIsPrimaryAxis(false);
            }
        }
    };

    // Constructors
    public AxisCollection() {
        super();
        initialize();
    }

    public AxisCollection(final Collection<? extends IAxis> axes) {
        super(axes);
        initialize();
    }

    private void initialize() {
        // Removing before adding keeps the observer from being registered twice.
        removeObserver(primaryAxisObserver);
        addObserver(primaryAxisObserver);

        IAxis firstAxis = ListUtil.firstOrDefault(this);
        if (!hasPrimaryAxis() && firstAxis != null) {
            firstAxis.setIsPrimaryAxis(true);
        }
    }

    public IAxis getAxisById(final String axisId) {
        try {
            // Because the match uses Objects.equals, a null ID matches axes whose ID is null.
            return ListUtil.singleOrDefault(this, new Predicate<IAxis>() {
                @Override
                public boolean select(IAxis item) {
                    return Objects.equals(item.getAxisId(), axisId);
                }
            });
        } catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException(String.format(
                    "AxisCollection.getAxisById('%s') returned more than one axis with the ID=%s. " +
                            "Please check you have assigned correct axis Ids when you have multiple axes in IxveVio",
                    Objects.toString(axisId),
                    Objects.toString(axisId)));
        }
    }

    /**
     * When throwException is true, a missing ID throws as well. A duplicated ID throws whatever
     * the flag is, through the one-argument overload.
     */
    public IAxis getAxisById(final String axisId, boolean throwException) {
        final IAxis axis = getAxisById(axisId);

        if (throwException && axis == null) {
            throw new UnsupportedOperationException(String.format(
                    "AxisCollection.getAxisById('%s') returned no axis with ID=%s. " +
                            "Please check you have added an axis with this Id to the AxisCollection",
                    Objects.toString(axisId),
                    Objects.toString(axisId)));
        }

        return axis;
    }

    public final IAxis getDefault() {
        // An empty collection returns null without searching; otherwise the lookup never throws
        // for a missing ID.
        return this.size() > 0 ? getAxisById("DefaultAxisId", false) : null;
    }

    protected final IAxis getPrimaryAxis() {
        return ListUtil.firstOrDefault(this, Predicates.PRIMARY_AXIS_PREDICATE);
    }

    protected final boolean hasPrimaryAxis() {
        return ListUtil.any(this, Predicates.PRIMARY_AXIS_PREDICATE);
    }
}
