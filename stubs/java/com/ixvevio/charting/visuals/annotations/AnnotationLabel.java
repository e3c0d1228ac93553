// Stand-in for the outside charting library com.ixvevio: the text label of a line annotation.
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvevio.charting.visuals.FontStyle;

public class AnnotationLabel extends TextView {
    public final LabelPlacement labelPlacement;

    public AnnotationLabel(Context context, LabelPlacement labelPlacement) {
        super(context);
        this.labelPlacement = labelPlacement;
    }

    public void setFontStyle(FontStyle fontStyle) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontStyle.textSize);
        setTextColor(fontStyle.textColor);
    }
}
