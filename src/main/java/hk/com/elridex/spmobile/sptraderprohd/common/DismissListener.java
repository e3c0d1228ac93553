/*
 * Callback with a single method, onClose, called when something closes.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public interface DismissListener {
    void onClose();
}
