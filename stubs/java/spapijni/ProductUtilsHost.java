// Stands in for the native trading library spapi-jni: ProductUtilsWrapper's natives, by product type (ProductType's codes).
package spapijni;

/**
 * Host of ProductUtilsWrapper's natives (same names and parameters, static).
 */
public final class ProductUtilsHost {

    /** Options on futures (2) and on stocks (5). */
    public static boolean isOptionImpl(char prodType) {
        return prodType == 2 || prodType == 5;
    }

    /** Spreads (3) and option combinations (11). */
    public static boolean isSpreadImpl(char prodType) {
        return prodType == 3 || prodType == 11;
    }

    /** Stocks (4), warrants (6), basket warrants (7), bonds (8) and trusts (9). */
    public static boolean isSecurityImpl(char prodType) {
        return prodType == 4 || (prodType >= 6 && prodType <= 9);
    }
}
