// Stand-in for the outside charting library com.ixvevio: sent when a surface has been laid out and drawn.
package com.ixvevio.charting.visuals.rendering;

public class RenderedMessage {
}
