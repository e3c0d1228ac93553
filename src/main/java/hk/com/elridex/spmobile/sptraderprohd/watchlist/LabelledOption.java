/*
 * Pairs a key with a value and sets the inherited label to "value (key)", e.g. "Gold (K1)".
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;

public class LabelledOption extends NamedValue<String> {

    public LabelledOption(String key, String value) {
        super(key, value);
        label = value + " (" + key + ")";
    }
}
