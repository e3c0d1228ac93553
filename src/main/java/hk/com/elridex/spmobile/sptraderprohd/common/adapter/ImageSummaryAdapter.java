/*
 * Binds DeviceListItem rows for a sectioned list, choosing between an item row and a section
 * header by whether the position is in headerPositions. When no recycled view is given, getView
 * inflates the matching layout and caches its child views in an ImageSummaryHolder stored as the
 * view's tag. It then rebinds that holder from the item at the position on every call. The
 * ItemLayout passed to the constructor is kept in style. It picks the header layout and decides
 * whether the three header action views are looked up and bound, while the default icon size and
 * padding are computed once in pixels.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.ItemLayout;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.List;
import java.util.TreeSet;

public class ImageSummaryAdapter extends SectionAdapter<DeviceListItem> {

	/**
	 * Tag passed to SPLog when binding the loading icon or a header action throws.
	 */
	public final String logTag = getClass().getName();
	/**
	 * Default icon edge in pixels, 45 dp converted with the display density; rows use it when the
	 * item gives an icon size of zero.
	 */
	private int iconSize;
	/**
	 * Default vertical padding in pixels, 5 dp converted; rows use it when the item's padding is
	 * null.
	 */
	private int iconPadding;
	private ItemLayout style;
	/**
	 * Layout resource inflated for header rows, set in applyStyle from the chosen style.
	 */
	private int headerLayout;

	/**
	 * Caches the child views of one inflated row so recycled rows skip findViewById. Item rows
	 * fill the icon, text, button and custom action fields. Header rows fill sectionTitle and
	 * titleContainer, plus the action fields only with WITH_ACTION_BUTTON, and the remaining
	 * fields stay null.
	 */
	public static class ImageSummaryHolder {
		ImageView icon;
		ImageView customActionIcon;

		TextView summaryText;
		TextView detailText;

		TextView sectionTitle;

        View summaryContainer;
        View detailContainer;
		View iconContainer;
		View titleContainer;
		View customActionContainer;
		Button actionButton;
		View buttonActionView;
		View textContainer;

		View action1Container;
		ImageView action1Icon;

		View action2Container;
		ImageView action2Icon;

		View action3Container;
		ImageView action3Icon;


		FrameLayout iconFrame;
		/**
		 * Tag of the last item bound to this row, read back through getTag.
		 */
		Object tag;

		public Object getTag() {
			return tag;
		}
	}
	
	/**
	 * The style is applied before any row is built, since getView reads headerLayout, style,
	 * iconSize and iconPadding.
	 */
	public ImageSummaryAdapter(Context context, ItemLayout layout, List<DeviceListItem> objects, TreeSet<Integer> headerPositions) {
		super(context, R.layout.row_image_summary_detail, objects, headerPositions);

		applyStyle(context, layout);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Header positions return 1 and every other position 0; getView switches on these same two
		// values.
		if (headerPositions.contains(position)) return 1;
		return 0;
	}

	private void applyStyle(Context context, ItemLayout i) {
		style = i;

		//default
		int iconSizeDP = 45;
		int iconPaddingDP = 5;

		// applyDimension scales dp by the display density, so at density 2.0 the defaults become
		// 90 px and 10 px; the cast drops any fraction.
		iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSizeDP, context.getResources().getDisplayMetrics());
		iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconPaddingDP, context.getResources().getDisplayMetrics());

		// DEFAULT headers use the plain header layout, and WITH_ACTION_BUTTON uses the layout
		// holding the three action buttons.
		switch (i) {
			case DEFAULT:
				headerLayout = R.layout.listview_header;
				break;
			case WITH_ACTION_BUTTON:
				headerLayout = R.layout.listview_section_header_with_actionbutton;
				break;
			default:
				return;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ImageSummaryHolder holder;

		// A null convertView means no recycled row is available, so the layout for this type is
		// inflated and its views cached; otherwise the holder is read back from the view's tag.
		if (convertView == null) {
			// We create a viewHolder
			holder = new ImageSummaryHolder();

			LayoutInflater inflater = LayoutInflater.from(getContext());

			switch (type) {
				case 0:
					convertView = inflater.inflate(R.layout.row_image_summary_detail, parent, false);
					holder.icon = convertView.findViewById(R.id.imageViewIcon);
					holder.summaryText = convertView.findViewById(R.id.textViewSummary);
					holder.detailText = convertView.findViewById(R.id.textViewDetail);

					holder.iconFrame = convertView.findViewById(R.id.imageViewFrameLayout);

					holder.iconContainer = convertView.findViewById(R.id.imageViewContainer);

					holder.actionButton = convertView.findViewById(R.id.buttonAction);
					holder.buttonActionView = convertView.findViewById(R.id.buttonActionView);


					holder.summaryContainer = convertView.findViewById(R.id.textViewSummaryContainer);
					holder.detailContainer = convertView.findViewById(R.id.textViewDetailContainer);
					holder.textContainer = convertView.findViewById(R.id.textContainer);

					holder.customActionContainer = convertView.findViewById(R.id.imageViewCustomActionContainer1);
					holder.customActionIcon = convertView.findViewById(R.id.imageViewCustomAction1);
					break;

				case 1:
					convertView = inflater.inflate(headerLayout, parent, false);
					holder.sectionTitle = convertView.findViewById(R.id.sectionTitleView);

					holder.titleContainer = convertView.findViewById(R.id.titleContainer);

					// Action views are looked up only for this style, matching the same style
					// check when headers are bound below.
					if (style == ItemLayout.WITH_ACTION_BUTTON) {
						holder.action1Container = convertView.findViewById(R.id.buttonAction1Container);
						holder.action1Icon = convertView.findViewById(R.id.buttonAction1);

						holder.action2Container = convertView.findViewById(R.id.buttonAction2Container);
						holder.action2Icon = convertView.findViewById(R.id.buttonAction2);

						holder.action3Container = convertView.findViewById(R.id.buttonAction3Container);
						holder.action3Icon = convertView.findViewById(R.id.buttonAction3);
					}
					break;
			}

			// The setTag() and getTag() methods are used by convertView
			// to keep the reference to the viewHolder
			convertView.setTag(holder);

		} else {
			// We recycle a View that already exists
			holder = (ImageSummaryHolder) convertView.getTag();
		}

		switch (type) {
			case 0:
				// item is declared here but stays in scope across the whole switch block, so the
				// header case reassigns it without a new declaration.
				DeviceListItem item = getItem(position);
				if (item.isIconVisible()) {
					if (item.getIconResId() != 0) {
						// The loading resource is decoded from the raw stream into a looping
						// animated drawable instead of being set as a plain image resource.
						if (item.getIconResId() == R.raw.loading) {

							try {
								GifAnimationDrawable drawable = new GifAnimationDrawable(getContext().getResources().openRawResource(item.getIconResId()));
								drawable.setOneShot(false);
								holder.icon.setImageDrawable(drawable);
								drawable.setVisible(true, true);
								drawable.start();

								// Storing the drawable on the item lets a later bind with a
								// different icon stop this animation.
								item.setLoadingDrawable(drawable);
							} catch (Exception e) {
								SPLog.e(logTag, "Exception:", e);
							}
						} else {
							// if drawable exists the resourceId must have been some loading icon.
							if (item.getLoadingDrawable() != null) item.getLoadingDrawable().stop();
							holder.icon.setImageResource(item.getIconResId());
						}
					}

					holder.iconContainer.setVisibility(View.VISIBLE);

				} else {
					// GONE removes the icon's space from the layout, so the text column takes the
					// full width.
					holder.iconContainer.setVisibility(View.GONE);
				}

				int imageSize = iconSize; // default

				// A zero size means no override; any other value is read as dp, so an item size of
				// 30 at density 2.0 gives 60 px.
				if (item.getIconSize() != 0) {
					imageSize = UiHelper.dpToPx(getContext(), item.getIconSize());
				}

				int iconPadding = this.iconPadding;
				// Padding is an object that may be null, so an explicit 0 dp is honoured while
				// null falls back to the 5 dp default.
				if (item.getIconPadding() != null) {
					iconPadding = UiHelper.dpToPx(getContext(), item.getIconPadding());
				}

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
				holder.icon.setLayoutParams(params);
				holder.iconFrame.setPadding(0,iconPadding,0,iconPadding);
				holder.textContainer.setPadding(0,iconPadding,0,iconPadding);
				// The container is widened to the icon plus one padding, so a 60 px icon with 10
				// px padding gives 70 px. The same padding is applied above and below both the
				// icon frame and the text column.
				holder.iconContainer.getLayoutParams().width = imageSize + iconPadding;

				// Zero means the layout's text size is not changed; any other value goes to
				// setTextSize, which reads it as sp.
				if (item.getSummaryTextSize() != 0) {
					holder.summaryText.setTextSize(item.getSummaryTextSize());
				}

				if (item.getDetailTextSize() != 0) {
					holder.detailText.setTextSize(item.getDetailTextSize());
				}

				// The button carries the item's tag, so a listener shared by several rows can tell
				// which row was clicked.
				if (item.isActionButtonVisible()) {
					holder.buttonActionView.setVisibility(View.VISIBLE);
					holder.actionButton.setText(item.getActionButtonText());
					holder.actionButton.setTag(item.getTag());
					holder.actionButton.setOnClickListener(item.getActionButtonListener());
				} else {
					holder.buttonActionView.setVisibility(View.GONE);
				}

				if (item.isDetailHidden()) {
					holder.detailContainer.setVisibility(View.GONE);
				} else {
					holder.detailContainer.setVisibility(View.VISIBLE);
				}

				// A custom action shows one extra clickable icon with the action's image, listener
				// and focusability; with none, its container is hidden.
				ItemAction itemAction = item.getCustomAction();
				if (itemAction != null) {
					holder.customActionContainer.setVisibility(View.VISIBLE);
					holder.customActionIcon.setImageResource(itemAction.getImageResId());
					holder.customActionIcon.setOnClickListener(itemAction.getOnClickListener());
					holder.customActionIcon.setFocusable(itemAction.isFocusable());
				} else {
					holder.customActionContainer.setVisibility(View.GONE);
				}

				holder.summaryText.setText(item.getSummary());
				holder.detailText.setText(item.getDetail());

				// Kept on the holder so code that holds the row view can map it back to the item.
				holder.tag = item.getTag();

				break;

			case 1: {
				item = getItem(position);
				holder.sectionTitle.setText(item.getSectionTitle());

				// Zero means no override colour, so the header keeps the background it already
				// has.
				if (item.getSectionBackgroundColor() != 0) {
					holder.titleContainer.setBackgroundColor(item.getSectionBackgroundColor());
				}

				// The three header actions are bound the same way. A non-null action sets the
				// icon, the click listener and the item's tag on the container, applies background
				// and tint only when they are nonzero, then shows the container. A null action
				// hides it.
				if (style == ItemLayout.WITH_ACTION_BUTTON) {
					if (item.getHeaderAction1() != null) {
						// A failure while binding one action is logged and the remaining actions
						// are still bound.
						try {
							holder.action1Icon.setImageResource(item.getHeaderAction1().getImageResId());
							holder.action1Container.setOnClickListener(item.getHeaderAction1().getOnClickListener());
							holder.action1Container.setTag(item.getTag());

							if (item.getHeaderAction1().getBackgroundColor() != 0)
								holder.action1Icon.setBackgroundColor(item.getHeaderAction1().getBackgroundColor());
							if (item.getHeaderAction1().getColorFilter() != 0)
								holder.action1Icon.setColorFilter(item.getHeaderAction1().getColorFilter());

							holder.action1Container.setVisibility(View.VISIBLE);

						} catch (Exception e) {
							SPLog.e(logTag, "Exception:", e);
						}
					} else {
						holder.action1Container.setVisibility(View.GONE);
					}
					if (item.getHeaderAction2() != null) {
						try {
							holder.action2Icon.setImageResource(item.getHeaderAction2().getImageResId());
							holder.action2Container.setOnClickListener(item.getHeaderAction2().getOnClickListener());
							holder.action2Container.setTag(item.getTag());

							if (item.getHeaderAction2().getBackgroundColor() != 0)
								holder.action2Icon.setBackgroundColor(item.getHeaderAction2().getBackgroundColor());
							if (item.getHeaderAction2().getColorFilter() != 0)
								holder.action2Icon.setColorFilter(item.getHeaderAction2().getColorFilter());

							holder.action2Container.setVisibility(View.VISIBLE);

						} catch (Exception e) {
							SPLog.e(logTag, "Exception:", e);
						}
					} else {
						holder.action2Container.setVisibility(View.GONE);
					}

					if (item.getHeaderAction3() != null) {
						try {
							holder.action3Icon.setImageResource(item.getHeaderAction3().getImageResId());
							holder.action3Container.setOnClickListener(item.getHeaderAction3().getOnClickListener());
							holder.action3Container.setTag(item.getTag());

							if (item.getHeaderAction3().getBackgroundColor() != 0)
								holder.action3Icon.setBackgroundColor(item.getHeaderAction3().getBackgroundColor());
							if (item.getHeaderAction3().getColorFilter() != 0)
								holder.action3Icon.setColorFilter(item.getHeaderAction3().getColorFilter());

							holder.action3Container.setVisibility(View.VISIBLE);

						} catch (Exception e) {
							SPLog.e(logTag, "Exception:", e);
						}
					} else {
						holder.action3Container.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
		return convertView;
	}

}
