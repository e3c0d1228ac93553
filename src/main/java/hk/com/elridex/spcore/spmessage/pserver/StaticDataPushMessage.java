package hk.com.elridex.spcore.spmessage.pserver;

import hk.com.elridex.pojo.price.TProduct;

/**
 * The static data of a product, pushed after a price subscription. Filled by the native library.
 */
public class StaticDataPushMessage {

    public TProduct ProductRef;
}
