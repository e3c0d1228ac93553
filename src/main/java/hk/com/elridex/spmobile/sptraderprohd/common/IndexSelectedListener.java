/*
 * Callback that receives the position of a selected item.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public interface IndexSelectedListener {
    void onSelected(int position);
}
