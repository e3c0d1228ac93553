/*
 * Renders TitleValueItem objects as rows with a title and a value inside a container, reusing
 * recycled rows through a TitleValueHolder kept as the view's tag. Each getView call sets every
 * per-item property again: text, colour, margins, gravity, style, text size, background and
 * vertical padding. This way a recycled row takes its look from the current item. The item's data
 * is copied into the holder so callers can read it back through getData.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.List;

public class TitleValueAdapter extends ArrayAdapter<TitleValueItem> {

    public TitleValueAdapter(Context context, List<TitleValueItem> resource) {
        super(context, R.layout.row_title_value, resource);
    }

    public static class TitleValueHolder {
        TextView titleView;
        TextView valueView;
        Object data;
        LinearLayout container;
        public Object getData() {
            return data;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;
        TitleValueHolder h;
        TitleValueItem item = getItem(position);
        if (convertView == null) {
            h = new TitleValueHolder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_title_value, parent, false);
            h.titleView = (TextView) rowView.findViewById(R.id.textViewTitle);
            h.valueView = (TextView) rowView.findViewById(R.id.textViewValue);
            h.container = (LinearLayout) rowView.findViewById(R.id.itemContainer);
            rowView.setTag(h);
        } else {
            rowView = convertView;
            h = (TitleValueHolder) convertView.getTag();
        }
        h.titleView.setText(item.getTitle());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h.titleView.getLayoutParams();
        // The title's left margin comes from the item in dp; its top, right and bottom margins are
        // forced to 0.
        params.setMargins(UiHelper.dpToPx(getContext(),item.getLeftMargin()), 0, 0, 0);
        h.titleView.setLayoutParams(params);
        h.valueView.setText(item.getValue());
        h.valueView.setTextColor(item.getTextColor());
        params = (FrameLayout.LayoutParams) h.valueView.getLayoutParams();
        // Keeps the value's left margin from the layout and replaces only its right margin, e.g.
        // the item default of 10 dp converted by dpToPx.
        params.setMargins(params.leftMargin,0,UiHelper.dpToPx(getContext(),item.getRightMargin()),0);
        h.valueView.setLayoutParams(params);

        h.data = item.getData();
        // Vertical centring is always added, so an item gravity of Gravity.RIGHT becomes
        // RIGHT|CENTER_VERTICAL.
        h.valueView.setGravity(item.getGravity()|Gravity.CENTER_VERTICAL);
        // A null typeface with a style selects the default family in that style; only the value
        // text gets it.
        h.valueView.setTypeface(null, item.getTextStyle());
        h.titleView.setTextSize(item.getTextSize());
        h.valueView.setTextSize(item.getTextSize());
        h.container.setBackgroundColor(item.getBackgroundColor());
        // The same padding goes on top and bottom, and horizontal padding is reset to 0.
        int margin = UiHelper.dpToPx(getContext(),  item.getPaddingVertical());
        h.container.setPadding(0,margin,0,margin);
        // Asks for a new layout pass, because the margins and padding may have changed on views
        // that were already laid out.
        h.container.requestLayout();
        return rowView;
    }
}
