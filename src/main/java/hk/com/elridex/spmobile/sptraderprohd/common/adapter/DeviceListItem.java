/*
 * Holds the state of one list row in plain mutable fields. Several setters and getters are aliases
 * for one field, so callers can use whichever name fits their adapter. DeviceListAdapter reads
 * these fields every time it binds a row, so a change shows at the next bind. Unset fields keep
 * their declared defaults: label weight 1, check box and indicator shown, icon visible and
 * selectable on; the rest are 0, false or null.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

/**
 * One row of a DeviceListAdapter or an ImageSummaryAdapter: a title line with an optional second
 * line, an icon, a value or button column, a check mark, an action icon and a tag that the click
 * listeners read back. A row built with a header text is a section header of an
 * ImageSummaryAdapter, with a background colour and up to three header actions.
 */
public class DeviceListItem {
    /**
     * Set only by the one-argument constructor; null for an ordinary row.
     */
    private String sectionTitle;
    /**
     * Written by setColor; 0 unless set.
     */
    private int sectionBackgroundColor;
    /**
     * Header action slots one to three, filled by setPrimaryAction, setSecondaryAction and
     * setTertiaryAction; null until set.
     */
    private ItemAction headerAction1;
    private ItemAction headerAction2;
    private ItemAction headerAction3;

    private CharSequence title;
    private CharSequence subtitle;
    /**
     * Text sizes are in sp; 0 tells DeviceListAdapter to restore the layout's own size.
     */
    private int titleTextSize;
    private int subtitleTextSize;
    /**
     * An Integer so that null can mean no line limit.
     */
    private Integer maxLines;
    private Object value;
    private int valueTextSize;
    /**
     * With the default weights of 1 and 0, the value column wraps its content and the label takes
     * the remaining width.
     */
    private float labelWeight = 1f;
    private float valueWeight;
    /**
     * 0 means the row sets no minimum height.
     */
    private int heightDp;

    /**
     * 0 means no icon, and DeviceListAdapter hides the icon view.
     */
    private int iconResId;
    private Integer iconId;
    private boolean iconVisible = true;
    private int iconSize;
    private Integer iconPadding;
    private AnimationDrawable loadingDrawable;
    /**
     * Both null and 0 hide the badge in DeviceListAdapter.
     */
    private Integer badge;

    /**
     * Starts true, so the check box is shown unless a caller turns it off.
     */
    private boolean checkable = true;
    private boolean checked;
    private boolean showIndicator = true;
    private int indicator;

    /**
     * The button text and listener are applied only while this is true.
     */
    private boolean buttonVisible;
    private String buttonText;
    private View.OnClickListener onClickListener;

    private ItemAction action;
    /**
     * DeviceListAdapter copies this into the row's holder and onto the action button, where
     * listeners read it back. setTag, setData and setItem all write it.
     */
    private Object tag;

    private int viewType;
    private int dataType;
    private boolean bookmarkEnabled;
    private boolean selectable = true;

    /**
     * An ordinary row, with no section title.
     */
    public DeviceListItem() {
    }

    /**
     * A section header row; every other field keeps its default.
     */
    public DeviceListItem(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public int getSectionBackgroundColor() {
        return sectionBackgroundColor;
    }

    /**
     * Sets the section background, not the colour of the row's text.
     */
    public void setColor(int color) {
        this.sectionBackgroundColor = color;
    }

    public ItemAction getHeaderAction1() {
        return headerAction1;
    }

    public void setPrimaryAction(ItemAction action) {
        this.headerAction1 = action;
    }

    public ItemAction getHeaderAction2() {
        return headerAction2;
    }

    public void setSecondaryAction(ItemAction action) {
        this.headerAction2 = action;
    }

    public ItemAction getHeaderAction3() {
        return headerAction3;
    }

    public void setTertiaryAction(ItemAction action) {
        this.headerAction3 = action;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Alias of setTitle.
     */
    public void setLabel(CharSequence label) {
        this.title = label;
    }

    /** The first line, as ImageSummaryAdapter names it. */
    public CharSequence getSummary() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Alias of setSubtitle.
     */
    public void setDescription(CharSequence description) {
        this.subtitle = description;
    }

    /** The second line, as ImageSummaryAdapter names it. */
    public CharSequence getDetail() {
        return subtitle;
    }

    /**
     * Always false, so the second line is never reported as hidden.
     */
    public boolean isDetailHidden() {
        return false;
    }

    public int getSummaryTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(int size) {
        this.titleTextSize = size;
    }

    /**
     * setTitleTextSize, setLabelTextSize and setTextSize all set only the first line's size; none
     * touch the second line or the value.
     */
    public void setLabelTextSize(int size) {
        this.titleTextSize = size;
    }

    public void setTextSize(int size) {
        this.titleTextSize = size;
    }

    public int getDetailTextSize() {
        return subtitleTextSize;
    }

    public void setSubtitleTextSize(int size) {
        this.subtitleTextSize = size;
    }

    /**
     * Alias of setSubtitleTextSize.
     */
    public void setSubtextSize(int size) {
        this.subtitleTextSize = size;
    }

    public Integer getMaxLines() {
        return maxLines;
    }

    /**
     * Pass null to remove a limit set earlier.
     */
    public void setMaxLines(Integer maxLines) {
        this.maxLines = maxLines;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(int size) {
        this.valueTextSize = size;
    }

    public float getLabelWeight() {
        return labelWeight;
    }

    public void setLabelWeight(float weight) {
        this.labelWeight = weight;
    }

    /**
     * Alias of setLabelWeight.
     */
    public void setLeftWeight(float weight) {
        this.labelWeight = weight;
    }

    public float getValueWeight() {
        return valueWeight;
    }

    /**
     * Any value above 0 makes DeviceListAdapter give the value column width 0 and size it by
     * weight.
     */
    public void setValueWeight(float weight) {
        this.valueWeight = weight;
    }

    /**
     * Alias of setValueWeight.
     */
    public void setRightWeight(float weight) {
        this.valueWeight = weight;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public void setHeightDp(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * Alias of setIconResId.
     */
    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    /** A trade row's icon is its side: the bull or bear drawable. */
    public void setSide(int sideIconResId) {
        this.iconResId = sideIconResId;
    }

    public void setIconId(Integer iconId) {
        this.iconId = iconId;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    public int getIconSize() {
        return iconSize;
    }

    public Integer getIconPadding() {
        return iconPadding;
    }

    public AnimationDrawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(AnimationDrawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Integer getBadge() {
        return badge;
    }

    /**
     * Pass null or 0 to hide the badge.
     */
    public void setBadge(Integer badge) {
        this.badge = badge;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public void setIndicator(int indicator) {
        this.indicator = indicator;
    }

    public boolean isActionButtonVisible() {
        return buttonVisible;
    }

    /**
     * Only when this is true does the adapter show the button and attach the listener.
     */
    public void setButtonVisible(boolean visible) {
        this.buttonVisible = visible;
    }

    public String getActionButtonText() {
        return buttonText;
    }

    public void setButtonText(String text) {
        this.buttonText = text;
    }

    public View.OnClickListener getActionButtonListener() {
        return onClickListener;
    }

    /**
     * Sets the action button's listener, not a listener for the whole row.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public ItemAction getAction() {
        return action;
    }

    /**
     * Also returned by getCustomAction; null or an action reporting itself not visible hides the
     * action icon.
     */
    public void setAction(ItemAction action) {
        this.action = action;
    }

    /** The action icon, as ImageSummaryAdapter names it. */
    public ItemAction getCustomAction() {
        return action;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Alias of setTag.
     */
    public void setData(Object data) {
        this.tag = data;
    }

    /**
     * Alias of setTag.
     */
    public void setItem(Object item) {
        this.tag = item;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setBookmarkEnabled(boolean bookmarkEnabled) {
        this.bookmarkEnabled = bookmarkEnabled;
    }

    /**
     * The flag starts true.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
