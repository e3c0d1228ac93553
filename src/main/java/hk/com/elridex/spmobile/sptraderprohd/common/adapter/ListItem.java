/*
 * Carries the data of one list row as fields that the adapter reads on every getView; the only
 * view it holds is the optional ImageView whose drawable is borrowed. Several setters are aliases
 * of one field (setTitle, setText and setLabel; setTag, setData and setItemId; and others), so the
 * last call wins. The tag also serves as the header background through getHeaderBackgroundResId,
 * so a header given a non-Integer tag yields 0.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.view.View;
import android.widget.ImageView;

/**
 * One row of a MenuAdapter or an ImageTextAdapter: title and its look, icon (a resource or the
 * drawable of an ImageView that is loaded elsewhere) with an optional tint, a badge and a tag that
 * the click listeners read back.
 */
public class ListItem {
	private String title;
	/**
	 * Null means MenuAdapter keeps the row view's own default text colour; the setters take an
	 * int, so once set it cannot be put back to null.
	 */
	private Integer titleColor;
	/**
	 * A Typeface style constant passed to setTypeface; 0 is Typeface.NORMAL.
	 */
	private int titleTypefaceStyle;
	/**
	 * Read in sp by the single-argument TextView.setTextSize; 0 or less makes MenuAdapter restore
	 * the layout's original size.
	 */
	private int textSize;
	/**
	 * When non-zero, MenuAdapter loads this resource and ignores iconView.
	 */
	private int iconResId;
	private ImageView iconView;
	private Integer iconTintColor;
	/**
	 * MenuAdapter hides the badge when this is null, empty or "0".
	 */
	private String badgeText;
	private int badgeBackgroundResId;
	private Object tag;
	private boolean selected;
	private int headerHeight = 30;
	private int action1ImageResId;
	private View.OnClickListener action1Listener;
	private int action2ImageResId;
	private View.OnClickListener action2Listener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.title = text;
	}

	public void setLabel(String label) {
		this.title = label;
	}

	public Integer getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int color) {
		this.titleColor = color;
	}

	public void setTextColor(int color) {
		this.titleColor = color;
	}

	public int getTitleTypefaceStyle() {
		return titleTypefaceStyle;
	}

	public void setTypefaceStyle(int style) {
		this.titleTypefaceStyle = style;
	}

	public void setTextStyle(int style) {
		this.titleTypefaceStyle = style;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Always true; MenuAdapter does not ask this and instead hides the icon when no drawable is
	 * found.
	 */
	public boolean isIconVisible() {
		return true;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setImageResource(int iconResId) {
		this.iconResId = iconResId;
	}

	public ImageView getIconView() {
		return iconView;
	}

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}

	public void setIcon(ImageView iconView) {
		this.iconView = iconView;
	}

	/**
	 * A colour resource id, or null for no tint.
	 */
	public Integer getIconTintColor() {
		return iconTintColor;
	}

	/**
	 * Both tint setters accept null, which removes the tint.
	 */
	public void setColorResource(Integer colorResId) {
		this.iconTintColor = colorResId;
	}

	public void setColorResId(Integer colorResId) {
		this.iconTintColor = colorResId;
	}

	public String getBadgeText() {
		return badgeText;
	}

	public void setBadgeText(String badgeText) {
		this.badgeText = badgeText;
	}

	public int getBadgeBackgroundResId() {
		return badgeBackgroundResId;
	}

	public void setBadgeResource(int resId) {
		this.badgeBackgroundResId = resId;
	}

	public void setBadgeResId(int resId) {
		this.badgeBackgroundResId = resId;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setData(Object data) {
		this.tag = data;
	}

	/**
	 * Boxes the id into the shared tag, so getHeaderBackgroundResId reads it back too.
	 */
	public void setItemId(Integer itemId) {
		this.tag = itemId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * In dp.
	 */
	public int getHeaderHeight() {
		return headerHeight;
	}

	/**
	 * A header row's tag is the colour resource of its background (see GroupedMenuFragment).
	 */
	public int getHeaderBackgroundResId() {
		// setItemId(5) gives 5 here, while a String tag or no tag gives 0.
		return tag instanceof Integer ? (Integer) tag : 0;
	}

	public int getAction1ImageResId() {
		return action1ImageResId;
	}

	public View.OnClickListener getAction1Listener() {
		return action1Listener;
	}

	public int getAction2ImageResId() {
		return action2ImageResId;
	}

	public View.OnClickListener getAction2Listener() {
		return action2Listener;
	}
}
