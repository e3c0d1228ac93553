/*
 * Caches product price records keyed by product code, creating a record on first request by
 * default; access to the map is synchronized.
 */
package hk.com.elridex.spcore.cache;

import hk.com.elridex.pojo.price.TProduct;

import java.util.HashMap;
import java.util.Map;

public class ProductCache {

  private Map<String, TProduct> productMap = new HashMap<String, TProduct>();

  public synchronized void clearAll() {
    productMap.clear();
  }

  /**
   * Always creates when missing, so the result is never null.
   */
  public TProduct getProduct(String prodCode) {
    return getProduct(prodCode, true);
  }

  /**
   * A new product gets 20-slot arrays for ask, bid and last prices and their quantities, all
   * starting at zero.
   */
  public synchronized TProduct getProduct(String prodCode, boolean createIfNotExist) {

    TProduct product = productMap.get(prodCode);
    if (product == null && createIfNotExist) {
      product = new TProduct();
      product.ProdCode = prodCode;
      product.Ask = new double[20];
      product.AskQty = new int[20];
      product.Bid = new double[20];
      product.BidQty = new int[20];
      product.Last = new double[20];
      product.LastQty = new int[20];
      productMap.put(prodCode, product);
    }

    return product;
  }
}
