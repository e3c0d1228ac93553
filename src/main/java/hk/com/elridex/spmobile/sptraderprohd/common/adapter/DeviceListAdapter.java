/*
 * Turns each DeviceListItem into a row_device_list view. getView inflates a row only when ListView
 * offers none to reuse, then caches its child views and the layout's original text sizes in an
 * ItemViewHolder stored as the row's tag. Each bind reads the item at the position and applies
 * height, icon, texts and sizes, value and button, column weights, badge, action icon, check box,
 * indicator and tag. The private setTextSize helper chooses between the item's size and the cached
 * default.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import java.util.List;

/**
 * ListView adapter for DeviceListItem rows: icon, title and second line, a value or button column,
 * badge, action icon, check mark and indicator. Every part is set again on each bind, so a
 * recycled row never keeps the previous item's look. The row view's tag is its ItemViewHolder,
 * which carries the item's tag for the click listeners.
 */
public class DeviceListAdapter extends ArrayAdapter<DeviceListItem> {

    public DeviceListAdapter(Context context, List<DeviceListItem> items) {
        super(context, R.layout.row_device_list, items);
    }

    /**
     * The four getters return the same field, the tag of the item last bound into this row.
     */
    public static class ItemViewHolder {
        LinearLayout container;
        ImageView icon;
        View textContainer;
        TextView titleView;
        TextView subtitleView;
        View valueContainer;
        TextView valueView;
        Button button;
        TextView badgeView;
        ImageView actionIcon;
        CheckBox checkBox;
        View indicator;
        /**
         * Pixel sizes from the inflated layout, used to restore a text view when an item gives no
         * size of its own.
         */
        float defaultTitleSize;
        float defaultSubtitleSize;
        float defaultValueSize;
        Object tag;

        public Object getTag() {
            return tag;
        }

        public Object getData() {
            return tag;
        }

        public Object getItem() {
            return tag;
        }

        public Object getItemTag() {
            return tag;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;
        ItemViewHolder h;
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_device_list, parent, false);
            h = new ItemViewHolder();
            h.container = (LinearLayout) rowView.findViewById(R.id.itemContainer);
            h.icon = (ImageView) rowView.findViewById(R.id.imageViewIcon);
            h.textContainer = rowView.findViewById(R.id.textContainer);
            h.titleView = (TextView) rowView.findViewById(R.id.textViewTitle);
            h.subtitleView = (TextView) rowView.findViewById(R.id.textViewSubtitle);
            h.valueContainer = rowView.findViewById(R.id.textViewValueContainer);
            h.valueView = (TextView) rowView.findViewById(R.id.textViewValue);
            h.button = (Button) rowView.findViewById(R.id.buttonAction);
            h.badgeView = (TextView) rowView.findViewById(R.id.textViewBadge);
            h.actionIcon = (ImageView) rowView.findViewById(R.id.imageViewAction);
            h.checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxItem);
            h.indicator = rowView.findViewById(R.id.indicatorView);
            // Read right after inflation, before any item has changed a size; reading them from a
            // reused row would capture the previous item's size instead.
            h.defaultTitleSize = h.titleView.getTextSize();
            h.defaultSubtitleSize = h.subtitleView.getTextSize();
            h.defaultValueSize = h.valueView.getTextSize();
            rowView.setTag(h);
        } else {
            rowView = convertView;
            h = (ItemViewHolder) convertView.getTag();
        }
        DeviceListItem item = getItem(position);

        // The height is converted from dp to pixels by screen density: 48 dp at density 2.0 gives
        // a 96 px minimum. A height of 0 or below sets the minimum to 0, dropping any minimum left
        // by an earlier item.
        h.container.setMinimumHeight(item.getHeightDp() > 0 ? Math.round(item.getHeightDp() * getContext().getResources().getDisplayMetrics().density) : 0);

        // A resource id of 0 means the row has no icon, so the view is hidden.
        if (item.getIconResId() != 0) {
            h.icon.setImageResource(item.getIconResId());
            h.icon.setVisibility(View.VISIBLE);
        } else {
            h.icon.setVisibility(View.GONE);
        }

        h.titleView.setText(item.getTitle());
        setTextSize(h.titleView, item.getSummaryTextSize(), h.defaultTitleSize);
        h.subtitleView.setText(item.getSubtitle());
        // Only null hides the second line; an empty string keeps it visible but blank.
        h.subtitleView.setVisibility(item.getSubtitle() != null ? View.VISIBLE : View.GONE);
        setTextSize(h.subtitleView, item.getDetailTextSize(), h.defaultSubtitleSize);
        // A null max-lines value means no limit, so a reused row loses any limit set by an earlier
        // item.
        h.subtitleView.setMaxLines(item.getMaxLines() != null ? item.getMaxLines() : Integer.MAX_VALUE);

        // Any value object is shown through String.valueOf, so the Integer 5 appears as "5"; null
        // clears the text.
        h.valueView.setText(item.getValue() != null ? String.valueOf(item.getValue()) : null);
        setTextSize(h.valueView, item.getValueTextSize(), h.defaultValueSize);
        if (item.isActionButtonVisible()) {
            h.button.setVisibility(View.VISIBLE);
            h.button.setText(item.getActionButtonText());
            // The button carries the item's tag so the shared listener can tell which row it is.
            h.button.setTag(item.getTag());
            h.button.setOnClickListener(item.getActionButtonListener());
        } else {
            h.button.setVisibility(View.GONE);
            // The listener is removed so a reused row's hidden button can't fire the previous
            // item's handler.
            h.button.setOnClickListener(null);
        }
        // A value weight of 0 lets the value column take only the room it needs.
        LinearLayout.LayoutParams left = (LinearLayout.LayoutParams) h.textContainer.getLayoutParams();
        left.weight = item.getLabelWeight();
        LinearLayout.LayoutParams right = (LinearLayout.LayoutParams) h.valueContainer.getLayoutParams();
        right.weight = item.getValueWeight();
        // A positive weight sets the width to 0 so LinearLayout sizes the column from its weight
        // against the label's weight.
        right.width = item.getValueWeight() > 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
        // The parameters are set again so the row lays itself out with the changed weights.
        h.textContainer.setLayoutParams(left);
        h.valueContainer.setLayoutParams(right);

        // The badge is hidden for null or 0.
        if (item.getBadge() != null && item.getBadge().intValue() != 0) {
            h.badgeView.setText(String.valueOf(item.getBadge()));
            h.badgeView.setVisibility(View.VISIBLE);
        } else {
            h.badgeView.setVisibility(View.GONE);
        }

        ItemAction action = item.getAction();
        if (action != null && action.isVisible()) {
            h.actionIcon.setVisibility(View.VISIBLE);
            h.actionIcon.setImageResource(action.getImageResId());
            // A colour resource of 0 clears the tint, which a reused icon could still carry from
            // an earlier item.
            if (action.getColorRes() != 0) {
                h.actionIcon.setColorFilter(ContextCompat.getColor(getContext(), action.getColorRes()));
            } else {
                h.actionIcon.clearColorFilter();
            }
            h.actionIcon.setOnClickListener(action.getOnClickListener());
        } else {
            h.actionIcon.setVisibility(View.GONE);
            h.actionIcon.setOnClickListener(null);
        }

        // The check state is applied even when the box is hidden.
        h.checkBox.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
        h.checkBox.setChecked(item.isChecked());
        h.indicator.setVisibility(item.isShowIndicator() ? View.VISIBLE : View.GONE);

        // Updated last so click listeners that read the holder see the item now in this row.
        h.tag = item.getTag();
        return rowView;
    }

    /**
     * A size of 0 restores the layout's own size, in pixels as read when the row was inflated.
     */
    private static void setTextSize(TextView view, int sizeSp, float defaultPx) {
        // The one-argument setTextSize takes scaled pixels, so an item size of 14 becomes 14 sp.
        // Zero or a negative size falls through to the cached pixel size.
        if (sizeSp > 0) {
            view.setTextSize(sizeSp);
        } else {
            view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, defaultPx);
        }
    }
}
