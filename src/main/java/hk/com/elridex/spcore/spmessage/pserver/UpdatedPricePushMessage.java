package hk.com.elridex.spcore.spmessage.pserver;

import hk.com.elridex.pojo.price.TProduct;

/**
 * A product's updated prices. Filled by the native library.
 */
public class UpdatedPricePushMessage {

    public TProduct ProductRef;
}
