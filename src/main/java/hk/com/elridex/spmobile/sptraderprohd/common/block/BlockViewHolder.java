package hk.com.elridex.spmobile.sptraderprohd.common.block;

import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The views of one block of a PagedBlockFragment: its frame and three lines of text. The
 * watchlist and positions blocks name the same views after what they show there.
 */
public class BlockViewHolder {
    public FrameLayout frameLayout;
    public TextView textView1;
    public TextView textView2;
    public TextView textView3;

    /** The frame, as the watchlist and positions blocks name it. */
    public FrameLayout container;
    public FrameLayout frame;

    /** Line 1: the product code. */
    public TextView codeView;
    /** Line 2: the price (watchlist) or the quantity (positions). */
    public TextView priceView;
    public TextView qtyView;
    /** Line 3: the change (watchlist) or the P&L (positions). */
    public TextView changeView;
    public TextView plView;
}
