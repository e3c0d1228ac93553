/*
 * Enables the positive button of a TextInputDialog only while its text field is non-empty,
 * re-checking on every text change. The dialog is cast to AlertDialog to reach the button. Any
 * exception from the cast or the button lookup is logged, and the button state is left unchanged.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import hk.com.elridex.spapi.util.SPLog;

import org.apache.commons.lang3.StringUtils;

public class DialogInputWatcher implements TextWatcher {
    public final String TAG = this.getClass().getName();
    private TextInputDialog dialogHolder;

    public DialogInputWatcher(TextInputDialog dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Whitespace counts as content, since isEmpty rejects only null or zero-length text.
            if (StringUtils.isEmpty(s))
                ((AlertDialog) dialogHolder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            else
                ((AlertDialog) dialogHolder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } catch (Exception ex) {
            SPLog.e(TAG, "Exception:", ex);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
