/*
 * Normalises a typed product code. All-digit input is left-padded with zeros to four digits and
 * given ".HK", e.g. "5" becomes "0005.HK", while "12345" gets no padding and becomes "12345.HK".
 * Anything else is upper-cased.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import org.apache.commons.lang3.StringUtils;

public class ProductCodeFormatter {
    public static String formatProductCode(String input) {
        if (StringUtils.isNumeric(input)) {
            StringBuilder sb = new StringBuilder();
            int zeroLength = 4 - input.length();
            for (int i = 0; i < zeroLength; i++) {
                sb.append("0");
            }
            sb.append(input);
            sb.append(".HK");
            return sb.toString();
        }
        return input.toUpperCase();
    }

}
