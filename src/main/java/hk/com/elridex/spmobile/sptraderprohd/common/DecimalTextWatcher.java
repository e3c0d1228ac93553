/*
 * Reformats an EditText as the user types so that it shows a number with comma grouping and at
 * most two decimals. It also passes a localized "unlimited" word through unchanged and can reject
 * a lone zero. onTextChanged computes the new text and cursor position into fields, and
 * afterTextChanged writes them back with this watcher detached.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.util.SPLog;

import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DecimalTextWatcher implements TextWatcher {
    public final String TAG = this.getClass().getName();
    private EditText editText;
    /**
     * Shared between onTextChanged and afterTextChanged; it holds the text that afterTextChanged
     * writes back.
     */
    private String formattedText;
    private int cursorPosition;
    private Context context;
    private Language apiProxy;
    private DecimalFormat formatter;
    /**
     * False by default, so typing "0" on its own is rejected unless setAllowZero(true) is called.
     */
    private boolean allowZero;

    public DecimalTextWatcher(Context context, Language apiProxy, EditText editText) {
        // The US symbols fix the grouping separator to ',' and the decimal point to '.', whatever
        // the device locale.
        this.formatter = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.US));
        this.context = context;
        this.apiProxy = apiProxy;
        this.editText = editText;
        this.formatter.setMaximumFractionDigits(2);
    }

    public void setAllowZero(boolean allowZero) {
        this.allowZero = allowZero;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        String input = s.toString();
        // The localized "unlimited" text is kept as typed and skips numeric formatting.
        if(StringUtils.equals(input, TextRegistry.getText(apiProxy, TextKey.UNLIMITED))) {
            this.formattedText = input;
            return;
        } else if(StringUtils.equals(input, "0") && !this.allowZero) {
            // A lone zero is cleared, and the message is posted so it shows after the current text
            // event finishes.
            editText.setText("");
            editText.post(new Runnable() {
                @Override
                public void run() {
                    UiHelper.showMessage(context, apiProxy, TextRegistry.getText(apiProxy, TextKey.ZERO_NOT_ALLOWED));
                }
            });
            return;
        }
        String text = input;
        // Existing commas are stripped so the number can be regrouped from scratch.
        text = StringUtils.replace(text, "" + formatter.getDecimalFormatSymbols().getGroupingSeparator(), "");
        // A leading dot gets a zero in front, so ".5" becomes "0.5".
        if (StringUtils.startsWith(text, ".")) {
            text = "0" + text;
        }
        // StringUtils.split drops empty tokens, so "5." yields ["5"], and input with a second dot
        // yields three parts, of which only the integer part survives.
        String[] tempString = StringUtils.split(text, ".");
        StringBuilder editTextString = new StringBuilder();
        if (ArrayUtils.getLength(tempString) >= 1) {
            editTextString.append(tempString[0]);
        }
        // Example: "1,234.567" becomes "1234.567", then ["1234","567"], then "1234.56", which is
        // formatted as "1,234.56".
        if (ArrayUtils.getLength(tempString) == 2) {
            editTextString.append('.');
            int length = 0;
            while (length < tempString[1].length() && length < 2) {
                editTextString.append(tempString[1].charAt(length));
                length++;
            }
        } else if (StringUtils.indexOf(input, '.') != -1) {
            // A trailing dot typed by the user is kept so the decimals can still be entered.
            editTextString.append('.');
        }


        String formattedText = "";
        try {
            try {
                // If parsing fails, for example on empty text, the exception is swallowed and
                // formattedText stays "".
                Number n = formatter.parse(editTextString.toString());
                formattedText = formatter.format(n);
            } catch (Exception ex) {
            }
            // This is the cursor position in the raw input just after the inserted characters.
            int cursorPosition = start - before + count;
            // Formatting drops a trailing ".", ".0" or ".00", so the suffix the user typed is
            // appended again; for example, "12.0" formats to "12" and becomes "12.0" again.
            if (StringUtils.endsWith(editTextString.toString(), ".")) {
                formattedText += ".";
            } else if (StringUtils.endsWith(editTextString.toString(), ".0")) {
                formattedText += ".0";
            } else if (StringUtils.endsWith(editTextString.toString(), ".00")) {
                formattedText += ".00";
            }
            this.formattedText = formattedText;
            // A cursor near the end snaps to the end, because inserted commas can make the text
            // longer than the raw input.
            if (cursorPosition >= this.formattedText.length() - 1) {
                this.cursorPosition = formattedText.length();
            } else {
                this.cursorPosition = cursorPosition;
            }
        } catch (Exception e) {
            SPLog.e(TAG, "Exception: ", e);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is detached so that setText does not fire this watcher again and loop.
        this.editText.removeTextChangedListener(this);
        this.editText.setText(this.formattedText);
        try {
            // A position outside the new text throws; the exception is ignored and the cursor is
            // left where setText put it.
            this.editText.setSelection(this.cursorPosition);
        } catch (Exception e) {
        }
        this.editText.addTextChangedListener(this);
    }
}
