// Stand-in for the outside charting library com.ixvevio: a text size and colour.
package com.ixvevio.charting.visuals;

public class FontStyle {
    public final float textSize;
    public final int textColor;

    public FontStyle(float textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }
}
