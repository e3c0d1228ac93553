/*
 * Binds ListItem rows for a list that mixes icon-and-title rows with section headers; any position
 * in the given header set becomes a header. When no recycled view exists, getView inflates the
 * layout for the row's type and caches its children in an ImageTextHolder kept as the view's tag.
 * It then rebinds the holder from the item on every call. Two view types are reported so the list
 * only recycles a row into a position of the same kind.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class ImageTextAdapter extends ArrayAdapter<ListItem> {

	/**
	 * Use ViewHolder pattern to have the smoothest ListView scrolling
	 * free memory by caching all the sub views of a list_item
	 */
	public static class ImageTextHolder {

		ImageView icon;
		View iconContainer;

		TextView title;
		/**
		 * Title colours are read right after inflating, so a row whose item gives no colour can
		 * restore them after a recycled row was recoloured.
		 */
		ColorStateList defaultTitleColors;

		View headerContainer;
		// Object may not be a string.
		Object tag;

		ImageView action1Icon;
		View action1Container;

		View badgeContainer;
		TextView badgeText;

		ImageView action2Icon;
		View action2Container;

		public Object getTag() {
			return tag;
		}
	}

	// set of row positions to be a Header row.
	private TreeSet<Integer> headerPositions;
	
	/**
	 * getView inflates its own layouts per type, so the resource given to the superclass is not
	 * used for these rows.
	 */
	public ImageTextAdapter(Context context, List<ListItem> objects, TreeSet<Integer> h) {
		super(context, R.layout.row_title_option, objects);
		this.headerPositions = h;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions in the header set give type 1 and all others 0, matching the two types counted
		// below.
		return (headerPositions.contains(position)) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ImageTextHolder holder;

		if (convertView == null) {
			holder = new ImageTextHolder();

			LayoutInflater inflater = LayoutInflater.from(getContext());

			switch (type) {
				case 0:
					convertView = inflater.inflate(R.layout.row_imagetext, parent, false);
					holder.icon = convertView.findViewById(R.id.imageViewIcon);
					holder.title = convertView.findViewById(R.id.textViewTitle);
					holder.defaultTitleColors = holder.title.getTextColors();
					holder.iconContainer = convertView.findViewById(R.id.imageViewIconContainer);
					holder.action1Container = convertView.findViewById(R.id.buttonAction1View);
					holder.action1Icon = convertView.findViewById(R.id.imageViewAction1);
					holder.badgeContainer = convertView.findViewById(R.id.badgeView);
					holder.badgeText = convertView.findViewById(R.id.textViewBadge);
					holder.action2Container = convertView.findViewById(R.id.buttonAction2View);
					holder.action2Icon = convertView.findViewById(R.id.imageViewAction2);

					break;
				case 1:
					convertView = inflater.inflate(R.layout.listview_header, parent, false);
					holder.title = convertView.findViewById(R.id.sectionTitleView);
					holder.headerContainer = convertView.findViewById(R.id.titleContainer);
					break;
			}
			convertView.setTag(holder);

		} else {
				holder = (ImageTextHolder) convertView.getTag();
			}

		ListItem item = getItem(position);

		switch (type) {
			case 0:

				// Rows whose layout has no icon view skip all icon handling.
				if (holder.icon != null) {
					if (item.isIconVisible()) {
						// A visible icon reserves a 40 dp column; a hidden one sets the width to 0
						// rather than GONE, so the container stays in the layout.
						holder.iconContainer.getLayoutParams().width = UiHelper.dpToPx(getContext(), 40);

						// A resource id takes precedence over a supplied ImageView; with neither,
						// the image is cleared so a recycled row shows no earlier icon.
						if (item.getIconResId() != 0) {
							Bitmap bitmap = UiHelper.decodeBitmapResource(getContext().getResources(), item.getIconResId());
							holder.icon.setImageBitmap(bitmap);
						} else {
							if (item.getIconView() != null) {
								holder.icon.setImageDrawable(item.getIconView().getDrawable());
							} else {
								holder.icon.setImageDrawable(null);
							}
						}

						// Tinting needs a drawable, so it is skipped when the image was cleared.
						if (item.getIconTintColor() != null && holder.icon.getDrawable() != null) {
							UiHelper.tintDrawable(getContext(), holder.icon.getDrawable(), item.getIconTintColor());
						}
					} else {
						holder.iconContainer.getLayoutParams().width = 0;
					}
				}
				// The typeface style is set on every bind, so a recycled row does not keep an
				// earlier bold or italic style.
				holder.title.setTypeface(Typeface.DEFAULT, item.getTitleTypefaceStyle());
				holder.title.setText(item.getTitle());
				if (item.getTitleColor() != null) {
					holder.title.setTextColor(item.getTitleColor());
				} else {
					holder.title.setTextColor(holder.defaultTitleColors);
				}
				holder.tag = item.getTag();

				// The badge shows only for non-empty text other than "0": "3" is shown, while "0",
				// "" and null hide it.
				if (StringUtils.isNotEmpty(item.getBadgeText()) && !StringUtils.equals(item.getBadgeText(), "0")) {
					holder.badgeContainer.setVisibility(View.VISIBLE);
					holder.badgeText.setText(item.getBadgeText());
					holder.badgeText.setBackgroundResource(item.getBadgeBackgroundResId());
				} else {
					holder.badgeContainer.setVisibility(View.GONE);
				}

				// A zero image id hides the action; otherwise the listener is set on the icon, not
				// on its container.
				if (item.getAction1ImageResId() != 0) {
					holder.action1Container.setVisibility(View.VISIBLE);
					holder.action1Icon.setOnClickListener(item.getAction1Listener());
					holder.action1Icon.setImageResource(item.getAction1ImageResId());
				} else {
					holder.action1Container.setVisibility(View.GONE);
				}

				if (item.getAction2ImageResId() != 0) {
					holder.action2Container.setVisibility(View.VISIBLE);
					holder.action2Icon.setOnClickListener(item.getAction2Listener());
					holder.action2Icon.setImageResource(item.getAction2ImageResId());
				} else {
					holder.action2Container.setVisibility(View.GONE);
				}

				break;
			case 1:

				// The header height is the item's value in dp, and the background drawable is
				// loaded from the item's resource id on each bind.
				holder.headerContainer.getLayoutParams().height = UiHelper.dpToPx(getContext(), item.getHeaderHeight());
				Drawable background = ContextCompat.getDrawable(getContext(), item.getHeaderBackgroundResId());
				holder.headerContainer.setBackground(background);
				holder.title.setText(item.getTitle());
				break;
		}
		return convertView;
	}
}
