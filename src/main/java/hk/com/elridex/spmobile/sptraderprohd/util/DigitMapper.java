package hk.com.elridex.spmobile.sptraderprohd.util;

import android.view.KeyEvent;

/**
 * Maps the digit key codes, which the random keypad shuffles among its keys, to the digits they type.
 */
public class DigitMapper {

    /**
     * KEYCODE_0 to KEYCODE_9 give "0" to "9"; any other code throws IllegalArgumentException.
     */
    public static String digitFor(int keyCode) {
        if (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) {
            throw new IllegalArgumentException("not a digit key: " + keyCode);
        }
        return String.valueOf(keyCode - KeyEvent.KEYCODE_0);
    }
}
