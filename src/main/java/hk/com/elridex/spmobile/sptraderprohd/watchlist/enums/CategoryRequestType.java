/*
 * Lists the kinds of category or product lookup a request can make.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.enums;

public enum CategoryRequestType {
    GROUP_CATEGORY,
    CATEGORY,
    SUBCATEGORY,
    OPTIONS_SUBCATEGORY,
    GET_PRODUCT_BY_CATEGORYID,
    GET_RELATED_PRODUCT_BY_PRODUCT_ID
}
