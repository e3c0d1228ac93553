/*
 * Shows the products of the selected category as a watchlist, with three horizontal tab strips for
 * category groups, categories and subcategories. showProducts clears the rows and shows a progress
 * bar; showCategories later receives the product list and turns each entry into a WatchListItem2
 * row. It fills the code, decimal-place and position lookups, pushes cached product data into rows
 * and, in snapshot mode, fetches prices. onActivityCreated relies on the views stored by
 * bindViews. It routes touches on the list and its containers through one GestureDetector.
 * Horizontal swipes move to the neighbouring tab across the strips, and single taps on a row open
 * an order ticket or teletext for that product.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.PermissionMode;
import hk.com.elridex.spmobile.sptraderprohd.common.StreamMode;
import hk.com.elridex.spmobile.sptraderprohd.common.SwipeDirection;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.markets.LanguageChangeListener;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.ScrollableQuotePriceAddOrderActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItem2;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItemTag;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItemUpdate;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class MarketGenericWatchListFragment extends BaseWatchlistFragment implements LanguageChangeListener, ProductUpdateListener2 {
    
    /**
     * Created in onActivityCreated around this fragment and handed out by buildTreeKey; it is null
     * before then.
     */
    private ProductUpdateListener marketListener;

    private View priceLastUpdateContainer;
    private GestureDetector gestureDetector;
    private GestureTouchListener touchListener;
    /**
     * Written by a row tap and read later inside the Runnable that openOrderTicket posts, so the
     * value current when that Runnable runs is used.
     */
    private String selectedProductCode;
    private View overviewContainer;
    private View listViewContainer;
    private View noProductsContainer;
    private TextView noProductsText;

    // Picks the tab to move to for a swipe, falling back to the first or last category group tab.
    private TextView findSwipeScrollView(SwipeDirection swipeDirection) {
        TextView swipeScrollView = null;
        // The deepest strip that has entries starts the fallback chain: subcategory tabs, then
        // category tabs, then group tabs, wrapping to the first or last group tab at the end. For
        // example, a right-to-left swipe on the last subcategory of the last category of the last
        // group lands on the first group tab.
        if (CollectionUtils.isNotEmpty(this.subCategories)) {
            if (swipeDirection == SwipeDirection.RIGHT_TO_LEFT) {
                swipeScrollView = this.subCategoryScrollViewData.getNextTab();
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryScrollViewData.getNextTab();
                }
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getNextTab();
                }
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getFirstTab();
                }
            }
            if (swipeDirection == SwipeDirection.LEFT_TO_RIGHT) {
                swipeScrollView = this.subCategoryScrollViewData.getPreviousTab();
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryScrollViewData.getPreviousTab();
                }
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getPreviousTab();
                }
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getLastTab();
                }
            }
        } else if (CollectionUtils.isNotEmpty(this.categories)) {
            // With no subcategories, the chain starts at the category strip.
            if (swipeDirection == SwipeDirection.RIGHT_TO_LEFT) {
                swipeScrollView = this.categoryScrollViewData.getNextTab();
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getNextTab();
                }
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getFirstTab();
                }
            }
            if (swipeDirection == SwipeDirection.LEFT_TO_RIGHT) {
                swipeScrollView = this.categoryScrollViewData.getPreviousTab();
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getPreviousTab();
                }
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getLastTab();
                }
            }
        } else {
            // With neither subcategories nor categories, only the group strip is stepped, wrapping
            // at both ends.
            if (swipeDirection == SwipeDirection.RIGHT_TO_LEFT) {
                swipeScrollView = this.categoryGroupScrollViewData.getNextTab();
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getFirstTab();
                }
            }
            if (swipeDirection == SwipeDirection.LEFT_TO_RIGHT) {
                swipeScrollView = this.categoryGroupScrollViewData.getPreviousTab();
                if (swipeScrollView == null) {
                    swipeScrollView = this.categoryGroupScrollViewData.getLastTab();
                }
            }
        }
        // Null when the direction matches neither branch or the group strip gives no tab;
        // animateSwipe then does nothing.
        return swipeScrollView;
    }

    private void openOrderTicket() {
        // The teletext-or-ticket choice is made when the posted Runnable runs, reading the
        // settings and selectedProductCode at that moment.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (apiProxyWrapper.getSettings().isTeletextMode()) {
                    // In teletext mode the code is saved first, because openTeletext is passed no
                    // product.
                    saveProductCode(selectedProductCode);
                    UiHelper.openTeletext(getActivity(), null);
                } else {
                    Intent intent = new Intent(getActivity(), ScrollableQuotePriceAddOrderActivity.class);
                    apiApplication.getUiState().setServerIndex(2);
                    intent.putExtra("ProductCode", selectedProductCode);
                    intent.putExtra("ResetOrderTicket", true);
                    // The no-animation flag together with overridePendingTransition(0,0) makes the
                    // ticket appear without any transition.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    getActivity().overridePendingTransition(0,0);
                }
            }
        });
    }

    @Override
    public MarketDataListener buildTreeKey() {
        return marketListener;
    }

    @Override
    protected void bindViews(View view) {
        overviewContainer = view.findViewById(R.id.overviewContainer);
        listViewContainer = view.findViewById(R.id.listViewContainer);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        priceLastUpdateContainer = view.findViewById(R.id.priceLastUpdateContainer);
        noProductsContainer = view.findViewById(R.id.textViewNoProductsContainer);
        noProductsText = (TextView) view.findViewById(R.id.textViewNoProducts);

        // Each of the three strips gets its scroll view and container here;
        // setSmoothScrollingEnabled dereferences each scroll view, so the layout must contain all
        // three.
        this.categoryGroupScrollViewData.scrollView = (HorizontalScrollView) view.findViewById(com.google.android.material.R.id.scrollView);
        this.categoryGroupScrollViewData.container = (LinearLayout) view.findViewById(R.id.scrollViewContainer);
        this.categoryGroupScrollViewData.scrollView.setSmoothScrollingEnabled(true);
        this.categoryScrollViewData.scrollView = (HorizontalScrollView) view.findViewById(R.id.categoryScrollView);
        this.categoryScrollViewData.container = (LinearLayout) view.findViewById(R.id.categoryScrollViewContainer);
        this.categoryScrollViewData.scrollView.setSmoothScrollingEnabled(true);
        this.subCategoryScrollViewData.scrollView = (HorizontalScrollView) view.findViewById(R.id.subcategoryScrollView);
        this.subCategoryScrollViewData.container = (LinearLayout) view.findViewById(R.id.subcategoryScrollViewContainer);
        this.subCategoryScrollViewData.scrollView.setSmoothScrollingEnabled(true);
    }

    /**
     * Empty: rows are filled in showCategories and by updateRow instead.
     */
    @Override
    protected void bindItem(WatchListItemUpdate watchListItemUpdate) {

    }

    /**
     * The language is stored before refreshGroupView and initCategory run, so both use the new
     * language, including the price source text set in initCategory.
     */
    @Override
    public void onLanguageChanged(Language language) {
        this.languageId = language;
        refreshGroupView(false);
        initCategory();
    }

    @Override
    public void showCategories(final List<ProductCategoryData> productCategoryDataList) {
        // Cleared at once on the calling thread, before the posted UI work has run.
        loading = false;
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    hideProgressBar();
                    // An empty list shows the no-products message, and the loop below adds no
                    // rows.
                    if (CollectionUtils.isEmpty(productCategoryDataList)) {
                        noProductsContainer.setVisibility(View.VISIBLE);
                    } else {
                        noProductsContainer.setVisibility(View.GONE);
                    }

                    MarketGenericWatchListFragment.this.loadCategoryGroups();

                    // The stored index equals the row's position only if items started empty, as
                    // showProducts leaves it; the third product, for example, maps to 2.
                    int currentIndex = 0;
                    for (ProductCategoryData productCategoryData : productCategoryDataList) {
                        productCategoryData.changeLanguage(languageId);

                        WatchListItem2 watchListItem = new WatchListItem2();
                        watchListItem.setProductCode(productCategoryData.getProdCode());
                        watchListItem.setProductName(productCategoryData.getProdName());
                        watchListItem.setDecimalPlaces(productCategoryData.getDecInPrice());
                        watchListItem.setTag(productCategoryData.getProdCode());
                        watchListItem.setShowBuyingPower(showBuyingPower);
                        // A row with an empty code is still added and indexed, but it is left out
                        // of productCodes and decimalPlacesByCode.
                        if (StringUtils.isNotEmpty(watchListItem.getProductCode())) {
                            productCodes.add(watchListItem.getProductCode());
                            decimalPlacesByCode.put(watchListItem.getProductCode(), watchListItem.getDecimalPlaces());
                        }
                        fillItemFromCache(watchListItem, productCategoryData.getProdCode());
                        positionByCode.put(productCategoryData.getProdCode(), currentIndex);
                        currentIndex++;

                        items.add(watchListItem);

                        // When the product is cached, a non-empty category name overwrites the
                        // cached ProdName before updateRow, so the row shows the category's name.
                        TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCategoryData.getProdCode());
                        if (product != null) {
                            if (!StringUtils.isEmpty(productCategoryData.getProdName())) {
                                product.ProdName = productCategoryData.getProdName();
                            }
                            updateRow(product);
                        }
                    }

                    // The adapter is notified once after all rows are added, not per row.
                    adapter.notifyDataSetChanged();
                    // Snapshot mode has no stream, so prices are fetched once here, and again on
                    // each pull-to-refresh.
                    if (marketDataMode == StreamMode.SNAPSHOT) {
                        fetchPrices();
                    }
                }
            }
        });
    }

    @Override
    public List<String> resetGroupState() {
        return null;
    }

    @Override
    protected int resetCategoryState() {
        // Returns the layout resource for this fragment.
        return R.layout.fragment_generic_watchlist;
    }

    /**
     * Visible rows return the existing child view; any other position gets a fresh view built by
     * the adapter with no convertView. For example, with the first visible position at 10 and 5
     * children, the last is 14, so position 12 gives child 2 and position 20 is built anew.
     */
    public View getItemView(int position) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            return listView.getChildAt(position - firstListItemPosition);
        }
    }

    @Override
    public AdapterView.OnItemClickListener resetSubCategoryState() {
        return null;
    }

    @Override
    public void showProducts() {
        // Unsubscribing happens while the old rows are still in items; then the rows and the
        // position map are cleared and the progress bar stays until showCategories hides it.
        super.showProducts();
        unsubscribeVisibleItems();

        items.clear();
        positionByCode.clear();
        adapter.notifyDataSetChanged();
        showProgressBar();
    }

    @Override
    public void reloadItems() {

    }

    @Override
    public void initCategory() {
        super.initCategory();
        // The view may be absent, so the text is set only when it exists.
        if (priceSourceDescView != null) {
            priceSourceDescView.setText(TextRegistry.getText(languageId, TextKey.PRICE_SOURCE_TEXT));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener must exist before buildTreeKey is asked for it.
        marketListener = new ProductUpdateListener(this);

        noProductsText.setText(TextRegistry.getText(languageId, TextKey.ERR_NO_PRODUCT_FOUND));

        // One detector is shared by the list and three views around it, so swipes and taps work
        // even on the no-products message.
        gestureDetector = new GestureDetector(getSpActivity(), new SwipeTapListener(getSpActivity()));
        touchListener = new GestureTouchListener();
        listView.setOnTouchListener(touchListener);
        noProductsContainer.setOnTouchListener(touchListener);
        overviewContainer.setOnTouchListener(touchListener);
        noProductsText.setOnTouchListener(touchListener);

        // Snapshot mode shows when prices were last updated and lets pull-to-refresh refetch them;
        // streaming mode hides that and disables the refresh gesture.
        if (marketDataMode == StreamMode.SNAPSHOT) {
            priceLastUpdateContainer.setVisibility(View.VISIBLE);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchPrices();
                }
            });

        } else {
            priceLastUpdateContainer.setVisibility(View.GONE);
            swipeRefresh.setEnabled(false);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The list kind is set before subscribing.
        apiApplication.getUiState().setListKind(ListKind.PRODUCT_CATEGORY);
        subscribeByMode();
    }

    @Override
    public void refreshLabel() {

    }

    class GestureTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The detector's result decides whether the touched view consumes the event.
            return gestureDetector.onTouchEvent(event);
        }
    }

    class SwipeTapListener extends HorizontalSwipeListener {

        private Context context;

        public SwipeTapListener(Context context) {
            this.context = context;
        }

        /**
         * If no target tab is found, nothing animates. Otherwise the list slides in the swipe's
         * direction and a simulated touch on the tab switches the shown products.
         */
        private void animateSwipe(SwipeDirection swipeDirection) {
            TextView scrollView = findSwipeScrollView(swipeDirection);
            if (scrollView == null) {
                return;
            }

            Animation slideAnimation = null;
            switch (swipeDirection) {
                case RIGHT_TO_LEFT:
                    slideAnimation = AnimationUtils.loadAnimation(context, R.anim.left_swipe);
                    break;

                case LEFT_TO_RIGHT:
                    slideAnimation = AnimationUtils.loadAnimation(context, R.anim.right_swipe);
                    break;
            }

            listViewContainer.startAnimation(slideAnimation);
            MarketGenericWatchListFragment.this.simulateTouch(scrollView);
        }

        @Override
        public void onSwipeRight() {
            // A right swipe moves forward to the next tab and a left swipe moves back to the
            // previous one.
            animateSwipe(SwipeDirection.RIGHT_TO_LEFT);
        }

        @Override
        public void onSwipeLeft() {
            animateSwipe(SwipeDirection.LEFT_TO_RIGHT);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // With no selector permission, taps are ignored and left unconsumed.
            if (selectorMode == PermissionMode.NONE) {
                return false;
            }

            // A tap outside any row gives ListView.INVALID_POSITION. Any exception from the view
            // lookup or the tag cast is logged, and the tap still counts as consumed.
            int selectedPosition = listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
            try {
                WatchListItemTag itemTag = (WatchListItemTag) getItemView(selectedPosition).getTag();
                if (itemTag.data == null) {
                    return false;
                }

                // Only a String tag holds a product code; rows tagged otherwise do not open a
                // ticket.
                if (!(itemTag.data instanceof String)) {
                    return false;
                }

                selectedProductCode = (String) itemTag.data;
                openOrderTicket();
            } catch (Exception e) {
                SPLog.e(LOG_TAG, Log.getStackTraceString(e));
            }

            return true;
        }
    }
}
