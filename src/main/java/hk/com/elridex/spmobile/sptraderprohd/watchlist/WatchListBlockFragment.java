/*
 * Shows the products of the current watchlist page as a grid of blocks, on top of
 * PagedBlockFragment. Items come from the watchlist manager for the page id held in session state.
 * bindItemAt records each product code's block index, and updateRow uses that index to fill a
 * block with its code, last price and change, colouring it by the sign of the change. The back and
 * forward buttons cycle through watchlist pages, vertical swipes turn block pages within the list,
 * and horizontal swipes and taps notify the registered ActionListeners. Both the watchlist page id
 * and the block page are kept in session state rather than in the fragment.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spcore.cache.WatchListItem;
import hk.com.elridex.spcore.cache.WatchListPage;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.common.PagedBlockFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.FourWaySwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.SwipeDirection;
import hk.com.elridex.spmobile.sptraderprohd.common.block.BlockViewHolder;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WatchListBlockFragment
    extends PagedBlockFragment<WatchListItem> {

    /**
     * Set in onInitData; createDataListener returns whatever value it holds when it is called.
     */
    private WatchListMarketDataListener marketDataListener;

    /**
     * Reloaded on every onResume. switchPage and the header click listener read it.
     */
    private List<WatchListPage> watchListPages;

    /**
     * Filled through addListener and emptied in onDestroyView. Gesture callbacks notify every
     * entry.
     */
    private List<ActionListener> listeners = new ArrayList<ActionListener>();

    @Override
    protected GestureDetector createGestureDetector() {

        return new GestureDetector( getActivity(), new BlockGestureListener() );
    }

    @Override
    protected void onPageChanged(int newPage) {

        // Persist page change
        apiApplication.getSessionState().setBlockPage( newPage );
    }

    @Override
    protected void bindItem(WatchListItem item) {

        // Redraws only through the cached index, so the item's code must already have been cached
        // by bindItemAt; otherwise updateRow returns without drawing.
        refreshRow( item.getProductCode() );
    }

    @Override
    protected void bindItemAt(WatchListItem bindItem, int rowId) {

        // Maps the product code to the block that shows it; updateRow relies on this map.
        cacheIndex( bindItem.getProductCode(), rowId );
    }

    /**
     * The contains check compares with equals, so adding the same listener twice keeps a single
     * entry.
     */
    public synchronized void addListener(ActionListener toAdd) {

        if ( listeners.contains( toAdd ) ) {

            return;
        }
        listeners.add( toAdd );
    }

    protected void refreshRow(String p) {

        // Uses the unforced path, so the update stays subject to the throttle in updateRow.
        updateRow( p, false );
    }

    protected void updateRow(String prodCode, boolean force) {

        // A throttle kept for each product code decides, from the 100L interval and the force
        // flag, whether this update may redraw. When it says no, the block keeps its current
        // content.
        if ( ! getRefreshUIThrottle( prodCode ).shouldRefresh( 100L, force ) ) {

            return;
        }

        // Codes with no cached index have no block on the current page, so their updates are
        // dropped.
        if ( ! keyIndexCache.containsKey( prodCode ) ) {

            return;
        }

        int rowId = keyIndexCache.get( prodCode );

        BlockViewHolder row = blocks.get( rowId );

        // Stays empty when the product is missing from the cache, so the block shows no price.
        String bidPrice = "";

        // Set product code
        row.codeView.setText( prodCode );

        // Get market data
        TProduct tProduct = apiProxyWrapper.getCacheManager().getProductCache().getProduct( prodCode, false );
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();

        // The default of zeros makes a product missing from the cache draw in black.
        double[] changePrice = new double[] { 0.0, 0.0 };
        if ( tProduct != null ) {

            double lastPrice = QuoteUtils.getLastPrice( apiProxyWrapper,
                tProduct );

            // Update change price and difference
            changePrice = QuoteUtils.appendChange( sb,
                sb2,
                lastPrice,
                tProduct.Close,
                tProduct.DecInPrice,
                tProduct.TickSize );

            // Update last price label
            bidPrice = CommonUtilsWrapper.getBidAskPriceFromLong( lastPrice,
                tProduct.DecInPrice,
                tProduct.TickSize );
        }

        // The change text is the first builder, a space, then the second. With no product, both
        // builders are empty and the text is a single space.
        StringBuilder changeText = new StringBuilder().append( sb )
            .append( " " )
            .append( sb2 );

        // Update views in cell
        row.priceView.setText( bidPrice );
        row.changeView.setText( changeText.toString() );

        // Only the first element of appendChange's result decides the colour.
        double change = changePrice[ 0 ];

        // Update colors
        GradientDrawable gd = ( GradientDrawable ) row.container.getBackground();
        // A positive change uses the up colour, a negative one the down colour, and zero uses
        // black. The same colour goes on the border, the price and the change text.
        if ( change > 0 ) {

            gd.setStroke( strokeWidth, apiApplication.getUpColor() );
            row.priceView.setTextColor( apiApplication.getUpColor() );
            row.changeView.setTextColor( apiApplication.getUpColor() );
        }
        else if ( change < 0 ) {

            gd.setStroke( strokeWidth, apiApplication.getDownColor() );
            row.priceView.setTextColor( apiApplication.getDownColor() );
            row.changeView.setTextColor( apiApplication.getDownColor() );
        }
        else {

            gd.setStroke( strokeWidth, Color.BLACK );
            row.priceView.setTextColor( Color.BLACK );
            row.changeView.setTextColor( Color.BLACK );
        }
    }

    @Override
    protected View.OnClickListener createHeaderClickListener() {

        return new PagesListClickListener();
    }

    @Override
    protected MarketDataListener createDataListener() {

        return marketDataListener;
    }

    @Override
    protected void onInitData() {

        marketDataListener = new WatchListMarketDataListener( this );
    }

    @Override
    public List<WatchListItem> loadItems() {

        // The page id is read on every call, so a new id stored by switchPage takes effect at the
        // next showPage.
        int pageId = apiApplication.getSessionState().getWatchListPageId();

        return apiApplication.getWatchListManager().getItems( pageId );
    }

    @Override
    protected String getHeaderTitle() {

        int pageId = apiApplication.getSessionState().getWatchListPageId();

        return apiApplication.getWatchListManager().getPage( pageId ).getName();
    }

    @Override
    protected int getInitialPage() {

        // A stored block page above pageCount is reset to 1 and saved again. For example, a stored
        // 4 with pageCount 3 becomes 1, while any value from 1 to pageCount is used as it is.
        int initial = apiApplication.getSessionState().getBlockPage();
        if ( initial > pageCount ) {

            initial = 1;
            apiApplication.getSessionState().setBlockPage( initial );
        }

        return initial;
    }

    @Override
    protected int getRowCount() {

        return 5;
    }

    @Override
    protected int getBlockSize() {

        return 60;
    }

    /**
     * Unsubscribes from the current page's market data, moves one watchlist page in the given
     * direction with wrap-around, stores the new page id and redraws.
     */
    private void switchPage(SwipeDirection direction) {

        unsubscribeMarketData();

        // Get current page
        int currentPageId = apiApplication.getSessionState().getWatchListPageId();

        // Get current index
        int currentIndex = 0;
        // Finds the position of the current page id. If the id is not in the list, the index ends
        // equal to the list size.
        for ( WatchListPage watchListPage: watchListPages ) {
            if ( watchListPage.getId() == currentPageId ) {

                break;
            }

            currentIndex++;
        }

        // Compute next page
        int nextIndex = 0;
        // With 3 pages, moving right to left from index 2 gives 3, which is past the last index 2,
        // so it wraps to 0. Moving left to right from index 0 gives -1, which wraps to 2.
        switch ( direction ) {

            case RIGHT_TO_LEFT:
                // Next page
                nextIndex = currentIndex + 1;

                // Cycle back first page
                if ( nextIndex > watchListPages.size() - 1 ) {

                    nextIndex = 0;
                }
                break;
            case LEFT_TO_RIGHT:
                // Next page
                nextIndex = currentIndex - 1;

                // Cycle back last page
                if ( nextIndex < 0 ) {

                    nextIndex = watchListPages.size() - 1;
                }
                break;
            default:
                nextIndex = currentIndex;
                break;
        }

        // Update next page
        int nextPageId = watchListPages.get( nextIndex ).getId();
        apiApplication.getSessionState().setWatchListPageId( nextPageId );

        // showPage redraws using the page id just stored.
        showPage();
    }

    @Override
    protected void onViewReady() {

        // The back button steps to the previous watchlist page and the forward button to the next.
        backButton.setOnClickListener( new PreviousPageClickListener() );

        forwardButton.setOnClickListener( new NextPageClickListener() );
    }

    @Override
    protected View.OnClickListener createMoreClickListener() {

        return new NewsTabClickListener();
    }

    @Override
    public void onDestroyView() {

        // Listeners are dropped before the view goes away, so later gestures call none of them.
        listeners.clear();

        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Pages are reloaded on every resume. The arrows are hidden unless the manager reports
        // more than one page.
        watchListPages = apiApplication.getWatchListManager().getPages();
        boolean hasPages = apiApplication.getWatchListManager().hasMultiplePages( watchListPages );

        if ( hasPages ) {

            backButton.setVisibility( View.VISIBLE );
            forwardButton.setVisibility( View.VISIBLE );
        }
        else {

            backButton.setVisibility( View.GONE );
            forwardButton.setVisibility( View.GONE );
        }
    }

    /*--------------------------------------------------------------------------
     * Event listeners 
     * ------------------------------------------------------------------------*/
    class NextPageClickListener
        implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The forward button acts like a right-to-left swipe and moves to the next watchlist
            // page.
            switchPage( SwipeDirection.RIGHT_TO_LEFT );
        }
    }

    class PreviousPageClickListener
        implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switchPage( SwipeDirection.LEFT_TO_RIGHT );
        }
    }

    class NewsTabClickListener
        implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Set default tab
            apiApplication.getSessionState().setDefaultTab( 3 );

            UiHelper.startQuoteAddOrder( getSpActivity(), true );

            // Transition animation
            getActivity().overridePendingTransition( R.anim.right_in,
                R.anim.left_out );
        }
    }

    class PagesListClickListener
        implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Show page selection
            if ( ! apiApplication.getWatchListManager().hasMultiplePages( watchListPages ) ) {

                return;
            }

            // Open page activity
            Intent pagesActivityIntent = new Intent( spActivity,
                WatchListPagesListActivity.class );
            spActivity.startActivity( pagesActivityIntent );
        }
    }

    class BlockGestureListener
        extends FourWaySwipeListener {

        @Override
        public void onSwipeRight() {

            // Left and right swipes both call onActionDone on every listener, with no difference
            // for direction.
            for ( ActionListener l: listeners ) {

                l.onActionDone();
            }
        }

        @Override
        public void onSwipeLeft() {

            for ( ActionListener l: listeners ) {

                l.onActionDone();
            }
        }

        @Override
        public void onSwipeUp() {

            // Next page
            nextPage();
        }

        @Override
        public void onSwipeDown() {

            nextPage();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Get block being tapped
            String productCode = selectedBlock.codeView.getText()
                .toString();

            if ( ! StringUtils.isEmpty( productCode ) ) {

                // Notify product code selected
                for ( ActionListener l: listeners ) {

                    l.onAction( productCode );
                }
            }

            return super.onSingleTapUp( e );
        }
    }
}
