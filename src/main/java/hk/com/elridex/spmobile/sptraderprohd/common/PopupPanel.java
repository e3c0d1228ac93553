/*
 * Wraps a PopupWindow that inflates a layout, lets a BaseController wire it up, and positions it
 * near an anchor view. show inflates fresh content, passes it to the controller's onClick2, sizes
 * and configures the window, computes x and y from the anchor and gravity, shows it, and then
 * calls init. hide dismisses the window and calls release, which pairs each show with a teardown.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class PopupPanel  {
    private Activity activity;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    /**
     * popupWidth and popupHeight are in dp and are converted to pixels when used; the screen sizes
     * come from UiHelper at each show.
     */
    private int popupHeight, popupWidth, screenWidth, screenHeight;
    private View contentView;
    private BaseController controller;
    private int layoutRes;

    public PopupPanel(Activity activity, int layoutRes, BaseController controller, int w, int h) {
        this.activity = activity;
        popupWidth = w;
        popupHeight = h;
        this.controller = controller;
        this.layoutRes = layoutRes;
        popupWindow = new PopupWindow(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void show(View v, int screenEdgeMargin, int gravity, boolean touchable) {
        // The layout is inflated again on every show, so the controller must rebind its views each
        // time.
        contentView = inflater.inflate(this.layoutRes, null);
        screenWidth = UiHelper.getScreenWidth(this.activity);
        screenHeight = UiHelper.getScreenHeight(this.activity);

        // The controller gets the content view before the window is shown, so it can attach
        // handlers to the new views.
        this.controller.onClick2(contentView);

        popupWindow.setHeight(UiHelper.dpToPx(this.activity, popupHeight));
        popupWindow.setWidth(UiHelper.dpToPx(this.activity, popupWidth));
        popupWindow.setTouchable(true);
        // When touchable is true, the popup is not focusable, so the screen behind keeps taking
        // input. When it is false, the popup takes focus, and with the background set below, a
        // touch outside dismisses it.
        if(touchable) {
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
        }else {
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        // The transparent background is what lets PopupWindow handle touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(contentView);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        int[] location = new int[2];
        // With no anchor, the popup measures its own unattached content view for position.
        if(v == null)
            v = contentView;
        v.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        // The popup is right-aligned with a 30 px margin, and x never goes below 30. Example: on a
        // 1080 px screen, 300 dp at density 2 gives 600 px, so x = 1080 - 600 - 30 = 450.
        int x = screenWidth - UiHelper.dpToPx(this.activity, this.popupWidth) - 30;
        if(x < 30)
            x = 30;
        // y starts at the vertical centre of the anchor on screen.
        int y = rect.bottom - rect.height()/2;

        // -1 means no margin was given; any other value replaces the computed x.
        if(screenEdgeMargin != -1)
            x = screenEdgeMargin;
        // vertical offset from the middle of the anchor view, depending on gravity
        switch(gravity) {
            case Gravity.TOP:
                // Gravity.TOP moves the popup up by its own height plus 10 dp.
                y -= UiHelper.dpToPx(this.activity, this.popupHeight  + 10);
                break;
            case Gravity.CENTER: {
                // Gravity.CENTER ignores the anchor and uses fixed offsets from the screen centre.
                y = -200;
                x = 0;
                break;
            }
            case Gravity.BOTTOM: {
                y -= 10;
                break;
            }
        }

        try {
            // If showing fails, the exception is swallowed and init still runs below.
            popupWindow.showAtLocation(v, gravity, x, y);
        } catch (Exception ex) {
        }
        this.controller.init();
    }

    public void show(View v, int gravity, boolean touchable) {
        show(v, -1, gravity, touchable);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void hide() {
        if(popupWindow != null)
            popupWindow.dismiss();
        // release runs even when the popup was not showing, so the controller's release must
        // tolerate that.
        this.controller.release();
    }
}
