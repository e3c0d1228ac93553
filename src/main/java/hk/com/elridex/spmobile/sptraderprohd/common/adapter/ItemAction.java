/*
 * Holds the settings of one icon button as plain fields with getters and setters, for the code
 * that builds a row or header view to read back; it draws nothing itself. Two setter pairs are
 * aliases that write the same field (setIconResource and setIconRes, setOnClickListener and
 * setClickListener), so whichever is called last wins.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.view.View;

/**
 * A small icon button on a list row or section header: its image, its click listener and how it
 * is shown. Colours of 0 leave the view's own colours in place.
 */
public class ItemAction {
    /**
     * Drawable resource id of the icon; it stays 0 until one of the two icon setters is called.
     */
    private int imageResId;
    private View.OnClickListener onClickListener;
    /**
     * Starts true, so an action shows unless setVisible(false) is called.
     */
    private boolean visible = true;
    private boolean focusable = false;
    private int textSize;
    /**
     * A colour resource id, not a resolved colour value, read back through getColorRes.
     */
    private int colorResId;
    private int backgroundColor;
    private int colorFilter;

    public int getImageResId() {
        return imageResId;
    }

    public void setIconResource(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setIconRes(int imageResId) {
        this.imageResId = imageResId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getColorRes() {
        return colorResId;
    }

    public void setColorRes(int colorResId) {
        this.colorResId = colorResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getColorFilter() {
        return colorFilter;
    }
}
