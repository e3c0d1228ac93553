/*
 * Builds display text for executed trades. Both methods look up the trade's product in the proxy
 * cache. When the product is found, the price is formatted against its tick size; otherwise it
 * uses only the trade's own decimal places. formatTradeSummary returns one line, while
 * appendTradeDetails splits a header, a detail line and a side-icon id into three caller-supplied
 * builders.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

import org.apache.commons.lang3.StringUtils;

public class TradeFormatter {
    /**
     * Output reads "time, ProdCode, side qty@price, ", then the localized order-number label
     * directly followed by IntOrderNo. The reference follows after a space when present.
     */
    public static String formatTradeSummary(SPNativeApiProxyWrapper spNativeApiProxy, SPApiTrade trade) {
        TProduct product = spNativeApiProxy.getCacheHolder().getProductCache().getProduct(trade.ProdCode, false);
        Language language = spNativeApiProxy.getLanguage();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CommonUtilsWrapper.getTimeStr(trade.TradeTime));
        stringBuilder.append(",");
        stringBuilder.append(" ");
        stringBuilder.append(trade.ProdCode);
        stringBuilder.append(",");
        stringBuilder.append(" ");
        stringBuilder.append(OrderTextUtils.getSideText(language, trade.BuySell));
        stringBuilder.append(" ");
        stringBuilder.append(trade.Qty);
        stringBuilder.append("@");
        String priceStr;
        if (product == null) {
            priceStr = CommonUtilsWrapper.getPriceStr(trade.Price, trade.DecInPrice);
        } else {
            priceStr = CommonUtilsWrapper.getPriceStrWithBase(trade.Price, trade.DecInPrice, product.TickSize);
        }
        stringBuilder.append(priceStr);
        stringBuilder.append(",");
        stringBuilder.append(" ");
        stringBuilder.append(TextRegistry.getText(language, TextKey.ORDER_NO));
        stringBuilder.append(trade.IntOrderNo);
        // Ref is appended only when non-empty, so trades without one end at the order number.
        if (StringUtils.isNotEmpty(trade.Ref)) {
            stringBuilder.append(" ");
            stringBuilder.append(trade.Ref);
        }
        return stringBuilder.toString();
    }

    /**
     * headerBuilder gets "(ProdCode) name", with the name only when the product is cached.
     * detailBuilder gets "#TradeNo, side qty@price" plus the reference if there is one.
     */
    public static void appendTradeDetails(SPNativeApiProxyWrapper spNativeApiProxy, SPApiTrade trade, StringBuilder headerBuilder, StringBuilder detailBuilder, StringBuilder sideIconBuilder) {
        TProduct product = spNativeApiProxy.getCacheHolder().getProductCache().getProduct(trade.ProdCode, false);
        headerBuilder.append("(");
        headerBuilder.append(trade.ProdCode);
        headerBuilder.append(") ");
        if (product != null) {
            // defaultString turns a null product name into nothing instead of the text "null".
            headerBuilder.append(StringUtils.defaultString(product.ProdName, ""));
        }
        detailBuilder.append("#");
        detailBuilder.append(trade.TradeNo);
        detailBuilder.append(",");
        detailBuilder.append(" ");
        detailBuilder.append(OrderTextUtils.getSideText(spNativeApiProxy.getLanguage(), trade.BuySell));
        detailBuilder.append(" ");
        detailBuilder.append(trade.Qty);
        detailBuilder.append("@");
        String priceStr = product == null ? CommonUtilsWrapper.getPriceStr(trade.Price, trade.DecInPrice) : CommonUtilsWrapper.getPriceStrWithBase(trade.Price, trade.DecInPrice, product.TickSize);
        detailBuilder.append(priceStr);
        if (StringUtils.isNotEmpty(trade.Ref)) {
            detailBuilder.append(" ");
            detailBuilder.append(trade.Ref);
        }
        // The drawable resource id for the bull or bear icon is appended as decimal digits. Any
        // side other than 'B' or 'S' leaves sideIconBuilder untouched.
        switch (trade.BuySell) {
            case 'B':
                sideIconBuilder.append(R.drawable.bull);
                break;
            case 'S':
                sideIconBuilder.append(R.drawable.bear);
                break;
            default:
                break;
        }
    }
}
