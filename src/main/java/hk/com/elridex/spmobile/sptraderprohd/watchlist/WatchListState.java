/*
 * Mutable state of the watch list screen. It holds product lists, category data, filtered results,
 * query and input text, a loading flag and the view mode. It also holds the current category level
 * and search input state, each with its own stack. Setters store lists and stacks by reference, so
 * reset() empties the caller's own instances in place. Only reset() is synchronized; the plain
 * getters and setters take no lock.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.CategoryRequestType;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.SearchState;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.ViewMode;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.LocalizedProduct;

import java.util.List;
import java.util.Stack;

import org.apache.commons.collections4.CollectionUtils;

public class WatchListState {
	private List<LocalizedProduct> mainList;
	private List<LocalizedProduct> selectedList;
	private List<LocalizedProduct> favoriteList;
	private List<ProductCategoryData> categories;
	private List<LocalizedProduct> recentList;
	private boolean loading;
	private String query;
	private String categoryName;
	private String selectedCode;
	private List<LocalizedProduct> filteredList;
	private List<ProductCategoryData> filteredCategories;
	private String lastInput;
	private String previousInput;

	/**
	 * These defaults are the same values reset() restores: GROUP_CATEGORY, WAIT_INPUT and BROWSE.
	 */
	private CategoryRequestType level = CategoryRequestType.GROUP_CATEGORY;
	/**
	 * The stacks start empty and are replaced only through their setters.
	 */
	private Stack<CategoryRequestType> levelStack = new Stack<>();
	private SearchState inputState = SearchState.WAIT_INPUT;
	private Stack<SearchState> inputStateStack = new Stack<>();
	private ViewMode mode = ViewMode.BROWSE;

	/**
	 * Puts the state back to browsing at group-category level, waiting for input. query,
	 * categoryName, selectedCode and previousInput keep their values.
	 */
	public synchronized void reset() {
		// CollectionUtils.isEmpty is true for null too, so lists that were never set are skipped.
		// An empty list would be unchanged by clear anyway.
		if(!CollectionUtils.isEmpty(mainList)) {
			mainList.clear();
		}

		if(!CollectionUtils.isEmpty(selectedList)) {
			selectedList.clear();
		}

		if(!CollectionUtils.isEmpty(favoriteList)) {
			favoriteList.clear();
		}

		if(!CollectionUtils.isEmpty(categories)) {
			categories.clear();
		}

		if(!CollectionUtils.isEmpty(recentList)) {
			recentList.clear();
		}

		loading = false;
		mode = ViewMode.BROWSE;
		level = CategoryRequestType.GROUP_CATEGORY;

		// A stack that was set to null through setLevelStack is left null.
		if(levelStack != null)
			levelStack.clear();
		inputState = SearchState.WAIT_INPUT;

		if(!CollectionUtils.isEmpty(filteredCategories)) {
			filteredCategories.clear();
		}

		if(!CollectionUtils.isEmpty(filteredList)) {
			filteredList.clear();
		}

		if(inputStateStack != null)
			inputStateStack.clear();

		// Only lastInput is dropped; previousInput is not touched.
		lastInput = null;

	}

	public void setLevel(CategoryRequestType level) {
		this.level = level;
	}

	public void setMode(ViewMode mode) {
		this.mode = mode;
	}

	public void setInputState(SearchState inputState) {
		this.inputState = inputState;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Keeps the caller's list itself, which a later reset() will clear.
	 */
	public void setMainList(List<LocalizedProduct> mainList) {
		this.mainList = mainList;
	}

	public void setLevelStack(Stack<CategoryRequestType> levelStack) {
		this.levelStack = levelStack;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public List<LocalizedProduct> getMainList() {
		return mainList;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setSelectedList(List<LocalizedProduct> selectedList) {
		this.selectedList = selectedList;
	}

	public void setInputStateStack(Stack<SearchState> inputStateStack) {
		this.inputStateStack = inputStateStack;
	}

	public List<LocalizedProduct> getSelectedList() {
		return selectedList;
	}

	public void setSelectedCode(String selectedCode) {
		this.selectedCode = selectedCode;
	}

	public void setFavoriteList(List<LocalizedProduct> favoriteList) {
		this.favoriteList = favoriteList;
	}

	public List<LocalizedProduct> getFavoriteList() {
		return favoriteList;
	}

	public void setLastInput(String lastInput) {
		this.lastInput = lastInput;
	}

	public void setCategories(List<ProductCategoryData> categories) {
		this.categories = categories;
	}

	public List<ProductCategoryData> getCategories() {
		return categories;
	}

	public void setPreviousInput(String previousInput) {
		this.previousInput = previousInput;
	}

	public void setFilteredList(List<LocalizedProduct> filteredList) {
		this.filteredList = filteredList;
	}

	public ViewMode getMode() {
		return mode;
	}

	public void setFilteredCategories(List<ProductCategoryData> filteredCategories) {
		this.filteredCategories = filteredCategories;
	}

	public CategoryRequestType getLevel() {
		return level;
	}

	public void setRecentList(List<LocalizedProduct> recentList) {
		this.recentList = recentList;
	}

	public Stack<CategoryRequestType> getLevelStack() {
		return levelStack;
	}

	public String getQuery() {
		return query;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getSelectedCode() {
		return selectedCode;
	}

	public boolean isLoading() {
		return loading;
	}

	public List<LocalizedProduct> getFilteredList() {
		return filteredList;
	}

	public List<ProductCategoryData> getFilteredCategories() {
		return filteredCategories;
	}

	public String getLastInput() {
		return lastInput;
	}

	public String getPreviousInput() {
		return previousInput;
	}

	public SearchState getInputState() {
		return inputState;
	}

	public Stack<SearchState> getInputStateStack() {
		return inputStateStack;
	}

	public List<LocalizedProduct> getRecentList() {
		return recentList;
	}
}
