package hk.com.elridex.spmobile.sptraderprohd.dialogs;

import android.view.View;

/**
 * Told when the custom keyboard shows or hides, and of its action key on the focused view.
 */
public interface ViewActionListener {
    void onViewAction(View view);

    void onActionShow();

    void onActionHide();
}
