/*
 * Shows the current account's open positions as a watchlist. resetGroupSelection reads the cached
 * account info, collects the product code of each position, sorts the codes and returns them as
 * the items to list. onActivityCreated builds the PositionsDataListener, and buildTreeKey hands it
 * to the base class. onShow registers that listener with apiProxyWrapper and reloads the rows, and
 * onHide removes it, so market data reaches this fragment only while it is shown. configureItem
 * switches every row into position mode.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.os.Bundle;
import android.view.View;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItemUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PositionsWatchListFragment
    extends BaseWatchlistFragment2 {

    /**
     * Created in onActivityCreated and null before that; onShow, onHide and buildTreeKey pass on
     * whatever value it holds at the time.
     */
    private PositionsDataListener marketDataListener;
    
    /**
     * Taken from the account's market info on each resetGroupSelection call.
     */
    private String baseCurrency;

    /**
     * One list is reused. Each resetGroupSelection call clears and refills it, then returns this
     * same instance, so a caller holding an earlier result sees it change.
     */
    private List<String> prodCodes = new ArrayList<>();

    @Override
    protected int resetCategorySelection() {
    
        // The layout resource this fragment inflates.
        return R.layout.fragment_positions_watchlist;
    }
    
    @Override
    protected void initSubViews(View rootView) {
    
    }

    @Override
    protected void configureItem(WatchListItemUpdate update) {
    
        update.setPositionMode(true);
    }

    @Override
    public void onShow2() {

    }

    @Override
    public void onHide2() {

    }

    @Override
    public void showProducts(List<ProductCategoryData> data) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        marketDataListener = new PositionsDataListener( this );
        
        // Title
        sectionTitleView.setText( TextRegistry.getText( languageId, TextKey.YOUR_POSITIONS ) );
    }

    @Override
    public MarketDataListener buildTreeKey() {

        return marketDataListener;
    }

    @Override
    public void onRefresh() {

        openProductDetail(selectedCode);
    }

    @Override
    public List<String> resetGroupSelection() {

        // Clearing first keeps codes from a previous call from being listed twice.
        prodCodes.clear();

        // The account info is read from the cache before the refresh is requested, so this pass
        // works on the cached data as it was.
        SPApiAccInfo accInfo = apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo( apiProxyWrapper.getCurrentAccNo() );
        apiProxyWrapper.refreshAccount( apiProxyWrapper.getCurrentAccNo() );
        baseCurrency = accInfo.AccMkt.BaseCcy;

        // Copying the cached values into a new list lets the sort run without reordering the cache
        // map.
        List<SPApiPos> posList = new ArrayList<SPApiPos>( accInfo.getPosMap().getCacheMap().values() );

        // Sort positions by product code
        Collections.sort( posList, new Comparator<SPApiPos> () {

            @Override
            public int compare(SPApiPos lhs, SPApiPos rhs) {

                // String.compareTo is case-sensitive and compares character codes, so "HSIZ" sorts
                // before "hsi". Two positions with the same code both appear in the result.
                return lhs.ProdCode.compareTo( rhs.ProdCode );
            }

        } );

        for ( SPApiPos pos: posList ) {

            prodCodes.add( pos.ProdCode );
        }

        return prodCodes;
    }

    @Override
    public void onHide() {

        super.onHide();

        // Unwatch code
        apiProxyWrapper.removeMarketDataListener( marketDataListener );
    }

    @Override
    public void onShow() {

        super.onShow();

        // Watch code
        apiProxyWrapper.addMarketDataListener( marketDataListener );

        // The listener is registered before reloadItems, so updates for the reloaded rows are not
        // missed.
        reloadItems();
    }

    @Override
    public void refreshLabel() {

        super.refreshLabel();

        // The empty view may not exist yet when labels are refreshed, so the text is set only once
        // it does.
        if ( emptyView != null ) {
            emptyView.setText( TextRegistry.getText( languageId, TextKey.EMPTY_POSITIONS ) );
        }
    }
}
