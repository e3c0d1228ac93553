// Stands in for the native trading library spapi-jni: CommonUtilsWrapper's natives, formatting prices, quantities and times from their arguments.
package spapijni;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Host of CommonUtilsWrapper's natives (same names and parameters, static). Prices here are decimal (no fraction
 * bases); times are seconds since the epoch in the default time zone.
 */
public final class CommonUtilsHost {

    /** The value with exactly that many decimals, rounded half up; "???" when it is not a number. */
    public static String roundDecimalImpl(double val, int decimal) {
        if (Double.isNaN(val) || Double.isInfinite(val)) return "???";
        return BigDecimal.valueOf(val).setScale(Math.max(0, decimal), RoundingMode.HALF_UP).toPlainString();
    }

    public static String getDecimalPriceImpl(double price, int decInPrice) { return roundDecimalImpl(price, decInPrice); }

    public static String getPriceStrImpl(double price, int decInPrice) { return roundDecimalImpl(price, decInPrice); }

    public static String getPriceStrImpl(double price, int decInPrice, int priceBase) { return roundDecimalImpl(price, decInPrice); }

    public static String getBidAskPriceStrImpl(double price, int decInPrice) { return roundDecimalImpl(price, decInPrice); }

    /** An integer price in units of 10^-decInPrice, as getLongPriceImpl makes it. */
    public static String getBidAskPriceStrImpl(int price, int decInPrice, int priceBase) {
        return BigDecimal.valueOf(price, Math.max(0, decInPrice)).toPlainString();
    }

    public static int getLongPriceImpl(double price, int decInPrice) {
        if (Double.isNaN(price) || Double.isInfinite(price)) return 0;
        return BigDecimal.valueOf(price).movePointRight(decInPrice).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /** No product of these servers is priced in fractions, so there is no fraction base. */
    public static int getPriceBaseImpl(int orderBase, int priceBase) { return 0; }

    public static String getBigQtyStrImpl(int qty, boolean isShort) { return getBigQtyStrImpl((long) qty, isShort); }

    /** Grouped in thousands ("1,234,567"), or short with K, M or B and up to two decimals ("1.23M"). */
    public static String getBigQtyStrImpl(long qty, boolean isShort) {
        long abs = Math.abs(qty);
        if (!isShort || abs < 1000) return new DecimalFormat("#,##0").format(qty);
        String[] units = {"K", "M", "B"};
        int unit = abs >= 1000000000L ? 2 : abs >= 1000000L ? 1 : 0;
        return new DecimalFormat("0.##").format(qty / Math.pow(1000, unit + 1)) + units[unit];
    }

    public static String convertTimestampToDateStrImpl(long timestamp) { return format(timestamp, "yyyy-MM-dd"); }

    public static String convertTimestampToTimeStrImpl(long sec) { return format(sec, "HH:mm:ss"); }

    public static String convertTimestampToFullDateTimeStrImpl(long timestamp) { return format(timestamp, "yyyy-MM-dd HH:mm:ss"); }

    /** A strftime format: %Y %y %m %d %H %M %S %b %R %T %F %D and %%; other text stays as it is. */
    public static String convertTimestampToStrImpl(long timestamp, String strftime) {
        StringBuilder pattern = new StringBuilder();
        String[][] codes = {{"Y", "yyyy"}, {"y", "yy"}, {"m", "MM"}, {"d", "dd"}, {"H", "HH"}, {"M", "mm"}, {"S", "ss"},
                {"b", "MMM"}, {"R", "HH:mm"}, {"T", "HH:mm:ss"}, {"F", "yyyy-MM-dd"}, {"D", "MM/dd/yy"}, {"%", "''%''"}};
        for (int i = 0; i < strftime.length(); i++) {
            char c = strftime.charAt(i);
            String code = null;
            if (c == '%' && i + 1 < strftime.length()) {
                for (String[] pair : codes) {
                    if (pair[0].charAt(0) == strftime.charAt(i + 1)) code = pair[1];
                }
            }
            if (code != null) {
                pattern.append(code);
                i++;
            } else {
                pattern.append(Character.isLetter(c) ? "'" + c + "'" : c == '\'' ? "''" : String.valueOf(c));
            }
        }
        return format(timestamp, pattern.toString());
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    public static boolean isSetIntBitImpl(long data, int bit) { return ((data >> bit) & 1) != 0; }

    /** The trade reference carries the counter broker as it is. */
    public static String getCounterBrokerImpl(String mmId) { return mmId.trim(); }
}
