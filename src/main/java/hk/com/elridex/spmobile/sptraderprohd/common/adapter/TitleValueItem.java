/*
 * Holds the title, value and display settings for one TitleValueAdapter row. Defaults are black 13
 * sp text, a left-aligned value, 10 dp side margins, no vertical padding and a white background.
 * The constructors take a title alone, a title and value with a colour, or a title and value with
 * a row type. Every other setting is changed through setters before the adapter draws the row.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

public class TitleValueItem {
    private String title;
    /**
     * A CharSequence, so styled text with spans is shown as given.
     */
    private CharSequence value;
    private int textColor = Color.BLACK;
    private Object data;
    private boolean checked;
    private RowType rowType;
    /**
     * A Typeface style constant, applied by the adapter to the value text only.
     */
    private int textStyle = Typeface.NORMAL;
    /**
     * The adapter always adds vertical centring to this gravity.
     */
    private int gravity = Gravity.LEFT;
    /**
     * In sp, applied to both the title and the value.
     */
    private int textSize = 13;
    /**
     * In dp, applied to both the top and bottom of the row container.
     */
    private int paddingVertical = 0;
    private int maxWidth = 100;
    /**
     * In dp; used as the title's left margin.
     */
    private int leftMargin = 10;
    /**
     * In dp; used as the value's right margin.
     */
    private int rightMargin = 10;
    /**
     * Painted across the whole row container.
     */
    private int backgroundColor = Color.WHITE;
    private View.OnClickListener onClickListener;

    public TitleValueItem() {
    }

    /**
     * Leaves rowType null.
     */
    public TitleValueItem(String title, CharSequence value, int textColor) {
        this.title = title;
        this.value = value;
        this.textColor = textColor;
    }

    public TitleValueItem(String title) {
        this.title = title;
    }

    /**
     * The label becomes the title, and textColor keeps its black default.
     */
    public TitleValueItem(String label, CharSequence value, RowType rowType) {
        this.title = label;
        this.value = value;
        this.rowType = rowType;
    }

    public String getTitle() {
        return title;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public void setRowType(RowType rowType) {
        this.rowType = rowType;
    }

    public void setValue(CharSequence value) {
        this.value = value;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CharSequence getValue() {
        return value;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public RowType getRowType() {
        return rowType;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
    }

    public Object getData() {
        return data;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getGravity() {
        return gravity;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public int getPaddingVertical() {
        return paddingVertical;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public enum RowType {
        SIMPLE_TEXT, SPANNER_TEXT,SWITCH_BUTTON
    }
}
