/*
 * A Handler that runs on whichever Looper the caller supplies.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.os.Handler;
import android.os.Looper;

public class UiHandler extends Handler {

    public UiHandler(Looper looper) {
        super(looper);
    }

}
