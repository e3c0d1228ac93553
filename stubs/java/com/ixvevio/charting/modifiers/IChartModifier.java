// Stand-in for the outside charting library com.ixvevio: a modifier of an xy surface.
package com.ixvevio.charting.modifiers;

import com.ixvevio.charting.visuals.annotations.IAnnotation;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.rendering.RenderedMessage;
import com.ixvevio.core.observable.CollectionChangedEventArgs;

public interface IChartModifier extends IChartModifierCore {
    void onAnnotationsCollectionChanged(CollectionChangedEventArgs<IAnnotation> args);

    void onAnnotationsDrasticallyChanged();

    void onXAxesCollectionChanged(CollectionChangedEventArgs<IAxis> args);

    void onXAxesDrasticallyChanged();

    void onYAxesCollectionChanged(CollectionChangedEventArgs<IAxis> args);

    void onYAxesDrasticallyChanged();

    void onRenderSurfaceRendered(RenderedMessage message);
}
