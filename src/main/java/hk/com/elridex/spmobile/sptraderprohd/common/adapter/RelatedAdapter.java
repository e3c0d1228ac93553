package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import java.util.List;

/**
 * ListView adapter for rows of related product codes. Each code cell is a TextView whose tag is
 * its code, so the item's click listener can open that product; unused cells are blank and carry
 * no tag.
 */
public class RelatedAdapter extends ArrayAdapter<RelatedItem> {

    private static final int[] CELL_IDS = {R.id.textViewCode1, R.id.textViewCode2, R.id.textViewCode3, R.id.textViewCode4};

    public RelatedAdapter(Context context, List<RelatedItem> items) {
        super(context, R.layout.row_related, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;
        TextView[] cells;
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_related, parent, false);
            cells = new TextView[CELL_IDS.length];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = (TextView) rowView.findViewById(CELL_IDS[i]);
            }
            rowView.setTag(cells);
        } else {
            rowView = convertView;
            cells = (TextView[]) convertView.getTag();
        }
        RelatedItem item = getItem(position);
        for (int i = 0; i < cells.length; i++) {
            String code = item.getCode(i);
            cells[i].setText(code);
            // The message of an empty row is shown but opens nothing.
            boolean clickable = code != null && !item.isEmpty();
            cells[i].setTag(clickable ? code : null);
            cells[i].setOnClickListener(clickable ? item.getOnClickListener() : null);
            cells[i].setClickable(clickable);
        }
        return rowView;
    }
}
