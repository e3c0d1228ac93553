/*
 * Drives a three-level product category picker (group, category, subcategory), each level shown as
 * a TabStrip of buttons. initCategory fills the group strip from productCategoryCacheData or
 * fetches it over REST. populateCategoryButtons then builds the buttons on the UI thread and fakes
 * a touch on the tab to select. refreshView turns a strip's selected index into a selectCategory
 * call, which either loads the next level or, for a hidden node, loads its products and passes
 * them to the subclass through showCategories. Fetched lists and chosen indexes are kept in
 * productCategoryCacheData so later visits skip the network and restore the earlier tabs, while
 * the loading flag marks a request in flight.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spcore.cache.WatchListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.CategoryFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.TabStrip;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.dto.ProductListResponse;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.CategoryRequestType;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.LocalizedProduct;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractWatchListCategoryFragment extends CategoryFragment {
	protected List<LocalizedProduct> subCategories;

	protected TabStrip categoryScrollViewData = new TabStrip();
	protected TabStrip subCategoryScrollViewData = new TabStrip();
	protected List<LocalizedProduct> categories;
	/**
	 * Declared after both strips, because field initializers run in order and the strips must
	 * already exist when handed to the listeners.
	 */
	protected CategoryTouchListener categoryButtonListener = new CategoryTouchListener(this, categoryScrollViewData);
	protected CategoryTouchListener subCategoryButtonListener = new CategoryTouchListener(this, subCategoryScrollViewData);
	/**
	 * Passed to every fetchProductCategory call here, so it should be set through
	 * setRequestHandler before any level is loaded.
	 */
	protected WebId requestHandler;

	/**
	 * Joins the selected keys of the set levels with " > ". Group "A", category "B" and no
	 * subcategory give "A > B". An empty group with category "B" gives " > B".
	 */
	private String buildTreeKey() {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(categoryGroupScrollViewData.selectedKey)) {
			sb.append(categoryGroupScrollViewData.selectedKey);
		}
		if (StringUtils.isNotEmpty(categoryScrollViewData.selectedKey)) {
			sb.append(" > ");
			sb.append(categoryScrollViewData.selectedKey);
		}
		if (StringUtils.isNotEmpty(subCategoryScrollViewData.selectedKey)) {
			sb.append(" > ");
			sb.append(subCategoryScrollViewData.selectedKey);
		}
		return sb.toString();
	}

	private void populateCategoryButtons(final List<LocalizedProduct> categories,
															 final TabStrip tabStrip,
															 final View.OnTouchListener onTouchListener,
															 final int currentTab) {
		// Cleared before the UI work is posted, since the data for this level has arrived.
		loading = false;
		// Keys and labels are added to whatever the strip already holds, so callers clear the
		// strip first. Keys take display names and labels map each index to the raw name.
		for (int i = 0; i < categories.size(); i++) {
			final LocalizedProduct cat = categories.get(i);
			cat.localize(languageId);
			tabStrip.keys.add(cat.getDisplayName());
			tabStrip.labels.put(i, cat.getName());
		}
		// Callers may be on a REST callback thread, so view building and the simulated touch are
		// posted to the handler.
		getHandler().post(new Runnable() {
			// run in UI thread
			@Override
			public void run() {
				buildCategoryButtons(tabStrip, onTouchListener);
				// The strip's own selection wins over 0, a stored index wins over both, and an
				// index past the last button falls back to 0. With selectedIndex 2, currentTab -1
				// and two views, tab becomes 2 and then 0.
				int tab = (tabStrip.selectedIndex != -1) ? tabStrip.selectedIndex : 0;
				tab = (currentTab != -1) ? currentTab : tab;
				tab = (tab > tabStrip.views.size() -1) ? 0 : tab;
				try {
					if (CollectionUtils.isNotEmpty(tabStrip.views)) {
						TextView button = tabStrip.views.get(tab);
						simulateTouch(button);
					}
				} catch (Exception e) {
					// A failure here is only logged, so the level stays built but may show no
					// selected tab.
					SPLog.e(LOG_TAG, "Exception:", e);
				}
			}
		});
	}

	private void resetGroupState() {
		productCategoryCacheData.setGroupIndex(-1);
		categoryGroupScrollViewData.resetSelection();
	}
	/**
	 * Clearing the buttons always happens; the stored index and selection are dropped only when
	 * isReset is true, so a cached level can restore its previous tab.
	 */
	private void resetCategoryView(boolean isReset) {
		categoryScrollViewData.clear();
		if (isReset) resetCategoryState();
	}
	private void resetCategoryState() {
		productCategoryCacheData.setCategoryIndex(-1);
		categoryScrollViewData.resetSelection();
	}
	private void resetSubCategoryView(boolean isReset) {
		subCategoryScrollViewData.clear();
		if (isReset) resetSubCategoryState();
	}
	private void resetSubCategoryState() {
		productCategoryCacheData.setProductIndex(-1);
		subCategoryScrollViewData.resetSelection();
	}

	private void loadCategoryGroups() {
		// A null category id asks for the top level. The groups are cached and shown only when the
		// result code is 0; any other code leaves the view as it is.
		apiApplication.getRestServiceClient().fetchProductCategory(
				null,
				requestHandler,
				new RestServiceCallback(this) {
					@Override
					public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
						String json = response.body().string();
						ProductListResponse productsResp = apiApplication.getGson().fromJson(json, ProductListResponse.class);
						if (productsResp.getResultCode() == 0) {
							List<LocalizedProduct> localizedCategories = WatchlistParser.parseCategoryTree(productsResp.getData().getList(), languageId, 0);
							productCategoryCacheData.setCategoryGroups(localizedCategories);
							populateCategoryButtons(localizedCategories,
									categoryGroupScrollViewData,
									categoryGroupButtonOnTouchListener,
									productCategoryCacheData.getGroupIndex());
						}
					}
				});
	}

	// Sends an ACTION_UP to the button so its touch listener selects it
	protected void simulateTouch(TextView tv) {
		int[] xy = new int[2];
		// getLocationOnScreen gives the view's top-left corner, which becomes the event's
		// coordinates.
		tv.getLocationOnScreen(xy);
		tv.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[0], xy[1], 0));
	}

	public void setRequestHandler(WebId requestHandler) {
		this.requestHandler = requestHandler;
	}
	public void selectCategory(final LocalizedProduct localizedProduct, final CategoryRequestType type) {
		// Marked busy here; populateCategoryButtons or loadProducts clears the flag once data
		// arrives.
		loading = true;
		// A hidden node is treated as a leaf and its products are shown. A visible node loads its
		// children only when its lot size is 0; any other visible node triggers neither load.
		if (localizedProduct.isHidden()) {
			showProducts();
			loadProducts(localizedProduct.getName(), type);
		} else {
			if (localizedProduct.getLotSize() == 0) {
				loadCategory(localizedProduct.getName(), type);
			}
		}
	}

	public void loadCategory(final String categoryId, CategoryRequestType type) {
		List<LocalizedProduct> catList = productCategoryCacheData.getCategories(categoryId);
		// A cache miss means a fetch, and then the lower levels lose their stored selection as
		// well as their buttons, since an old index would not match the new list.
		final boolean requoteRequired = catList == null;
		final boolean isSubCategory = type == CategoryRequestType.CATEGORY;
		// Picking a group rebuilds both lower strips; picking a category rebuilds only the
		// subcategory strip.
		if (type == CategoryRequestType.GROUP_CATEGORY) {
			resetCategoryView(requoteRequired);
			resetSubCategoryView(requoteRequired);
		} else if (isSubCategory) {
			resetSubCategoryView(requoteRequired);
		}
		if (requoteRequired) {

			apiApplication.getRestServiceClient().fetchProductCategory(
					categoryId,
					requestHandler,
					new RestServiceCallback(this) {
						@Override
						public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
							String json = response.body().string();
							ProductListResponse productsResp = apiApplication.getGson().fromJson(json, ProductListResponse.class);
							if (productsResp.getResultCode() == 0) {
								List<Map<String, Object>> data = productsResp.getData().getList();
								List<LocalizedProduct> parsed = WatchlistParser.parseCategoryTree(data, languageId, 1);
								// The parsed list is cached under the category id, so reselecting
								// this node later goes through the else branch without a request.
								productCategoryCacheData.putCategories(categoryId, parsed);
								populateCategories(parsed, isSubCategory);
							}
						}
					});
		} else {
			populateCategories(catList, isSubCategory);
		}
	}

	/**
	 * A category's children fill the subcategory strip; any other level's fill the category strip.
	 */
	private void populateCategories(List<LocalizedProduct> list, boolean isSubCategory) {
		if (isSubCategory) {
			subCategories = list;
			populateCategoryButtons(subCategories, subCategoryScrollViewData, subCategoryButtonListener, productCategoryCacheData.getProductIndex());
		} else {
			categories = list;
			populateCategoryButtons(categories, categoryScrollViewData, categoryButtonListener, productCategoryCacheData.getCategoryIndex());
		}
	}

	public abstract void showCategories(List<ProductCategoryData> productCategories);
	protected void refreshGroupView(boolean isReset) {
		categoryGroupScrollViewData.clear();
		if (isReset) {
			resetGroupState();
		}
	}

	public void loadProducts(String categoryString, final CategoryRequestType type) {
		// Lower levels are reset before the key is built so it stops at the chosen level. Picking
		// category "B" under group "A" clears the subcategory and gives "A > B".
		if (type == CategoryRequestType.GROUP_CATEGORY) {
			resetCategoryState();
			resetSubCategoryState();
		} else if (type == CategoryRequestType.CATEGORY) {
			resetSubCategoryState();
		}

		final String treeKey = buildTreeKey();
		SPLog.d(LOG_TAG, "TreeKey: " + treeKey);
		final List<ProductCategoryData> products = productCategoryCacheData.getProductsByGroup(treeKey);
		// A cached product list skips the fetch; on a miss the lower strip also loses its stored
		// selection.
		boolean requoteRequired = products == null;
		if (type == CategoryRequestType.GROUP_CATEGORY) {
			resetCategoryView(requoteRequired);
		} else if (type == CategoryRequestType.CATEGORY) {
			resetSubCategoryView(requoteRequired);
		}
		if (requoteRequired) {

			apiApplication.getRestServiceClient().fetchProductCategory(
					categoryString,
					requestHandler,
					new RestServiceCallback(this) {
						@Override
						public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
							String json = response.body().string();
							ProductListResponse productsResp = apiApplication.getGson().fromJson(json, ProductListResponse.class);
							if (productsResp.getResultCode() == 0) {
								// Parsed products are cached under the tree key, not under
								// categoryString, so a later loadProducts for the same path finds
								// them.
								final List<ProductCategoryData> products = WatchlistParser.parseProductCategories(productsResp.getData().getList(), languageId);
								productCategoryCacheData.putProducts(treeKey, products);
								loading = false;
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										showCategories(products);
									}
								});
							}
						}
					});
		} else {
			loading = false;
			// On a cache hit with subcategories enabled, the session watch list is replaced by one
			// item per product, numbered 0, 1, 2 and so on in list order.
			if (apiProxyWrapper.getAccountSettings().isSubCategoryEnabled()) {
				apiApplication.getSessionState().getWatchListItems().clear();
				int i = 0;
				for (ProductCategoryData p : products) {
					WatchListItem item = new WatchListItem();
					item.setProductCode(p.getProdCode());
					item.setSeqNo(i);
					apiApplication.getSessionState().getWatchListItems().add(item);
					i++;
				}
			}
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					showCategories(products);
				}
			});
		}
	}

	public abstract void showProducts();
	@Override
	public void initCategory() {
		// Cached groups are shown at once with the stored group index; otherwise the group strip
		// is cleared and reset before they are fetched.
		List<LocalizedProduct> categoryGroups = productCategoryCacheData.getCategoryGroups();
		if (categoryGroups != null) {
			populateCategoryButtons(categoryGroups,
					categoryGroupScrollViewData,
					categoryGroupButtonOnTouchListener,
					productCategoryCacheData.getGroupIndex());
		} else {
			loading = true;
			refreshGroupView(true);
			loadCategoryGroups();
		}
	}

	protected void updateScrollVisibility() {
		// The strip's scroll view may not be built yet, so it is checked for null before its
		// visibility is set from the account setting.
		if (subCategoryScrollViewData.scrollView != null) {
			subCategoryScrollViewData.scrollView.setVisibility(apiProxyWrapper.getAccountSettings().isSubCategoryEnabled() ? View.VISIBLE : View.GONE);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		updateScrollVisibility();
		super.onResume();
	}

	@Override
	public void refreshView(TabStrip  tabStrip) {
		try {
			// An index of -1 means nothing is selected, so there is nothing to load.
			int position = tabStrip.selectedIndex;
			if (position == -1) return;
			CategoryRequestType type;
			LocalizedProduct locale;
			// Strips are matched by identity to find the level. The chosen index is stored in the
			// cache so populateCategoryButtons can reselect it later.
			if (tabStrip == categoryGroupScrollViewData) {
				if (productCategoryCacheData != null) {
					if (CollectionUtils.isEmpty(productCategoryCacheData.getCategoryGroups())) {
						return;
					}
					locale = productCategoryCacheData.getCategoryGroups().get(position);
					productCategoryCacheData.setGroupIndex(position);
					type = CategoryRequestType.GROUP_CATEGORY;
				} else {
					return;
				}
			} else if (tabStrip == categoryScrollViewData) {
				if (categories == null) {
					return;
				}
				locale = categories.get(position);
				productCategoryCacheData.setCategoryIndex(position);
				type = CategoryRequestType.CATEGORY;
			} else if (tabStrip == subCategoryScrollViewData) {
				if (subCategories == null) {
					return;
				}
				locale = subCategories.get(position);
				productCategoryCacheData.setProductIndex(position);
				type = CategoryRequestType.SUBCATEGORY;
			} else {
				return;
			}
			selectCategory(locale, type);
		} catch (Exception ex) {
			SPLog.e(LOG_TAG, "Exception", ex);
		}
	}
}
