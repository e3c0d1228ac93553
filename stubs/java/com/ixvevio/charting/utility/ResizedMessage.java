// Stand-in for the outside charting library com.ixvevio: sent when a surface changes size.
package com.ixvevio.charting.utility;

public class ResizedMessage {
    public final int width;
    public final int height;

    public ResizedMessage(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
