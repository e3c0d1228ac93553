/*
 * Formats prices, amounts, percentages, quantities and timestamps as display strings, and converts
 * prices between decimal and integer forms. Many public methods only forward to private native
 * implementations, which must be linked into the process before they are called, or the JVM throws
 * UnsatisfiedLinkError. The rest are plain Java built on DecimalFormat and BigDecimal. The later
 * alias methods route to the earlier ones, so changing a base method changes every alias over it.
 * The class has no fields, and every method is static.
 */
package hk.com.elridex.spapi;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unused")
public class CommonUtilsWrapper {
    public static String roundDecimal(double val, int decimal) {
        return roundDecimalImpl(val, decimal);
    }
    /**
     * Builds the pattern "#0." followed by one zero per decimal, so decimal 2 gives "#0.00" and
     * 3.14159 prints as "3.14" under DecimalFormat's HALF_EVEN rounding in the default locale.
     * With decimal 0 the pattern ends in the separator, so DecimalFormat always shows it and 5
     * prints as "5.".
     */
    public static String getFormattedDecimal(double val, int decimal) {
        String pattern = "#0.";
        for (int i=0; i<decimal; i++) pattern+="0";
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(val);
    }

    public static String getPriceStr(double price, int decInPrice) {
        return getPriceStrImpl(price, decInPrice);
    }

    public static String getDecimalPrice(double price, int decInPrice) {
        return CommonUtilsWrapper.getDecimalPriceImpl(price, decInPrice);
    }


    public static int getPriceBase(int orderBase, int priceBase) {
        return getPriceBaseImpl(orderBase, priceBase);
    }

    public static int getLongPrice(double price, int decInPrice) {
        return getLongPriceImpl(price, decInPrice);
    }

    /**
     * Converts the decimal price to its integer form first, so the priceBase-aware int overload of
     * the native formatter is used rather than the two-argument double one.
     */
    public static String getBidAskPriceFromLong(double price, int decInPrice, int priceBase) {
        return getBidAskPriceStrImpl(getLongPrice(price, decInPrice), decInPrice, priceBase);
    }

    public static String getBidAskPriceStr(double price, int decInPrice) {
        return getBidAskPriceStrImpl(price, decInPrice);
    }

    public static String getBidAskPriceStrFromInt(int price, int decInPrice, int priceBase) {
        return getBidAskPriceStrImpl(price, decInPrice, priceBase);
    }

    public static String getPriceStrWithBase(double price, int decInPrice, int priceBase) {
        return getPriceStrImpl(price, decInPrice, priceBase);
    }
     
    
    /**
     * Rounds to decInPrice places with BigDecimal HALF_EVEN before grouping thousands. For
     * example, 1234.565 with 2 decimals is an exact tie, because BigDecimal.valueOf reads the
     * decimal string, so it becomes 1234.56 and prints as "1,234.56". NaN gives "???". Any
     * exception, such as the NumberFormatException that valueOf throws for an infinite price,
     * gives "".
     */
    public static String getThousandsPriceStr(double price, int decInPrice) {
        if(Double.isNaN(price))return "???";
        try{
                
            BigDecimal bigPrice = BigDecimal.valueOf(price);
            bigPrice = bigPrice.setScale(decInPrice, RoundingMode.HALF_EVEN);
            double roundedPrice = bigPrice.doubleValue();
            String pattern = "#,##0.";
            for (int i=0; i<decInPrice; i++) pattern+="0";
            DecimalFormat df = new DecimalFormat(pattern);
            return df.format(roundedPrice);
        }catch(Exception ex){
           return ""; 
        }
    }
    
    /**
     * Get price string with unit <br>
     * e.g. 10.00 CNY<br>
     * 1.15 JPY
     *
     * @param price
     * @param decInPrice
     * @param unit
     * @return printable string with price and unit; "???" if input is invalid
     */
    public static String getPriceWithUnit(double price, int decInPrice, String unit) {
        // The sentinel check comes first, so an invalid price yields "???" even when the unit is
        // empty. A valid price with a null or empty unit yields " - " without being formatted.
        if(isInvalidValue(price)){
            return "???";
        } 
        return StringUtils.isEmpty(unit)?" - ":String.format("%s %s", getThousandsPriceStr(price, decInPrice), unit);
    }

    
    
    /**
     * Treats value as a fraction: 0.1234 with 2 decimals goes to roundDecimal as about 12.34 and
     * gets "%" appended. Zero, including -0.0, is handled in Java instead, giving "" when
     * isBlankForZero is set, otherwise "0." plus one zero per decimal and "%", such as "0.00%".
     */
    public static String getPercentStr(double value, int decimal, boolean isBlankForZero) {
        if (value == 0) {
            if (isBlankForZero) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("0.");
            for (int i = 0; i < decimal; i++) {
                sb.append("0");
            }
            sb.append("%");
            return sb.toString();
        } else {
            return roundDecimal(100 * value, decimal) + "%";
        }
    }

    /**
     * Same as getPercentStr. But decimal value is 2.
     *
     * @param value
     */
    public static String getPercentStrDefault(double value, boolean isBlankForZero) {
        int decimal = 2;
        return getPercentStr(value, decimal, isBlankForZero);
    }

    
    public static String getBigQtyStrFromInt(int qty, boolean isShort) {
        return getBigQtyStrImpl(qty, isShort);
    }
    public static String getBigQtyStrFromLong(long qty, boolean isShort) {
        return getBigQtyStrImpl(qty, isShort);
    }

    public static String getDateFromTimestamp(long timestamp) {
        return convertTimestampToDateStrImpl(timestamp);
    }
    public static String getTimestampStr(long timestamp, String DATE_FORMAT) {
        return convertTimestampToStrImpl(timestamp, DATE_FORMAT);
    }
    public static String getFullDateTimeStr(long timestamp) {
        return convertTimestampToFullDateTimeStrImpl(timestamp);
    }

    public static String getTimeStr(long sec) {
        return convertTimestampToTimeStrImpl(sec);
    }

    public static boolean isSetIntBit(long data, int bit) {
        return isSetIntBitImpl(data, bit);
    }

    /**
     * Matches only these two exact values; nearby values count as valid. getPriceWithUnit prints
     * them as "???".
     */
    public static boolean isInvalidValue(double value){
        return (value == -9999999999d || value == 9999999999d);
    }

    /**
     * @param mmId
     * @return empty string if mmId is null or empty
     */
    public static String getCounterBroker(String mmId) {
        return StringUtils.isEmpty(mmId) ? "" : getCounterBrokerImpl(mmId);
    }
    private native static String roundDecimalImpl(double val, int decimal);
    private native static String getDecimalPriceImpl(double price, int decInPrice);
    private native static String getPriceStrImpl(double price, int decInPrice);
    private native static int getPriceBaseImpl(int orderBase, int priceBase);
    private native static int getLongPriceImpl(double price, int decInPrice);
    private native static String getBidAskPriceStrImpl(double price, int decInPrice);
    private native static String getBidAskPriceStrImpl(int price, int decInPrice, int priceBase);
    private native static String getPriceStrImpl(double price, int decInPrice, int priceBase);
    private native static String getBigQtyStrImpl(int price, boolean isShort);
    private native static String getBigQtyStrImpl(long price, boolean isShort);
    private native static String convertTimestampToDateStrImpl(long timestamp);
    private native static String convertTimestampToTimeStrImpl(long sec);
    private native static boolean isSetIntBitImpl(long data, int bit);
    private native static String convertTimestampToStrImpl(long timestamp, String DATE_FORMAT);
    private native static String convertTimestampToFullDateTimeStrImpl(long timestamp);
    private native static String getCounterBrokerImpl(String mmId);


    
    /**
     * Divides by 10^decInPrice in BigDecimal, so 12345 with 2 gives 123.45, and decInPrice 0
     * returns the input unchanged. A quotient from dividing by a power of ten terminates, so
     * divide needs no MathContext.
     */
    public static double scaleDown (double price, int decInPrice) {
    	if(decInPrice==0) return price;
    	BigDecimal priceBd = BigDecimal.valueOf(price);
    	double power = Math.pow(10, decInPrice);
        BigDecimal base = BigDecimal.valueOf(power);
        BigDecimal result = priceBd.divide(base);
        return result.doubleValue();
    }

    // The app's other names for the members above. A tick size is in units of 10^-decInPrice.

    public static String formatDecimal(double val, int decimal) { return getFormattedDecimal(val, decimal); }

    public static String formatNumber(double val, int decimal) { return getFormattedDecimal(val, decimal); }

    public static String formatAmount(double val, int decimal) { return getThousandsPriceStr(val, decimal); }

    /**
     * tickSize is not used here or in formatOrderPrice below; the output depends only on price and
     * decInPrice.
     */
    public static String formatPrice(double price, int decInPrice, int tickSize) { return getPriceStr(price, decInPrice); }

    public static String formatOrderPrice(double price, int decInPrice, int tickSize) { return getPriceStr(price, decInPrice); }

    /** Grouped in thousands, with no decimal separator when the price has no decimals ("25,102"). */
    public static String getPriceWithUnit(double price, int decInPrice, int tickSize) {
        // With decInPrice 0 the pattern ends in the separator, so the text does too ("25,102.").
        // removeEnd drops that trailing character, using the same default-locale separator that
        // DecimalFormat uses. tickSize is not used.
        String text = getThousandsPriceStr(price, decInPrice);
        return decInPrice > 0 ? text : StringUtils.removeEnd(text, String.valueOf(java.text.DecimalFormatSymbols.getInstance().getDecimalSeparator()));
    }

    /** Amounts of a position are scaled by 10^decInPrice. */
    public static double roundToDecimals(double val, int decInPrice) { return scaleDown(val, decInPrice); }

    /** A decimal tick (0.05 with 2 decimals) as a tick size (5). */
    public static int toTickSize(double tick, int decInPrice) { return getLongPrice(tick, decInPrice); }

    /** The price on the nearest tick, as a decimal. */
    public static double roundPrice(double price, int decInPrice, int tickSize) {
        // Works in tick units. With decInPrice 2 and tickSize 5 the tick is 0.05, so 12.37 / 0.05
        // ≈ 247.4 rounds to 247, and 247 × 0.05 = 12.35 is set to 2 places. A tickSize of zero or
        // less gives a non-positive tick, and the price is returned unrounded.
        double tick = scaleDown(tickSize, decInPrice);
        if (tick <= 0) return price;
        return BigDecimal.valueOf(Math.round(price / tick)).multiply(BigDecimal.valueOf(tick)).setScale(decInPrice, RoundingMode.HALF_UP).doubleValue();
    }
}
