/*
 * Quantity formatter that replaces DecimalFormat's own pattern with the native big-quantity string
 * helper.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import hk.com.elridex.spapi.CommonUtilsWrapper;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class CommonNumberFormat extends DecimalFormat {
    @Override
    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
        // The cast to long drops the fraction toward zero, so 2.9 is rendered as 2.
        return format((long)number, result, fieldPosition);
    }

    @Override
    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
        result.append(CommonUtilsWrapper.getBigQtyStrFromLong(number, false));
        return result;
    }
}
