// Stand-in for the outside charting library com.ixvevio: the series of a surface.
package com.ixvevio.charting.model;

import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;
import com.ixvevio.core.observable.ObservableCollection;

public class RenderableSeriesCollection extends ObservableCollection<BaseRenderableSeries> {
}
