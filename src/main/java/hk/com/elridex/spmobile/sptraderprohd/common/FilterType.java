/*
 * Lists the filter kinds: default, product, product code and order side.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public enum FilterType {
    DEFAULT,
    PRODUCT,
    FILTER_PRODUCT_CODE,
    ORDER_SIDE
}
