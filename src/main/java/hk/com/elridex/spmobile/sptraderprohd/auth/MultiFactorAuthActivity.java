/*
 * Hosts the multi-factor challenge screen and feeds a custom on-screen keyboard into it. onCreate
 * binds the fragment from the layout, then sets up the custom keyboard. The keyboard listener
 * turns key presses into key events for the focused view. Enter is the exception: it hides the
 * keyboard and submits the answer through the fragment. Back presses and pauses only hide the
 * fragment's inputs, so back does not leave this screen.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class MultiFactorAuthActivity extends ToolbarActivity {
    private MultiFactorAuthFragment fragment;

    @Override
    public KeyboardView.OnKeyboardActionListener createOnKeyboardActionListener() {
        return new KeyboardActionListener();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed here: the activity stays open and only the soft and custom keyboards
        // are dismissed.
        fragment.hideInputs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multifactor);

        initToolbar();

        // Must follow setContentView because the fragment comes from the inflated layout;
        // onBackPressed and onPause dereference it.
        fragment = (MultiFactorAuthFragment) getSupportFragmentManager().findFragmentById(R.id.multifactorView);
        super.initCustomKeyboard();
    }

    @Override
    public void onPause() {
        fragment.hideInputs();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(TextRegistry.getText(languageId, TextKey.USER_CHANLLEGE_TITLE));
    }

    @Override
    public void refreshLabel() {

    }

    class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Enter is never dispatched as a key event: it hides the keyboard, drops focus from
            // the current view and submits.
            if (primaryCode == KeyEvent.KEYCODE_ENTER) {
                hideCustomKeyboard();
                View focused = MultiFactorAuthActivity.this.getCurrentFocus();
                if (focused != null) {
                    focused.clearFocus();
                }
                fragment.submitAnswer();
            } else {
                // Every other key becomes an ACTION_DOWN event here and a matching ACTION_UP in
                // onRelease, with both times set to now.
                long eventTime = System.currentTimeMillis();
                KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                        primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                dispatchKeyEvent(event);
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
            // Enter produced no down event in onKey, so its release is dropped rather than sending
            // an unpaired ACTION_UP.
            if (primaryCode == KeyEvent.KEYCODE_ENTER) {
                return;
            }
            long eventTime = System.currentTimeMillis();
            KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP,
                    primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            dispatchKeyEvent(event);
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    }
}
