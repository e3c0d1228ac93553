/*
 * Reads quote fields from a product snapshot and renders changes, colours and time-to-expiry for
 * price displays. Array fields such as Bid, Ask and Last hold the used value at index 0. The plain
 * getters turn an empty array into 0, while the getValid variants also treat a zero price as
 * missing and return NaN. The colour helpers reduce a value to the sign of its change and ask the
 * application for up or down colours. Tradability and the choice of last price depend on numbered
 * flags in the proxy's user context.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import android.widget.TextView;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.ProductUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class QuoteUtils {
    public static final String TAG = "hk.com.elridex.spmobile.sptraderprohd.g.n";

    /**
     * BigDecimal keeps decimal inputs exact: 0.3 % 0.1 on doubles gives about 0.0999999, while
     * this returns 0.0. A zero divisor returns 0 instead of reaching BigDecimal.remainder, which
     * throws ArithmeticException for it.
     */
    public static double remainder2(double dividend, double divisor) {
        if (divisor == 0.0d) {
            return 0.0d;
        }
        return BigDecimal.valueOf(dividend).remainder(BigDecimal.valueOf(divisor)).doubleValue();
    }

    public static double getLastPrice(SPNativeApiProxyWrapper spNativeApiProxy, TProduct tProduct) {
        if (tProduct == null) {
            return 0.0d;
        }
        // With flag 8, a non-zero Nominal wins. A zero Nominal falls back to Last[0], or to that
        // zero Nominal when Last is empty.
        if (spNativeApiProxy.getUserContext().isEnabled(8)) {
            if (tProduct.Nominal == 0.0d) {
                return ArrayUtils.isEmpty(tProduct.Last) ? tProduct.Nominal : tProduct.Last[0];
            } else {
                return tProduct.Nominal;
            }
        }
        return ArrayUtils.isEmpty(tProduct.Last) ? 0.0d : tProduct.Last[0];
    }

    public static int getLastQty(TProduct tProduct) {
        if (tProduct == null) {
            return 0;
        }
        return ArrayUtils.isEmpty(tProduct.LastQty) ? 0 : tProduct.LastQty[0];
    }

    public static String formatLastUpdate(TProduct tProduct, Language language) {
        String text = "";
        // Timestamp is in seconds and is multiplied by 1000 for the millisecond formatter, printed
        // in the default time zone. A zero timestamp yields no text.
        if (tProduct.Timestamp != 0) {
            text = TextRegistry.getText(language, TextKey.LAST_UPDATE) + ":" + DateFormatUtils.format(tProduct.Timestamp * 1000L, "HH:mm:ss");
        }
        return text;
    }

    public static void setChangeColor(ApiApplication application, double value, double baseValue, TextView textView) {
        // Passes a fixed default colour, used when there is no base value or no change.
        setChangeColor(application, value, baseValue, textView, -16777216);
    }

    public static void setChangeColor(ApiApplication application, double value, double baseValue, TextView textView, int defaultColor) {
        setChangeColor(application, value, baseValue, textView, defaultColor, false);
    }

    public static void setChangeColor(ApiApplication application, double value, double baseValue, TextView textView, int defaultColor, boolean highlight) {
        // A zero base means there is no reference price, so no up or down colour is applied.
        // Otherwise 10.5 against a base of 10 gives +0.5 and the up colour.
        if (baseValue == 0.0d) {
            textView.setTextColor(defaultColor);
        } else {
            setSignColor(application, value - baseValue, textView, defaultColor, highlight);
        }
    }

    public static void setSignColor(ApiApplication application, double change, TextView textView, int defaultColor, boolean highlight) {
        if (change > 0.0d) {
            // The highlight flag is forwarded unchanged to the application's colour lookup.
            textView.setTextColor(application.resolveUpColor(highlight));
        } else if (change < 0.0d) {
            textView.setTextColor(application.resolveDownColor(highlight));
        } else {
            textView.setTextColor(defaultColor);
        }
    }

    public static double[] appendChange(StringBuilder changeBuilder, StringBuilder percentBuilder, double price, double basePrice, int decInPrice, int priceBase) {
        double changePercent;
        double change;
        // A missing price or base gives a zero change rather than a huge or infinite percentage.
        if (basePrice == 0.0d || price == 0.0d) {
            change = 0.0d;
            changePercent = 0.0d;
        } else {
            change = price - basePrice;
            // The percentage keeps only its magnitude, so the sign lives in the change text alone:
            // price 95 on base 100 gives change -5 and percent 5.
            changePercent = change / basePrice * 100.0d;
            if (changePercent < 0.0d) {
                changePercent *= -1.0d;
            }
        }
        // Only positive changes get an explicit "+" here; zero and negative changes get none.
        if (change > 0.0d) {
            changeBuilder.append("+");
        }
        // The change is converted to an integer price at decInPrice decimals before it is
        // formatted with the price base.
        changeBuilder.append(CommonUtilsWrapper.getBidAskPriceStrFromInt(CommonUtilsWrapper.getLongPrice(change, decInPrice), decInPrice, priceBase));
        percentBuilder.append("(");
        // Zero shows as a bare "0", giving "(0%)". Otherwise the percent is rounded to two places.
        if (changePercent == 0.0d) {
            percentBuilder.append("0");
        } else {
            percentBuilder.append(CommonUtilsWrapper.roundDecimal(changePercent, 2));
        }
        percentBuilder.append("%)");
        return new double[]{change, changePercent};
    }

    public static double getBidPrice(TProduct tProduct) {
        return ArrayUtils.isEmpty(tProduct.Bid) ? 0.0d : tProduct.Bid[0];
    }

    /**
     * Refused when the instrument is not allowed for the user, when it is a security without flag
     * 28, or when it is an option without flag 27. Every other product is tradable.
     */
    public static boolean isTradable(SPNativeApiProxyWrapper spNativeApiProxy, TProduct tProduct) {
        if (tProduct == null) {
            return false;
        }
        if (StringUtils.isNotEmpty(tProduct.InstCode) && !spNativeApiProxy.getUserContext().isInstrumentAllowed(tProduct.InstCode)) {
            return false;
        }
        if (ProductUtilsWrapper.isSecurity(tProduct.ProdType) && !spNativeApiProxy.getUserContext().isEnabled(28)) {
            return false;
        }
        if (!ProductUtilsWrapper.isOption(tProduct.ProdType) || spNativeApiProxy.getUserContext().isEnabled(27)) {
            return true;
        }
        return false;
    }

    public static double getAskPrice(TProduct tProduct) {
        return ArrayUtils.isEmpty(tProduct.Ask) ? 0.0d : tProduct.Ask[0];
    }

    /**
     * Unlike getBidPrice, a zero bid counts as absent, so callers get NaN and can tell it apart
     * from a real price.
     */
    public static double getValidBid(TProduct tProduct) {
        if (ArrayUtils.isEmpty(tProduct.Bid)) {
            return Double.NaN;
        }
        return tProduct.Bid[0] == 0.0d ? Double.NaN : tProduct.Bid[0];
    }

    public static double getValidAsk(TProduct tProduct) {
        if (ArrayUtils.isEmpty(tProduct.Ask)) {
            return Double.NaN;
        }
        return tProduct.Ask[0] == 0.0d ? Double.NaN : tProduct.Ask[0];
    }

    public static double getValidLast(TProduct tProduct) {
        if (ArrayUtils.isEmpty(tProduct.Last)) {
            return Double.NaN;
        }
        return tProduct.Last[0] == 0.0d ? Double.NaN : tProduct.Last[0];
    }

    public static int getBidQty(TProduct tProduct) {
        return ArrayUtils.isEmpty(tProduct.BidQty) ? 0 : tProduct.BidQty[0];
    }

    public static int getAskQty(TProduct tProduct) {
        return ArrayUtils.isEmpty(tProduct.AskQty) ? 0 : tProduct.AskQty[0];
    }

    // Years of 365 days from the day after the close date to the day after the expiry date.
    public static double getYearsToClose(TProduct tProduct) {
        Calendar closeCal = Calendar.getInstance();
        closeCal.setTimeInMillis(tProduct.CloseDate * 1000L);
        // Calendar fields 6, 11, 12, 13 and 14 are day-of-year, hour-of-day, minute, second and
        // millisecond. The date moves one day forward and is truncated to local midnight.
        closeCal.add(6, 1);
        closeCal.set(11, 0);
        closeCal.set(12, 0);
        closeCal.set(13, 0);
        closeCal.set(14, 0);
        Calendar expiryCal = Calendar.getInstance();
        expiryCal.setTimeInMillis(tProduct.ExpiryDate * 1000L);
        expiryCal.add(6, 1);
        expiryCal.set(11, 0);
        expiryCal.set(12, 0);
        expiryCal.set(13, 0);
        expiryCal.set(14, 0);
        // One second is added and the total is divided by 31,536,000 (365 × 86,400). Dates exactly
        // 365 days apart give 31,536,001 / 31,536,000, just over 1.0.
        return ((expiryCal.getTimeInMillis() / 1000) - (closeCal.getTimeInMillis() / 1000) + 1) / 3.1536E7;
    }

    // Years of 365 days from the start of today to the day after the expiry date.
    public static double getYearsToExpiry(TProduct tProduct) {
        Calendar expiryCal = Calendar.getInstance();
        expiryCal.setTimeInMillis(tProduct.ExpiryDate * 1000L);
        expiryCal.add(6, 1);
        expiryCal.set(11, 0);
        expiryCal.set(12, 0);
        expiryCal.set(13, 0);
        expiryCal.set(14, 0);
        // Today is truncated to local midnight in the same way, so the result does not change
        // during the day.
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(11, 0);
        todayCal.set(12, 0);
        todayCal.set(13, 0);
        todayCal.set(14, 0);
        long todaySeconds = todayCal.getTimeInMillis() / 1000;
        return ((expiryCal.getTimeInMillis() / 1000) - todaySeconds + 1) / 3.1536E7;
    }
}
