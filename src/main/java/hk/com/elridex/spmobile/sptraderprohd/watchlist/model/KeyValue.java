/*
 * A plain mutable pair of Strings with no equals or hashCode, so two instances holding the same
 * key and value compare unequal.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.model;

public class KeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
