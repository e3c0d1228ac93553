package hk.com.elridex.spmobile.sptraderprohd.util;

/**
 * Colours of the buy and sell action buttons: white text on blue for buy, on red for sell.
 */
public class ThemeColors {
    public static final int buyTextColor = 0xFFFFFFFF;
    public static final int buyBackgroundColor = 0xFF1976D2;
    public static final int sellTextColor = 0xFFFFFFFF;
    public static final int sellBackgroundColor = 0xFFD32F2F;
}
