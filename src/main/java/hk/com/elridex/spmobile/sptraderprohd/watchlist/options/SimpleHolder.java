package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.view.View;
import android.widget.TextView;

/**
 * Views of the simple options-chain row: bid and ask price and quantity for the call and put of
 * one strike, the strike itself, and the call and put sides (their edges split taps between the
 * two).
 */
public class SimpleHolder {
    public TextView callBuyPrice;
    public TextView callBuyQty;
    public TextView callSellPrice;
    public TextView callSellQty;
    public TextView putBuyPrice;
    public TextView putBuyQty;
    public TextView putSellPrice;
    public TextView putSellQty;
    public TextView strike;
    public View strikeContainer;
    public View callContainer;
    public View putContainer;
}
