package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.widget.TextView;

/**
 * Views of a greeks row: the simple row's views plus volumes, last trade, open interest, net
 * position and the greeks of one side.
 */
public class GreeksHolder extends SimpleHolder {
    public TextView callBuyVol;
    public TextView callSellVol;
    public TextView putBuyVol;
    public TextView putSellVol;
    public TextView changePercent;
    public TextView lastPrice;
    public TextView lastQty;
    public TextView openInterest;
    public TextView netPosition;
    public TextView delta;
    public TextView gamma;
    public TextView theta;
    public TextView vega;
}
