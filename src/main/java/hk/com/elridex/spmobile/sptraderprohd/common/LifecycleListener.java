/*
 * Callback pair for when something is shown and when it is hidden.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public interface LifecycleListener {
    void onShow();
    void onHide();
}
