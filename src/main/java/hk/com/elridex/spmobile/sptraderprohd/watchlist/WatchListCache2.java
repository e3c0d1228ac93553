/*
 * Caches watch list browsing data: a product list, the category tree's top groups, per-key maps of
 * product data and categories, and three selection indexes. Several getters are plain aliases of
 * others. clear() returns everything to the constructed state.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.LocalizedProduct;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class WatchListCache2 {

	private List<LocalizedProduct> products;
	private List<LocalizedProduct> categoryGroups;
	/**
	 * Concurrent maps keyed by group keyword. A lookup for an unseen key returns null, and putting
	 * a null key or a null list throws NullPointerException.
	 */
	private ConcurrentHashMap<String, List<ProductCategoryData>> productsByGroup;
	private ConcurrentHashMap<String, List<LocalizedProduct>> categoriesByGroup;
	private int groupIndex;
	private int categoryIndex;
	private int productIndex;
	
	public WatchListCache2() {
		productsByGroup = new ConcurrentHashMap<>();
		categoriesByGroup = new ConcurrentHashMap<>();
		// -1 means nothing is selected; clear() restores this for all three indexes.
		groupIndex = -1;
		categoryIndex = -1;
		productIndex = -1;
	}

	public List<LocalizedProduct> getProducts() {
		return products;
	}

	public List<ProductCategoryData> getProductsByGroup(String group) {
		return productsByGroup.get(group);
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public void putProducts(String keyword, List<ProductCategoryData> products) {
		this.productsByGroup.put(keyword, products);
	}

	public void setProducts(List<LocalizedProduct> products) {
		this.products = products;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public List<LocalizedProduct> getCategoriesByGroup(String group) {
		return categoriesByGroup.get(group);
	}

	public void setCategoryIndex(int categoryIndex) {
		this.categoryIndex = categoryIndex;
	}

	public void putCategories(String keyword, List<LocalizedProduct> categories) {
		this.categoriesByGroup.put(keyword, categories);
	}

	public int getCategoryIndex() {
		return categoryIndex;
	}

	/**
	 * Alias of getCategoryIndex, just as getGroupSelectedIndex is an alias of getGroupIndex.
	 */
	public int getCategorySelectedIndex() {
		return getCategoryIndex();
	}

	public int getGroupSelectedIndex() {
		return getGroupIndex();
	}

	public List<LocalizedProduct> getCategories(String group) {
		return getCategoriesByGroup(group);
	}

	/**
	 * The top categories of the category tree (AbstractWatchListCategoryFragment), kept apart from the catalog's
	 * group categories (products), which the market overview reads with their types.
	 */
	public List<LocalizedProduct> getCategoryGroups() {
		return categoryGroups;
	}

	public void setCategoryGroups(List<LocalizedProduct> categoryGroups) {
		this.categoryGroups = categoryGroups;
	}

	/**
	 * Returns the same list as getProducts.
	 */
	public List<LocalizedProduct> getGroupCategories() {
		return getProducts();
	}

	public void setProductIndex(int productIndex) {
		this.productIndex = productIndex;
	}

	public int getProductIndex() {
		return productIndex;
	}

	public void clear() {
		// The product list is emptied in place before its reference is dropped, so any caller
		// still holding that list also sees it empty. categoryGroups is only unlinked, not
		// emptied.
		if(this.products != null) {
			products.clear();
			products = null;
		}
		this.categoryGroups = null;
		this.groupIndex = -1;
		this.categoryIndex = -1;
		this.productIndex = -1;
		this.productsByGroup.clear();
		this.categoriesByGroup.clear();
	}
}
