/*
 * Holds the text and display settings for one SimpleTextAdapter row. Defaults are black 13 sp
 * text, normal style, left and vertically centred, with no top-margin override; the tag carries
 * caller data through to the row's holder.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

public class SimpleTextItem {
    private String text;
    /**
     * The adapter applies only a non-zero colour, so setting 0 keeps whatever colour the row's
     * TextView already has.
     */
    private int textColor = Color.BLACK;
    private Object tag;
    private int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    private int textStyle = Typeface.NORMAL;
    private int textSize = 13;
    /**
     * In dp; 0 keeps the layout's own margins, and any other value sets both top and bottom.
     */
    private int topMargin = 0;


    public String getText() {
        return text;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getGravity() {
        return gravity;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getTextSize() {
        return textSize;
    }


    public int getTopMargin() {
        return topMargin;
    }

    public Object getTag() {
        return tag;
    }
}
