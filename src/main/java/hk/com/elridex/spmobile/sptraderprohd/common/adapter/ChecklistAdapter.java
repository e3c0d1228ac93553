/*
 * Binds ChecklistItem rows into row_checklist views that ListView may pass back for reuse. A new
 * row is inflated and its title and check box are looked up once into an ItemTag; a reused row
 * already carries that tag. Each bind overwrites title, check state and value from the item at the
 * position.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import java.util.List;

/**
 * ListView adapter for a choice dialog: each row shows its item's title and a check mark. The row
 * view's tag is an ItemTag carrying the item's value, which the click listeners read.
 */
public class ChecklistAdapter extends ArrayAdapter<ChecklistItem> {

    public ChecklistAdapter(Context context, List<ChecklistItem> items) {
        super(context, R.layout.row_checklist, items);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, and holds the value
     * of whichever item the row shows now.
     */
    public static class ItemTag {
        TextView titleView;
        CheckBox checkBox;
        Object value;

        public Object getValue() {
            return value;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;
        ItemTag tag;
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_checklist, parent, false);
            tag = new ItemTag();
            tag.titleView = (TextView) rowView.findViewById(R.id.textViewTitle);
            tag.checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxItem);
            rowView.setTag(tag);
        } else {
            rowView = convertView;
            // The cast holds because every row passed back was made and tagged by this adapter.
            tag = (ItemTag) convertView.getTag();
        }
        ChecklistItem item = getItem(position);
        tag.titleView.setText(item.getTitle());
        tag.checkBox.setChecked(item.isChecked());
        // Reset on every bind, because a reused row would otherwise report the value of the item
        // it showed before.
        tag.value = item.getValue();
        return rowView;
    }
}
