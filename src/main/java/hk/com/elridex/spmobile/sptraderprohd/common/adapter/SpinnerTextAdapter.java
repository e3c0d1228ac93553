/*
 * Shows a list of strings in a spinner, in both the closed view and the drop-down, with one fixed
 * text size for every row. Both methods ignore the layout resource passed to the constructor and
 * inflate the platform simple_spinner_item, reusing convertView when one is supplied.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerTextAdapter extends ArrayAdapter<String> {
    /**
     * Applied through TextView.setTextSize, so the value is in sp.
     */
    private int textSize;

    public SpinnerTextAdapter(Context context, int resource, List<String> objects,int textSize) {
        super(context, resource, objects);
        this.textSize = textSize;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view ;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        }else {
            view = convertView;
        }
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(getItem(position));
        text.setTextSize(textSize);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view ;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        }else {
            view = convertView;
        }
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(getItem(position));
        text.setTextSize(textSize);
        return view;
    }
}
