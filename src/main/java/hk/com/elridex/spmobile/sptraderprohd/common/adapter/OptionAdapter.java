/*
 * Binds TitleValueItem rows into a list of title and value options, drawing any position in the
 * header set as a section title. For an item row, getView shows either a value text or a switch
 * depending on the row type. It also sets text size, colour, gravity, value width, padding and a
 * trailing icon from the item. Views are inflated only when none is recycled, and their children
 * are cached in an OptionHolder stored as the view's tag.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.List;
import java.util.TreeSet;

public class OptionAdapter extends ArrayAdapter<TitleValueItem> {

	/**
	 * Use ViewHolder pattern to have the smoothest ListView scrolling
	 * free memory by caching all the sub views of a list_item
	 */
	public static class OptionHolder {

		TextView titleText;
		TextView valueText;
        View valueContainer;
		Switch switchButton;
        View moreIcon;
		View switchContainer;
		LinearLayout itemContainer;

		// Object may not be a string.
		Object tag;

		public Object getTag() {
			return tag;
		}

        public View getValueContainer() {
            return valueContainer;
        }

        public View getMoreIcon() {
            return moreIcon;
        }
    }

    // set of row positions to be a Header row.
    private TreeSet<Integer> headerPositions;

    public OptionAdapter(Context context, List<TitleValueItem> objects, TreeSet<Integer> h) {
        // getView inflates its own layouts per type, so the resource given to the superclass is
        // not used for these rows.
        super(context, R.layout.row_title_option, objects);
        this.headerPositions = h;
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions are type 1 and all others 0; getViewTypeCount reports these two types.
        return (headerPositions.contains(position)) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        OptionHolder holder;

        if (convertView == null) {
            holder = new OptionHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.row_title_option, parent, false);
                    holder.titleText = convertView.findViewById(R.id.textViewTitle);
                    holder.valueText = convertView.findViewById(R.id.textViewValue);
                    holder.itemContainer = convertView.findViewById(R.id.itemContainer);
                    holder.valueContainer = convertView.findViewById(R.id.textViewValueContainer);
                    holder.moreIcon = convertView.findViewById(R.id.moreIconContainer);
                    holder.switchContainer = convertView.findViewById(R.id.switchContainer);
                    holder.switchButton = convertView.findViewById(R.id.switchButton);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.listview_header, parent, false);
                    // Header rows fill only titleText; the other holder fields stay null and are
                    // read only for type 0.
                    holder.titleText = convertView.findViewById(R.id.sectionTitleView);
                    break;
            }
            convertView.setTag(holder);

        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        switch (type) {
            case 0:

                TitleValueItem item = getItem(position); //this is the TitleValueItem object

                holder.titleText.setText(item.getTitle());
                holder.valueText.setText(item.getValue());
                // Colour and text size come from the item on every bind, so recycled rows carry no
                // earlier values.
                holder.valueText.setTextColor(item.getTextColor());
                // holder.tag holds the item's data, not its title or value.
                holder.tag = item.getData();
                // Vertical centring is always kept and the item's gravity is ORed in, so END gives
                // text centred vertically and aligned to the end.
                holder.valueText.setGravity(Gravity.CENTER_VERTICAL | item.getGravity());

                holder.titleText.setTextSize(item.getTextSize());
                holder.valueText.setTextSize(item.getTextSize());

                // The value column width is the item's max width in dp, so 100 at density 2.0
                // gives 200 px.
                holder.getValueContainer().getLayoutParams().width = UiHelper.dpToPx(getContext(), item.getMaxWidth());

                // The trailing icon is shown only when the item is checked.
                if (item.isChecked()) holder.getMoreIcon().setVisibility(View.VISIBLE);
                else holder.getMoreIcon().setVisibility(View.GONE);

                switch (item.getRowType()) {
                    case SPANNER_TEXT:
                    case SIMPLE_TEXT:
                        holder.switchContainer.setVisibility(View.GONE);
                        holder.getValueContainer().setVisibility(View.VISIBLE);
                        // Clearing the listener stops a recycled switch from running an earlier
                        // row's handler.
                        holder.switchButton.setOnClickListener(null);
                        break;
                    case SWITCH_BUTTON:
                        holder.switchContainer.setVisibility(View.VISIBLE);
                        holder.getValueContainer().setVisibility(View.GONE);

                        // The switch state is parsed from the value's text, and only "true", in
                        // any letter case, turns it on. A null value makes toString throw, and the
                        // empty catch leaves the switch off.
                        boolean value = false;
                        try {
                            value = Boolean.valueOf(item.getValue().toString());
                        } catch (Exception e) {}
                        holder.switchButton.setChecked(value);

                        if (item.getOnClickListener() != null) {
                            holder.switchButton.setOnClickListener(item.getOnClickListener());
                        } else {
                            holder.switchButton.setOnClickListener(null);
                        }
                        break;
                }

                // The same dp value pads the row above and below.
                int margin =  UiHelper.dpToPx(getContext(), item.getPaddingVertical());
                holder.itemContainer.setPadding(0,margin,0,margin);

                // The layout params width was changed in place, which by itself does not schedule
                // a new layout, so a layout is requested here.
                holder.itemContainer.requestLayout();
                break;

            case 1:
                item = getItem(position);
                // Header rows show only the title.
                holder.titleText.setText(item.getTitle());
                break;
            }

        return convertView;
    }
}
