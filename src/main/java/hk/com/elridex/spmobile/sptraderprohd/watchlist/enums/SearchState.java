/*
 * Stages of a search: waiting for input, then searching by product or by type.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.enums;

public enum SearchState {
    WAIT_INPUT,
    SEARCH_PRODUCT,
    SEARCH_PRODUCT_BY_TYPE
}
