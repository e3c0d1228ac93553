// Stand-in for the outside charting library com.ixvevio: gives per-point stroke colours.
package com.ixvevio.charting.visuals.renderableSeries.paletteProviders;

import com.ixvevio.core.model.IntegerValues;

public interface IStrokePaletteProvider {
    IntegerValues getStrokeColors();
}
