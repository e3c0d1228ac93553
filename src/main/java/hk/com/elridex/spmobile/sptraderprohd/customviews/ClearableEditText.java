/*
 * Text field that shows a tinted clear icon at its right edge while it is focused and holds text,
 * and empties itself when the icon is tapped. init builds the icon and makes the view its own
 * touch, focus and text listener. Text and focus changes toggle the icon, and onTouch uses the
 * icon's visibility to spot a tap on it. Outside listeners given to the overridden setters are
 * stored and called after this handling.
 */
package hk.com.elridex.spmobile.sptraderprohd.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ClearableEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {
    private Drawable clearIcon;
    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Drawable iconDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        iconDrawable = DrawableCompat.wrap(iconDrawable);
        DrawableCompat.setTint(iconDrawable, getCurrentHintTextColor());
        clearIcon = iconDrawable;
        // A zero spec measures unconstrained, which gives a height before layout so the icon can
        // be a square half that tall; a field measured at 96 px gets a 48 by 48 icon.
        measure(0, 0);
        clearIcon.setBounds(0, 0, getMeasuredHeight()/2, getMeasuredHeight()/2);
        setClearIconVisible(false);
        // Going through super puts the listeners on the view itself, because the overridden
        // setters below only store outside listeners for chaining.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Only the right slot of left, top, right and bottom changes, so other compound drawables
        // survive.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearIcon : null, compoundDrawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText().length() > 0);
        View.OnFocusChangeListener onFocusChangeListener = focusChangeListener;
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int x = (int) event.getX();
        // The hit zone runs inward from the right padding by the icon's intrinsic width. Every
        // event there is consumed so the cursor does not move, but only the release clears the
        // error and the text.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
            }
            return true;
        } else {
            // With no outside listener this returns false, which leaves the touch to normal
            // EditText handling.
            return touchListener != null && touchListener.onTouch(v, event);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.focusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }
}
