/*
 * Two order view kinds, GENERAL and OPTIONS, with no behaviour attached.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders;

public enum OrderViewType {
    GENERAL,
    OPTIONS;
}
