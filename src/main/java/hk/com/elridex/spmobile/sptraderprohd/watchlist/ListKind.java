/*
 * Declares two distinct list kinds, PRODUCT_CATEGORY and WATCHLIST, as enum constants.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

public enum ListKind {
	PRODUCT_CATEGORY,
	WATCHLIST
}
