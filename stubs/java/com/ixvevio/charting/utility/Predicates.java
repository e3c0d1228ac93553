// Stand-in for the outside charting library com.ixvevio: shared predicates.
package com.ixvevio.charting.utility;

import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.core.common.Predicate;

public final class Predicates {
    public static final Predicate<IAxis> PRIMARY_AXIS_PREDICATE = new Predicate<IAxis>() {
        @Override
        public boolean select(IAxis item) {
            return item.isPrimaryAxis();
        }
    };

    private Predicates() {
    }
}
