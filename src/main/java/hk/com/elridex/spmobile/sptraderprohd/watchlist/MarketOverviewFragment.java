/*
 * Shows the products of the selected category as a watchlist and lets the user move between
 * category tabs by swiping or open a product by tapping a row. showProducts builds one
 * WatchListItem2 per product on the fragment handler, fills it from the price cache and records
 * its list position in productIndexMap. One GestureDetector, fed by TouchListener from the list,
 * the empty-state views and the outer container, sends swipes and taps to GestureListener. A swipe
 * picks a tab through findScrollViewForSwipe, slides the list container and taps that tab. A tap
 * stores selectedProductCode, which openQuotePrice later reads on the handler.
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

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spmobile.sptraderprohd.common.SwipeDirection;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.ScrollableQuotePriceAddOrderActivity;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItem2;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItemUpdate;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchlistViewHolder;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MarketOverviewFragment extends BaseWatchlistFragment2 implements ProductUpdateListener2 {
   private View overviewContainer;
   private View listViewContainer;
   private View noProductsContainer;
   private TextView noProductsText;
   private GestureDetector gestureDetector;
   private MarketOverviewFragment.TouchListener touchListener;
   private String selectedProductCode;
   private ProductUpdateListener marketDataListener;

   /**
    * Returns the ProductUpdateListener created in onActivityCreated, so this is null before that
    * method has run.
    */
   @Override
   public MarketDataListener buildTreeKey() {
      return marketDataListener;
   }

   @Override
   public void showProducts(final List<ProductCategoryData> productCategories) {
      // Cleared at once on the calling thread, before the posted UI work below has run.
      loading = false;
      getHandler().post(new Runnable() {
         @Override
         public void run() {
            hideProgressBar();
            if (CollectionUtils.isEmpty(productCategories)) {
               noProductsContainer.setVisibility(View.VISIBLE);
            } else {
               noProductsContainer.setVisibility(View.GONE);
            }
            fetchGroupCategories();
            // Positions start at 0, so productIndexMap matches items only if items was empty
            // before this call, as onCategoriesUnavailable leaves it; for example, the third
            // product maps to 2.
            int i = 0;
            for (ProductCategoryData productCategoryData : productCategories) {
               WatchListItem2 watchListItem2 = new WatchListItem2();
               watchListItem2.setProductCode(productCategoryData.getProdCode());
               watchListItem2.setData(productCategoryData.getProdCode());
               watchListItem2.setShowBidAsk(showBidAsk);

               // Filled before the item is added, so the row shows cached prices on its first
               // draw.
               fillItemFromCache(watchListItem2, productCategoryData.getProdCode());

               productIndexMap.put(productCategoryData.getProdCode(), i);

               items.add(watchListItem2);
               TProduct product = apiProxyWrapper.getMarketDataManager().getProductCache().getProduct(productCategoryData.getProdCode());
               updateProductUi(product);
               i++;
            }
            // One notify after all rows are added, rather than one per row.
            adapter.notifyDataSetChanged();
         }
      });
   }

   @Override
   protected void initSubViews(final View parentView) {
      overviewContainer = parentView.findViewById(R.id.overviewContainer);
      listViewContainer = parentView.findViewById(R.id.listViewContainer);
      noProductsContainer = parentView.findViewById(R.id.textViewNoProductsContainer);
      noProductsText = (TextView) parentView.findViewById(R.id.textViewNoProducts);

      // This scroll view's id comes from the Material library's R class, not the app's R like the
      // others.
      categoryGroupScrollViewData.scrollView = (HorizontalScrollView) parentView.findViewById(com.google.android.material.R.id.scrollView);
      categoryGroupScrollViewData.container = (LinearLayout) parentView.findViewById(R.id.scrollViewContainer);
      categoryGroupScrollViewData.scrollView.setSmoothScrollingEnabled(true);

      categoryScrollViewData.scrollView = (HorizontalScrollView) parentView.findViewById(R.id.categoryScrollView);
      categoryScrollViewData.container = (LinearLayout) parentView.findViewById(R.id.categoryScrollViewContainer);
      categoryScrollViewData.scrollView.setSmoothScrollingEnabled(true);

      subCategoryScrollViewData.scrollView = (HorizontalScrollView) parentView.findViewById(R.id.subcategoryScrollView);
      subCategoryScrollViewData.container = (LinearLayout) parentView.findViewById(R.id.subcategoryScrollViewContainer);
      subCategoryScrollViewData.scrollView.setSmoothScrollingEnabled(true);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Created here rather than in initSubViews, so buildTreeKey returns null until the activity
      // is created.
      marketDataListener = new ProductUpdateListener(this);
      noProductsText.setText(TextRegistry.getText(languageId, TextKey.ERR_NO_PRODUCT_FOUND));
      // A single detector is shared by four views through one TouchListener, so a swipe on the
      // empty-state text also changes category.
      gestureDetector = new GestureDetector(getSpActivity(), new GestureListener(getSpActivity()));
      touchListener = new TouchListener();

      listView.setOnTouchListener(touchListener);
      noProductsContainer.setOnTouchListener(touchListener);
      overviewContainer.setOnTouchListener(touchListener);
      noProductsText.setOnTouchListener(touchListener);
   }

   /**
    * Despite its name, this returns the layout resource used for the fragment.
    */
   @Override
   protected int resetCategorySelection() {
      return R.layout.fragment_watchlist;
   }

   @Override
   public AdapterView.OnItemClickListener resetSubCategorySelection() {
      return null;
   }

   // Picks the tab to select after a swipe, starting at the deepest category level that has entries.
   private TextView findScrollViewForSwipe(SwipeDirection swipeDirection) {
      // With subcategories loaded, a right-to-left swipe tries the next subcategory, then the next
      // category, then the next group, and finally wraps to the first group; left-to-right mirrors
      // this with previous and last.
      TextView selectedTextView = null;
      if (CollectionUtils.isNotEmpty(categoryItems)) {
         if (swipeDirection == SwipeDirection.RIGHT_TO_LEFT) {
            selectedTextView = subCategoryScrollViewData.getNextTextView();
            if (selectedTextView == null) {
               selectedTextView = categoryScrollViewData.getNextTextView();
            }
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getNextTextView();
            }
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getFirstTextView();
            }
         }

         if (swipeDirection == SwipeDirection.LEFT_TO_RIGHT) {
            selectedTextView = subCategoryScrollViewData.getPreviousTextView();
            if (selectedTextView == null) {
               selectedTextView = categoryScrollViewData.getPreviousTextView();
            }
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getPreviousTextView();
            }
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getLastTextView();
            }
         }
      } else if (CollectionUtils.isNotEmpty(groupCategoryItems)) {
         if (swipeDirection == SwipeDirection.RIGHT_TO_LEFT) {
            selectedTextView = categoryScrollViewData.getNextTextView();
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getNextTextView();
            }
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getFirstTextView();
            }
         }

         if (swipeDirection == SwipeDirection.LEFT_TO_RIGHT) {
            selectedTextView = categoryScrollViewData.getPreviousTextView();
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getPreviousTextView();
            }
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getLastTextView();
            }
         }
      } else {
         if (swipeDirection == SwipeDirection.RIGHT_TO_LEFT) {
            selectedTextView = categoryGroupScrollViewData.getNextTextView();
            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getFirstTextView();
            }
         }

         if (swipeDirection == SwipeDirection.LEFT_TO_RIGHT) {
            selectedTextView = categoryGroupScrollViewData.getPreviousTextView();

            if (selectedTextView == null) {
               selectedTextView = categoryGroupScrollViewData.getLastTextView();
            }
         }
      }

      return selectedTextView;
   }

   /**
    * Posted to the handler, so it reads selectedProductCode as it is when the runnable runs, not
    * when it is posted.
    */
   private void openQuotePrice() {
      getHandler().post(new Runnable() {
         @Override
         public void run() {
            // When trading is disabled, the categories for the selected code are reloaded and
            // teletext opens instead of the order screen.
            if (apiProxyWrapper.getSessionInfo().isTradingDisabled()) {
               loadProductCategories(selectedProductCode);
               UiHelper.openTeletext(getActivity(), null);
            } else {
               Intent intent = new Intent(getActivity(), ScrollableQuotePriceAddOrderActivity.class);
               // The navigation screen is set to 2 before the quote and order activity starts,
               // which opens with its ticket reset and no transition animation.
               apiApplication.getNavigationState().setCurrentScreen(2);
               intent.putExtra("ProductCode", selectedProductCode);
               intent.putExtra("ResetOrderTicket", true);
               intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               startActivity(intent);
               getActivity().overridePendingTransition(0, 0);
            }
         }
      });
   }

   @Override
   public void onShow() {
      super.onShow();
      // The list kind is set before subscribing, so the visible items are subscribed as
      // product-category rows.
      apiApplication.getNavigationState().setListKind(ListKind.PRODUCT_CATEGORY);
      subscribeVisibleItems();
   }

   @Override
   public void onRefresh() {
      // Opens the quote screen for the product stored by the last tap.
      openQuotePrice();
   }

   class GestureListener extends HorizontalSwipeListener {
      private Context context;

      public GestureListener(Context context) {
         this.context = context;
      }

      private void animateSwipe(SwipeDirection swipeDirection) {
         Animation swipeAnimation = null;
         // If no tab is found at any level, the method returns without animating or tapping
         // anything.
         TextView activeTextView = findScrollViewForSwipe(swipeDirection);

         if (activeTextView == null) {
            return;
         }

         // onSwipeRight maps to RIGHT_TO_LEFT and the left_swipe animation, and onSwipeLeft maps
         // to LEFT_TO_RIGHT and right_swipe.
         switch (swipeDirection) {
            case RIGHT_TO_LEFT:
               swipeAnimation = AnimationUtils.loadAnimation(context, R.anim.left_swipe);
               break;
            case LEFT_TO_RIGHT:
               swipeAnimation = AnimationUtils.loadAnimation(context, R.anim.right_swipe);
               break;
         }

         listViewContainer.startAnimation(swipeAnimation);
         // Selecting the tab is done by simulating a tap on it, so the same code runs as for a
         // real tap.
         simulateTap(activeTextView);
      }

      @Override
      public void onSwipeRight() {
         animateSwipe(SwipeDirection.RIGHT_TO_LEFT);
      }

      @Override
      public void onSwipeLeft() {
         animateSwipe(SwipeDirection.LEFT_TO_RIGHT);
      }

      @Override
      public boolean onDown(MotionEvent e) {
         // Returning true from onDown makes the detector report the gesture as handled, so the
         // view keeps receiving the rest of the touch events that swipes and taps need.
         return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
         // Maps the touch point to an adapter position. Any exception while reading that row is
         // caught and logged, and the method still returns true.
         int index = listView.pointToPosition((int) e.getX(), (int) e.getY());

         try {
            View view = getChildViewAt(index);
            final WatchlistViewHolder watchlistViewHolder = (WatchlistViewHolder) view.getTag();

            // A chart expanded on another row is collapsed before the tapped row is handled.
            if (null != selectedHolder) {
               if (watchlistViewHolder != selectedHolder) {
                  adapter.collapseChart(selectedHolder);
                  selectedHolder = null;
               }
            }

            if (watchlistViewHolder.data == null) {
               return false;
            }

            // Only rows whose data is a String product code go on; any other data type ends the
            // tap with false.
            if (watchlistViewHolder.data instanceof String) {
               selectedProductCode = (String) watchlistViewHolder.data;
               if (selectedProductCode == null) {
                  return false;
               }
            } else {
               return false;
            }

            // With the ChartExpandInWatchList preference off (the default), a tap opens the quote
            // screen; with it on, a tap toggles the row's chart and loads chart data when
            // expanding.
            if (!apiApplication.getPreferences().getBoolean("ChartExpandInWatchList", false)) {
               openQuotePrice();
            } else if (!watchlistViewHolder.isExpanded()) {
               adapter.expandChart(watchlistViewHolder);
               adapter.loadChart(watchlistViewHolder, selectedProductCode);
            } else {
               adapter.collapseChart(watchlistViewHolder);
            }
            // Remembered in every branch, including after opening the quote screen, so the next
            // tap on another row collapses this one.
            selectedHolder = watchlistViewHolder;
         } catch (Exception e1) {
            SPLog.e(tag, Log.getStackTraceString(e1));
         }

         return true;
      }
   }

   class TouchListener implements View.OnTouchListener {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
         // Every touch on a registered view goes to the shared detector, and its result decides
         // whether the view consumes the event.
         return gestureDetector.onTouchEvent(event);
      }
   }

   @Override
   public void onCategoriesUnavailable() {
      super.onCategoriesUnavailable();
      // Root categories are fetched again, and items and productIndexMap are cleared together so
      // positions stay in step; the progress bar stays up until showProducts hides it.
      fetchRootCategories();
      items.clear();
      productIndexMap.clear();
      adapter.notifyDataSetChanged();

      showProgressBar();
   }

   @Override
   public void onShow2() {
   }

   @Override
   public void onHide2() {
   }

   @Override
   public void reloadItems() {
   }

   @Override
   public void refreshLabel() {
   }

   @Override
   protected void configureItem(WatchListItemUpdate watchListItemUpdate) {
   }

   @Override
   public List<String> resetGroupSelection() {
      return null;
   }

   public View getChildViewAt(int index) {
      // For example, with firstVisible 10 and 5 children, rows 10 to 14 are on screen, so index 12
      // gives child 2. Any other index gets a new, unattached row from the adapter with no
      // recycled view.
      int firstVisible = listView.getFirstVisiblePosition();
      int lastVisible = (firstVisible + listView.getChildCount()) - 1;

      if (index >= firstVisible && index <= lastVisible) {
         return listView.getChildAt(index - firstVisible);
      }

      return listView.getAdapter().getView(index, null, listView);
   }

   @Override
   public void initCategory() {
      // Category setup is skipped entirely until the user session is logged in.
      if (!apiApplication.getUserSession().isLoggedIn()) {
         return;
      }

      super.initCategory();
   }
}
