package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import hk.com.elridex.pojo.price.TProduct;

/**
 * Told of the product in view, its prices and when it is cleared.
 */
public interface ProductListener {
    void onProductPrice(TProduct product, double price);

    void onPriceUpdate(double last, double bid, double ask);

    void onProductCode(String productCode);

    void onProductClear();
}
