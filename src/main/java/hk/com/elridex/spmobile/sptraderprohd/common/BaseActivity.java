/*
 * Shared base for the app's screens: it wires each activity to the process-wide native API proxy
 * and application object, then routes the post-login flow through session-state flags. Those flags
 * include a pending user challenge, offline mode, syncing, busy, a scheme action and stored system
 * and user codes. Most UI work is posted to a main-looper handler so that callers on other threads
 * can trigger dialogs, web views and progress changes. It also drives an in-app custom keyboard:
 * touches are watched in dispatchTouchEvent, and key presses are turned into key events for the
 * focused view and the user-challenge dialog. Subclasses supply refreshLabel and may override the
 * progress and orientation hooks.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.exception.ConnectionException;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.ApiHolder;
import hk.com.elridex.spmobile.sptraderprohd.ChangePasswordActivity;
import hk.com.elridex.spmobile.sptraderprohd.DisclaimerActivity;
import hk.com.elridex.spmobile.sptraderprohd.LoginActivity;
import hk.com.elridex.spmobile.sptraderprohd.PreferenceActivity;
import hk.com.elridex.spmobile.sptraderprohd.QrCodePreviewActivity;
import hk.com.elridex.spmobile.sptraderprohd.UserChallengeInputActivity;
import hk.com.elridex.spmobile.sptraderprohd.UserChallengeDialog;
import hk.com.elridex.spmobile.sptraderprohd.auth.EncryptedCredentials;
import hk.com.elridex.spmobile.sptraderprohd.auth.FingerprintAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.MultiFactorAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.SPKeyActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.SPTokenActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ChecklistAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ChecklistItem;
import hk.com.elridex.spmobile.sptraderprohd.dialogs.ViewActionListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.markets.BrokerHomeActivity;
import hk.com.elridex.spmobile.sptraderprohd.markets.MarketsMainActivity;
import hk.com.elridex.spmobile.sptraderprohd.notification.InboxActivity;
import hk.com.elridex.spmobile.sptraderprohd.notification.InboxDetailActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.BitUtil;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built from the runtime class, so each subclass logs under its own name rather than the base
     * class name.
     */
    public final String LOG_TAG = getClass().getName();
    /**
     * Assigned in onCreate and assigned again in onResume, so it tracks whatever the application
     * object is when the screen comes back to the front.
     */
    protected ApiApplication apiApplication;
    /**
     * Taken from the ApiHolder singleton in onCreate and again in onResume; nearly every session,
     * login and challenge call below goes through it.
     */
    protected SPNativeApiProxyWrapper apiProxyWrapper;
    /**
     * Current UI language, used for every TextRegistry lookup. It is reloaded from the proxy on
     * create and resume, and it can be replaced by changeLanguage or by the spLangCode parameter
     * in the logout-and-switch dialog.
     */
    protected Language languageId;
    /**
     * May stay null. The progress show and hide methods then return at once without touching the
     * loading flag.
     */
    protected View progressBarContainer;
    /**
     * Set as soon as showProgressBar or hideProgressBar is called, even when the visibility change
     * itself is posted to run later.
     */
    protected boolean loading;
    /**
     * Updated only by the listener from enableOrientationListener, so it stays false until that
     * listener has fired at least once.
     */
    protected boolean isLandscape;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread no matter which thread
     * posts it.
     */
    protected UiHandler handler = new UiHandler(Looper.getMainLooper());
    /**
     * Created, together with its dialog, in initUserChallengePopup; onPause and onDestroy hide it
     * when it exists.
     */
    protected PopupPanel userChallengePopupWindow;
    /**
     * Consulted by the touch and key handling, which leave the custom keyboard alone while this
     * dialog reports that its keyboard is shown.
     */
    protected UserChallengeDialog userChallengePopupWindowFragment;
    /**
     * Notified of custom-keyboard show and hide events and of taps while an untagged text field
     * has focus; onDestroy clears it.
     */
    protected List<ViewActionListener> touchEventListenerList = new ArrayList<ViewActionListener>();
    /**
     * Looked up by initCustomKeyboard. It stays null on layouts that have no keyboard view, and
     * every method that uses it checks for that.
     */
    protected CustomKeyboardView customKeyboardView;
    /**
     * Container whose height showCustomKeyboard sets for each mode, and whose visibility both that
     * method and hideCustomKeyboard toggle.
     */
    protected LinearLayout keyboardRegion;
    /**
     * Built from XML by initCustomKeyboard; showCustomKeyboard picks one of these four layouts by
     * the mode of the view config.
     */
    protected Keyboard keyboardRandomNumeric;
    protected Keyboard keyboardNumeric;
    protected Keyboard keyboardStep;
    protected Keyboard keyboardTeletext;
    /**
     * Created lazily on the first enableOrientationListener call and reused after that;
     * disableOrientationListener does nothing while it is null.
     */
    protected OrientationEventListener orientationEventListener;

    /**
     * Decodes a value as UTF-8 form encoding and falls back to the raw input when decoding throws,
     * so a malformed escape shows the text undecoded instead of failing.
     */
    private String decodeParam(URLDecoder decoder, String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     * The number-picker dialogs use it to reach the picker's internal text field.
     */
    private EditText findInput(ViewGroup parentView) {
        int i = parentView.getChildCount();
        for (int j = 0; j < i; ++j) {
            View view = parentView.getChildAt(j);
            if (view instanceof ViewGroup) {
                EditText found = findInput((ViewGroup) view);
                if (found != null) {
                    return found;
                }
            } else if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        return null;
    }

    /**
     * Shared gate for the scheme-action checks below. It returns false while a user challenge is
     * pending and on the login, multi-factor, SPKey, web view and change-password screens, so
     * pop-up pages never open on top of those screens.
     */
    private boolean shouldShowPopupWebView() {
        if (apiApplication.getSessionState().getChallengeNotification() != null) {
            return false;
        }
        if (this instanceof LoginActivity) {
            return false;
        }
        if (this instanceof MultiFactorAuthActivity) {
            return false;
        }
        if (this instanceof SPKeyActivity) {
            return false;
        }
        if (this instanceof SPWebViewActivity) {
            return false;
        }
        if (this instanceof ChangePasswordActivity) {
            return false;
        }
        return true;
    }

    public void addTouchEventListener(ViewActionListener listener) {
        touchEventListenerList.add(listener);
    }

    /**
     * Keeps an on-screen log bounded. Empty input is ignored, each entry gets an HH:mm:ss prefix
     * and a CRLF ending, and the scroll view is moved after layout has run.
     */
    public void appendText(final TextView textView, final ScrollView scrollView, String textToAppend) {
        if (StringUtils.isEmpty(textToAppend))
            return;
        int maxSize = 1024;
        // Works out to 768. Once the text passes 1024 characters, everything before index 768 is
        // dropped. For example, 1100 characters leave 332, and those are then cut just after their
        // first line break so that no partial line stays at the top.
        int startIndex = (int) ((double) maxSize * 3.0D / 4.0D);
        String text = textView.getText().toString();

        // Drop the oldest part of the log, cutting at the next line break
        if (text.length() > maxSize) {
            text = text.substring(startIndex, text.length());
            int newLineIndex = text.indexOf('\n');
            if (newLineIndex != -1) {
                text = text.substring(newLineIndex + 1, text.length());
            }
            textView.setText(text);
        }

        textView.append(DateFormatUtils.format(new Date(), "HH:mm:ss", Locale.ENGLISH) + " " + textToAppend + "\r\n");
        textView.requestLayout();
        // Posted so the scroll runs after the appended text has been laid out; scrolling straight
        // away would stop short of the new last line.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(130);
            }
        });
    }

    /**
     * refreshLabel is abstract, so every subclass has to re-read this field there for the change
     * to show up.
     */
    public void changeLanguage(Language language) {
        this.languageId = language;
        refreshLabel();
    }

    /**
     * Returns false, and logs out without a message, when fewer links are valid than exist in
     * total. If reading the status throws, the exception is only logged and the result stays true,
     * so no logout happens.
     */
    protected boolean checkApiStatus(String reason) {
        boolean result = true;
        try {
            ConnectionStatusInfo info = apiProxyWrapper.getConnectionStatus();
            if (info.getValidLinks() != info.getTotalLinks()) {
                result = false;
            }
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "Exception:", e);
        }

        if (!result) {
            UiHelper.logout(this, apiProxyWrapper, null, false);
        }
        return result;
    }

    /**
     * Each flag is cleared before its action is posted, so each action runs once. An offline-mode
     * session opens change-password without asking for the existing password; otherwise a syncing
     * session opens the help manual. Nothing happens while a challenge is pending.
     */
    public void checkIfNeedChangePassword() {
        final SessionState sessionState = apiApplication.getSessionState();
        if (sessionState.getChallengeNotification() != null) {
            return;
        }

        if (sessionState.getOfflineMode()) {
            Activity activity = BaseActivity.this;
            sessionState.setOfflineMode(false);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Serializable> params = new HashMap<>();
                    params.put("RequireExistingPassword", false);
                    UiHelper.startChangePassword(activity, params);
                }
            });
        } else if (sessionState.getSyncing()) {
            sessionState.setSyncing(false);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    launchHelpManual();
                }
            });
        }
    }

    /**
     * Compares the live session's system and user IDs with the codes stored in session state. A
     * mismatch shows the switch confirmation and returns true. It returns false when there are no
     * credentials, when the IDs match, or when reading the session throws.
     */
    public boolean checkIfRequireLogoutAndSwitch() {
        boolean result = false;
        if (apiApplication.getSessionState().hasCredentials()) {
            try {
                String systemId = apiProxyWrapper.getSession().getSystemId();
                String userId = apiProxyWrapper.getSession().getUserId();
                if (!StringUtils.equals(systemId, apiApplication.getSessionState().getLastOrderId())
                        || !StringUtils.equals(userId, apiApplication.getSessionState().getLastSelectedCode())) {
                    showLogoutAndSwitchConfirmation();
                    result = true;
                }
            } catch (Exception e) {
                SPLog.e(LOG_TAG, "Exception:", e);
            }
        }

        return result;
    }

    /**
     * Same mismatch test as checkIfRequireLogoutAndSwitch. When the IDs match, it goes on to the
     * broker auth portal check instead of returning quietly.
     */
    public boolean checkIfRequireLogoutAndSwitchForAuth() {
        boolean result = false;
        if (apiApplication.getSessionState().hasCredentials()) {
            try {
                String systemId = apiProxyWrapper.getSession().getSystemId();
                String userId = apiProxyWrapper.getSession().getUserId();
                if (!StringUtils.equals(systemId, apiApplication.getSessionState().getLastOrderId())
                        || !StringUtils.equals(userId, apiApplication.getSessionState().getLastSelectedCode())) {
                    showLogoutAndSwitchConfirmation();
                    result = true;
                } else {
                    showBrokerAuthPortalIfRequired();
                }
            } catch (Exception e) {
                SPLog.e(LOG_TAG, "Exception:", e);
            }
        }
        return result;
    }

    /**
     * Precedence: a pending challenge opens its screen first (SPKey for one answered with the mobile
     * PIN, answer type 'P'; the challenge input screen with its numeric keypad for a code), then the
     * broker auth portal, then the web view. Only when none apply is the used flag set, the cloud
     * registered and the push preference offered.
     */
    protected void checkUserChallenge() {
        UserChallengeNotificationMessage challenge = apiApplication.getSessionState().getChallengeNotification();
        if (challenge != null && challenge.getAnswerType() != 'P') {
            Intent intent = new Intent(this, UserChallengeInputActivity.class);
            intent.putExtra("DialogMessage", challenge.getChallengeQuestion());
            startActivity(intent);
        } else if (challenge != null) {
            UiHelper.openSpKey(this);
        } else if (shouldShowBrokerAuthPortal()) {
            showBrokerAuthPortalWebView();
        } else if (shouldShowWebView()) {
            showWebView();
        } else {
            markUsedFlag();
            apiApplication.getNotificationService().registerSPCloud(false);
            launchPushMethodPreference();
        }
    }

    /**
     * Called from onDestroy so that listeners do not outlive the activity.
     */
    public void clearTouchEventListener() {
        touchEventListenerList.clear();
    }

    public void configScreenOrientation() {
        // Lock to portrait, except on Android 8.0
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Subclasses may override this. If the override returns null, initCustomKeyboard attaches no
     * listener to the keyboard view.
     */
    public KeyboardView.OnKeyboardActionListener createOnKeyboardActionListener() {
        return new KeyboardActionHandler();
    }

    protected void disableOrientationListener() {
        if (this.orientationEventListener == null) {
            return;
        }
        this.orientationEventListener.disable();
    }

    /**
     * Runs only on ACTION_DOWN, before the normal dispatch. A touch inside a visible custom
     * keyboard is passed straight on, so typing on it never clears focus. Any other touch first
     * tells the listeners to show their action view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (customKeyboardView != null) {
                Rect rect = new Rect();
                customKeyboardView.getGlobalVisibleRect(rect);
                if ((customKeyboardView.getVisibility() == View.VISIBLE) && (rect.contains((int) event.getX(), (int) event.getY()))) {
                    return super.dispatchTouchEvent(event);
                }

                for (ViewActionListener viewActionListener : touchEventListenerList) {
                    viewActionListener.onActionShow();
                }
            }

            // Text fields tagged with a ViewConfig are driven by the custom keyboard and are left
            // alone here. For untagged ones, a touch outside the field drops focus and hides the
            // system keyboard, and the custom keyboard is hidden whether the touch was inside or
            // outside.
            View currentFocus = getCurrentFocus();
            if (currentFocus instanceof EditText) {
                Object tag = ((EditText) currentFocus).getTag();
                if (tag == null || !(tag instanceof ViewConfig)) {
                    Rect focusRect = new Rect();
                    currentFocus.getGlobalVisibleRect(focusRect);
                    if (!focusRect.contains((int) event.getX(), (int) event.getY())) {
                        currentFocus.clearFocus();
                        hideKeyboard();
                    }

                    for (ViewActionListener viewActionListener : touchEventListenerList) {
                        viewActionListener.onViewAction(currentFocus);
                    }

                    hideCustomKeyboard();
                }
            } else {
                if (this.userChallengePopupWindowFragment == null || !this.userChallengePopupWindowFragment.isKeyboardShown()) {
                    for (ViewActionListener viewActionListener : touchEventListenerList) {
                        viewActionListener.onActionShow();
                    }

                    hideCustomKeyboard();
                }
            }
        }

        return (super.dispatchTouchEvent(event));
    }

    /**
     * Treats readings of 230 to 290 and 70 to 90 degrees as landscape and every other known
     * reading as portrait; for example, 80 gives landscape and 120 gives portrait. -1 is the
     * listener's unknown-orientation value, and it leaves the state unchanged.
     */
    protected void enableOrientationListener() {
        if (this.orientationEventListener == null) {
            this.orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if ((orientation >= 230) && (orientation <= 290) || (orientation >= 70) && (orientation <= 90)) {
                        BaseActivity.this.isLandscape = true;
                        onScreenBecameLandscape();
                    } else if (orientation != -1) {
                        BaseActivity.this.isLandscape = false;
                        onScreenBecamePortrait();
                    }
                }
            };
        }

        // Enabled only when the device can report orientation, so on devices without a suitable
        // sensor the hooks never fire.
        if (this.orientationEventListener.canDetectOrientation())
            this.orientationEventListener.enable();
    }

    public void forceHideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Default hook with no anchor; subclasses that need one override it.
     */
    protected View getAnchorView() {
        return null;
    }

    public ApiApplication getApiApplication() {
        return this.apiApplication;
    }

    public SPNativeApiProxyWrapper getApiProxyWrapper() {
        return this.apiProxyWrapper;
    }

    public CustomKeyboardView getCustomKeyboardView() {
        return this.customKeyboardView;
    }

    public UiHandler getHandler() {
        return this.handler;
    }

    public Language getLanguageId() {
        return this.languageId;
    }

    public Language getPreferredLanguage() {
        return apiApplication.getPreferredLanguage();
    }

    /**
     * Compares the display's width and height instead of reading the configuration. A square
     * display, where width equals height, counts as landscape.
     */
    protected int getScreenOrientation() {
        int orientation;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (size.x < size.y) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        return orientation;
    }

    /**
     * Listeners are told even when the region is null, so their state stays in step with hide
     * requests on layouts that have no keyboard.
     */
    public void hideCustomKeyboard() {
        if (this.keyboardRegion != null) {
            this.keyboardRegion.setVisibility(View.GONE);
        }

        for (ViewActionListener viewActionListener : touchEventListenerList) {
            viewActionListener.onActionHide();
        }
    }

    public void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * Unlike the no-argument overload, this needs a non-null view and also clears its focus.
     */
    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * Pass true when calling off the UI thread: the visibility change and the onHideProgressBar
     * hook then run later on the main looper. The loading flag is cleared at once in both cases.
     */
    public void hideProgressBar(boolean postToHandler) {
        if (this.progressBarContainer == null) {
            return;
        }
        this.loading = false;
        if (postToHandler) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.progressBarContainer.setVisibility(View.GONE);
                    onHideProgressBar();
                }
            });
        } else {
            this.progressBarContainer.setVisibility(View.GONE);
            onHideProgressBar();
        }
    }

    /**
     * Must run after the content view is set, because it looks up the keyboard views by ID.
     * Without a keyboard view, the four keyboards stay null and showCustomKeyboard only adjusts
     * the region.
     */
    protected void initCustomKeyboard() {
        this.customKeyboardView = (CustomKeyboardView) findViewById(R.id.keyboardView);
        this.keyboardRegion = (LinearLayout) findViewById(R.id.keyboardRegion);
        if (this.customKeyboardView != null) {
            this.keyboardRandomNumeric = new Keyboard(this, R.xml.keyboard_random_numeric);
            this.keyboardNumeric = new Keyboard(this, R.xml.keyboard_numeric);
            this.keyboardStep = new Keyboard(this, R.xml.keyboard_step);
            this.keyboardTeletext = new Keyboard(this, R.xml.keyboard_teletext);
            this.customKeyboardView.setPreviewEnabled(false);

            KeyboardView.OnKeyboardActionListener onKeyboardActionListener = createOnKeyboardActionListener();
            if (onKeyboardActionListener != null) {
                this.customKeyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
            }
        }
    }

    /**
     * The dialog and the popup are linked both ways: the popup gets the dialog when it is built,
     * and setPopup then gives the dialog its popup.
     */
    protected void initUserChallengePopup() {
        this.userChallengePopupWindowFragment = new UserChallengeDialog(this);
        this.userChallengePopupWindow = new PopupPanel(this, R.layout.fragment_user_challenge_input, this.userChallengePopupWindowFragment, 300, 280);
        this.userChallengePopupWindowFragment.setPopup(this.userChallengePopupWindow);
    }

    /**
     * The listed screens pass without checks. On any other screen, an empty user ID logs out at
     * once with no message. Option 174 or a confirmed-trade flag posts a logout that shows the
     * broker-disallow text, and the method returns false while that logout is still pending.
     */
    protected boolean isSPNativeApiProxyValid() {
        if (this instanceof LoginActivity) {
            return true;
        }
        if (this instanceof DisclaimerActivity) {
            return true;
        }
        if (this instanceof SPWebViewActivity) {
            return true;
        }
        if (this instanceof FingerprintAuthActivity) {
            return true;
        }
        if (this instanceof MarketsMainActivity) {
            return true;
        }
        if (this instanceof BrokerHomeActivity) {
            return true;
        }
        if (this instanceof SPTokenActivity || this instanceof InboxActivity || this instanceof InboxDetailActivity) {
            return true;
        }
        if (this instanceof QrCodePreviewActivity) {
            return true;
        }

        SPLog.d(LOG_TAG, "!!!! isSPNativeApiProxyValid: false");
        if(StringUtils.isEmpty(apiProxyWrapper.getSession().getUserId())) {
            UiHelper.logout(this, apiProxyWrapper, null, false);
            return false;
        }

        if (apiProxyWrapper.getSession().isOptionEnabled(174) || apiApplication.getSessionState().getTradeConfirmed()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UiHelper.logout((Activity) BaseActivity.this, apiProxyWrapper, TextRegistry.getText(languageId, TextKey.BROKER_DISALLOW), true);
                }
            });

            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens the quote screen with a setting toggle labelled with the don't-show-again text and
     * bound to the ShowHelpManual preference, which launchMainActivity reads to decide whether the
     * manual comes up again.
     */
    public void launchHelpManual() {
        Map<String, String> params = new HashMap<>();
        params.put("ShowSettingView", "true");
        params.put("SettingLabel", TextRegistry.getText(this.languageId, TextKey.DONTSHOWAGAIN));
        params.put("SettingConfigKey", "ShowHelpManual");
        UiHelper.startQuoteAddOrder(this, params);
    }

    /**
     * Posted to the UI thread. When the current inbox message belongs to a category that cannot be
     * read before login and the account is not yet synced, nothing opens.
     */
    public void launchInbox(final boolean isFromNotification) {
        final Activity activity = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                InboxMessage message = apiApplication.getSessionState().getCurrentInbox();
                if (message != null && !apiApplication.getSessionState().getAccountSynced() && !apiApplication.getNotificationService().canReadBeforeLogin(message.getCategory())) {
                    return;
                }

                UiHelper.openInbox(activity, isFromNotification);
            }
        });
    }

    /**
     * Before posting, it stores the unread inbox count for this system and user, and it copies the
     * ShowHelpManual preference (default true) into the syncing flag that
     * checkIfNeedChangePassword later reads. The posted part then reopens the saved product for
     * this session's key, or the default quote screen when none is saved.
     */
    public void launchMainActivity(final boolean isFromNotification) {
        String systemId = apiProxyWrapper.getSession().getSystemId();
        String userId = apiProxyWrapper.getSession().getUserId();
        int pendingCount = apiApplication.getDbHelper().getInboxMessageDao().countUnread(systemId, userId);
        apiApplication.getSessionState().setPendingCount(pendingCount);
        boolean showHelpManual = apiApplication.getPreferences().getBoolean("ShowHelpManual", true);
        apiApplication.getSessionState().setSyncing(showHelpManual);

        final Activity activity = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                apiApplication.getSessionState().setConnected(true);
                String key = UiHelper.productCodeKey(apiProxyWrapper);
                String savedProductCode = apiApplication.getPreferences().getString(key, null);
                if (StringUtils.isEmpty(savedProductCode)) {
                    UiHelper.startQuoteAddOrder(activity, isFromNotification);
                    return;
                }
                UiHelper.startQuoteAddOrder(activity, savedProductCode, isFromNotification);
            }
        });
    }

    /**
     * Push setup runs first. If the push type was already confirmed, the flow goes straight on to
     * requireShowingInbox; otherwise the preference screen opens on the push option, and the inbox
     * step is not reached from here.
     */
    public void launchPushMethodPreference() {
        apiApplication.initPushNotification(this);
        if(StringUtils.isBlank("YOUR_PUSH_APP_KEY")) {
            requireShowingInbox();
            return;
        }

        if(apiApplication.getPreferences().getBoolean("ConfirmedPushType", false)) {
            requireShowingInbox();
            return;
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent((Activity) BaseActivity.this, PreferenceActivity.class);
                intent.putExtra("PreferenceShowSection", BitUtil.toBitmask(3));
                intent.putExtra("ShowOption", 109);
                startActivity(intent);
            }
        });
    }

    /**
     * Records that the app has been used, except on system IDs that contain APIDEMO, so demo
     * sessions do not set the flag.
     */
    public void markUsedFlag() {
        if(!StringUtils.contains(apiApplication.getActiveSystemId(), "APIDEMO")) {
            apiApplication.getPreferences().putBoolean("UsedFlag", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(UiHelper.getColorCompat(this, R.color.colorPrimaryDark));
        }

        // The proxy has to be fetched before the option check below reads its session. The
        // application keeps this activity as its current context for code that has no activity
        // reference of its own.
        apiProxyWrapper = ApiHolder.getInstance().getProxyWrapper();
        apiApplication = (ApiApplication) getApplication();
        apiApplication.setCurrentContext((Context) this);

        // When session option 195 is enabled, the window is marked secure. This only happens at
        // creation, so toggling the option does not change screens that are already open.
        if(apiProxyWrapper.getSession().isOptionEnabled(195)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        languageId = apiProxyWrapper.getLanguage();
        configScreenOrientation();

        // Saved-state keys and values are only logged here; restoring them is left to subclasses.
        if (savedInstanceState != null) {
            for (String key : savedInstanceState.keySet()) {
                SPLog.d(LOG_TAG, "onCreate savedInstanceState, key: " + key + ", value: " + savedInstanceState.get(key));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides the challenge popup and drops the touch listeners so that neither outlives the
        // activity.
        if (this.userChallengePopupWindow != null) {
            this.userChallengePopupWindow.hide();
        }
        clearTouchEventListener();
    }

    protected void onHideProgressBar() {}

    @Override
    protected void onPause() {
        super.onPause();
        if (this.userChallengePopupWindow != null)
            this.userChallengePopupWindow.hide();
    }

    /**
     * References are refreshed because another activity may have become the application's current
     * context in the meantime. Touching the last-touch time marks the user as active, and the
     * validity check is run for its logout side effects.
     */
    @Override
    protected void onResume() {
        super.onResume();
        apiProxyWrapper = ApiHolder.getInstance().getProxyWrapper();
        apiApplication = (ApiApplication) getApplication();
        apiApplication.setCurrentContext((Context) this);
        apiProxyWrapper.refreshLastTouchTime();
        languageId = apiProxyWrapper.getLanguage();
        if (!isSPNativeApiProxyValid()) {
        }
    }

    protected void onScreenBecameLandscape() {}

    protected void onScreenBecamePortrait() {}

    protected void onShowProgressBar() {}

    public void onVerfiySslFailedContinueAction() {
    }

    /**
     * The dialog is built on the UI thread. Codes other than the two handled leave the message
     * empty. Placeholders {0} and {1} in the title are filled with the app label and host; {0} to
     * {3} in the message take the host, certificate name, issuer and expiry, the expiry being
     * multiplied by 1000 to give milliseconds for formatting.
     */
    public void onVerifySslFailed(final ConnectionException exception) {
        final Activity activity = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {

                String title = TextRegistry.getText(languageId, TextKey.SSL_VERIFY_FAILED_TITLE);
                String message = "";
                switch (exception.getErrorCode()) {
                    // certificate expired
                    case 214807428: {
                        message = TextRegistry.getText(languageId, TextKey.SSL_VERIFY_EXPIRED_MESSAGE);
                        break;
                    }
                    // certificate verification failed
                    case 336134278: {
                        message = TextRegistry.getText(languageId, TextKey.SSL_VERIFY_FAILED_MESSAGE);
                        break;
                    }
                }

                // If no host is connected, both the title and the message show an empty host name.
                TServerHost serverHost = apiProxyWrapper.getConnectedServerHost3(80);

                String hostname = "";
                if (serverHost != null) {
                    hostname = serverHost.getHost();
                }

                title = StringUtils.replace(title, "{0}", UiHelper.getAppLabel(activity));
                title = StringUtils.replace(title, "{1}", hostname);

                message = StringUtils.replace(message, "{0}", hostname);
                message = StringUtils.replace(message, "{1}", exception.getCertCommonName());
                message = StringUtils.replace(message, "{2}", exception.getCertIssuedBy());
                message = StringUtils.replace(message, "{3}", DateFormatUtils.format(exception.getCertExpiryTime() * 1000L, "EEE, dd MMM, yyyy HH:mm:ss"));

                UiHelper.showCustomDialog(activity, languageId,
                        title,
                        message,
                        TextRegistry.getText(languageId, TextKey.CONTINUE),
                        TextRegistry.getText(languageId, TextKey.CANCEL),
                        UiHelper.colorRed700,
                        0,
                        new ActionListener() {
                            @Override
                            public void onConfirm() {
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        apiProxyWrapper.setAutoReconnect(false);
                                        onVerfiySslFailedContinueAction();
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    /**
     * Invalidates only the root content view, which asks it to draw again; it does not re-read any
     * labels.
     */
    public void refresh() {
        getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
    }

    public abstract void refreshLabel();

    public void removeTouchEventListener(ViewActionListener listener) {
        this.touchEventListenerList.remove(listener);
    }

    /**
     * The busy flag is used up on the first call, so the inbox opens once. The trading-enabled
     * guard makes the authenticated-device query run once per session.
     */
    public void requireShowingInbox() {
        if (apiApplication.getSessionState().getBusy()) {
            apiApplication.getSessionState().setBusy(false);
            launchInbox(false);
        }

        syncAuthenticatedDevice();
    }

    public void savePreferredLanguage(Language language) {
        apiApplication.getPreferences().putValue("PreferredLanguage", language.getCode());
    }

    /**
     * Loads the encrypted PIN and IV from preferences under keys supplied by the application, with
     * an empty string when either is absent, and passes a null cipher.
     */
    public void sendEncryptedOTP() {
        String pinKey = apiApplication.getEncryptedPinKey();
        String encryptedPin = apiApplication.getPreferences().getString(pinKey, "");
        String ivKey = apiApplication.getEncryptedIvKey();
        String iv = apiApplication.getPreferences().getString(ivKey, "");
        sendEncryptedOTP(null, encryptedPin, iv);
    }

    public void sendEncryptedOTP(Cipher cipher) {
        String pinKey = apiApplication.getEncryptedPinKey();
        String encryptedPin = apiApplication.getPreferences().getString(pinKey, "");
        String ivKey = apiApplication.getEncryptedIvKey();
        String iv = apiApplication.getPreferences().getString(ivKey, "");
        this.sendEncryptedOTP(cipher, encryptedPin, iv);
    }

    /**
     * Returns when no challenge is pending. On Android M and above the stored PIN is decrypted
     * with the given cipher; on older versions the stored value is used as it is. The PIN is then
     * combined with the device serial, the challenge request time and the server time, and the
     * result is signed.
     */
    public void sendEncryptedOTP(Cipher cipher, String encryptedPin, String iv) {
        UserChallengeNotificationMessage message = apiApplication.getSessionState().getChallengeNotification();
        if (message == null) {
            return;
        }

        String hashedKey = apiApplication.getDeviceSerialNo();
        long serverTime = apiProxyWrapper.getSession().getServerTime();
        String encryptedData = "";
        String signature = "";

        try {
            String pin;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pin = apiApplication.getCryptoHelper().decryptData(cipher, new EncryptedCredentials(encryptedPin, iv));
            } else {
                pin = encryptedPin;
            }
            encryptedData = apiProxyWrapper.encryptFinalData(pin, hashedKey, message.getRequestTime(), serverTime);
            signature = apiApplication.getCryptoHelper().sign(encryptedData);
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "sendEncryptedOTP Exception", e);
        }

        if (StringUtils.isNotEmpty(signature)) {
            String systemId = apiProxyWrapper.getSession().getSystemId();
            String userId = apiProxyWrapper.getSession().getUserId();

            String securityCode = "", securityCodeSignature = "";
            // Reason bit 1 asks for a generated security code for this system and user, and bit 2
            // asks for the signature to be sent as the security-code signature; with neither set,
            // both go as empty strings.
            if (CommonUtilsWrapper.isSetIntBit(message.getReason(), 1)) {
                securityCode = apiApplication.getCryptoHelper().generateSecurityCode(systemId, userId);
            }

            if (CommonUtilsWrapper.isSetIntBit(message.getReason(), 2)) {
                securityCodeSignature = signature;
            }

            apiProxyWrapper.sendUserChallengeAnswerWithSignature(
                    message.getRequestTime(),
                    message.getRequestNo(), message.getChallengeMode(),
                    encryptedData, message.getAnswerType(),
                    1, securityCode, securityCodeSignature);
        } else {
            apiProxyWrapper.sendUserChallengeAnswer(
                    message.getRequestTime(),
                    message.getRequestNo(),
                    message.getChallengeMode(), encryptedData,
                    message.getAnswerType(), 1
            );
        }
    }

    public void setApiApplication(ApiApplication apiApplication) {
        this.apiApplication = apiApplication;
    }

    public void setCustomKeyboardView(CustomKeyboardView customKeyboardView) {
        this.customKeyboardView = customKeyboardView;
    }

    /**
     * Sends a comma-separated tag:value string with the device serial. A sample result is VER:<app
     * id>,MODEL:<model>,NAME:Desk 1. NAME is left out when reading the Bluetooth name throws, and
     * IP is added, in square brackets, only when the session state's last-error value is
     * non-empty.
     */
    public void setDeviceInfo() {
        String deviceModel = UiHelper.getDeviceModel();
        String hashedKey = apiApplication.getDeviceSerialNo();
        SPLog.d(LOG_TAG, "SerialNo: " + hashedKey);
        String bluetoothName = null;

        try {
            bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();
            // Commas in the Bluetooth name become spaces, so they cannot be read as field
            // separators.
            bluetoothName = StringUtils.replace(bluetoothName, ",", " ");
        } catch (Exception e) {
        }

        StringBuilder builder = new StringBuilder();
        builder
                .append("VER")
                .append(":")
                .append(UiHelper.getAppIdentifier())
                .append(",")
                .append("MODEL")
                .append(":")
                .append(deviceModel);
        if(bluetoothName != null) {
            builder
                    .append(",")
                    .append("NAME")
                    .append(":")
                    .append(bluetoothName);
        }

        String ipAddress = apiApplication.getSessionState().getLastError();
        if (StringUtils.isNotEmpty(ipAddress)) {
            builder
                    .append(",")
                    .append("IP")
                    .append(":")
                    .append("[")
                    .append(ipAddress)
                    .append("]");
        }

        SPLog.d(LOG_TAG, "Device Info: " + builder.toString());
        apiProxyWrapper.setDeviceInfo2(hashedKey, builder.toString());
    }

    public void setHandler(UiHandler handler) {
        this.handler = handler;
    }

    public void setLanguageId(Language languageId) {
        this.languageId = languageId;
    }

    /**
     * Checks run in this order: the shared gate, then the stored-code test, then the scheme
     * action. On a synced account whose two stored codes are both set, a mismatch with the primary
     * profile's linked system ID or the current user ID returns false; if reading the profile
     * throws, the scheme-action test still decides.
     */
    public boolean shouldShowBrokerAuthPortal() {
        if (!shouldShowPopupWebView())
            return false;

        if (getApiApplication().getSessionState().getAccountSynced()) {
            try {
                String primeSystemCode = this.apiApplication.getSessionState().getPrimaryProfile().getLinkedSystemProfile().getSystemId();
                String userId = this.apiProxyWrapper.getSession().getUserId();
                if (StringUtils.isNotEmpty(this.apiApplication.getSessionState().getLastOrderId())
                        && StringUtils.isNotEmpty(this.apiApplication.getSessionState().getLastSelectedCode()))

                    if (!StringUtils.equals(primeSystemCode, this.apiApplication.getSessionState().getLastOrderId())
                            || !StringUtils.equals(userId, this.apiApplication.getSessionState().getLastSelectedCode()))
                        return false;
            } catch (Exception e) {
                SPLog.e(LOG_TAG, "Exception: ", e);
            }
        }

        return StringUtils.equals(this.apiApplication.getSessionState().getSchemeAction(), "spauth");
    }

    /**
     * The gate and the scheme-action test follow the same pattern as shouldShowWebView, but for
     * the showInbox action.
     */
    public boolean shouldShowInbox() {
        if (!shouldShowPopupWebView())
            return false;

        return StringUtils.equals(this.apiApplication.getSessionState().getSchemeAction(), "showInbox");
    }

    public boolean shouldShowWebView() {
        if (!shouldShowPopupWebView())
            return false;

        return StringUtils.equals(this.apiApplication.getSessionState().getSchemeAction(), "launchWeb");
    }

    public void showAlphanumericKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(currentFocus, 0);
    }

    /**
     * Configures another activity's window as a dimmed strip 250 pixels high across the full
     * width. Window features must be requested before that activity sets its content.
     */
    public void showAsPopup(Activity activity) {
        activity.requestWindowFeature(8);
        activity.getWindow().setFlags(2, 2);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.height = 250;
        layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        layoutParams.alpha = 1.0F;
        layoutParams.dimAmount = 0.5F;
        activity.getWindow().setAttributes(layoutParams);
    }

    public void showBrokerAuthPortalIfRequired() {
        if(shouldShowBrokerAuthPortal()) {
            showBrokerAuthPortalWebView();
        }
    }

    /**
     * Query parameters from the stored session token are added before the common parameters. The
     * session is reset before the activity starts, so the portal opens only once per scheme
     * request.
     */
    protected void showBrokerAuthPortalWebView() {
        String urlString = WebLinkHelper.resolveServiceUrl(apiProxyWrapper, apiApplication.getSessionState().getPrimaryProfile(), WebId.WEBID_BROKER_AUTH_PORTAL, true);
        SPLog.d(LOG_TAG, "Broker auth portal url: " + urlString);
        if(StringUtils.isNotEmpty(urlString)) {
            okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.parse(urlString).newBuilder();
            if (StringUtils.isNotEmpty(apiApplication.getSessionState().getSessionToken())) {
                WebLinkHelper.addQueryParameters(builder, WebLinkHelper.parseQueryString(apiApplication.getSessionState().getSessionToken()));
            }

            UiHelper.addCommonParams(apiProxyWrapper, builder, true);
            apiApplication.getSessionState().resetSession();

            Map<String, String> extraMap = new HashMap<String, String>();
            extraMap.put("FollowWebViewTitle", "true");
            startWebViewActivity(null, builder, extraMap, true);
        }

    }

    /**
     * The positive button carries the neutral text. It notifies the action listener and then
     * dismisses the dialog; the item click listener is attached only when it is given.
     */
    public void showChecklistDialog(String titleTxt, String neutralButtonText, List<ChecklistItem> items, ItemClickListener itemClickListener, final ActionListener actionListener) {
        View view = getLayoutInflater().inflate(R.layout.fragment_preference_checklist, null);
        ListView listView;

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new ChecklistAdapter(this, items));

        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(titleTxt)
                .setView(view)
                .setPositiveButton(neutralButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (actionListener != null) {
                            actionListener.onConfirm();
                        }
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();
    }

    /**
     * With no action listener, the Back button just closes the dialog.
     */
    public void showChecklistDialog(String titleText, List<ChecklistItem> items, ItemClickListener itemClickListener) {
        showChecklistDialog(titleText, items, itemClickListener, null);
    }

    /**
     * Fills in the localized Back label as the button text.
     */
    public void showChecklistDialog(String titleText, List<ChecklistItem> items , ItemClickListener itemClickListener, final ActionListener actionListener) {
        showChecklistDialog(titleText, TextRegistry.getText(this.languageId, TextKey.BACK), items, itemClickListener, actionListener);
    }

    /**
     * The region is sized for each mode (numeric 220, teletext 240, step 160, random numeric 200
     * dp) before it is shown. The matching keyboard is then loaded with the current proxy and
     * config. A hidden keyboard view slides in from the bottom, and one that is already showing
     * just refreshes its keys.
     */
    public void showCustomKeyboard(ViewConfig config) {
        if (this.keyboardRegion != null) {
            switch (config.getMode()) {
                case NUMERIC: {
                    this.keyboardRegion.getLayoutParams().height = UiHelper.dpToPx(this, 220);
                    break;
                }
                case TELETEXT: {
                    this.keyboardRegion.getLayoutParams().height = UiHelper.dpToPx(this, 240);
                    break;
                }

                case STEP: {
                    this.keyboardRegion.getLayoutParams().height = UiHelper.dpToPx(this, 160);
                    break;
                }

                case RANDOM_NUMERIC: {
                    this.keyboardRegion.getLayoutParams().height = UiHelper.dpToPx(this, 200);
                    break;
                }
            }
        }

        if (this.keyboardRegion != null) {
            this.keyboardRegion.setVisibility(View.VISIBLE);
        }

        if (this.customKeyboardView != null) {
            this.customKeyboardView.setApiProxyWrapper(this.apiProxyWrapper);
            this.customKeyboardView.setKeyboardParams(config);
            switch (config.getMode()) {
                case NUMERIC: {
                    this.customKeyboardView.setKeyboard(this.keyboardNumeric);
                    break;
                }
                case TELETEXT: {
                    this.customKeyboardView.setKeyboard(this.keyboardTeletext);
                    break;
                }

                case STEP: {
                    this.customKeyboardView.setKeyboard(this.keyboardStep);
                    break;
                }

                case RANDOM_NUMERIC: {
                    this.customKeyboardView.setKeyboard(this.keyboardRandomNumeric);
                    break;
                }
            }

            this.customKeyboardView.refreshKeys();
        }

        if (this.customKeyboardView != null) {
            if (this.customKeyboardView.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
                customKeyboardView.showWithAnimation(animation);
            } else {
                this.customKeyboardView.refreshKeys();
            }
        }
    }

    protected void showLogoutAndSwitchConfirmation() {
        showLogoutAndSwitchConfirmation(null);
    }

    /**
     * Values in the query map override the localized defaults and are URL-decoded. A spLangCode
     * entry switches this screen's language and saves it as preferred before the dialog is built.
     * Confirm logs out through the API context, and cancel only resets the session.
     */
    protected void showLogoutAndSwitchConfirmation(Map<String, String> url) {
        String dialogTitle;
        String dialogMessage;
        String confirmText;
        String canceltext;

        dialogTitle = TextRegistry.getText(this.languageId, TextKey.SWITCH_SYSTEM);
        dialogMessage = TextRegistry.getText(this.languageId, TextKey.SWITCH_SYSTEM_CONFIRM_MESSAGE);
        confirmText = TextRegistry.getText(this.languageId, TextKey.CONFIRM);
        canceltext = TextRegistry.getText(this.languageId, TextKey.CANCEL);

        // With no map given, the parameters come from the stored session token.
        if (url == null) {
            url = WebLinkHelper.parseQueryString(this.apiApplication.getSessionState().getSessionToken());
        }

        URLDecoder encoderInstance = null;
        String rawTitle = MapUtils.getString(url, "spDialogTitle", dialogTitle);
        String rawMessage = MapUtils.getString(url, "spDialogMessage", dialogMessage);
        String rawPositiveText = MapUtils.getString(url, "spPositiveButtonText", confirmText);
        String rawNegativeText = MapUtils.getString(url, "spNegativeButtonText", canceltext);
        String title = decodeParam(encoderInstance, rawTitle);
        String message = decodeParam(encoderInstance, rawMessage);
        String positiveText = decodeParam(encoderInstance, rawPositiveText);
        String negativeText = decodeParam(encoderInstance, rawNegativeText);

        String langCode = MapUtils.getString(url, "spLangCode", WebLinkHelper.toLocaleCode(this.languageId));
        this.languageId = WebLinkHelper.parseLanguage(langCode);
        savePreferredLanguage(this.languageId);

        final Context context = this.apiApplication.getApiContext();
        UiHelper.showCustomDialog(this, languageId, title, message, positiveText, negativeText, UiHelper.colorRed700, 0, new ActionListener() {
            @Override
            public void onConfirm() {
                UiHelper.logout(context, apiProxyWrapper, "");
            }

            @Override
            public void onCancel() {
                apiApplication.getSessionState().resetSession();
            }
        });
    }

    /**
     * Typing into the picker's text field moves the selection as the user types, but values below
     * the minimum are ignored. OK reports the picker value, and Cancel only dismisses.
     */
    public void showNumberPickerDialog(String titleText, final int minValue, int maxValue, int currentIndex, final IndexSelectedListener selectedListener) {
        View view = getLayoutInflater().inflate(R.layout.number_picker_dialog_input, null);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.numberPicker);

        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(currentIndex);
        EditText input = findInput(picker);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0) {
                    return;
                }

                Integer num = Integer.parseInt(editable.toString());
                if (num >= picker.getMinValue()) {
                    picker.setValue(num.intValue());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(titleText)
                .setView(view)
                .setPositiveButton(TextRegistry.getText(this.languageId, TextKey.LABEL_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (selectedListener != null) {
                            selectedListener.onSelected(picker.getValue());
                        }
                    }
                })
                .setNegativeButton(TextRegistry.getText(this.languageId, TextKey.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();
    }

    /**
     * Index 0 shows the unset label, and index i shows minValue plus (i - 1) steps. For example,
     * with min 1, max 3 and step 0.5, the maximum index is (3 - 1 + 0.5) / 0.5 = 5 and the labels
     * run UNSET, 1, 1.5, 2, 2.5, 3. The displayed list has max + 1 entries, which assumes
     * pickerMinValue is 0.
     */
    public void showNumberPickerDialogWithUnsetOption(String titleText, final int pickerMinValue, final int minValue, int maxValue, final double step, String pattern, double switchValue, final IndexSelectedListener selectedListener) {
        View view = getLayoutInflater().inflate(R.layout.number_picker_dialog_input, null);
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(pickerMinValue);
        int pickerMaxValue = (int) ((maxValue - minValue + step) / step);
        numberPicker.setMaxValue(pickerMaxValue);
        // The first entry is the "unset" option
        int count = pickerMaxValue + 1;
        String[] stringsList = new String[count];
        stringsList[0] = TextRegistry.getText(this.languageId, TextKey.UNSET);
        double start = minValue;
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        double value = start;
        for (int index = 1; index < count; index++) {
            stringsList[index] = decimalFormat.format(value);
            value += step;
        }
        numberPicker.setDisplayedValues(stringsList);
        // A switch value of -1 selects pickerMinValue. Any other value is mapped the same way as
        // the labels, so 2 with min 1 and step 0.5 gives (2 - 1 + 0.5) / 0.5 = 3.
        if (switchValue == -1.0D) {
            numberPicker.setValue(pickerMinValue);
        } else {
            numberPicker.setValue((int) ((switchValue - start + step) / step));
        }
        EditText input = findInput(numberPicker);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0) {
                    return;
                }
                // Typed values use that same mapping. A result of zero or less, or text that is
                // not a number, selects pickerMinValue.
                try {
                    Double enteredValue = Double.parseDouble(editable.toString());
                    enteredValue = enteredValue - minValue + step;
                    int num = (int) (enteredValue / step);
                    if (num > 0) {
                        numberPicker.setValue(num);
                    } else {
                        numberPicker.setValue(pickerMinValue);
                    }
                } catch (Exception e) {
                    numberPicker.setValue(pickerMinValue);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(titleText)
                .setView(view)
                .setPositiveButton(TextRegistry.getText(this.languageId, TextKey.LABEL_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (selectedListener != null) {
                            selectedListener.onSelected(numberPicker.getValue());
                        }
                    }
                })
                .setNegativeButton(TextRegistry.getText(this.languageId, TextKey.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();
    }

    /**
     * Mirrors hideProgressBar: pass true when calling off the UI thread, and note that the loading
     * flag is set straight away in both cases.
     */
    public void showProgressBar(final boolean postToHandler) {
        if (this.progressBarContainer == null) {
            return;
        }
        this.loading = true;

        if (postToHandler) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.progressBarContainer.setVisibility(View.VISIBLE);
                    onShowProgressBar();
                }
            });
        } else {
            this.progressBarContainer.setVisibility(View.VISIBLE);
            onShowProgressBar();
        }
    }

    public void showUserChallengeCustomKeyboard(ViewConfig config) {
        showCustomKeyboard(config);
    }

    /**
     * The URL comes from the session nonce and is replaced by a fixed address in debug mode. Only
     * common parameters are added, and the session is reset before the web view opens.
     */
    protected void showWebView() {
        String url = this.apiApplication.getSessionState().getSessionNonce();
        if (SPLog.debugMode) {
            url = "http://192.168.0.140/url.html";
        }

        SPLog.d(LOG_TAG, "Broker auth portal url: " + url);
        if(StringUtils.isNotEmpty(url)) {
            okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.parse(url).newBuilder();
            UiHelper.addCommonParams(apiProxyWrapper, builder, true);
            apiApplication.getSessionState().resetSession();

            Map<String, String> extraMap = new HashMap<String, String>();
            extraMap.put("FollowWebViewTitle", "true");
            startWebViewActivity(null, builder, extraMap, true);
        }
    }

    public void showWebViewIfRequired() {
        if(shouldShowWebView()) {
            showWebView();
        }
    }

    public void startWebViewActivity(String title, String url) {
        startWebViewActivity(title, url, null, false);
    }

    /**
     * VerifyPermission is added only when it is true. Extra entries are applied after Title and
     * Url, so an extra with one of those keys replaces it.
     */
    public void startWebViewActivity(String title, String url, Map<String, String> extraMap, boolean verifyPermission) {
        Intent intent = new Intent(this, SPWebViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);
        if (verifyPermission)
            intent.putExtra("VerifyPermission", true);

        if (extraMap != null) {
            for (Map.Entry<String, String> extra : extraMap.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }

        startActivity(intent);
    }

    public void startWebViewActivity(String title, okhttp3.HttpUrl.Builder builder) {
        startWebViewActivity(title, builder, null, false);
    }

    /**
     * Builds the URL once, then forwards it to the string version.
     */
    public void startWebViewActivity(String title, okhttp3.HttpUrl.Builder builder, Map<String, String> extraMap, boolean verifyPermission) {
        startWebViewActivity(title, builder.build().toString(), extraMap, verifyPermission);
    }

    public void startWebViewActivity(String title, okhttp3.HttpUrl.Builder builder, boolean verifyPermission) {
        startWebViewActivity(title, builder, null, verifyPermission);
    }

    /**
     * Hides the custom keyboard and shows the system keyboard for the focused view.
     */
    public void switchKeyboard(boolean enabled) {
        hideCustomKeyboard();
        showAlphanumericKeyboard();
    }

    protected void syncAuthenticatedDevice() {
        if (!apiApplication.getSessionState().getTradingEnabled()) {
            apiProxyWrapper.queryAuthenticatedDeviceList2();
            apiApplication.getSessionState().setTradingEnabled(true);
        }
    }

    /**
     * Upper-cases and trims; null input gives null.
     */
    protected String toUpperString(String s) {
        return StringUtils.trim(StringUtils.upperCase(s));
    }

    /**
     * Connects the custom keyboard to the activity's normal key handling and to the user-challenge
     * dialog when that dialog is shown.
     */
    class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
        @Override
        public void onKey(int keyCode, int[] keyCodes) {
            // Enter hides the keyboard and drops focus, then submits the challenge answer if that
            // dialog's keyboard is showing. No key event is dispatched for Enter.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                hideCustomKeyboard();
                View focused = getCurrentFocus();
                if (focused != null) {
                    focused.clearFocus();
                }
                if (userChallengePopupWindowFragment == null)
                    return;

                if (userChallengePopupWindowFragment.isKeyboardShown()) {
                    userChallengePopupWindowFragment.submitAnswer();
                }
                return;
            } else {

                // Other keys are dispatched as a key-down through the activity, so the focused
                // view receives them as if typed. They go to the challenge listener only while
                // that dialog's keyboard is shown.
                long now = System.currentTimeMillis();
                KeyEvent event = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, 6);
                dispatchKeyEvent(event);

                if (userChallengePopupWindowFragment == null)
                    return;

                if (userChallengePopupWindowFragment.getKeyListener() == null)
                    return;

                if (userChallengePopupWindowFragment.isKeyboardShown()) {
                    userChallengePopupWindowFragment.getKeyListener().onKey(BaseActivity.this.getCurrentFocus(), keyCode, event);
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int keyCode) {
            // Enter's key-down is never dispatched, so its key-up is not either.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return;
            }
            // Other key-up events are dispatched and forwarded to the challenge listener whenever
            // it exists, whether or not its keyboard is showing.
            long now = System.currentTimeMillis();
            KeyEvent event = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, 6);
            dispatchKeyEvent(event);

            if (userChallengePopupWindowFragment == null)
                return;

            if (userChallengePopupWindowFragment.getKeyListener() == null)
                return;

            View currentFocus = BaseActivity.this.getCurrentFocus();
            userChallengePopupWindowFragment.getKeyListener().onKey(currentFocus, keyCode, event);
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
