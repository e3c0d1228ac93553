package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.view.View;
import android.widget.TextView;

/**
 * Views of an options-chain header: the call and put column labels, the centre strike column and
 * the containers that switch the display mode.
 */
public class HeaderViews {
    public TextView callLabel;
    public TextView callBidLabel;
    public TextView callAskLabel;
    public TextView centerLabel;
    public TextView strikeLabel;
    public TextView contractSizeLabel;
    public TextView putLabel;
    public TextView putBidLabel;
    public TextView putAskLabel;
    public TextView openInterestText;
    public TextView netPosText;
    public View centerStrikeContainer;
    public View callMoreIcon;
    public View putMoreIcon;
    public View callHeaderContainer;
    public View putHeaderContainer;
}
