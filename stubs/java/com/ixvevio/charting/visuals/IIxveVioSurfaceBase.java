// Stand-in for the outside charting library com.ixvevio: the surface that modifiers attach to.
package com.ixvevio.charting.visuals;

import android.content.Context;

public interface IIxveVioSurfaceBase {
    Context getContext();
}
