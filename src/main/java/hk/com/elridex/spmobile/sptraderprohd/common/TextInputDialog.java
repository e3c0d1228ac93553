/*
 * Wraps an AlertDialog.Builder for a dialog with a bold title of up to four lines, an inflated
 * layout holding an EditText with id editTextInput, and a localized cancel button. The constructor
 * configures the builder, and setPositiveButton must run before show, because show builds the
 * dialog from the builder's current settings. The input setters act on the EditText directly, so
 * they work at any time. Subclasses can adjust the inflated view in customizeView and set
 * cancelListener.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class TextInputDialog {

    protected Context context;

    protected View parentView;

    protected Language apiHandle;

    protected AlertDialog.Builder builder;

    protected Dialog dialog;

    protected EditText inputField;

    protected DialogInterface.OnClickListener positiveListener;

    protected DialogInterface.OnCancelListener cancelListener;



    public TextInputDialog(Context context, View parentView, Language apiHandle, String title, String hint) {
        this(context, parentView, R.layout.text_input_dialog, apiHandle, title, hint);
    }

    /**
     * The layout must contain an EditText with id editTextInput; otherwise the cast throws, or
     * inputField is null and setHint throws.
     */
    public TextInputDialog(Context context, View parentView, int textInputDialog, Language apiHandle, String title, String hint) {
        this.context = context;
        this.parentView = parentView;
        this.apiHandle = apiHandle;
        this.builder = new AlertDialog.Builder(context);
        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setMaxLines(4);
        titleTextView.setTextSize(16);
        titleTextView.setTextColor(Color.DKGRAY);
        titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
        titleTextView.setGravity(4);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.FILL;
        titleTextView.setLayoutParams(l);
        // Converts 15 dp to pixels so that the padding matches across screen densities.
        int padding = UiHelper.dpToPx(context, 15);
        titleTextView.setPadding(padding, padding, padding, padding);
        builder.setCustomTitle(titleTextView);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against the parent without attaching lets the layout's root parameters resolve
        // while the builder, not the parent, takes the view.
        View dialogView = inflater.inflate(textInputDialog, (ViewGroup)parentView, false);
        this.inputField = (EditText)dialogView.findViewById(R.id.editTextInput);
        this.inputField.setHint(hint);
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initializers and constructor body.
        customizeView(dialogView);
        builder.setView(dialogView);
        builder.setNegativeButton(TextRegistry.getText(apiHandle, TextKey.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Uses cancel rather than dismiss, so a cancelListener set on the dialog also runs
                // when this button is pressed.
                dialog.cancel();
            }
        });




    }
    /**
     * Also kept in positiveListener; it affects only dialogs that later show calls create.
     */
    public void setPositiveButton(String text, DialogInterface.OnClickListener onClickListener) {
        this.positiveListener = onClickListener;
        builder.setPositiveButton(text, onClickListener);
    }

    protected void customizeView(View dialogView) {

    }



    /**
     * Each call builds a new Dialog from the builder; getDialog returns null until the first call.
     */
    public void show() {
            Dialog dialog;
            dialog= builder.create();
            this.dialog = dialog;
            // The cancel listener is attached to the created Dialog, not the builder, and only
            // when a subclass has set it.
            if (this.cancelListener != null){
            this.dialog.setOnCancelListener(this.cancelListener);    }
            this.dialog.show();
    }



    public Dialog getDialog() {
        return this.dialog;
    }

    public EditText getInputField() {
        return this.inputField;
    }

    public void setInputType(int type) {
        this.inputField.setInputType(type);
    }

    public void setInputText(String text) {
        this.inputField.setText(text);
    }
}
