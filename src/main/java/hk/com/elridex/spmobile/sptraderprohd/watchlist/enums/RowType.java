/*
 * Two row kinds: a standard row, or one that can be bookmarked.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.enums;

public enum RowType {
    STANDARD,
    BOOKMARKABLE
}
