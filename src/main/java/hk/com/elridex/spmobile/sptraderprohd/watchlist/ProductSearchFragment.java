package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.graphics.Color;
import java.io.IOException;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.gson.reflect.TypeToken;

import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MessageListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ItemAction;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.CategoryRequestType;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.SearchState;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.ViewMode;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.LocalizedProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for browsing product categories and searching products, with optional bookmark toggles on the product items.
 */
public class ProductSearchFragment extends BaseFragment {

	/**
	 * When {@code selectionEnabled = true}, product items get a bookmark toggle and the select-all button container may be shown.
	 * {@code showBookmarks} controls the visibility of the bookmark toggles.
	 */
	private boolean selectionEnabled;
	private boolean showBookmarks;
	private ListView listView;
	private TextView titleView;
	private ImageView backButton;
	private View buttonContainer;
	private Button actionButton;
	private DeviceListAdapter adapter;
	private List<DeviceListItem> items = new ArrayList<>();
	private List<MessageListener> selectionListeners = new ArrayList<>();
	private List<LocalizedProduct> groupCategories;
	private List<LocalizedProduct> categories;
	private List<LocalizedProduct> subcategories;
	private List<ProductCategoryData> products;
	private List<LocalizedProduct> optionProducts;
	/**
	 * True when the product list was opened from the subcategory level. It decides which title
	 * field holds that list's title.
	 */
	private boolean fromSubcategory;
	private String categoryTitle;
	private String subcategoryTitle;
	private String productGroupTitle;
	private List<LocalizedProduct> searchResults;
	private List<ProductCategoryData> searchTypeProducts;
	private String searchQuery;
	private String searchTypeTitle;
	/**
	 * After every load and every browseBack, the top of browseStack matches browseLevel.
	 */
	private CategoryRequestType browseLevel = CategoryRequestType.GROUP_CATEGORY;
	private Stack<CategoryRequestType> browseStack = new Stack<>();
	/**
	 * The top of searchStageStack matches searchStage. The exception is after clearSearch, which
	 * empties the stack and sets WAIT_INPUT.
	 */
	private SearchState searchStage = SearchState.WAIT_INPUT;
	private Stack<SearchState> searchStageStack = new Stack<>();
	private ViewMode screenMode = ViewMode.BROWSE;

	/**
	 * Notify all the selection event listeners about adding the bookmark.
	 * 
	 * @param accountId
	 *            the accountId
	 * @param code
	 *            the product code
	 */
	private void notifyAddBookmark(int accountId, String code) {
		// Adding one code is reported through onMessage. The other notify methods use
		// onMessageList for batch add, onMessageUpdate for remove and onMessageListUpdate for
		// batch remove.
		for (MessageListener listener : selectionListeners) {
			listener.onMessage(accountId, code);
		}
	}

	/**
	 * Notify all the selection event listeners about adding the bookmark in batch.
	 * 
	 * @param accountId
	 *            the accountId
	 * @param codes
	 *            the codes
	 */
	private void notifyAddBookmarks(int accountId, List<String> codes) {
		for (MessageListener listener : selectionListeners) {
			listener.onMessageList(accountId, codes);
		}
	}

	/**
	 * Notify all the selection event listeners about removing the bookmark.
	 * 
	 * @param accountId
	 *            the accountId
	 * @param code
	 *            the product code
	 */
	private void notifyRemoveBookmark(int accountId, String code) {
		for (MessageListener listener : selectionListeners) {
			listener.onMessageUpdate(accountId, code);
		}
	}

	/**
	 * Notify all the selection event listeners about removing the bookmark in batch.
	 * 
	 * @param accountId
	 *            the accountId
	 * @param codes
	 *            the product codes
	 */
	private void notifyRemoveBookmarks(int accountId, List<String> codes) {
		for (MessageListener listener : selectionListeners) {
			listener.onMessageListUpdate(accountId, codes);
		}
	}

	/**
	 * Attach a bookmark toggle to the item when selection is enabled.
	 * 
	 * @param item
	 *            the item to click
	 * @param code
	 *            the product code
	 */
	private void addBookmarkAction(DeviceListItem item, String code) {
		if (selectionEnabled) {
			ItemAction action = new ItemAction();
			// The icon follows whether the code is in the current account's watchlist when the row
			// is built. showBookmarks only sets the toggle's visibility.
			int accountId = apiApplication.getAppState().getAccountId();
			if (apiApplication.getWatchlistStore().contains(accountId, code)) {
				action.setIconRes(R.drawable.addbookmark);
			} else {
				action.setIconRes(R.drawable.removebookmark);
			}
			action.setVisible(showBookmarks);
			action.setClickListener(new BookmarkClickListener(item, code));
			item.setAction(action);
		}
	}

	/**
	 * Refresh the browsing list.
	 */
	private void refreshBrowseList() {
		switch (browseLevel) {
		case GROUP_CATEGORY:
			items.clear();
			if (CollectionUtils.isNotEmpty(groupCategories)) {
				for (LocalizedProduct item : groupCategories) {
					DeviceListItem it = new DeviceListItem();
					it.setTitle(item.getDisplayName());
					it.setTextSize(15);
					it.setBookmarkEnabled(true);
					it.setSelectable(false);
					it.setViewType(10);
					it.setItem(item);
					items.add(it);
				}
			}
			adapter.notifyDataSetChanged();
			titleView.setText(TextRegistry.getText(languageId, TextKey.PLEASE_SELECT));
			hideBackButton();
			hideButtons();
			break;
		case CATEGORY:
			items.clear();
			if (CollectionUtils.isNotEmpty(categories)) {
				for (LocalizedProduct item : categories) {
					DeviceListItem it = new DeviceListItem();
					it.setTitle(item.getDisplayName());
					it.setTextSize(15);
					it.setBookmarkEnabled(true);
					it.setSelectable(false);
					it.setViewType(10);
					it.setItem(item);
					items.add(it);
				}
			}
			adapter.notifyDataSetChanged();
			titleView.setText(categoryTitle);
			showBackButton();
			hideButtons();
			break;
		case SUBCATEGORY:
			items.clear();
			if (CollectionUtils.isNotEmpty(subcategories)) {
				for (LocalizedProduct item : subcategories) {
					DeviceListItem it = new DeviceListItem();
					it.setTitle(item.getDisplayName());
					it.setTextSize(15);
					it.setBookmarkEnabled(true);
					it.setSelectable(false);
					it.setViewType(10);
					it.setItem(item);
					items.add(it);
				}
			}
			adapter.notifyDataSetChanged();
			titleView.setText(subcategoryTitle);
			showBackButton();
			hideButtons();
			break;
		case GET_PRODUCT_BY_CATEGORYID:
			items.clear();
			if (CollectionUtils.isNotEmpty(products)) {
				for (ProductCategoryData item : products) {
					DeviceListItem it = new DeviceListItem();
					it.setTitle(item.getProdCode());
					it.setTextSize(15);
					it.setSubtitle(item.getProdName());
					it.setSubtextSize(14);
					it.setSelectable(false);
					it.setViewType(3);
					addBookmarkAction(it, item.getProdCode());
					it.setItem(item);
					items.add(it);
				}
			}
			adapter.notifyDataSetChanged();
			if (fromSubcategory) {
				titleView.setText(productGroupTitle);
			} else {
				titleView.setText(subcategoryTitle);
			}
			showBackButton();
			showButtons();
			break;
		case OPTIONS_SUBCATEGORY:
			items.clear();
			if (CollectionUtils.isNotEmpty(optionProducts)) {
				for (LocalizedProduct item : optionProducts) {
					DeviceListItem it = new DeviceListItem();
					it.setTitle(item.getMarketCode());
					it.setTextSize(15);
					it.setSubtitle(item.getCurrency());
					it.setSubtextSize(14);
					it.setBookmarkEnabled(false);
					it.setSelectable(false);
					it.setViewType(3);
					it.setItem(item);
					items.add(it);
				}
			}
			adapter.notifyDataSetChanged();
			titleView.setText(categoryTitle);
			showBackButton();
			hideButtons();
			break;
		}
	}

	/**
	 * Refresh the search list.
	 */
	private void refreshSearchResults() {
		switch (searchStage) {
		case WAIT_INPUT:
			// clear list and hide buttons
			items.clear();
			adapter.notifyDataSetChanged();
			hideBackButton();
			hideButtons();
			// show hint
			titleView.setText(TextRegistry.getText(languageId, TextKey.MSG_PRODUCTSEARCH_ATLEAST));
			break;
		case SEARCH_PRODUCT:
			// fill items with the search result
			items.clear();
			if (!CollectionUtils.isEmpty(searchResults)) {
				for (LocalizedProduct product : searchResults) {
					DeviceListItem item = new DeviceListItem();
					item.setTitle(product.getDisplayName());
					item.setTextSize(15);
					item.setBookmarkEnabled(true);
					item.setSelectable(false);
					item.setViewType(10);
					item.setItem(product);
					items.add(item);
				}
			}
			adapter.notifyDataSetChanged();
			titleView.setText(TextRegistry.getText(languageId, TextKey.SEARCH_RESULT));
			// hide back button and buttons
			hideBackButton();
			hideButtons();
			break;
		case SEARCH_PRODUCT_BY_TYPE:
			// fetch and update items with products details
			items.clear();
			boolean isOption = false;
			// searchTypeProducts must be non-null here. searchProductsByType only refreshes after
			// a non-empty parse.
			for (ProductCategoryData data : searchTypeProducts) {
				DeviceListItem item = new DeviceListItem();
				String typeId = data.getTypeId();
				// Rows with type ID "2" or "5" show expiry and instrument code and get no bookmark
				// toggle. onSearchTypeItemClick uses the same test to open the options screen for
				// them.
				if (StringUtils.equals(typeId, "2")
						|| StringUtils.equals(typeId, "5")) {
					item.setTitle(data.getExpiryDate());
					item.setSubtitle(data.getInstrumentCode());
					isOption = true;
				} else {
					item.setTitle(data.getProdCode());
					item.setSubtitle(data.getProdName());
					addBookmarkAction(item, data.getProdCode());
				}
				item.setTextSize(15);
				item.setSubtextSize(14);
				item.setBookmarkEnabled(false);
				item.setSelectable(false);
				item.setViewType(3);
				item.setItem(data);
				items.add(item);
			}
			// One such row hides the select-all buttons for the whole list. SelectAllListener sets
			// an icon through getAction() on every row, and these rows get no action from
			// addBookmarkAction.
			if (isOption) { // hide buttons
				hideButtons();
			} else { // show buttons
				showButtons();
			}
			adapter.notifyDataSetChanged();
			titleView.setText(searchTypeTitle);
			showBackButton();
			break;
		}
	}

	/**
	 * Refresh the current list, browse or search.
	 *
	 * @see #refreshByScreenMode()
	 */
	private void refreshList() {
		// The REST callbacks call this, so all list and view changes happen inside the posted
		// runnable on the fragment handler, not on the calling thread.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				refreshByScreenMode();
				// Scrolling to the top waits 200 ms after the redraw. Any exception from
				// setSelection is ignored.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							listView.setSelection(0);
						} catch (Exception e) {
						}
					}
				}, 200);
			}

		};
		final Handler handler = getHandler();
		handler.post(runnable);
	}

	/**
	 * Control the refresh action by {@code screenMode}.
	 *
	 * @see #refreshList()
	 * @see #refreshBrowseList()
	 * @see #refreshSearchResults()
	 */
	private void refreshByScreenMode() {
		switch (screenMode) {
		case BROWSE:
			refreshBrowseList();
			break;
		case SEARCH:
			refreshSearchResults();
			break;
		}
	}

	/**
	 * Load product group categories from the server when flat mode is off.
	 *
	 * @see #loadGroupCategories()
	 */
	private void loadGroupCategoriesFallback() {
		titleView.setText(TextRegistry.getText(languageId, TextKey.PLEASE_SELECT));
		screenMode = ViewMode.BROWSE;
		browseLevel = CategoryRequestType.GROUP_CATEGORY;
		browseStack.push(CategoryRequestType.GROUP_CATEGORY);
		showProgressBar();
		apiApplication.getApi().fetchRootCategories(new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
				String html = response.body().string();
				List<Map<String, Object>> data = apiApplication.getGson().fromJson(html,
						new TypeToken<List<Map<String, Object>>>() {}.getType());
				groupCategories = WatchlistParser.parseCategories(data, languageId);
				refreshList();
			}
		});
	}

	/**
	 * Load product group categories from the server.
	 *
	 * @see #loadGroupCategoriesFallback()
	 */
	private void loadGroupCategories() {
		titleView.setText(TextRegistry.getText(languageId, TextKey.PLEASE_SELECT));
		screenMode = ViewMode.BROWSE;
		browseLevel = CategoryRequestType.GROUP_CATEGORY;
		browseStack.push(CategoryRequestType.GROUP_CATEGORY);
		showProgressBar();
		apiApplication.getApi().fetchGroupCategories(new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
				String html = response.body().string();
				List<Map<String, Object>> data = apiApplication.getGson().fromJson(html,
						new TypeToken<List<Map<String, Object>>>() {}.getType());
				groupCategories = WatchlistParser.parseCategories(data, languageId);
				refreshList();
			}
		});
	}

	/**
	 * Load product categories from the server.
	 *
	 * @param productGroupId
	 *            the parent product group ID
	 * @param title
	 *            section title
	 */
	private void loadCategories(String productGroupId, final String title) {
		titleView.setText(TextRegistry.getText(languageId, TextKey.PLEASE_SELECT));
		screenMode = ViewMode.BROWSE;
		browseLevel = CategoryRequestType.CATEGORY;
		browseStack.push(CategoryRequestType.CATEGORY);
		showProgressBar();
		apiApplication.getApi().fetchCategories(productGroupId, new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
				String html = response.body().string();
				List<Map<String, Object>> data = apiApplication.getGson().fromJson(html,
						new TypeToken<List<Map<String, Object>>>() {}.getType());
				categories = WatchlistParser.parseCategories(data, languageId);
				// Both posts go to the same handler, so this runnable runs after the refresh. The
				// refresh sets the title from categoryTitle, which still holds the previous value;
				// this post then replaces it and stores the new title for browseBack.
				refreshList();
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						titleView.setText(title);
						categoryTitle = title;
					}
				});
			}
		});
	}

	/**
	 * Load product subcategories from the server.
	 *
	 * @param categoryId
	 *            the parent category ID
	 * @param title
	 *            section title
	 */
	private void loadSubcategories(String categoryId, final String title) {
		titleView.setText(TextRegistry.getText(languageId, TextKey.PLEASE_SELECT));
		screenMode = ViewMode.BROWSE;
		browseLevel = CategoryRequestType.SUBCATEGORY;
		browseStack.push(CategoryRequestType.SUBCATEGORY);
		showProgressBar();
		apiApplication.getApi().fetchSubcategories(categoryId, new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
				String html = response.body().string();
				List<Map<String, Object>> data = apiApplication.getGson().fromJson(html,
						new TypeToken<List<Map<String, Object>>>() {}.getType());
				subcategories = WatchlistParser.parseCategories(data, languageId);
				// As in loadCategories, this post runs after the refresh and stores
				// subcategoryTitle for browseBack.
				refreshList();
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						titleView.setText(title);
						subcategoryTitle = title;
					}
				});
			}
		});
	}

	/**
	 * Load products by a category.
	 * 
	 * @param categoryId
	 *            product category ID
	 * @param title
	 *            section title
	 */
	private void loadProductsByCategoryId(String categoryId, final String title) {
		screenMode = ViewMode.BROWSE;
		fromSubcategory = false;
		// fromSubcategory must be taken before browseLevel is overwritten below, since it records
		// the level the click came from.
		if (browseLevel == CategoryRequestType.SUBCATEGORY) {
			fromSubcategory = true;
		}
		browseLevel = CategoryRequestType.GET_PRODUCT_BY_CATEGORYID;
		browseStack.push(CategoryRequestType.GET_PRODUCT_BY_CATEGORYID);
		showProgressBar();
		apiApplication.getApi().fetchProductsByCategoryId(categoryId,
				new RestServiceCallback(this) {
					@Override
					public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
						String html = response.body().string();
						html = WebLinkHelper.extractJsonArray(html);
						ProductCategoryData[] data = apiApplication.getGson()
								.fromJson(html, ProductCategoryData[].class);
						// A null or empty array leaves products empty, so the list redraws
						// with no rows.
						if (ArrayUtils.isNotEmpty(data)) {
							products = new ArrayList<ProductCategoryData>(Arrays.asList(data));
						} else {
							products = new ArrayList<ProductCategoryData>();
						}
						refreshList();
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								// The title lands in the field refreshBrowseList reads for this
								// level. That is productGroupTitle when the list was reached from
								// a subcategory, and subcategoryTitle otherwise.
								if (fromSubcategory) {
									productGroupTitle = title;
								} else {
									subcategoryTitle = title;
								}
								titleView.setText(title);
							}
						});
					}
				});
	}

	/**
	 * Load option subcategories from the server.
	 *
	 * @param categoryId
	 *            option category ID
	 * @param title
	 *            section title
	 */
	private void loadOptionSubcategories(String categoryId, final String title) {
		screenMode = ViewMode.BROWSE;
		browseLevel = CategoryRequestType.OPTIONS_SUBCATEGORY;
		browseStack.push(CategoryRequestType.OPTIONS_SUBCATEGORY);
		showProgressBar();
		apiApplication.getApi().fetchOptionSubcategories(categoryId, new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response)
					throws JSONException, IOException {
				String html = response.body().string();
				JSONObject json = new JSONObject(html);
				optionProducts = WatchlistParser.parseInstrumentExpiries(json);
				refreshList();
				// As in loadCategories, this post follows the refresh and updates categoryTitle,
				// which refreshBrowseList uses for this level.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						titleView.setText(title);
						categoryTitle = title;
					}
				});
			}
		});
	}

	/**
	 * Search for products. It will fetch a list of product types matching the input search criteria.
	 *
	 * @param query
	 *            search query
	 */
	public void searchProducts(String query) {
		screenMode = ViewMode.SEARCH;
		searchStage = SearchState.SEARCH_PRODUCT;
		searchStageStack.push(SearchState.SEARCH_PRODUCT);
		searchQuery = query;
		showProgressBar();
		apiApplication.getApi().searchProducts(query, new RestServiceCallback(this) {

			@Override
			public void onRestServiceResponseSuccess(Call call, Response response)
					throws JSONException, IOException {
				String html = response.body().string();
				if (StringUtils.isEmpty(html)) {
					// An empty body or empty result shows the message with no back button.
					// clearSearch then resets the stage to WAIT_INPUT and empties the stack,
					// dropping the SEARCH_PRODUCT pushed above.
					showEmptyResult(null, true);
					clearSearch();
				} else {
					JSONObject json = new JSONObject(html);
					searchResults = WatchlistParser.parseProductTypes(json, languageId);
					if (CollectionUtils.isEmpty(searchResults)) {
						showEmptyResult(null, true);
						clearSearch();
					} else {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								titleView.setText(TextRegistry.getText(languageId, TextKey.SEARCH_RESULT));
							}
						});
						refreshList();
					}
				}
			}
		});
	}

	/**
	 * Search for product details by type. It will fetch a list of product details matching the given product type.
	 *
	 * @param type
	 *            product type
	 * @param title
	 *            section title
	 * @param hint
	 *            keyword hint
	 */
	public void searchProductsByType(String type, final String title, String hint) {
		screenMode = ViewMode.SEARCH;
		searchStage = SearchState.SEARCH_PRODUCT_BY_TYPE;
		searchStageStack.push(SearchState.SEARCH_PRODUCT_BY_TYPE);
		showProgressBar();
		apiApplication.getApi().searchProductsByType(type, hint, new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response)
					throws JSONException, IOException {
				String html = response.body().string();
				// The title is posted before parsing, so it is set even when the result is empty.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						searchTypeTitle = title;
						titleView.setText(searchTypeTitle);
					}
				});
				// Empty results keep SEARCH_PRODUCT_BY_TYPE on the stack and show the back button,
				// so the user can return to the type list. The message reads the title, then " :
				// ", then the not-found text.
				if (StringUtils.isEmpty(html)) {
					searchTypeProducts = new ArrayList<>();
					showEmptyResult(title, false);
				} else {
					JSONObject json = new JSONObject(html);
					searchTypeProducts = WatchlistParser.parseProductList(json, languageId);
					if (CollectionUtils.isEmpty(searchTypeProducts)) {
						showEmptyResult(title, false);
					} else {
						refreshList();
					}
				}
			}
		});
	}

	/**
	 * Handle product item click event on searching mode.
	 * 
	 * @param parent
	 *            the {@link AdapterView}
	 * @param view
	 *            the item {@link View}
	 * @param position
	 *            the item position
	 * @param id
	 *            the item ID
	 */
	private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (searchStage) {
		case WAIT_INPUT:
			break;
		case SEARCH_PRODUCT:
			DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder) view.getTag();
			Object item = holder.getItem();
			if (!(item instanceof LocalizedProduct)) {
				break;
			}
			LocalizedProduct product = (LocalizedProduct) item;
			// The type row's name is sent as the type, its display name becomes the title, and the
			// original query goes along as the hint.
			searchProductsByType(product.getName(), product.getDisplayName(), searchQuery);
			break;
		case SEARCH_PRODUCT_BY_TYPE:
			onSearchTypeItemClick(parent, view, position, id);
			break;
		}
	}

	/**
	 * Handle product item click on the second layer when searching mode.
	 * 
	 * @param parent
	 *            the {@link AdapterView}
	 * @param view
	 *            the item {@link View}
	 * @param position
	 *            the item position
	 * @param id
	 *            the item ID
	 */
	private void onSearchTypeItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder) view.getTag();
		Object item = holder.getItem();
		if (!(item instanceof ProductCategoryData)) {
			return;
		}
		ProductCategoryData data = (ProductCategoryData) item;
		String typeId = data.getTypeId();
		if (StringUtils.equals(typeId, "2")
				|| StringUtils.equals(typeId, "5")) {
			openProductDetail(parent, view, position, id);
		} else {
			// finish() only requests closing, so the listeners below still run in this call and
			// receive the chosen product code. onDestroy clears them later.
			getActivity().finish();
			for (MessageListener listener : selectionListeners) {
				listener.onMessageRemove(data.getProdCode());
			}
		}
	}

	/**
	 * Open the product detail screen.
	 * 
	 * @param parent
	 *            the {@link AdapterView}
	 * @param view
	 *            the item {@link View}
	 * @param position
	 *            the item position
	 * @param id
	 *            the item ID
	 */
	private void openProductDetail(AdapterView<?> parent, View view, int position, long id) {
		DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder) view.getTag();
		Object item = holder.getItem();
		ProductCategoryData data = (ProductCategoryData) item;
		Map<String, String> params = new HashedMap<>();
		params.put("InstrumentCode", data.getInstrumentCode());
		params.put("Expiry", data.getExpiryDate());
		UiHelper.openOptionsMaster(getActivity(), params);
	}

	/**
	 * Handle product item click event on browsing mode.
	 * 
	 * @param parent
	 *            the {@link AdapterView}
	 * @param view
	 *            the item {@link View}
	 * @param position
	 *            the item position
	 * @param id
	 *            the item ID
	 */
	private void onBrowseItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (browseLevel) {
		case GROUP_CATEGORY:
		// Group rows and category rows share one handler, which picks the next level from the row
		// itself.
		case CATEGORY:
			onGroupCategoryClick(parent, view, position, id);
			break;
		case SUBCATEGORY:
			onSubcategoryClick(parent, view, position, id);
			break;
		case OPTIONS_SUBCATEGORY:
			DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder) view.getTag();
			Object item = holder.getItem();
			if (!(item instanceof LocalizedProduct)) {
				return;
			}
			LocalizedProduct data = (LocalizedProduct) item;
			Map<String, String> params = new HashedMap<>();
			// Option rows pass marketCode as the instrument code and currency as the expiry, the
			// same two values refreshBrowseList shows for them.
			params.put("InstrumentCode", data.getMarketCode());
			params.put("Expiry", data.getCurrency());
			UiHelper.openOptionsMaster(getActivity(), params);
			break;
		case GET_PRODUCT_BY_CATEGORYID:
			onProductCategoryClick(parent, view, position, id);
			break;
		}
	}

	/**
	 * Handle the click event on product group.
	 * 
	 * @param parent
	 *            the {@link AdapterView}
	 * @param view
	 *            the item {@link View}
	 * @param position
	 *            the item position
	 * @param id
	 *            the item ID
	 */
	private void onGroupCategoryClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder) view.getTag();
		Object item = holder.getItem();
		if (!(item instanceof LocalizedProduct)) {
			return;
		}
		LocalizedProduct data = (LocalizedProduct) item;
		// In flat mode every click here opens option subcategories. Otherwise a row whose English
		// name is "group" opens categories, an active row opens subcategories, and any other row
		// goes straight to its products. The row's name is the ID sent to the server.
		if (apiApplication.getAppState().isFlatMode()) {
			loadOptionSubcategories(data.getName(), data.getDisplayName());
		} else {
			if (StringUtils.equals(data.getNameEn(), "group")) {
				loadCategories(data.getName(), data.getDisplayName());
			} else {
				if (data.isActive()) {
					loadSubcategories(data.getName(), data.getDisplayName());
				} else {
					loadProductsByCategoryId(data.getName(), data.getDisplayName());
				}
			}
		}
	}

	/**
	 * Handle the click event on a subcategory.
	 * 
	 * @param parent
	 *            the {@link AdapterView}
	 * @param view
	 *            the item {@link View}
	 * @param position
	 *            the item position
	 * @param id
	 *            the item ID
	 */
	private void onSubcategoryClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder) view.getTag();
		Object item = holder.getItem();
		if (!(item instanceof LocalizedProduct)) {
			return;
		}
		LocalizedProduct data = (LocalizedProduct) item;
		loadProductsByCategoryId(data.getName(), data.getDisplayName());
	}

	/**
	 * Handle the product click event.
	 * 
	 * @param parent
	 *            the {@link AdapterView}
	 * @param view
	 *            the item {@link View}
	 * @param position
	 *            the item position
	 * @param id
	 *            the item ID
	 */
	private void onProductCategoryClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder) view.getTag();
		Object item = holder.getItem();
		if (!(item instanceof ProductCategoryData)) {
			return;
		}
		ProductCategoryData data = (ProductCategoryData) item;
		// As in onSearchTypeItemClick, the listeners still run after finish() is requested.
		getActivity().finish();
		for (MessageListener listener : selectionListeners) {
			listener.onMessageRemove(data.getProdCode());
		}
	}

	/**
	 * Save this {@link ProductSearchFragment} state to {@link WatchListState}.
	 * 
	 * @see WatchListState
	 * @see #loadState()
	 * @see #loadSearchState()
	 */
	private void saveState() {
		WatchListState s = apiApplication.getAppState().getWatchListState();
		s.setMainList(groupCategories);
		s.setSelectedList(categories);
		s.setFavoriteList(subcategories);
		s.setCategories(products);
		s.setRecentList(optionProducts);
		s.setMode(screenMode);
		s.setLevel(browseLevel);
		s.setLevelStack(browseStack);
		s.setLoading(fromSubcategory);
		// The state setter names do not match what they hold here: categoryTitle goes into
		// setQuery and fromSubcategory into setLoading. loadState and loadSearchState read each
		// value back through the matching getter, so any change to one pairing must be made on
		// both sides.
		s.setQuery(categoryTitle);
		s.setCategoryName(subcategoryTitle);
		s.setSelectedCode(productGroupTitle);
		s.setFilteredList(searchResults);
		s.setFilteredCategories(searchTypeProducts);
		s.setLastInput(searchQuery);
		s.setPreviousInput(searchTypeTitle);
		s.setInputState(searchStage);
		s.setInputStateStack(searchStageStack);
	}

	/**
	 * Show the "no product found" message and clear the list.
	 * 
	 * @param title
	 *            the title
	 * @param hideBack
	 *            whether to hide the back button
	 */
	private void showEmptyResult(final String title, final boolean hideBack) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				if (StringUtils.isNotEmpty(title)) {
					sb.append(title).append(" : ");
				}
				sb.append(TextRegistry.getText(languageId, TextKey.ERR_NO_PRODUCT_FOUND));
				titleView.setText(sb.toString());
				items.clear();
				adapter.notifyDataSetChanged();
				if (hideBack) {
					hideBackButton();
				} else {
					showBackButton();
				}
			}
		});
	}

	/**
	 * Go back from the browsing stack.
	 *
	 * @see #browseLevel
	 * @see #browseStack
	 */
	private void browseBack() {
		if (browseStack.isEmpty()) {
			return;
		}
		CategoryRequestType prev = browseStack.peek();
		// The root level is never popped, so back at the top does nothing. loadGroupCategories
		// pushes GROUP_CATEGORY on every reload, so several root entries can stack up; this check
		// stops at the first one.
		if (prev == CategoryRequestType.GROUP_CATEGORY) {
			return; // no back page
		}
		browseStack.pop();
		if (browseStack.isEmpty()) {
			return;
		}
		browseLevel = browseStack.peek(); // resume the previous state
		// Only the three category levels can be resumed. The product and option lists push nothing
		// further, so they are never below another entry.
		switch (browseLevel) {
		case GROUP_CATEGORY:
			refreshBrowseList();
			titleView.setText(TextRegistry.getText(languageId, TextKey.PLEASE_SELECT));
			break;
		case CATEGORY:
			refreshBrowseList();
			titleView.setText(categoryTitle);
			break;
		case SUBCATEGORY:
			refreshBrowseList();
			titleView.setText(subcategoryTitle);
			break;
		}
	}

	/**
	 * Go back from the searching stack.
	 *
	 * @see #searchStage
	 * @see #searchStageStack
	 */
	private void searchBack() {
		if (searchStageStack.isEmpty()) {
			return;
		}
		SearchState prev = searchStageStack.peek();
		if (prev == SearchState.WAIT_INPUT) {
			return;
		}
		searchStageStack.pop();
		// This class never pushes WAIT_INPUT, so the bottom entry is SEARCH_PRODUCT. Take
		// [SEARCH_PRODUCT, SEARCH_PRODUCT_BY_TYPE]: the first back redraws the result list. On the
		// second, the stack empties, the stage stays SEARCH_PRODUCT and nothing is redrawn.
		if (searchStageStack.isEmpty()) {
			return;
		}
		searchStage = searchStageStack.peek(); // resume the previous state
		switch (searchStage) {
		case WAIT_INPUT:
		case SEARCH_PRODUCT:
		case SEARCH_PRODUCT_BY_TYPE:
			refreshSearchResults();
			break;
		}
	}

	/**
	 * Show buttons of searching screen.
	 *
	 * @see #hideButtons()
	 */
	private void showButtons() {
		// With selection disabled, the button container is never touched by showButtons or
		// hideButtons.
		if (!isSelectionEnabled()) {
			return;
		}
		buttonContainer.setVisibility(View.VISIBLE);
		updateSelectAllButton();
	}

	/**
	 * Hide buttons of searching screen.
	 *
	 * @see #showButtons()
	 */
	private void hideButtons() {
		if (!isSelectionEnabled()) {
			return;
		}
		buttonContainer.setVisibility(View.GONE);
	}

	/**
	 * Update the button of searching screen.
	 */
	private void updateSelectAllButton() {
		if (items == null) {
			buttonContainer.setVisibility(View.GONE);
			return;
		}
		int count = 0;
		int accountId = apiApplication.getAppState().getAccountId();
		for (DeviceListItem item : items) {
			String itemCode = item.getTitle().toString();
			if (apiApplication.getWatchlistStore().contains(accountId, itemCode)) {
				count++;
			}
		}
		// An empty list counts as all bookmarked (0 == 0) and offers Deselect all. With 3 rows and
		// 3 bookmarked the button reads Deselect all; with 2 of 3 it reads Select all.
		if (count == items.size()) {
			actionButton.setTag(SelectAllState.DESELECT_ALL);
			actionButton.setText(
					TextRegistry.getText(languageId, TextKey.DESELECT_ALL));
		} else {
			actionButton.setTag(SelectAllState.SELECT_ALL);
			actionButton.setText(TextRegistry.getText(languageId, TextKey.SELECT_ALL));
		}
	}

	/**
	 * Toggle the tag and label of the select-all button.
	 */
	private void toggleSelectAllTag() {
		SelectAllState state = (SelectAllState) actionButton.getTag();
		switch (state) {
		case SELECT_ALL:
			actionButton.setTag(SelectAllState.DESELECT_ALL);
			actionButton.setText(TextRegistry.getText(languageId, TextKey.DESELECT_ALL));
			break;
		case DESELECT_ALL:
			actionButton.setTag(SelectAllState.SELECT_ALL);
			actionButton.setText(TextRegistry.getText(languageId, TextKey.SELECT_ALL));
			break;
		}
	}

	/**
	 * State constants for button.
	 * 
	 */
	enum SelectAllState {
		/**
		 * Select all items.
		 */
		SELECT_ALL,
		/**
		 * Deselect all items.
		 */
		DESELECT_ALL
	}

	/**
	 * Add or remove a bookmark.
	 */
	class BookmarkClickListener implements View.OnClickListener {

		private DeviceListItem item;
		private String code;

		/**
		 * Constructor of {@link BookmarkClickListener}.
		 * 
		 * @param item
		 *            the {@link DeviceListItem}
		 * @param code
		 *            the product code
		 */
		public BookmarkClickListener(DeviceListItem item, String code) {
			this.item = item;
			this.code = code;
		}

		@Override
		public void onClick(View v) {
			int accountId = apiApplication.getAppState().getAccountId();
			// Current store membership for this account decides between remove and add. The
			// select-all label is not recounted here.
			if (apiApplication.getWatchlistStore().contains(accountId, code)) {
				apiApplication.getWatchlistStore().removeItem(accountId, code);
				item.getAction().setIconRes(R.drawable.removebookmark);
				notifyRemoveBookmark(accountId, code);
			} else {
				apiApplication.getWatchlistStore().addItem(accountId, code);
				item.getAction().setIconRes(R.drawable.addbookmark);
				notifyAddBookmark(accountId, code);
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Handle the backward operation.
	 */
	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			goBack();
		}

	}

	/**
	 * Handle the selection operation: select all or deselect all.
	 */
	class SelectAllListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only updateSelectAllButton and toggleSelectAllTag set the tag. Before the first of
			// them runs the tag is null and the click is ignored.
			if (v.getTag() == null) {
				return;
			}
			SelectAllState state = (SelectAllState) v.getTag();
			List<String> codes = new ArrayList<>();
			// Every row's code is sent, whatever its current state. The buttons are only shown on
			// lists whose rows all went through addBookmarkAction.
			for (DeviceListItem item : items) {
				String itemValue = item.getTitle().toString();
				switch (state) {
				case SELECT_ALL:
					item.getAction().setIconRes(R.drawable.addbookmark);
					break;
				case DESELECT_ALL:
					item.getAction().setIconRes(R.drawable.removebookmark);
					break;
				}
				codes.add(itemValue);
			}
			int accountId = apiApplication.getAppState().getAccountId();
			switch (state) {
			case SELECT_ALL:
				apiApplication.getWatchlistStore().addItems(accountId, codes);
				notifyAddBookmarks(accountId, codes);
				break;
			case DESELECT_ALL:
				apiApplication.getWatchlistStore().removeItems(accountId, codes);
				notifyRemoveBookmarks(accountId, codes);
				break;
			}
			adapter.notifyDataSetChanged();
			// The label is flipped rather than recounted, since after addAll or removeAll every
			// row is in the same state.
			toggleSelectAllTag();
		}

	}

	/**
	 * Handle the click listener for items.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks are dropped while isLoading() is true, so a second tap cannot push another
			// level before the pending request answers.
			if (isLoading()) {
				return;
			}
			switch (screenMode) {
			case BROWSE:
				onBrowseItemClick(parent, view, position, id);
				break;
			case SEARCH:
				onSearchItemClick(parent, view, position, id);
				break;
			}
		}

	}

	/**
	 * Set the selection {@link MessageListener}s.
	 * 
	 * @param listeners
	 *            the {@link MessageListener}s
	 */
	public void setSelectionListeners(List<MessageListener> listeners) {
		this.selectionListeners = listeners;
	}

	/**
	 * Control whether user can select more than one item from list.
	 * 
	 * @param selectionEnabled
	 *            {@code true} if selection is allowed, defaults is {@code false}.
	 */
	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}

	/**
	 * Control whether bookmark toggle of each item in list is shown.
	 * 
	 * @param showBookmarks
	 *            {@code true} if bookmarks are shown, defaults is {@code false}.
	 */
	public void setShowBookmarks(boolean showBookmarks) {
		this.showBookmarks = showBookmarks;
	}

	/**
	 * Load this {@link ProductSearchFragment} browse state from {@link WatchListState}.
	 * 
	 * @see WatchListState
	 * @see #saveState()
	 */
	public synchronized void loadState() {
		WatchListState s = apiApplication.getAppState().getWatchListState();
		groupCategories = s.getMainList();
		categories = s.getSelectedList();
		subcategories = s.getFavoriteList();
		products = s.getCategories();
		optionProducts = s.getRecentList();
		browseLevel = s.getLevel();
		browseStack = s.getLevelStack();
		fromSubcategory = s.isLoading();
		categoryTitle = s.getQuery();
		subcategoryTitle = s.getCategoryName();
		productGroupTitle = s.getSelectedCode();
	}

	/**
	 * Load search state.
	 */
	public synchronized void loadSearchState() {
		WatchListState s = apiApplication.getAppState().getWatchListState();
		searchResults = s.getFilteredList();
		searchTypeProducts = s.getFilteredCategories();
		searchQuery = s.getLastInput();
		searchTypeTitle = s.getPreviousInput();
		searchStage = s.getInputState();
		searchStageStack = s.getInputStateStack();
	}

	/**
	 * Reload the category browsing data.
	 *
	 * @see #loadGroupCategories()
	 */
	public void reloadData() {
		// Only the root level fetches again. Deeper levels redraw from the lists restored by
		// restoreState, with no request.
		if (browseLevel == CategoryRequestType.GROUP_CATEGORY) {
			// Flat mode uses fetchGroupCategories; otherwise loadGroupCategoriesFallback uses
			// fetchRootCategories.
			if (apiApplication.getAppState().isFlatMode()) {
				loadGroupCategories();
			} else {
				loadGroupCategoriesFallback();
			}
		} else {
			refreshByScreenMode();
		}
	}

	/**
	 * Adjust and show the back button.
	 */
	public void showBackButton() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		titleView.setLayoutParams(params);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Adjust and hide the back button.
	 */
	public void hideBackButton() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleView.getLayoutParams();
		// Without the back button the title gets a 10 dp left margin. showBackButton sets it back
		// to zero.
		params.setMargins(UiHelper.dpToPx(spActivity, 10), 0, 0, 0);
		titleView.setLayoutParams(params);
		backButton.setVisibility(View.GONE);
	}

	/**
	 * Go back to the previous page when searching or browsing.
	 *
	 * @see #browseBack()
	 * @see #searchBack()
	 */
	public void goBack() {
		switch (screenMode) {
		case BROWSE:
			browseBack();
			break;
		case SEARCH:
			searchBack();
			break;
		}
	}

	/**
	 * Indicator for showing the buttons.
	 *
	 * @return {@code true} if the buttons for selection is shown
	 */
	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}

	/**
	 * Get the search query.
	 *
	 * @return search query
	 */
	public String getSearchQuery() {
		return searchQuery;
	}

	/**
	 * Get the current view mode: browse or search.
	 *
	 * @return the current view mode
	 */
	public ViewMode getScreenMode() {
		return screenMode;
	}

	/**
	 * Clear the search data.
	 */
	public void clearSearch() {
		searchQuery = "";
		searchStageStack.clear();
		searchStage = SearchState.WAIT_INPUT;
		// The result lists are emptied in place, not replaced with null.
		if (searchResults != null) {
			searchResults.clear();
		}
		if (searchTypeProducts != null) {
			searchTypeProducts.clear();
		}
	}

	/**
	 * Restore the state of this {@link ProductSearchFragment}.
	 */
	public synchronized void restoreState() {
		// The mode is restored first because onResume switches on it right after this call.
		screenMode = apiApplication.getAppState().getWatchListState().getMode();
		loadState();
		loadSearchState();
	}

	/**
	 * Set the screen mode and refresh the list.
	 * 
	 * @param screenMode
	 *            {@link ViewMode#BROWSE} or {@link ViewMode#SEARCH}
	 */
	public void setScreenMode(ViewMode screenMode) {
		this.screenMode = screenMode;
		// This redraws directly rather than posting, so it must be called on the main thread.
		refreshByScreenMode();
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					listView.setSelection(0);
				} catch (Exception e) {
				}
			}
		}, 200);
	}

	@Override
	public void refreshLabel() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_search, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);
		titleView = (TextView) view.findViewById(R.id.sectionTitleView);
		// Tapping the title goes back, as the back arrow does.
		titleView.setOnClickListener(new BackClickListener());
		backButton = (ImageView) view.findViewById(R.id.imageViewBack);
		backButton.setColorFilter(Color.WHITE);
		backButton.setOnClickListener(new BackClickListener());
		progressBarContainer = view.findViewById(R.id.progressBarContainer);
		buttonContainer = view.findViewById(R.id.buttonContainer);
		actionButton = (Button) view.findViewById(R.id.buttonAction);
		actionButton.setOnClickListener(new SelectAllListener());
		actionButton.setBackgroundColor(UiHelper.colorRed700);
		actionButton.setTextColor(Color.WHITE);
		hideButtons();
		listView.setBackgroundColor(Color.WHITE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every refresh clears and refills this same items list and then calls
		// notifyDataSetChanged. The field is never reassigned.
		adapter = new DeviceListAdapter(getView().getContext(), items);
		listView.setAdapter(adapter);
		hideButtons();
		listView.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onPause() {
		super.onPause();
		apiApplication.getAppState().setProductSearchActive(false);
		saveState();
	}

	@Override
	public void onDestroy() {
		// This clears the list passed to setSelectionListeners itself, since the field holds that
		// same list, so the caller sees it emptied too.
		selectionListeners.clear();
		apiApplication.getAppState().getProductList().clear();
		// Saved after the listeners are cleared. A later onResume rebuilds the screen from this
		// state through restoreState.
		saveState();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		restoreState();
		// Browse mode may fetch the root list again, while search mode only redraws from the
		// restored results.
		switch (screenMode) {
		case BROWSE:
			reloadData();
			break;
		case SEARCH:
			refreshByScreenMode();
			break;
		}
	}

	@Override
	protected void onHideProgressBar() {
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onShowProgressBar() {
		// The list is hidden while the progress bar shows, and onHideProgressBar shows it again.
		listView.setVisibility(View.GONE);
	}
}
