/*
 * Intercepts key presses on a product code field when the custom keyboard is in teletext mode. It
 * rewrites the text for leading zeros, deletion after a dot, clearing and an exchange suffix key.
 * onKey reads the keyboard mode from the activity's custom keyboard view and hands teletext events
 * to handleTeletextKey. Returning true consumes the key; false lets default handling apply.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.util.DigitMapper;

import org.apache.commons.lang3.StringUtils;

public class TeletextKeyListener implements View.OnKeyListener {

	private BaseFragment keyboardFragment;

	public TeletextKeyListener(BaseFragment keyboardFragment) {
		super();
		this.keyboardFragment = keyboardFragment;
	}

	public boolean handleTeletextKey(View v, int keyCode, KeyEvent event) {
		EditText inputView = (EditText) v;
		// Only key-down events are handled; key-up always returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			String code = inputView.getText().toString();
			if (keyCode >= KeyEvent.KEYCODE_1 &&
					keyCode <= KeyEvent.KEYCODE_9) {
				// Replaces a lone leading zero: text "0" plus key 5 becomes the mapped digit for
				// 5, not "05". Text containing a dot falls through to default handling.
				if (code.length() > 0 && code.charAt(0) == '0' &&
						!StringUtils.contains(code, ".")) {
					inputView.setText(DigitMapper.digitFor(keyCode));
					inputView.setSelection(inputView.getText().length());
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_0) {
				// Blocks a second zero when the field holds just "0".
				if (code.length() == 1 && code.charAt(0) == '0') {
					return true;
				}
			} else if (keyCode == 204) {
				// Custom key that switches to the other keyboard layout
				keyboardFragment.switchKeyboard(true);
				return true;
			}
			switch (keyCode) {
				case KeyEvent.KEYCODE_DEL:
					CharSequence text = inputView.getText();
					int i = StringUtils.indexOf(text, '.');
					// Delete strips the dot and everything after it in one press, so "700.SH"
					// becomes "700"; without a dot, default deletion runs.
					if (i != -1) {
						inputView.setText(text.subSequence(0, i).toString());
						inputView.setSelection(inputView.getText().length());
						return true;
					}
					break;
				case KeyEvent.KEYCODE_CLEAR:
					// Clears the text but returns false, so the key event still continues to
					// default handling.
					inputView.setText("");
					break;
				case -21:
					// Custom key that appends the exchange suffix
					if (StringUtils.indexOf(inputView.getText(), '.') != -1) {
						return true;
					}
					inputView.setText(code + ".SH");
					inputView.setSelection(inputView.getText().length());
					break;
			}
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Casts the fragment's activity to BaseActivity; a null config means the key is left
		// unhandled.
		ViewConfig keyboardConfig =
				((BaseActivity) (this.keyboardFragment.getActivity())).getCustomKeyboardView().getKeyboardParams();
		if (keyboardConfig == null) {
			return false;
		}

		switch (keyboardConfig.getMode()) {
			case TELETEXT:
				return handleTeletextKey(v, keyCode, event);
			default:
				break;
		}

		return false;
	}

}
