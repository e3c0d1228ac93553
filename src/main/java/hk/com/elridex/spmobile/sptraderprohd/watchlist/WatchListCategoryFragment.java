/*
 * Runs a three-level watch list category picker made of group, category and subcategory tab
 * strips. Each level comes either from productCategoryCacheData or from the watch list REST
 * service, is turned into tab buttons, and then has one button selected by a synthetic tap.
 * refreshView maps a strip's selected index to an item and calls onCategorySelected. That method
 * chooses one of four loaders from the account type and the product's fields. Each loader resets
 * the lower selections, looks up its cache key, clears the strip on a miss, and on success caches
 * the items and posts UI work to the handler. The shared `loading` flag is raised when a selection
 * starts and lowered once items are ready; leaf products go to subclasses through showProducts.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.os.Bundle;
import java.io.IOException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spcore.cache.WatchListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.CategoryFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.TabStrip;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.CategoryRequestType;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.LocalizedProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WatchListCategoryFragment extends CategoryFragment {
	/**
	 * Second-level strip. It shows groupCategoryItems, or instrument expiries (productItems) for
	 * options accounts.
	 */
	protected TabStrip categoryScrollViewData = new TabStrip();
	/**
	 * Third-level strip, filled from categoryItems.
	 */
	protected TabStrip subCategoryScrollViewData = new TabStrip();
	protected CategoryTouchListener categoryButtonOnTouchListener =
			new CategoryTouchListener(this, categoryScrollViewData);
	protected CategoryTouchListener subCategoryButtonOnTouchListener =
			new CategoryTouchListener(this, subCategoryScrollViewData);
	/**
	 * Bound to the same strip as categoryButtonOnTouchListener, because for options accounts the
	 * category strip holds expiry buttons instead of categories.
	 */
	protected ProductButtonOnTouchListener productButtonOnTouchListener = 
			new ProductButtonOnTouchListener(this, categoryScrollViewData);
	/**
	 * Expiry items for options accounts. Positions match the button indexes in
	 * categoryScrollViewData.
	 */
	protected List<LocalizedProduct> productItems;
	/**
	 * Items shown in the subcategory strip. refreshView indexes them by that strip's selection.
	 */
	protected List<LocalizedProduct> categoryItems;
	/**
	 * Items shown in the category strip, despite the name. refreshView indexes them by
	 * categoryScrollViewData's selection.
	 */
	protected List<LocalizedProduct> groupCategoryItems;

	/**
	 * Opens the options master screen for the tapped expiry button, passing its product's market
	 * code and expiry.
	 */
	public class ProductButtonOnTouchListener implements View.OnTouchListener {
		private BaseFragment host;
		private TabStrip scrollViewData;
		
		public ProductButtonOnTouchListener(BaseFragment host, TabStrip scrollViewData) {
			this.host = host;
			this.scrollViewData = scrollViewData;
		}
		
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // Only ACTION_UP acts. That is also the single action simulateTap dispatches, so a
	        // programmatic selection opens the screen like a real tap.
	        final int action = event.getAction();
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_MOVE:
	            case MotionEvent.ACTION_CANCEL:
	                return false;
	
	            case MotionEvent.ACTION_UP:
	            	// Taps are ignored while a REST load is running, so productItems is not read
	            	// while a callback may replace it.
	            	if (isLoadingRestData()) return false;
	
	    			// The view's tag must be an Integer index into productItems; any other tag
	    			// fails the cast.
	    			int newSelectedIndex = (Integer) v.getTag();
	    			// Tapping the already selected button does nothing.
	    			if (newSelectedIndex == scrollViewData.selectedIndex) return false;
	    			
	    			scrollViewData.selectedIndex = newSelectedIndex;
	    			if (scrollViewData.selectedIndex > scrollViewData.views.size()) return true;

	        		LocalizedProduct category = productItems.get(newSelectedIndex);
	    			Map<String, String> params = new HashedMap<>();
	    			params.put("InstrumentCode", category.getMarketCode());
	    			// The currency field is passed as the expiry. The strip keys built in
	    			// loadProductCategories use the same field.
	    			params.put("Expiry", category.getCurrency());
	    			UiHelper.openOptionsMaster(getActivity(), params);
	    			
	        		return true;

	            default:
	                return false;
	        }
	    }
	}

	/**
	 * The strip data is always cleared. The stored selection is reset only on request, so a reload
	 * from cache keeps the earlier choice.
	 */
	private void clearGroupCategoryView(boolean resetSelection) {
		categoryGroupScrollViewData.clear();
		if (resetSelection) {
			resetGroupSelection();
		}
	}

	private void clearCategoryView(boolean resetSelection) {
		categoryScrollViewData.clear();
		if (resetSelection) {
			resetCategorySelection();
		}
	}

	private void clearSubCategoryView(boolean resetSelection) {
		subCategoryScrollViewData.clear();
		if (resetSelection) {
			resetSubCategorySelection();
		}
	}

	/**
	 * -1 means no stored choice. populateCategoryButtons then falls back to the strip's own
	 * selection, or to 0.
	 */
	private void resetGroupSelection() {
		productCategoryCacheData.setGroupIndex(-1);
		categoryGroupScrollViewData.resetSelection();
	}

	private void resetCategorySelection() {
		productCategoryCacheData.setCategoryIndex(-1);
		categoryScrollViewData.resetSelection();
	}	

	private void resetSubCategorySelection() {
		productCategoryCacheData.setProductIndex(-1);
		subCategoryScrollViewData.resetSelection();
	}	
	
	// Cache key made of the selected names joined as "group > category > subcategory"
	private String buildTreeKey() {
		StringBuilder treeKey = new StringBuilder();
		if (StringUtils.isNotEmpty(categoryGroupScrollViewData.selectedKey)) {
			treeKey.append(categoryGroupScrollViewData.selectedKey);
		}
		// Example: group "A", category "B" and an empty subcategory give "A > B". An empty group
		// with category "B" gives " > B", with a leading separator.
		if (StringUtils.isNotEmpty(categoryScrollViewData.selectedKey)) {
			treeKey.append(" > ").append(categoryScrollViewData.selectedKey);
		}
		if (StringUtils.isNotEmpty(subCategoryScrollViewData.selectedKey)) {
			treeKey.append(" > ").append(subCategoryScrollViewData.selectedKey);
		}
		return treeKey.toString();
	}
	
	/**
	 * Sends a lone ACTION_UP at the view's screen position, with no ACTION_DOWN. The touch
	 * listeners here act on ACTION_UP alone, so this is enough to select a button.
	 */
	protected void simulateTap(TextView view) {
		int x = 0;
		int y = 0;
		int[] offsets = new int[2];
		view.getLocationOnScreen(offsets);
		x += offsets[0];
		y += offsets[1];

		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		int action = MotionEvent.ACTION_UP;

		MotionEvent motionEvent = MotionEvent.obtain(
				downTime, 
				eventTime, 
				action, 
				x, 
				y, 
				0);

		view.dispatchTouchEvent(motionEvent);
	}
	
	public void onCategorySelected(final LocalizedProduct product, final CategoryRequestType requestType) {
		// Each load path sets this back to false once its items are ready. SUBCATEGORY tree
		// requests reach the early return in loadCategoryTree and are not among them.
		loading = true;

		// The options-account branch is checked first and ignores the product's other fields. Next
		// comes an English name of "group", then the active flag. An inactive product is treated
		// as a leaf with no categories below it.
		if (apiApplication.isOptionsAccount()) {
			loadProductCategories(product.getName());
		}
		else if (StringUtils.equals(product.getNameEn(), "group")) {
			loadCategoryItems(product.getName(), requestType);
		}
		else if (product.isActive()) {
			loadCategoryTree(product.getName(), requestType);
		}
		else {
			// Subclasses are told before the product request starts, so they can hide the category
			// levels.
			onCategoriesUnavailable();
			loadProductItems(product.getName(), requestType);
		}
	}

	/**
	 * The cache is keyed by the raw category name, not by the tree key.
	 */
	private void loadProductCategories(final String category) {
		List<LocalizedProduct> cached = productCategoryCacheData.getCategories(category);
		final boolean doCall = (cached == null);
		
		// The strip is cleared either way. The selection is reset only when a fresh fetch will
		// follow.
		clearCategoryView(doCall);
		
		if (doCall) {
			apiApplication.getWatchListService()
			.getInstrumentExpiries(category, new RestServiceCallback(this) {
				@Override
				public void onRestServiceResponseSuccess(Call call, final Response response) throws JSONException, IOException {
					String content = response.body().string();
					JSONObject json = new JSONObject(content);
					// Assigned on the callback thread. The button loop below is posted to the
					// handler so views are touched only there.
					productItems = WatchlistParser.parseInstrumentExpiries(json);

					productCategoryCacheData.putCategories(category, productItems);
					
		            loading = false;
		            getHandler().post(new Runnable() {
		                @Override
		                public void run() {
		                	for (int i = 0; i < productItems.size(); i++) {
		                		LocalizedProduct categoryItem = productItems.get(i);
		                		// Keys are the expiries and labels are the names, both indexed by
		                		// position.
		                		categoryScrollViewData.keys.add(categoryItem.getCurrency());
		                		categoryScrollViewData.labels.put(i, categoryItem.getName());
		                	}
		                	buildCategoryButtons(categoryScrollViewData, productButtonOnTouchListener);
		                }
		            });					
				}
			});
		}
		else {
			productItems = cached;
			
            loading = false;
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                	for (int i = 0; i < productItems.size(); i++) {
                		LocalizedProduct categoryItem = productItems.get(i);
                		categoryScrollViewData.keys.add(categoryItem.getCurrency());
                		categoryScrollViewData.labels.put(i, categoryItem.getName());
                	}
                	buildCategoryButtons(categoryScrollViewData, productButtonOnTouchListener);
                }
            });					
		}
	}

	private void loadCategoryTree(final String category, final CategoryRequestType requestType) {
		// These resets run before buildTreeKey, which reads the strips' selectedKey values, so
		// the key reflects the level being reloaded.
		if (requestType == CategoryRequestType.GROUP_CATEGORY) {
			resetCategorySelection();
			resetSubCategorySelection();
		}
		if (requestType == CategoryRequestType.CATEGORY) {
			resetSubCategorySelection();
		}

		String treeKey = buildTreeKey();
		SPLog.d(LOG_TAG, "TreeKey: " + treeKey);
		List<LocalizedProduct> cached = productCategoryCacheData.getCategories(treeKey);
		// A null lookup means a miss. An empty cached list counts as a hit, so it is not fetched
		// again.
		final boolean doCall = (cached == null);
		final String finalTreeKey = treeKey;
		
		// A GROUP_CATEGORY request fills the category strip and a CATEGORY request fills the
		// subcategory strip. Other types clear nothing here.
		if (requestType == CategoryRequestType.GROUP_CATEGORY) {
			clearCategoryView(doCall);
		}
		if (requestType == CategoryRequestType.CATEGORY) {
			clearSubCategoryView(doCall);
		}

		if (doCall) {
			apiApplication.getWatchListService().getCategoryTree(category, new RestServiceCallback(this) {
				@Override
				public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
					String content = response.body().string();
					List<Map<String, Object>> items = apiApplication.getGson()
							.fromJson(content, new TypeToken<List<Map<String, Object>>>() {}.getType());

					List<LocalizedProduct> categoryItems;
					TabStrip tabStrip;
					CategoryTouchListener touchListener;
					int selectedIndex;
					if (requestType == CategoryRequestType.GROUP_CATEGORY) {
						// The qualified name is needed because the local categoryItems shadows the
						// field of the same name.
						WatchListCategoryFragment.this.groupCategoryItems =
								WatchlistParser.parseCategories(items, languageId); 
						categoryItems = WatchListCategoryFragment.this.groupCategoryItems;
						tabStrip = categoryScrollViewData;
						touchListener = categoryButtonOnTouchListener;
						// Group-level requests restore the stored category index, and
						// category-level requests restore the product index. The resets above have
						// already set these to -1 on the levels being reloaded.
						selectedIndex = productCategoryCacheData.getCategorySelectedIndex();

						productCategoryCacheData.putCategories(finalTreeKey, categoryItems);
					}
					else if (requestType == CategoryRequestType.CATEGORY) {
						WatchListCategoryFragment.this.categoryItems =
						WatchlistParser.parseCategories(items, languageId); 
						categoryItems = WatchListCategoryFragment.this.categoryItems;
						tabStrip = subCategoryScrollViewData;
						touchListener = subCategoryButtonOnTouchListener;
						selectedIndex = productCategoryCacheData.getProductIndex();

						productCategoryCacheData.putCategories(finalTreeKey, categoryItems);
					}
					else {
						// Any other request type returns here, so nothing is cached or shown for
						// it.
						return;
					}

					populateCategoryButtons(categoryItems, tabStrip, touchListener, selectedIndex);
				}
			});
		}
		else {
			List<LocalizedProduct> categoryItems;
			TabStrip tabStrip;
			CategoryTouchListener touchListener;
			int selectedIndex;

			if (requestType == CategoryRequestType.GROUP_CATEGORY) {
				groupCategoryItems = cached;
				categoryItems = groupCategoryItems;
				tabStrip = categoryScrollViewData;
				touchListener = categoryButtonOnTouchListener;
				selectedIndex = productCategoryCacheData.getCategorySelectedIndex();
			}
			else if (requestType == CategoryRequestType.CATEGORY) {
				this.categoryItems = cached;
				categoryItems = this.categoryItems;
				tabStrip = subCategoryScrollViewData;
				touchListener = subCategoryButtonOnTouchListener;
				selectedIndex = productCategoryCacheData.getProductIndex();
			}
			else {
				return;
			}

			populateCategoryButtons(categoryItems, tabStrip, touchListener, selectedIndex);
		}
	}

	/**
	 * Serves products whose English name is "group". It is keyed by the plain category name and
	 * always fills the category strip. Only GROUP_CATEGORY requests clear both lower strips first.
	 */
	public void loadCategoryItems(final String category, final CategoryRequestType requestType) {
		List<LocalizedProduct> cached = productCategoryCacheData.getCategories(category);
		final boolean doCall = (cached == null);
		
		if (requestType == CategoryRequestType.GROUP_CATEGORY) {
			clearCategoryView(doCall);
			clearSubCategoryView(doCall);
		}

		if (doCall) {
			apiApplication.getWatchListService().getCategoryItems(category, new RestServiceCallback(this) {
				@Override
				public void onRestServiceResponseSuccess(Call call, final Response response) throws IOException {
					String content = response.body().string();
					List<Map<String, Object>> items = apiApplication.getGson()
							.fromJson(content, new TypeToken<List<Map<String, Object>>>() {}.getType());
					groupCategoryItems = WatchlistParser.parseCategories(items, languageId);

					productCategoryCacheData.putCategories(category, groupCategoryItems);
					populateCategoryButtons(groupCategoryItems, categoryScrollViewData, categoryButtonOnTouchListener, productCategoryCacheData.getCategorySelectedIndex());
				}
			});	
		}
		else {
			groupCategoryItems = cached;
			populateCategoryButtons(groupCategoryItems, categoryScrollViewData, categoryButtonOnTouchListener, productCategoryCacheData.getCategorySelectedIndex());
		}
		
	}

	/**
	 * Fetches the leaf product list for the current tree path. It caches the list under the tree
	 * key and hands it to showProducts on the handler.
	 */
	public void loadProductItems(final String category, final CategoryRequestType requestType) {

		if (requestType == CategoryRequestType.GROUP_CATEGORY) {
			resetCategorySelection();
			resetSubCategorySelection();
		}
		else if (requestType == CategoryRequestType.CATEGORY) {
			resetSubCategorySelection();
		}
		
		final String TreeKey = buildTreeKey();
		SPLog.d(LOG_TAG, "TreeKey: " + TreeKey);
		// Cached by tree key, so the same category name under different parents is fetched
		// separately.
		List<ProductCategoryData> cached = productCategoryCacheData.getProductsByGroup(TreeKey);
		final boolean doCall = (cached == null);
		
		if (requestType == CategoryRequestType.GROUP_CATEGORY) {
			clearCategoryView(doCall);
		}
		else if (requestType == CategoryRequestType.CATEGORY) {
			clearSubCategoryView(doCall);
		}

		if (doCall) {
			apiApplication.getWatchListService().getProducts(category, new RestServiceCallback(this) {
				@Override
				public void onRestServiceResponseSuccess(Call call, final Response response) throws IOException {
					String content = WebLinkHelper.extractJsonArray(response.body().string());
					ProductCategoryData[] categories = apiApplication.getGson().fromJson(content, ProductCategoryData[].class);
					List<ProductCategoryData> items = new ArrayList<>();
					// A null or empty array leaves an empty list. That list is still cached and
					// shown.
					if (ArrayUtils.isNotEmpty(categories)) {
						items.addAll(Arrays.asList(categories));
					}
					
					// When subcategories are enabled, the session watch list is replaced by these
					// products in response order. For example, three products get sequence numbers
					// 0, 1 and 2.
					if (apiProxyWrapper.getSettings().isSubCategoryEnabled()) {
						apiApplication.getSessionState().getWatchListItems().clear();
						int seqNo = 0;
						for (ProductCategoryData item : items) {
							WatchListItem watchListItem = new WatchListItem();
							watchListItem.setProductCode(item.getProdCode());
							watchListItem.setSeqNo(seqNo++);
							apiApplication.getSessionState().getWatchListItems().add(watchListItem);
						}
					}

					productCategoryCacheData.putProducts(TreeKey, items);
		            loading = false;
		            getHandler().post(new Runnable() {
		                @Override
		                public void run() {
		            		showProducts(items);
		                }
		            });					
				}
			});	
		}
		else {
            // The cache path lowers the flag at once, before the UI work runs. The fetch path
            // lowers it only after parsing and caching.
            loading = false;
            
            if (apiProxyWrapper.getSettings().isSubCategoryEnabled()) {
            	apiApplication.getSessionState().getWatchListItems().clear();
            	int seqNo = 0;
            	// Same session watch list rebuild as the fetch path, so a cache hit leaves the
            	// same order behind.
            	for (ProductCategoryData item : cached) {
					WatchListItem watchListItem = new WatchListItem();
					watchListItem.setProductCode(item.getProdCode());
					watchListItem.setSeqNo(seqNo++);
					apiApplication.getSessionState().getWatchListItems().add(watchListItem);
				}
            }

            getHandler().post(new Runnable() {
                @Override
                public void run() {
            		showProducts(cached);
                }
            });	
		}
	}
	
	/**
	 * Called on the handler with the leaf products of the selected path.
	 */
	public abstract void showProducts(List<ProductCategoryData> products);
	
	public abstract void onCategoriesUnavailable();

	/**
	 * Used for non-options accounts; fetchRootCategories differs only in the endpoint it calls.
	 * Both store the parsed list and fill the group strip.
	 */
	private void fetchGroupCategories() {
		apiApplication.getWatchListService().getGroupCategories(new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, final Response response) throws IOException {
				String content = response.body().string();
				List<Map<String, Object>> items = apiApplication.getGson()
						.fromJson(content, new TypeToken<List<Map<String, Object>>>() {}.getType());
				List<LocalizedProduct> categories = WatchlistParser.parseCategories(items, languageId);

				productCategoryCacheData.setProducts(categories);
				populateCategoryButtons(categories, categoryGroupScrollViewData, categoryGroupButtonOnTouchListener, productCategoryCacheData.getGroupSelectedIndex());
			}
		});		
	}

	private void fetchRootCategories() {
		apiApplication.getWatchListService().getRootCategories(new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, final Response response) throws IOException {
				String content = response.body().string();
				List<Map<String, Object>> items = apiApplication.getGson()
						.fromJson(content, new TypeToken<List<Map<String, Object>>>() {}.getType());
				List<LocalizedProduct> categories = WatchlistParser.parseCategories(items, languageId);

				productCategoryCacheData.setProducts(categories);
				populateCategoryButtons(categories, categoryGroupScrollViewData, categoryGroupButtonOnTouchListener, productCategoryCacheData.getGroupSelectedIndex());
			}
		});		
	}

	/**
	 * Keys and labels are appended right away, so the strip must already have been cleared for
	 * this load. Building the buttons and choosing the selection are posted to the handler.
	 */
	private void populateCategoryButtons(final List<LocalizedProduct> categories,
			final TabStrip tabStrip, final View.OnTouchListener touchListener, int lastSelectedIndex) {
		loading = false;
		
		for (int i = 0; i < categories.size(); i++) {
			LocalizedProduct category = categories.get(i);
			tabStrip.keys.add(category.getDisplayName());
    		tabStrip.labels.put(i, category.getName());
		}

		final int newSelectedIndex = lastSelectedIndex;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				buildCategoryButtons(tabStrip, touchListener);

				// The stored index wins unless it is -1. Otherwise the strip's own selection is
				// used, or 0. Example: a stored 5 with three views falls back to 0.
				int defaultIndex = (tabStrip.selectedIndex == -1) ? 0 : tabStrip.selectedIndex;
				int selectedIndex = (newSelectedIndex == -1) ? defaultIndex : newSelectedIndex; 
				if (selectedIndex > tabStrip.views.size() - 1) selectedIndex = 0;

				try {
					// An empty list builds no buttons and taps nothing, so no lower level is
					// loaded.
					if (CollectionUtils.isNotEmpty(tabStrip.views)) {
						TextView view = tabStrip.views.get(selectedIndex);
						// Selecting by a dispatched tap sends the choice through the same touch
						// listener path as a user tap.
						simulateTap(view);
					}
				}
				catch (Exception e) {
					SPLog.e(LOG_TAG, "Exception:", e);
				}
			}
		});
	}
	
	@Override
	public void initCategory() {
		// Does nothing until the watch list service reports ready.
		if (!apiApplication.getWatchListService().isReady()) return;

		List<LocalizedProduct> categories = productCategoryCacheData.getGroupCategories();
		if (categories != null) {
			// A cached group list is rebuilt without a request, and the stored group selection is
			// reapplied.
			populateCategoryButtons(categories, categoryGroupScrollViewData, categoryGroupButtonOnTouchListener, productCategoryCacheData.getGroupSelectedIndex());
		}
		else
		{
			loading = true;
			// The group selection is reset here, because the fetch below replaces the whole group
			// list.
			clearGroupCategoryView(true);

			if (apiApplication.isOptionsAccount()) {
				fetchRootCategories();
			}
			else {
				fetchGroupCategories();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Subcategory visibility is refreshed on every resume, so a changed setting takes effect
		// without recreating the view.
		updateScrollViewVisibility();
		super.onResume();
	}

	protected void updateScrollViewVisibility() {
		// The scroll view may not be attached yet, so the null check is needed.
		if (subCategoryScrollViewData.scrollView != null) {
			HorizontalScrollView scrollView = subCategoryScrollViewData.scrollView;
			scrollView.setVisibility(apiProxyWrapper.getSettings().isSubCategoryEnabled() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void refreshView(TabStrip tabStrip) {
		// A strip with no selection triggers no load.
		if (tabStrip.selectedIndex == -1) return;
		LocalizedProduct category = null;
		CategoryRequestType requestType = null;
		
		// Each strip is matched by identity. Its selected index points into a different list, and
		// the request type names the tapped level.
		if (tabStrip == categoryGroupScrollViewData) {
			if (productCategoryCacheData == null) 
				return;
			if (CollectionUtils.isEmpty(productCategoryCacheData.getGroupCategories()))
				return;
			// The index is not range-checked; it relies on the strip having been built from this
			// same list.
			category = productCategoryCacheData.getGroupCategories().get(tabStrip.selectedIndex);
			productCategoryCacheData.setGroupIndex(tabStrip.selectedIndex);
			requestType = CategoryRequestType.GROUP_CATEGORY;
		}
		else if (tabStrip == categoryScrollViewData) {
			if (groupCategoryItems == null) 
				return;
			category = groupCategoryItems.get(tabStrip.selectedIndex);
			productCategoryCacheData.setCategoryIndex(tabStrip.selectedIndex);
			requestType = CategoryRequestType.CATEGORY;
		}
		else if (tabStrip == subCategoryScrollViewData) {
			if (categoryItems == null) 
				return;
			category = categoryItems.get(tabStrip.selectedIndex);
			productCategoryCacheData.setProductIndex(tabStrip.selectedIndex);
			requestType = CategoryRequestType.SUBCATEGORY;
		}
		else {
			return;
		}
		
		onCategorySelected(category, requestType);
	}
}
