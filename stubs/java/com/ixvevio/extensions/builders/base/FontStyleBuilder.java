// Stand-in for the outside charting library com.ixvevio: builds a font style.
package com.ixvevio.extensions.builders.base;

import android.content.Context;
import android.graphics.Color;

import com.ixvevio.charting.visuals.FontStyle;

public class FontStyleBuilder {
    private float textSize = 12f;
    private int textColor = Color.WHITE;

    public FontStyleBuilder(Context context) {
    }

    public FontStyleBuilder withTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontStyleBuilder withTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontStyle build() {
        return new FontStyle(textSize, textColor);
    }
}
