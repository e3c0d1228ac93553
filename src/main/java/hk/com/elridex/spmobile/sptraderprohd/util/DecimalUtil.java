package hk.com.elridex.spmobile.sptraderprohd.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats measured values such as latencies, rounding half up, with a dot as decimal separator.
 */
public class DecimalUtil {

    /**
     * At most two decimals, with no trailing zeros: 12.345 gives "12.35", 12.0 gives "12".
     */
    public static String format(double value) {
        return newFormat("0.##").format(value);
    }

    /**
     * Exactly one decimal: 12.25 gives "12.3", 12 gives "12.0".
     */
    public static String formatOneDecimal(double value) {
        return newFormat("0.0").format(value);
    }

    private static DecimalFormat newFormat(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
}
