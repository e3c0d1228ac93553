/*
 * Two modes, SEARCH and BROWSE, for how products are found.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.enums;

public enum ViewMode {
    SEARCH,
    BROWSE
}
