package hk.com.elridex.spapi;

import hk.com.elridex.spapi.common.ProductType;

/**
 * All three checks pass prodType unchanged to native code, whose library must be loaded before any
 * call.
 */
@SuppressWarnings("unused")
public class ProductUtilsWrapper {
    @SuppressWarnings("unused")
    public static boolean isOption(char prodType){
        return isOptionImpl(prodType);
    }
    public static boolean isSpread(char prodType){
        return isSpreadImpl(prodType);
    }
    
    public static boolean isSecurity(char prodType){
    	return isSecurityImpl(prodType);
    }
    
    
    private native static boolean isOptionImpl(char prodType);
    private native static boolean isSpreadImpl(char prodType);
    private native static boolean isSecurityImpl(char prodType);

    /**
     * A product type of ProductType that is traded itself: neither the underlying (0) nor a code
     * from MAX_PRODTYPE on.
     */
    public static boolean isSupportedProdType(char prodType) {
        return prodType > ProductType.PT_UL.getCode() && prodType < ProductType.MAX_PRODTYPE.getCode();
    }
}
