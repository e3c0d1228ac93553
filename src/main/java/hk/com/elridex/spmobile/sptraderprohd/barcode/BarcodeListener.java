/*
 * Receives the scanned barcode text, or notice that scanning was cancelled.
 */
package hk.com.elridex.spmobile.sptraderprohd.barcode;

public interface BarcodeListener {

    void onResult(String result);

    void onCancel();
}
