/*
 * Supplies a PriceParams object on demand; ViewConfig holds one.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public interface DataProvider {
    PriceParams provide();
}
