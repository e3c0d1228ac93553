/*
 * Callback contract that receives a product together with an on/off flag.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.pojo.price.TProduct;

public interface ProductUpdateListener2 {

    void updateProduct(TProduct product, boolean isOn);
}
