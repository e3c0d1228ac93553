/*
 * Binds each ListItem to a row_menu view, reusing recycled rows through an ItemViewHolder kept as
 * the view's tag. The holder records the title's size and colour from the freshly inflated layout,
 * so an item without its own size or colour restores them on a reused row instead of keeping the
 * previous item's. For the same reason every property is set on each call, in both branches. After
 * binding, the holder's tag holds the item's tag, which click handlers read through getItemId,
 * getTag or getData.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * ListView adapter for menu rows: icon, title and badge of each ListItem. The row view's tag is
 * its ItemViewHolder, which carries the item's tag for the click listeners.
 */
public class MenuAdapter extends ArrayAdapter<ListItem> {

	public MenuAdapter(Context context, List<ListItem> items) {
		super(context, R.layout.row_menu, items);
	}

	public static class ViewHolder {
		/**
		 * Tag of the item last bound to this row, overwritten on every getView.
		 */
		Object tag;

		public Object getItemId() {
			return tag;
		}
	}

	public static class ItemViewHolder extends ViewHolder {
		ImageView icon;
		TextView title;
		TextView badge;
		float defaultTextSize;
		int defaultTextColor;

		public Object getTag() {
			return tag;
		}

		public Object getData() {
			return tag;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View rowView;
		ItemViewHolder h;
		if (convertView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_menu, parent, false);
			h = new ItemViewHolder();
			h.icon = (ImageView) rowView.findViewById(R.id.imageViewIcon);
			h.title = (TextView) rowView.findViewById(R.id.textViewTitle);
			h.badge = (TextView) rowView.findViewById(R.id.textViewBadge);
			// Captured in pixels once per inflated row, before any item changes it, and restored
			// below with COMPLEX_UNIT_PX.
			h.defaultTextSize = h.title.getTextSize();
			h.defaultTextColor = h.title.getCurrentTextColor();
			rowView.setTag(h);
		} else {
			rowView = convertView;
			h = (ItemViewHolder) convertView.getTag();
		}
		ListItem item = getItem(position);

		// A resource id takes precedence over the item's icon view drawable; with neither the
		// icon is hidden.
		Drawable icon = null;
		if (item.getIconResId() != 0) {
			icon = ContextCompat.getDrawable(getContext(), item.getIconResId());
		} else if (item.getIconView() != null) {
			icon = item.getIconView().getDrawable();
		}
		if (icon != null && item.getIconTintColor() != null) {
			// mutate() gives this drawable its own state, so tinting it does not recolour other
			// users of the same resource.
			icon = DrawableCompat.wrap(icon.mutate());
			// The tint is a colour resource id, resolved here into a colour value.
			DrawableCompat.setTint(icon, ContextCompat.getColor(getContext(), item.getIconTintColor()));
		}
		h.icon.setImageDrawable(icon);
		h.icon.setVisibility(icon != null ? View.VISIBLE : View.GONE);

		h.title.setText(item.getTitle());
		h.title.setTypeface(Typeface.DEFAULT, item.getTitleTypefaceStyle());
		h.title.setTextColor(item.getTitleColor() != null ? item.getTitleColor() : h.defaultTextColor);
		if (item.getTextSize() > 0) {
			// The single-argument setTextSize reads the value as sp.
			h.title.setTextSize(item.getTextSize());
		} else {
			h.title.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, h.defaultTextSize);
		}

		// The badge is hidden for null, empty or "0" text.
		if (StringUtils.isNotEmpty(item.getBadgeText()) && !StringUtils.equals(item.getBadgeText(), "0")) {
			h.badge.setVisibility(View.VISIBLE);
			h.badge.setText(item.getBadgeText());
			if (item.getBadgeBackgroundResId() != 0) {
				h.badge.setBackgroundResource(item.getBadgeBackgroundResId());
			}
		} else {
			h.badge.setVisibility(View.GONE);
		}

		// Selection is shown through the activated state, which a state-list background can style.
		rowView.setActivated(item.isSelected());
		h.tag = item.getTag();
		return rowView;
	}
}
