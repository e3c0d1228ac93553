package hk.com.elridex.spapi;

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
}
