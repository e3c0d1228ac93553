/*
 * Callback pair that a caller invokes when the user confirms or cancels.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public interface ActionListener {
    void onConfirm();
    void onCancel();
}
