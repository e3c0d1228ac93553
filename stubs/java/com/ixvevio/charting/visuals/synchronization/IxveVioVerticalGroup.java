// Stand-in for the outside charting library com.ixvevio: surfaces stacked one above the other that keep their y axes the same width; nothing is drawn.
package com.ixvevio.charting.visuals.synchronization;

import com.ixvevio.charting.visuals.IxveVioSurface;

import java.util.ArrayList;
import java.util.List;

public class IxveVioVerticalGroup {
    private final List<IxveVioSurface> surfaces = new ArrayList<>();

    public void addSurfaceToGroup(IxveVioSurface surface) {
        if (!surfaces.contains(surface)) surfaces.add(surface);
    }
}
