package hk.com.elridex.spmobile.sptraderprohd.callbacks;

/**
 * Gets a string, or is told that it is cleared.
 */
public interface StringListener {
    void onString(String value);

    void onStringReset();
}
