package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import android.widget.EditText;

/**
 * Told of an order ticket field's focus, change and editor action.
 */
public interface EditTextListener {
    void onEditTextAction(int id);

    void onEditTextFocused(EditText editText);

    void onEditTextChanged(EditText editText);
}
