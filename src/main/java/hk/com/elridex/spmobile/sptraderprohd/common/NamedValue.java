/*
 * Pairs a value with a display label; toString returns only the label, so anything that renders
 * the object as text shows the label.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

/**
 * A named value
 */
public class NamedValue<T> {

    protected String label;

    protected T value;

    public NamedValue(String label, T value) {
        this.label = label;
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    public String toString() {
        return this.label;
    }

}
