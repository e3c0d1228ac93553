/*
 * Alias of AdapterView.OnItemClickListener that declares no methods of its own.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.widget.AdapterView;

public interface ItemClickListener extends AdapterView.OnItemClickListener {
}
