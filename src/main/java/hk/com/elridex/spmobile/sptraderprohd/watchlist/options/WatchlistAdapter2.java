/*
 * Binds ListView rows from ListItem2 entries. Each recycled row carries a WatchListItemTag, so the
 * child views are looked up only once, when the row is first inflated. getView fills the tag's
 * views from a WatchListItemUpdate and shows or hides the position block. It also stores the
 * item's own tag object in tag.data, so code that holds only the row view can reach the item
 * behind it. Entries of any other ListItem2 type leave the row's views as they are and only clear
 * tag.data.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2;

import java.util.List;

/**
 * ListView adapter of the market watchlists: one row per product with code, name, price, day
 * range and change on a background in the up or down colour, and the account's position and P/L
 * when the row asks for them. The row view's tag is its WatchListItemTag.
 */
public class WatchlistAdapter2 extends ArrayAdapter<ListItem2> {

    /**
     * Passes the row layout to the base ArrayAdapter. getView below inflates the same layout and
     * binds it itself, so the base class's single-TextView binding takes no part in getView.
     */
    public WatchlistAdapter2(Context context, List<ListItem2> items) {
        super(context, R.layout.row_watchlist_market, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;
        WatchListItemTag tag;
        // A null convertView means there is no row to recycle, so one is inflated, its children
        // are looked up and the tag is set on it. The cast in the else branch relies on every row
        // of this adapter having been built by this branch.
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_watchlist_market, parent, false);
            tag = new WatchListItemTag();
            tag.productCodeView = (TextView) rowView.findViewById(R.id.textViewProductCode);
            tag.productNameView = (TextView) rowView.findViewById(R.id.textViewProductName);
            tag.priceView = (TextView) rowView.findViewById(R.id.textViewPrice);
            tag.rangeView = (TextView) rowView.findViewById(R.id.textViewRange);
            tag.changeView = (TextView) rowView.findViewById(R.id.textViewChange);
            tag.changePercentView = (TextView) rowView.findViewById(R.id.textViewChangePercent);
            tag.highlightView = rowView.findViewById(R.id.changeContainer);
            tag.positionContainer = rowView.findViewById(R.id.positionContainer);
            tag.positionView = (TextView) rowView.findViewById(R.id.textViewPosition);
            tag.plView = (TextView) rowView.findViewById(R.id.textViewPL);
            rowView.setTag(tag);
        } else {
            rowView = convertView;
            tag = (WatchListItemTag) convertView.getTag();
        }
        ListItem2 listItem = getItem(position);
        // instanceof is false for null as well, so a null entry also takes this path. tag.data is
        // cleared so that code reading the row's tag does not find the item from the row's
        // previous use.
        if (!(listItem instanceof WatchListItemUpdate)) {
            tag.data = null;
            return rowView;
        }
        WatchListItemUpdate item = (WatchListItemUpdate) listItem;
        tag.productCodeView.setText(item.getProductCode());
        tag.productNameView.setText(item.getProductName());
        tag.priceView.setText(item.getPriceText());
        tag.priceView.setTextColor(item.getPriceColor());
        tag.rangeView.setText(item.getRangeText());
        tag.changeView.setText(item.getChangeText());
        tag.changePercentView.setText(item.getChangePercentText());
        // The change and its percentage share the item's one change colour, while the price has
        // its own.
        tag.changeView.setTextColor(item.getChangeTextColor());
        tag.changePercentView.setTextColor(item.getChangeTextColor());
        tag.highlightView.setBackgroundColor(item.getBackgroundColor());

        // The block shows when the item asks for it, or when the item is a WatchListItem2 with its
        // net quantity flag set. The else branch must set GONE explicitly, because a recycled row
        // may have been left visible.
        boolean showPosition = item.isShowPosition()
                || (item instanceof WatchListItem2 && ((WatchListItem2) item).isShowNetQty());
        if (showPosition) {
            tag.positionContainer.setVisibility(View.VISIBLE);
            tag.positionView.setText(item.getPositionText());
            tag.positionView.setTextColor(item.getPositionColor());
            tag.plView.setText(item.getPlText());
            tag.plView.setTextColor(item.getPlColor());
        } else {
            tag.positionContainer.setVisibility(View.GONE);
        }
        // Set last, after the views are filled, so the row's tag points at the item it now shows.
        tag.data = item.getTag();
        return rowView;
    }
}
