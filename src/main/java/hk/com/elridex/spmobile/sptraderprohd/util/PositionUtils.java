/*
 * Turns position and amount data into display text and derived money values for a trading screen.
 * The amount helpers look up the position's product in the native proxy's product cache and return
 * 0 when either the position or the cached product is missing. They scale integer price totals
 * down by 10 to the power DecInPrice. appendPositionSummary picks floating or net figures, builds
 * a qty@price string through formatQtyAtPrice and a labelled P/L string through formatAmount, and
 * writes both into caller-supplied builders.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import hk.com.elridex.dto.account.SPApiPosInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.PositionNetter;
import hk.com.elridex.spapi.ProductUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;

import org.apache.commons.lang3.StringUtils;

public class PositionUtils {
    /**
     * A position whose product is not in the cache reports 0 instead of its stored base-currency
     * P/L.
     */
    public static double getBasePl(SPNativeApiProxyWrapper spNativeApiProxy, SPApiPos pos) {
        if (pos == null) {
            return 0.0d;
        }
        if (spNativeApiProxy.getCacheHolder().getProductCache().getProduct(pos.ProdCode, false) == null) {
            return 0.0d;
        }
        return pos.PLBaseCcy;
    }

    public static String formatAmount(double value, int decimalScale) {
        return formatAmount(value, decimalScale, null);
    }

    /**
     * Invalid or NaN values print as "???". A non-empty currency code is appended after a space.
     */
    public static String formatAmount(double value, int decimalScale, String currencyCode) {
        StringBuilder sb = new StringBuilder();
        if (CommonUtilsWrapper.isInvalidValue(value) || Double.isNaN(value)) {
            sb.append("???");
        } else {
            String thousandsPriceStr;
            // Magnitudes of 100000 or more lose their decimals and go through the big-quantity
            // formatter, e.g. -123456.78 becomes "-" followed by the formatted 123456. Smaller
            // values keep decimalScale places.
            if (value >= 100000.0d || value <= -100000.0d) {
                // The sign is written here and only the magnitude is passed on, so the long
                // conversion truncates toward zero on both sides.
                double abs = Math.abs(value);
                if (value < 0.0d) {
                    sb.append("-");
                }
                thousandsPriceStr = CommonUtilsWrapper.getBigQtyStrFromLong((long) abs, false);
            } else {
                thousandsPriceStr = CommonUtilsWrapper.getThousandsPriceStr(value, decimalScale);
            }
            sb.append(thousandsPriceStr);
            if (StringUtils.isNotEmpty(currencyCode)) {
                sb.append(' ');
                sb.append(currencyCode);
            }
        }
        return sb.toString();
    }

    /**
     * Uses the product's price decimals both for scaling and for rounding the shown price.
     */
    public static String formatQtyAtPrice(SPNativeApiProxyWrapper spNativeApiProxy, long qty, double price, int decInPrice) {
        return formatQtyAtPrice(spNativeApiProxy, qty, price, decInPrice, decInPrice);
    }

    public static String formatQtyAtPrice(SPNativeApiProxyWrapper spNativeApiProxy, long qty, double price, int decInPrice, int priceDecimals) {
        // Checked before anything is built, so a NaN price yields "???" with no quantity.
        if (Double.isNaN(price)) {
            return "???";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtilsWrapper.getBigQtyStrFromLong(qty, false));
        // The price part is dropped only when user-context flag 8 is enabled and the quantity is
        // zero. In every other case the text reads qty@price.
        if (!spNativeApiProxy.getUserContext().isEnabled(8) || qty != 0) {
            sb.append("@").append(CommonUtilsWrapper.roundDecimal(price, priceDecimals));
        }
        return sb.toString();
    }

    /**
     * Appends the qty@price text to qtyBuilder and the localized P/L label plus amount to
     * plBuilder; stringBuilder is not written. When pos is null, qtyBuilder gets a position label
     * with 0 and the P/L shows " - ".
     */
    public static void appendPositionSummary(SPNativeApiProxyWrapper spNativeApiProxy, SPApiPos pos, StringBuilder stringBuilder, StringBuilder plBuilder, StringBuilder qtyBuilder, boolean floating) {
        String plText;
        Language language = spNativeApiProxy.getLanguage();
        double qty;
        double avgPrice;
        if (pos != null) {
            double pl;
            if (floating) {
                pl = pos.FloatingPLBaseCcy;
                qty = pos.FloatingNetQty;
                avgPrice = pos.FloatingAvgPrice;
            } else {
                pl = PositionUtils.getBasePl(spNativeApiProxy, pos);
                qty = pos.NetQty;
                avgPrice = pos.NetAvgPrice;
            }
            String qtyAtPrice;
            // A zero net quantity is recounted from PositionNetter's netted info instead of the
            // stored NetQty and NetAvgPrice. A zero floating quantity shows just "0".
            if (qty == 0.0d && !Double.isNaN(qty)) {
                if (floating) {
                    qtyAtPrice = "0";
                } else {
                    SPApiPosInfo posInfo = PositionNetter.getPosInfo(pos);
                    // The netted quantity is unsigned with a side flag: 'B' keeps it positive, and
                    // any other value makes it negative.
                    long netQty = posInfo.net_long_short == 'B' ? posInfo.net_qty : -posInfo.net_qty;
                    // Average price is the scaled total amount over the quantity, e.g. a total of
                    // 1250000 at DecInPrice 2 over 5 lots gives 12500 / 5 = 2500. With no
                    // quantity, the scaled total itself is shown.
                    if (posInfo.net_qty > 0) {
                        avgPrice = CommonUtilsWrapper.scaleDown(posInfo.net_total_amt, pos.DecInPrice) / posInfo.net_qty;
                    } else {
                        avgPrice = CommonUtilsWrapper.scaleDown(posInfo.net_total_amt, pos.DecInPrice);
                    }
                    qtyAtPrice = PositionUtils.formatQtyAtPrice(spNativeApiProxy, netQty, avgPrice, pos.DecInPrice);
                }
            } else {
                // The double quantity is narrowed to int before formatting, so any fraction is
                // truncated.
                qtyAtPrice = PositionUtils.formatQtyAtPrice(spNativeApiProxy, (int) qty, avgPrice, pos.DecInPrice);
            }
            qtyBuilder.append(qtyAtPrice);
            plBuilder.append(UiHelper.getProfitLossText(floating, language));
            plBuilder.append(":");
            plBuilder.append(" ");
            // P/L is always shown with two decimals.
            plText = PositionUtils.formatAmount(pl, 2);
        } else {
            qtyBuilder.append(UiHelper.getPositionLabel(floating, language));
            qtyBuilder.append(":");
            qtyBuilder.append(" ");
            qtyBuilder.append("0");
            plBuilder.append(UiHelper.getProfitLossText(floating, language));
            plBuilder.append(":");
            plBuilder.append(" ");
            plText = " - ";
        }
        plBuilder.append(plText);
    }

    /**
     * Short total minus long total, descaled and multiplied by contract size: ShortTotalAmt
     * 150000, LongTotalAmt 100000, DecInPrice 2 and ContractSize 10 give 10 * (50000 / 100) =
     * 5000.
     */
    public static double getNetDiffAmount(SPNativeApiProxyWrapper spNativeApiProxy, SPApiPos pos) {
        if (pos == null) {
            return 0.0d;
        }
        TProduct product = spNativeApiProxy.getCacheHolder().getProductCache().getProduct(pos.ProdCode, false);
        if (product == null) {
            return 0.0d;
        }
        return product.ContractSize * ((pos.ShortTotalAmt - pos.LongTotalAmt) / Math.pow(10.0d, pos.DecInPrice));
    }

    /**
     * Like formatAmount, but it never switches to the whole-number format for large magnitudes.
     */
    public static String formatValue(double value, int decimalScale, String currencyCode) {
        StringBuilder sb = new StringBuilder();
        if (CommonUtilsWrapper.isInvalidValue(value) || Double.isNaN(value)) {
            sb.append("???");
        } else {
            String thousandsPriceStr = CommonUtilsWrapper.getThousandsPriceStr(value, decimalScale);
            sb.append(thousandsPriceStr);
            if (StringUtils.isNotEmpty(currencyCode)) {
                sb.append(' ');
                sb.append(currencyCode);
            }
        }
        return sb.toString();
    }

    /**
     * Same scaling as getNetDiffAmount but adds the two sides, so the same example gives 10 *
     * (250000 / 100) = 25000.
     */
    public static double getGrossAmount(SPNativeApiProxyWrapper spNativeApiProxy, SPApiPos pos) {
        if (pos == null) {
            return 0.0d;
        }
        TProduct product = spNativeApiProxy.getCacheHolder().getProductCache().getProduct(pos.ProdCode, false);
        if (product == null) {
            return 0.0d;
        }
        return product.ContractSize * ((pos.ShortTotalAmt + pos.LongTotalAmt) / Math.pow(10.0d, pos.DecInPrice));
    }

    /**
     * Securities and options report AssetPL; every other product type reports PL.
     */
    public static double getPlForProduct(SPNativeApiProxyWrapper spNativeApiProxy, SPApiPos pos) {
        if (pos == null) {
            return 0.0d;
        }
        TProduct product = spNativeApiProxy.getCacheHolder().getProductCache().getProduct(pos.ProdCode, false);
        if (product == null) {
            return 0.0d;
        }
        return (ProductUtilsWrapper.isSecurity(product.ProdType) || ProductUtilsWrapper.isOption(product.ProdType)) ? pos.AssetPL : pos.PL;
    }
}
