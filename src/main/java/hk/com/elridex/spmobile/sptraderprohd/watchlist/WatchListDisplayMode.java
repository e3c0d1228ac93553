/*
 * Names four watch list display modes: simple, call Greeks, put Greeks, landscape.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

public enum WatchListDisplayMode {
    SIMPLE,
    CALL_GREEKS,
    PUT_GREEKS,
    LANDSCAPE
}
