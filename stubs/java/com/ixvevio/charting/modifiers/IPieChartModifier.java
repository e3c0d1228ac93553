// Stand-in for the outside charting library com.ixvevio: a modifier of a pie chart.
package com.ixvevio.charting.modifiers;

import com.ixvevio.charting.visuals.PieChartRenderedMessage;
import com.ixvevio.charting.visuals.renderableSeries.IPieSegment;
import com.ixvevio.core.observable.CollectionChangedEventArgs;

public interface IPieChartModifier extends IChartModifierCore {
    void onPieRenderSurfaceRendered(PieChartRenderedMessage message);

    void onSegmentCollectionDrasticallyChanged();

    void onSegmentsCollectionChanged(CollectionChangedEventArgs<IPieSegment> args);

    void onSelectedSegmentsCollectionChanged(CollectionChangedEventArgs<IPieSegment> args);
}
