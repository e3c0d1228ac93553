/*
 * Renders SimpleTextItem objects as single TextView rows in an ArrayAdapter, reusing recycled rows
 * through a SimpleTextHolder kept as the view's tag. Each getView call reapplies the item's
 * margins, text size, gravity, text, colour and style. It also copies the item's tag into the
 * holder, so code that holds a row can read it back through getData.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.List;

public class SimpleTextAdapter extends ArrayAdapter<SimpleTextItem> {


    public SimpleTextAdapter(Context context, List<SimpleTextItem> resource) {
        super(context, R.layout.row_simpletext, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;
        SimpleTextHolder h;
        SimpleTextItem item = getItem(position);
        if (convertView == null) {
            h = new SimpleTextHolder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_simpletext, parent, false);
            h.textView = (TextView) rowView.findViewById(R.id.textViewSimple);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) h.textView.getLayoutParams();
            // Captures the layout's original top, right and bottom margins once per inflated row,
            // before any item changes them, so an item with a top margin of 0 can restore them on
            // a recycled row.
            h.layoutMargins = new int[]{lp.topMargin, lp.rightMargin, lp.bottomMargin};
            rowView.setTag(h);
        } else {
            rowView = convertView;
            h = (SimpleTextHolder) convertView.getTag();
        }
        // Margin, text size and gravity are set for every item, including on recycled rows.
        // A top margin of 0 keeps the layout's own margins; any other value is used for both
        // top and bottom, and the right margin is cleared.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) h.textView.getLayoutParams();
        if (item.getTopMargin() != 0) {
            // The item's margin is in dp; e.g. a top margin of 8 is converted by UiHelper.dpToPx,
            // and the pixel result is used for both top and bottom.
            int margin = UiHelper.dpToPx(getContext(), item.getTopMargin());
            p.setMargins(p.leftMargin, margin, 0, margin);
        } else {
            p.setMargins(p.leftMargin, h.layoutMargins[0], h.layoutMargins[1], h.layoutMargins[2]);
        }
        h.textView.setLayoutParams(p);
        h.textView.setTextSize(item.getTextSize());
        h.textView.setGravity(item.getGravity());
        h.textView.setText(item.getText());
        // A colour of 0 leaves the TextView's current colour as it is.
        if (item.getTextColor() != 0) {
            h.textView.setTextColor(item.getTextColor());
        }
        // textStyle is a Typeface style constant such as Typeface.BOLD, applied to the default
        // family.
        h.textView.setTypeface(Typeface.DEFAULT, item.getTextStyle());
        h.data = item.getTag();
        return rowView;
    }


    public static class SimpleTextHolder {
        TextView textView;
        Object data;
        int[] layoutMargins;

        public Object getData() {
            return data;
        }
    }
}
