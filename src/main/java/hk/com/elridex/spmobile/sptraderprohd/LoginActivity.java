/*
 * Drives the login screen. It loads saved connection profiles from the local database and splits
 * them into broker profiles and demo profiles, using the "APIDEMO" marker in their system id. It
 * fills the profile and host spinners, and on login it builds the host, port and server lists for
 * apiProxyWrapper before connecting. Profile downloads come back through the download listener
 * callbacks, which post to the handler and rebuild the lists and form through onProfilesLoaded and
 * reloadProfiles. A Mode field decides which inputs are shown, and setMode ends by refreshing the
 * device-status, fingerprint and token views that depend on it. Scheme links, QR results and push
 * extras are parked in the app state and replayed from onResume, onNewIntent and a delayed
 * loadProfileFromScheme.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.json.SystemProfileResponse;
import hk.com.elridex.spapi.profile.listener.DownloadSystemProfileListener;
import hk.com.elridex.spapi.profile.listener.EnhancedDownloadSystemProfileListener;
import hk.com.elridex.spapi.profile.persistence.dao.SystemProfileDao;
import hk.com.elridex.spapi.profile.persistence.dto.CategoryEnum;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spapi.profile.persistence.dto.LoginProfile;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spapi.profile.persistence.dto.TServerLink;
import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.auth.EncryptedCredentials;
import hk.com.elridex.spmobile.sptraderprohd.baidupush.Utils;
import hk.com.elridex.spmobile.sptraderprohd.common.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.DrawerMenuItem;
import hk.com.elridex.spmobile.sptraderprohd.common.LatencyComparator;
import hk.com.elridex.spmobile.sptraderprohd.common.LifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.RootChecker;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.MenuAdapter;
import hk.com.elridex.spmobile.sptraderprohd.notification.NotificationListener;
import hk.com.elridex.spmobile.sptraderprohd.service.ApiRequestService;
import hk.com.elridex.spmobile.sptraderprohd.service.response.DemoAccountInfo;
import hk.com.elridex.spmobile.sptraderprohd.service.response.ProdDetailResponse;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.AppStoreHelper;
import hk.com.elridex.spmobile.sptraderprohd.util.DecimalUtil;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Implements the profile download, lifecycle and notification callbacks itself. It is added to the
 * system profile manager in onCreate, updateLoginLayout and loadProfileFromScheme, and removed in
 * onPause and onDestroy.
 */
public class LoginActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        DownloadSystemProfileListener, EnhancedDownloadSystemProfileListener, LifecycleListener, NotificationListener {
    /**
     * Leaves ADD or COPY. updateModeFromProfiles returns to LIST, or to FIRST_TIME when the
     * spinner is empty. selectedProfile, which ADD replaced with an empty profile, is then taken
     * again from the spinner position. Ignored on a rooted device so the form stays as
     * showDeviceStatus left it.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!LoginActivity.this.isRooted) {
                LoginActivity.this.updateModeFromProfiles();
                LoginActivity.this.selectProfileFromSpinner();
            }
        }
    }

    /**
     * Switches to COPY mode, where setMode pre-fills a name for a copy of the current selection;
     * ignored on a rooted device.
     */
    class CopyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!LoginActivity.this.isRooted) {
                LoginActivity.this.setMode(Mode.COPY);
            }
        }
    }

    /**
     * Switches to ADD mode, which replaces selectedProfile with an empty profile, then focuses the
     * host field, the first empty one in that mode.
     */
    class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!LoginActivity.this.isRooted) {
                LoginActivity.this.setMode(Mode.ADD);
                LoginActivity.this.focusFirstEmptyField();
            }
        }
    }

    /**
     * Stores the copy as a new self-created LoginProfile. Its system id comes from the selected
     * profile; its name, port-80 flag and language come from the form.
     */
    class ConfirmCopyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Despite its name this variable holds the selected profile's LoginProfile; only its
            // system id is read.
            LoginProfile connectionProfile = LoginActivity.this.selectedProfile.getLoginProfile();
            LoginProfile loginProfile = new LoginProfile();
            loginProfile.setLanguageId(LoginActivity.this.getPreferredLanguage().getCode());
            loginProfile.setSystemId(connectionProfile.getSystemId());
            loginProfile.setSelfCreate(true);
            loginProfile.setProfileName(LoginActivity.this.profileEditText.getText().toString());
            loginProfile.setUsePort80(LoginActivity.this.port80CheckBox.isChecked());
            // The upper-cased user id is stored only when Save is ticked; otherwise the copy has
            // no user id.
            if (LoginActivity.this.saveUserCheckBox.isChecked()) {
                loginProfile.setUserId(LoginActivity.this.getUserIdUpper());
            }
            // The profile list is rebuilt from the database before selecting, so
            // selectProfileByLogin can find the new entry by name among self-created profiles.
            LoginActivity.this.apiApplication.getDatabase().getSystemProfileDao().getExtraLinkDao().save(loginProfile);
            LoginActivity.this.reloadProfiles();
            LoginActivity.this.setMode(Mode.LIST);
            LoginActivity.this.selectProfileByLogin(loginProfile);
        }
    }

    /**
     * Applies a language choice to the whole screen. The language is set and saved before profile
     * names and service links are rebuilt, because both read the current language.
     */
    class LanguageClickListener implements View.OnClickListener {
        private Language language;

        public LanguageClickListener(Language language) {
            this.language = language;
        }

        @Override
        public void onClick(View view) {
            LoginActivity.this.changeLanguage(this.language);
            LoginActivity.this.apiProxyWrapper.setLanguage(this.language);
            LoginActivity.this.savePreferredLanguage(this.language);
            LoginActivity.this.refreshProfileNames(true);
            LoginActivity.this.updateServiceButtons();
            // COPY mode's pre-filled name was built in the old language, so the copy is abandoned
            // and the list or first-use view is shown instead.
            if (LoginActivity.this.mode == Mode.COPY) {
                LoginActivity.this.updateModeFromProfiles();
            }
            LoginActivity.this.selectProfileFromSpinner();
            LoginActivity.this.apiApplication.getPushManager().updateAnonymousPushTokenIfRequired();
            LoginActivity.this.refreshInboxBadge();
        }
    }

    /**
     * Starts the "BS_F" profile download behind a progress dialog; see startPreload.
     */
    class LoadProfileClickListener implements View.OnClickListener {
        private Context context;

        public LoadProfileClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            LoginActivity.this.startPreload(this.context);
        }
    }

    /**
     * Hands the stored password to the fingerprint screen with request code 3. The key name is
     * built from the plain upper-cased user id, while both preference keys use the md5Upper form
     * via resolveKey. All three therefore change with the selected profile and the typed user id.
     */
    class FingerprintClickListener implements View.OnClickListener {
        private Activity activity;

        public FingerprintClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Map<String, Serializable> params = new HashMap<>();
            params.put("KeyName", LoginActivity.this.getProfileUrl(LoginActivity.ENCRYPTED_LOGIN_PASSWORD, false));
            params.put("EncryptedKey", LoginActivity.this.resolveKey(LoginActivity.ENCRYPTED_LOGIN_PASSWORD));
            params.put("EncryptedKeyIV", LoginActivity.this.resolveKey(LoginActivity.ENCRYPTED_LOGIN_PASSWORD_IV));
            UiHelper.startFingerprintAuthForResult(this.activity, Integer.valueOf(3), params);
        }
    }

    /**
     * Opens helpUrl, as last computed by updateServiceButtons, in the in-app web view titled with
     * the help text.
     */
    class HelpClickListener implements View.OnClickListener {
        public HelpClickListener() {
        }

        @Override
        public void onClick(View view) {
            LoginActivity.this.openWebPage(TextKey.HELP_LINK, LoginActivity.this.helpUrl);
        }
    }

    class DisclaimerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LoginActivity.this.showDisclaimer();
        }
    }

    class ResetPasswordClickListener implements View.OnClickListener {
        public ResetPasswordClickListener() {
        }

        @Override
        public void onClick(View view) {
            LoginActivity.this.openWebPage(TextKey.ANCHOR_RESET_PASSWORD, LoginActivity.this.resetPasswordUrl);
        }
    }

    /**
     * Opens the token screen for the typed user id, or for the auto-saved one when the field is
     * empty; see resolveUserId.
     */
    class TokenClickListener implements View.OnClickListener {
        BaseActivity activity;

        public TokenClickListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            String userId = LoginActivity.this.resolveUserId();
            Map<String, Serializable> params = new HashMap<>();
            params.put("UserId", userId);
            UiHelper.startTokenActivity(this.activity, params);
        }
    }

    /**
     * Opens the QR scanner only when camera and storage permissions are already held. When camera
     * permission is later granted under request code 3, onRequestPermissionsResult opens it
     * instead.
     */
    class QrCodeClickListener implements View.OnClickListener {
        BaseActivity activity;

        public QrCodeClickListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (LoginActivity.this.apiApplication.hasCameraAndStoragePermissions(this.activity)) {
                UiHelper.openQrCodePreview(this.activity);
            }
        }
    }

    /**
     * Starts the free-trial flow; loadDemoAccount fetches the demo account and logs into it.
     */
    class TrialClickListener implements View.OnClickListener {
        private Activity activity;

        public TrialClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            LoginActivity.this.loadDemoAccount(LoginActivity.this.demoLoginUrl);
        }
    }

    /**
     * Separates user picks from programmatic selections. onTouch sets touched, and only a
     * selection that follows a touch changes selectedServerLink. setSelection(0) in
     * applyServerLinks fires onItemSelected without a touch and is ignored, since applyServerLinks
     * sets selectedServerLink itself.
     */
    class HostSpinnerListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
        private boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            if (this.touched) {
                if (LoginActivity.this.selectedProfile == null) {
                    return;
                }
                if (LoginActivity.this.selectedProfile.getLinkedSystemProfile() == null) {
                    return;
                }
                // The flag is cleared only when the linked profile has links. pos indexes the same
                // list that applyServerLinks turned into hostNames, so spinner row and link line
                // up.
                if (LoginActivity.this.selectedProfile.getLinkedSystemProfile().gettServerLinkList().size() != 0) {
                    LoginActivity.this.selectedServerLink = LoginActivity.this.selectedProfile.getLinkedSystemProfile().gettServerLinkList().get(pos);
                    this.touched = false;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            this.touched = true;
            // Returning false lets the spinner still handle the touch and open its drop-down.
            return false;
        }
    }

    /**
     * Handles taps in the drawer list. Only item id 123, the inbox entry built in setupInboxMenu,
     * has an action: it toggles the drawer through drawerToggle and opens the inbox.
     */
    class NavItemClickListener implements AdapterView.OnItemClickListener {
        private BaseActivity activity;

        NavItemClickListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            MenuAdapter.ViewHolder itemViewHolder = (MenuAdapter.ViewHolder) view.getTag();
            if (((Integer) itemViewHolder.getItemId()).intValue() == 123) {
                LoginActivity.this.drawerToggle.onOptionsItemSelected(LoginActivity.this.drawerMenuItem);
                UiHelper.openInbox(this.activity, true);
            }
        }
    }

    /**
     * Uses the same touch-flag scheme as HostSpinnerListener, so only user picks call
     * selectProfile here. Programmatic setSelection calls from reloadProfiles and
     * selectProfileBySystemId do their own selection work.
     */
    class ProfileSpinnerListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
        private boolean touched = false;
        private Activity activity;
        private ImageView iconView;

        public ProfileSpinnerListener(Activity activity, ImageView iconView) {
            this.activity = activity;
            this.iconView = iconView;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            if (this.touched) {
                if (LoginActivity.this.profiles == null) {
                    return;
                }
                if (pos <= LoginActivity.this.profiles.size() && LoginActivity.this.profiles.size() != 0) {
                    LoginActivity.this.selectedProfile = LoginActivity.this.profiles.get(pos);
                    // A user pick sets userSelectingProfile, which stops selectActiveProfile from
                    // pulling the choice back to a scheme system id until onPause. It also drops
                    // any pending user id, so updateInputForm shows the profile's own saved id.
                    LoginActivity.this.userSelectingProfile = true;
                    LoginActivity.this.apiApplication.getAppState().setPendingUserId(null);
                    LoginActivity.this.selectProfile(LoginActivity.this.selectedProfile, true, null);
                    this.touched = false;
                } else {
                    return;
                }
            }
            // Service buttons are refreshed for every selection event, touched or not.
            LoginActivity.this.updateServiceButtons();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            this.touched = true;
            return false;
        }
    }

    /**
     * Mirrors the checkbox into saveUserChecked. performLogin reads that field rather than the
     * checkbox, and overrides it for demo and override logins.
     */
    class SaveUserCheckListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LoginActivity loginActivity;
            boolean checked;
            if (((CheckBox) view).isChecked()) {
                loginActivity = LoginActivity.this;
                checked = true;
            } else {
                loginActivity = LoginActivity.this;
                checked = false;
            }
            loginActivity.saveUserChecked = checked;
        }
    }

    /**
     * One class serves two roles. Built without an EditText, for the host and password fields, it
     * only re-evaluates the login button. Built with userIdEditText, it also refreshes the
     * fingerprint and token icons, whose keys depend on the user id, and may switch profile to
     * match the typed id.
     */
    class UserIdTextWatcher implements TextWatcher {
        private EditText editText;

        public UserIdTextWatcher() {
        }

        public UserIdTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            LoginActivity.this.onProfileTextChanged();
            // Compares by reference, so only the watcher built with userIdEditText reaches this
            // branch.
            if (this.editText != null && this.editText == LoginActivity.this.userIdEditText) {
                LoginActivity.this.updateFingerprintVisibility();
                LoginActivity.this.updateTokenIconVisibility();
                processUserId(editable);
            }
        }

        // Switches to the profile whose system matches the typed user id prefix.
        private void processUserId(Editable s) {
            String userId = s.toString();
            if (StringUtils.isNotEmpty(userId)) {
                String upperCaseUserId = StringUtils.upperCase(userId);
                // The mapping lookup uses the upper-cased id. An empty result means no system
                // matches, and any pending id is dropped.
                String matchedSystemId = LoginActivity.this.apiApplication.getAccountMappingManager().findMatchingSystemId(upperCaseUserId);
                if (!StringUtils.isNotEmpty(matchedSystemId)) {
                    LoginActivity.this.apiApplication.getAppState().setPendingUserId(null);
                } else if (StringUtils.isNotEmpty(upperCaseUserId)) {
                    // A switch happens only when the matched system differs from the current one.
                    // The typed id is parked as the pending user id so updateInputForm keeps it.
                    // The same Editable is passed down and rewritten in place, which calls this
                    // watcher again with the new text.
                    if (!StringUtils.equals(matchedSystemId, LoginActivity.this.apiApplication.getCurrentSystemId())) {
                        LoginActivity.this.apiApplication.getAppState().setSchemeSystemId(matchedSystemId);
                        LoginActivity.this.apiApplication.getAppState().setPendingUserId(upperCaseUserId);
                        LoginActivity.this.selectProfileBySystemId(matchedSystemId, false, s);
                    }
                } else {
                    LoginActivity.this.apiApplication.getAppState().setPendingUserId(null);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Hides both keyboards and logs in with the form's values; the null arguments mean no demo or
     * returned password replaces them.
     */
    class LoginButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LoginActivity.this.hideKeyboards();
            LoginActivity.this.performLogin(null, null);
        }
    }

    /**
     * Screen state read by setMode, updateLoginButtonState, focusFirstEmptyField,
     * updateFingerprintVisibility, performLogin and refreshLabel. LIST picks a saved profile and
     * host from spinners. FIRST_TIME and ADD take a typed host for a new empty profile. COPY names
     * a copy of the selected profile and swaps the login button for the confirm-copy button.
     */
    enum Mode {
        LIST,
        FIRST_TIME,
        ADD,
        COPY
    }

    /**
     * Preference key prefixes. getProfileUrl combines them with the system id and the user id
     * through buildKeyName, giving each profile and user its own stored encrypted password and IV.
     */
    private static final String ENCRYPTED_LOGIN_PASSWORD = "EncryptedLoginPassword-";
    private static final String ENCRYPTED_LOGIN_PASSWORD_IV = "EncryptedLoginPasswordIV-";
    private ImageView addProfileIcon;
    private Button loginButton;
    private LinearLayout profileIconsContainer;
    private DrawerLayout drawerLayout;
    private ImageView backIcon;
    private ImageView backToMarketIcon;
    private View backToMarketContainer;
    /**
     * Set when the user picks from the profile spinner and cleared in onPause; while set,
     * selectActiveProfile does not follow the scheme system id.
     */
    private boolean userSelectingProfile;
    private CheckBox saveUserCheckBox;
    private View menuFrame;
    private ImageButton menuButton;
    private ImageView copyProfileIcon;
    private View separatorView;
    private View profileIconsContainerView;
    private View checkBoxSaveUserView;
    private View profileContainer;
    private TextView profileLabel;
    private TextView hostLabel;
    private TextView userIdLabel;
    private TextView passwordLabel;
    private TextView versionLabel;
    private Spinner profileSpinner;
    private EditText profileEditText;
    private Spinner hostSpinner;
    private EditText hostEditText;
    private EditText userIdEditText;
    private EditText passwordEditText;
    private CheckBox port80CheckBox;
    private Button confirmCopyButton;
    private RadioButton englishRadio;
    private RadioButton tchiRadio;
    private RadioButton schiRadio;
    private TextView loginStatusText;
    private ScrollView scrollView;
    /**
     * 35dp converted to pixels in onCreate. setMode gives shown profile icons this width and
     * hidden ones zero, so hidden icons take no space.
     */
    private int iconWidth;
    /**
     * Backing lists of profileAdapter and hostAdapter. They are cleared and refilled in place and
     * followed by notifyDataSetChanged, so the adapters keep seeing the same list objects.
     */
    private List<String> profileNames = new ArrayList<>();
    private List<String> hostNames = new ArrayList<>();
    /**
     * Makes showDeviceStatus raise its alert once per activity instance, although it runs on every
     * setMode.
     */
    private boolean rootAlertShown;
    private boolean isRooted;
    /**
     * At most one preload dialog exists at a time: showPreloadProgress returns when one is up, and
     * dismissProgressDialog clears the field.
     */
    private ProgressDialog progressDialog;
    private Mode mode = Mode.LIST;
    /**
     * Broker profiles feed the spinner. Profiles whose system id contains "APIDEMO" go to
     * demoProfiles and never appear in it. Row i of profileNames corresponds to profiles[i] when
     * every display name resolves.
     */
    private List<ConnectionProfile> profiles = new ArrayList<>();
    private List<ConnectionProfile> demoProfiles = new ArrayList<>();
    private List<ListItem> menuItems = new ArrayList<>();
    private MenuAdapter menuAdapter;
    private ArrayAdapter<String> profileAdapter;
    private ArrayAdapter<String> hostAdapter;
    /**
     * Host used by performLogin in LIST mode. applyServerLinks sets it to the first link, and
     * HostSpinnerListener sets it to the touched row.
     */
    private TServerLink selectedServerLink;
    private ConnectionProfile selectedProfile;
    private boolean saveUserChecked;
    /**
     * Guards the automatic preload in updateLoginLayout so it fires once per activity instance.
     */
    private boolean firstTimeHandled;
    /**
     * Limits showNetworkError to one alert per preload; startPreload resets it.
     */
    private boolean networkErrorShown;
    private View loadProfileView;
    private View profileInputView;
    private Button loadProfileButton;
    private View helpIconView;
    private View disclaimerAnchorView;
    private TextView disclaimerHintLabel;
    private TextView disclaimerAnchorLabel;
    private TextView trialLabel;
    private TextView helpLinkLabel;
    private View trialIconView;
    private View resetPasswordIconView;
    private TextView resetPasswordLinkLabel;
    private View tokenIconView;
    private View qrCodeIconView;
    private TextView qrCodeLabel;
    private TextView tokenLabel;
    private LoginEventListener loginEventListener;
    private ListView navList;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerMenuItem drawerMenuItem;
    private TextView inboxBadge;
    private ListItem inboxItem;
    /**
     * textWatcher is shared by the host and password fields and only refreshes the login button.
     * userIdWatcher also drives the fingerprint and token icons and profile matching.
     */
    private UserIdTextWatcher textWatcher;
    private UserIdTextWatcher userIdWatcher;
    /**
     * Service links filled by updateServiceButtons and read by the click listeners,
     * updateFingerprintVisibility and openHelpLink.
     */
    private String demoLoginUrl;
    private String helpUrl;
    private String resetPasswordUrl;
    private View menuView;
    private View fingerprintButtonView;
    private TextView orLabel;
    private Button fingerprintButton;
    private ImageView logoImage;
    private View menuView2;

    /**
     * Registers an anonymous push token only while the "UsedFlag" preference is false or absent.
     */
    private void registerAnonymousTokenIfNeeded() {
        if (!this.apiApplication.getPreferences().getBoolean("UsedFlag", false)) {
            this.apiApplication.getPushManager().registerAnonymousToken(false, false);
        }
    }

    /**
     * Re-measures only when the speed test manager already has results. The work is posted to the
     * handler, and refreshLatencies hands the measuring to the executor.
     */
    private void reloadSelectedProfile() {
        if (!this.apiApplication.getSpeedTestManager().hasLatencyResults()) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.apiApplication.getSpeedTestManager().refreshLatencies();
                LoginActivity.this.refreshLatencies(LoginActivity.this.selectedProfile);
            }
        });
    }

    /**
     * Enables login only when every required field is non-empty. FIRST_TIME and ADD require host,
     * user id and password; other modes require only user id and password. Example: in LIST mode
     * with user id "A1" and an empty password the count is 1 of 2, so the button stays disabled.
     * The trial link is re-enabled on every call, undoing performLogin's disable once the user
     * types.
     */
    private void updateLoginButtonState() {
        List<EditText> editTextList = new ArrayList<>();
        switch (this.mode) {
            case FIRST_TIME:
            case ADD:
                editTextList.add(this.hostEditText);
                break;
            default:
                break;
        }
        editTextList.add(this.userIdEditText);
        editTextList.add(this.passwordEditText);
        EditText[] editTexts = editTextList.toArray(new EditText[editTextList.size()]);
        int notEmptyCount = 0;
        for (int i = 0; i < editTexts.length; i++) {
            if (!editTexts[i].getText().toString().isEmpty()) {
                notEmptyCount++;
            }
        }
        if (notEmptyCount == editTexts.length) {
            setLoginEnabled(true);
        } else {
            setLoginEnabled(false);
        }
        setTrialEnabled(true);
    }

    /**
     * Focuses the first empty field, checking fields in the same order as updateLoginButtonState;
     * skipped on rooted devices.
     */
    private void focusFirstEmptyField() {
        if (this.isRooted) {
            return;
        }
        // The literal is non-blank, so this reduces to leaving focus alone when there are no
        // broker profiles.
        if (StringUtils.isNotBlank("BS") && CollectionUtils.isEmpty(this.profiles)) {
            return;
        }
        List<EditText> editTextList = new ArrayList<>();
        switch (this.mode) {
            case FIRST_TIME:
            case ADD:
                editTextList.add(this.hostEditText);
                break;
            default:
                break;
        }
        editTextList.add(this.userIdEditText);
        editTextList.add(this.passwordEditText);
        EditText[] editTexts = editTextList.toArray(new EditText[editTextList.size()]);
        for (int i = 0; i < editTexts.length; i++) {
            if (editTexts[i].getText().toString().isEmpty()) {
                editTexts[i].requestFocus();
                return;
            }
        }
    }

    /**
     * Recomputes the help, trial and reset-password links and shows each icon only when its link
     * is set. A help link taken from the broker portal's spfeatures list is replaced by the broker
     * help web id whenever that one resolves.
     */
    private void updateServiceButtons() {
        String serviceUrl = null;
        String portalUrl = getBrokerPortalUrl();
        Map<String, Object> services = new HashMap<>();
        // The broker portal link may carry a comma separated list of enabled features.
        if (StringUtils.isNotEmpty(portalUrl)) {
            // Example: a portal link with "spfeatures=help,demo" in its query gives services help
            // and demo. serviceUrl becomes the link with "spfeatures=help,demo" cut out. Without
            // an spfeatures value, serviceUrl stays null and resolveLinkVisibility hides the help
            // icon.
            String features = HttpUrl.parse(portalUrl).queryParameter("spfeatures");
            if (StringUtils.isNotEmpty(features)) {
                for (String service : StringUtils.split(features, ",")) {
                    services.put(service, Boolean.TRUE);
                }
                serviceUrl = StringUtils.replace(portalUrl, "spfeatures=" + features, "");
            }
        }
        this.helpUrl = resolveLinkVisibility(serviceUrl, "help", services, this.helpIconView);
        String helpUrl = WebLinkHelper.resolveServiceUrl(this.apiProxyWrapper, this.apiApplication.getAppState().getConnectionProfile(), WebId.WEBID_BROKER_HELP, true);
        if (StringUtils.isNotEmpty(helpUrl)) {
            this.helpUrl = this.apiApplication.buildWebUrl(helpUrl);
        }
        // The icon is set again here because the web id lookup above can override what
        // resolveLinkVisibility decided.
        if (StringUtils.isNotEmpty(this.helpUrl)) {
            this.helpIconView.setVisibility(View.VISIBLE);
        } else {
            this.helpIconView.setVisibility(View.GONE);
        }
        // When no demo link resolves, only the icon is hidden; demoLoginUrl keeps its earlier
        // value.
        String demoLoginUrl = WebLinkHelper.resolveServiceUrl(this.apiProxyWrapper, this.apiApplication.getAppState().getConnectionProfile(), WebId.WEBID_DEMO_LOGIN, true);
        if (StringUtils.isNotEmpty(demoLoginUrl)) {
            this.demoLoginUrl = demoLoginUrl;
            this.trialIconView.setVisibility(View.VISIBLE);
        } else {
            this.trialIconView.setVisibility(View.GONE);
        }
        String resetPasswordUrl = WebLinkHelper.resolveServiceUrl(this.apiProxyWrapper, this.apiApplication.getAppState().getConnectionProfile(), WebId.WEBID_RESET_PASSWORD, true);
        // Unlike demoLoginUrl, the reset link is set to null when it does not resolve.
        this.resetPasswordUrl = StringUtils.isNotEmpty(resetPasswordUrl) ? this.apiApplication.buildWebUrl(resetPasswordUrl) : null;
        if (StringUtils.isNotEmpty(this.resetPasswordUrl)) {
            this.resetPasswordIconView.setVisibility(View.VISIBLE);
        } else {
            this.resetPasswordIconView.setVisibility(View.GONE);
        }
    }

    private String getUserIdUpper() {
        return toUpperString(this.userIdEditText.getText().toString());
    }

    /**
     * With the intent gone, a later handleSchemeUrl finds no intent and returns false, so one
     * scheme link is handled only once.
     */
    private void clearIntent() {
        setIntent(null);
    }

    /**
     * Synchronized together with networkErrorShown, so repeated speed-test failures produce a
     * single message. The status text and alert are posted to the handler rather than run on the
     * calling thread.
     */
    private synchronized void showNetworkError() {
        if (!this.networkErrorShown) {
            this.networkErrorShown = true;
            dismissProgressDialog();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.this.appendText(LoginActivity.this.loginStatusText, LoginActivity.this.scrollView, TextRegistry.getText(LoginActivity.this.languageId, TextKey.DOWNLOAD_PROFILE_NETWORK_ERROR));
                    UiHelper.showAlert(LoginActivity.this, LoginActivity.this.languageId, TextRegistry.getText(LoginActivity.this.languageId, TextKey.DOWNLOAD_PROFILE_NETWORK_ERROR));
                }
            });
        }
    }

    /**
     * A second call finds the field null and does nothing.
     */
    private synchronized void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Runs only when there are no broker profiles. It picks the "SPAPIDEMO_F" demo profile and
     * publishes it as the connection profile. The loop has no break, so with several matches the
     * last one wins; with none, selectedProfile is left untouched.
     */
    private synchronized void selectDemoProfile() {
        if (CollectionUtils.size(this.profiles) == 0) {
            for (ConnectionProfile profile : this.demoProfiles) {
                if (StringUtils.equals(profile.getLinkedSystemProfile().getSystemId(), "SPAPIDEMO_F")) {
                    this.selectedProfile = profile;
                    this.apiApplication.getAppState().setConnectionProfile(this.selectedProfile);
                }
            }
        }
    }

    /**
     * Takes the profile at the spinner's position. An invalid position, such as -1 on an empty
     * spinner, throws; the exception is only logged and selectedProfile stays as it was.
     */
    private synchronized void selectProfileFromSpinner() {
        try {
            this.selectedProfile = this.profiles.get(this.profileSpinner.getSelectedItemPosition());
        } catch (Exception e) {
            SPLog.e(this.LOG_TAG, "Exception:", e);
        }
    }

    /**
     * Re-adds this activity as a download listener, since onPause removes it. It then requests the
     * selected broker's demo profile and the built-in "SPAPIDEMO_F" one. Their results arrive
     * through onDownloadCompleted and onEnhancedSystemProfileDownloaded.
     */
    private void registerProfileListeners() {
        this.apiApplication.getSystemProfileManager().addDownloadListener((DownloadSystemProfileListener) this);
        this.apiApplication.getSystemProfileManager().addEnhancedDownloadListener((EnhancedDownloadSystemProfileListener) this);
        downloadCompleteDemoProfile();
        downloadBuiltInDemoProfile();
    }

    /**
     * Maps the selected broker's system id to its demo system id and requests both the login
     * profile and the extended profile for it. Skipped when nothing with a system id is selected.
     */
    private void downloadCompleteDemoProfile() {
        String activeSystemId = getActiveSystemId();
        if (StringUtils.isEmpty(activeSystemId)) {
            SPLog.d(this.LOG_TAG, "skipped downloadCompleteDemoProfile");
            return;
        }
        String systemId = this.apiApplication.getDemoSystemId(activeSystemId);
        this.apiApplication.getApiRequestService().downloadSystemProfileByLogin(systemId, null);
        this.apiApplication.getApiRequestService().downloadSystemProfileExt(systemId);
    }

    private void downloadBuiltInDemoProfile() {
        this.apiApplication.getApiRequestService().downloadSystemProfileByLogin("SPAPIDEMO_F", null);
        this.apiApplication.getApiRequestService().downloadSystemProfileExt("SPAPIDEMO_F");
    }

    /**
     * Returns the broker portal link of the selected profile. Returns null when there are no
     * broker profiles, nothing is selected, or the selection has no linked system profile.
     */
    private synchronized String getBrokerPortalUrl() {
        if (CollectionUtils.isEmpty(this.profiles)) {
            return null;
        }
        if (this.selectedProfile == null) {
            return null;
        }
        if (this.selectedProfile.getLinkedSystemProfile() == null) {
            return null;
        }
        return this.selectedProfile.getLinkedSystemProfile().getServiceLink().getLink(WebId.WEBID_BROKER_PORTAL.getValue());
    }

    /**
     * Shows fingerprint login only when all of these hold: the per-user "SaveLoginPassword-" flag
     * is on, the device supports fingerprints, an encrypted password is stored for this profile
     * and user, the mode is LIST, and the API level is at least 23. It also hides the menu row
     * when neither a help nor a demo link exists, which is why callers run it after
     * updateServiceButtons.
     */
    private void updateFingerprintVisibility() {
        boolean enableFinterpint = false;
        String passwordFingerpintEnabledKey = resolveKey("SaveLoginPassword-");
        boolean fpAuthEnabled = this.apiApplication.getPasswordCryptoManager().isFingerprintAvailable();
        boolean sslPasswordFingerpintEnabled = this.apiApplication.getPreferences().getBoolean(passwordFingerpintEnabledKey, false);
        String passwordFingerpintValue = this.apiApplication.getPreferences().getString(resolveKey(ENCRYPTED_LOGIN_PASSWORD), "");
        if (sslPasswordFingerpintEnabled && fpAuthEnabled) {
            enableFinterpint = true;
        }
        if (StringUtils.isEmpty(passwordFingerpintValue)) {
            enableFinterpint = false;
        }
        switch (this.mode) {
            case FIRST_TIME:
            case ADD:
            case COPY:
                enableFinterpint = false;
                break;
            default:
                break;
        }
        if (Build.VERSION.SDK_INT < 23) {
            enableFinterpint = false;
        }
        if (StringUtils.isEmpty(this.helpUrl) && StringUtils.isEmpty(this.demoLoginUrl)) {
            this.menuView.setVisibility(View.GONE);
        } else {
            this.menuView.setVisibility(View.VISIBLE);
        }
        if (enableFinterpint) {
            this.separatorView.setVisibility(View.VISIBLE);
            this.fingerprintButtonView.setVisibility(View.VISIBLE);
            return;
        }
        this.separatorView.setVisibility(View.GONE);
        this.fingerprintButtonView.setVisibility(View.GONE);
    }

    /**
     * Despite the name, this requests a fresh extended profile download for the selected system;
     * it returns early when no system id is known.
     */
    private void clearSelectedSystemCache() {
        if (this.selectedProfile == null) {
            return;
        }
        if (this.selectedProfile.getLinkedSystemProfile() == null) {
            return;
        }
        String systemId = this.selectedProfile.getLinkedSystemProfile().getSystemId();
        if (StringUtils.isEmpty(systemId)) {
            return;
        }
        this.apiApplication.getApiRequestService().downloadSystemProfileExt(systemId);
    }

    /**
     * Returns the typed user id upper-cased. When the field is empty, it decrypts the auto-saved
     * id from its stored value and IV, using the built key name for both the preference lookup and
     * the decryption.
     */
    private String resolveUserId() {
        String userId = StringUtils.upperCase(this.userIdEditText.getText().toString());
        if (StringUtils.isEmpty(userId)) {
            String saveUerUrl = this.apiApplication.buildKey("EncryptedAutoSaveUserId-");
            String saveUserEncryptedValue = this.apiApplication.getPreferences().getString(saveUerUrl, "");
            String saveUserEncryptedValueIV = this.apiApplication.getPreferences().getString(this.apiApplication.buildKey("EncryptedAutoSaveUserIdIV-"), "");
            userId = this.apiApplication.getCryptoHelper().decrypt(saveUerUrl, new EncryptedCredentials(saveUserEncryptedValue, saveUserEncryptedValueIV));
        }
        return userId;
    }

    /**
     * Shows the icon and returns the link decorated by buildAppUrl only when serviceUrl is set and
     * the spfeatures list contained serviceKey. Otherwise it hides the icon and returns null.
     */
    private String resolveLinkVisibility(String serviceUrl, String serviceKey, Map<String, Object> services, View iconView) {
        if (StringUtils.isEmpty(serviceUrl) || !services.containsKey(serviceKey)) {
            iconView.setVisibility(View.GONE);
            return null;
        }
        serviceUrl = buildAppUrl(serviceUrl, serviceKey);
        iconView.setVisibility(View.VISIBLE);
        return serviceUrl;
    }

    /**
     * Builds a per-profile key from a prefix, the selected system id and the upper-cased typed
     * user id; the user id is hashed with md5Upper when needEncrypt is set. Returns null with no
     * linked system profile, so fingerprint and token keys are null then.
     */
    private String getProfileUrl(String url, boolean needEncrypt) {
        if (this.selectedProfile == null) {
            return null;
        }
        if (this.selectedProfile.getLinkedSystemProfile() == null) {
            return null;
        }
        String systemId = this.selectedProfile.getLinkedSystemProfile().getSystemId();
        String userId = getUserIdUpper();
        if (needEncrypt) {
            userId = ApiRequestService.md5Upper(userId);
        }
        return this.apiApplication.buildKeyName(url, systemId, userId);
    }

    /**
     * Starts the "BS_F" preload. The error flag is reset so a new failure can alert again, and the
     * session is pointed at that system. The dialog is shown before the request so
     * onDownloadCompleted or onDownloadError can dismiss it.
     */
    private void startPreload(Context context) {
        this.networkErrorShown = false;
        this.apiProxyWrapper.getSession().setSystemId("BS_F");
        showPreloadProgress(context);
        this.apiApplication.getApiRequestService().downloadSystemProfileByLogin("BS_F", null);
    }

    /**
     * Turns a push notification's extras into a pending inbox message plus the "showInbox" scheme
     * action, which the resume path reads later. Every extra is logged. Any exception while
     * reading them is logged and ignored.
     */
    private void handleIntentMessage(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            try {
                for (String key : intent.getExtras().keySet()) {
                    SPLog.d(this.LOG_TAG, "Intent Bundle, key: " + key + ", value: " + intent.getExtras().get(key));
                    if (StringUtils.equals(key, "sp.messageId")) {
                        String messageId = intent.getExtras().getString("sp.messageId");
                        CategoryEnum category = CategoryEnum.fromValue(intent.getExtras().getString("sp.category"));
                        SPLog.d(this.LOG_TAG, "Intent messageId: " + messageId);
                        InboxMessage inboxMessage = new InboxMessage();
                        inboxMessage.setMessageId(messageId);
                        inboxMessage.setCategory(category.intValue());
                        getApiApplication().getAppState().setPendingInboxMessage(inboxMessage);
                        getApiApplication().getAppState().setSchemeAction("showInbox");
                    }
                }
            } catch (Exception e) {
                SPLog.e(this.LOG_TAG, "Check Intent data", e);
            }
        }
    }

    /**
     * Rebuilds hostNames from the profile's server links, stamping each link with its cached
     * latency, and then selects the first link. Latency labels are added only when display is
     * enabled and the profile has more than one link.
     */
    private void applyServerLinks(ConnectionProfile connectionProfile) {
        this.hostNames.clear();
        String defaultHost = this.apiApplication.getPreferences().getString(UiHelper.loginHostKey(connectionProfile.getLoginProfile().getProfileName()), null);
        if (connectionProfile.getLinkedSystemProfile() != null) {
            for (TServerLink serverLink : connectionProfile.getLinkedSystemProfile().gettServerLinkList()) {
                serverLink.setLatency(this.apiApplication.getSpeedTestManager().getCachedLatency(serverLink.getHost()));
                StringBuilder pserverName = new StringBuilder();
                pserverName.append(serverLink.getHostDesc());
                if (this.apiApplication.isLatencyDisplayEnabled() && CollectionUtils.size(connectionProfile.getLinkedSystemProfile().gettServerLinkList()) > 1) {
                    // Example: a link described as "Main" with latency 12.5 shows "Main [", the
                    // formatted 12.5, then "ms]". With no measurement yet it shows "Main [ - ]".
                    if (serverLink.getLatency() == null) {
                        pserverName.append(" [ - ]");
                    } else {
                        pserverName.append(" [").append(DecimalUtil.format(serverLink.getLatency().doubleValue())).append("ms]");
                    }
                }
                this.hostNames.add(pserverName.toString());
                StringUtils.equalsIgnoreCase(serverLink.getHost(), defaultHost);
            }
        }
        this.hostAdapter.notifyDataSetChanged();
        // Index 0 follows the list order, which sortAndApplyLinks sets with LatencyComparator
        // before calling here. With no linked profile or no links the lookup throws; the exception
        // is ignored and selectedServerLink stays unchanged.
        try {
            this.hostSpinner.setSelection(0);
            this.selectedServerLink = connectionProfile.getLinkedSystemProfile().gettServerLinkList().get(0);
        } catch (Exception e) {
        }
    }

    /**
     * Loads a profile into the form and app state and decides which user id to show. Later sources
     * win: first the saved id for non-demo profiles, then the scheme user id when a scheme launch
     * targets this system, then a pending id typed by the user.
     */
    private void updateInputForm(ConnectionProfile connectionProfile, Editable userIdInput) {
        SPLog.d(this.LOG_TAG, "SaveUserIdFlow, updateInputForm connectionProfile: " + ReflectionToStringBuilder.toString(connectionProfile.getLoginProfile()));
        this.apiApplication.getAppState().setConnectionProfile(connectionProfile);
        if (connectionProfile.getLinkedSystemProfile() != null) {
            setBrokerDemoProfile(connectionProfile.getLinkedSystemProfile().getSystemId());
        }
        String userId = "";
        // Demo systems never fill the user id or tick Save, even when an id is stored.
        if (StringUtils.isNotEmpty(connectionProfile.getLoginProfile().getUserId())) {
            if (!StringUtils.contains(connectionProfile.getLinkedSystemProfile().getSystemId(), "APIDEMO")) {
                this.saveUserChecked = true;
                this.saveUserCheckBox.setChecked(true);
                // Saved ids may be stored encrypted; performLogin stores them plain with the
                // encrypted flag off.
                if (connectionProfile.getLoginProfile().isUserIdEncrypted()) {
                    userId = this.apiApplication.getUserIdCipher().decryptUserId(connectionProfile.getLoginProfile());
                } else {
                    userId = connectionProfile.getLoginProfile().getUserId();
                }
            }
        } else {
            this.saveUserCheckBox.setChecked(false);
            this.saveUserChecked = false;
        }
        if (this.apiApplication.getAppState().isSchemeLaunch()) {
            if (StringUtils.equals(connectionProfile.getLinkedSystemProfile().getSystemId(), this.apiApplication.getAppState().getSchemeSystemId())) {
                userId = this.apiApplication.getAppState().getSchemeUserId();
            }
        }
        String intentPlaceholederUserId = this.apiApplication.getAppState().getPendingUserId();
        if (StringUtils.isNotEmpty(intentPlaceholederUserId)) {
            // The pending id wins unless the chosen id already extends it. For example, pending
            // "AB12" keeps a saved "AB1234" but replaces a saved "XY9". It is then cleared so it
            // applies once.
            if (StringUtils.isEmpty(userId) || !StringUtils.startsWith(userId, intentPlaceholederUserId)) {
                userId = intentPlaceholederUserId;
            }
            this.apiApplication.getAppState().setPendingUserId(null);
        }
        this.apiApplication.getAccountMappingManager().buildAccountMapping();
        // A null userIdInput means the text is set through setUserIdText. When called from the
        // user id watcher, that watcher's own Editable is rewritten in place instead.
        if (userIdInput == null) {
            setUserIdText(userId);
        } else {
            userIdInput.replace(0, userIdInput.length(), userId);
        }
        // Follows the text change with language, service-link, fingerprint and token refreshes,
        // all of which read the newly set profile and user id.
        this.apiProxyWrapper.setLanguage(getPreferredLanguage());
        refreshLanguageUi();
        updateServiceButtons();
        updateFingerprintVisibility();
        updateTokenIconVisibility();
    }

    /**
     * Applies a picked profile. Its English name is stored as "ActiveProfile" so reloadProfiles
     * restores it, and the form, host list, banner logo and latencies are refreshed. Profiles
     * without a linked system profile are ignored entirely.
     */
    private void selectProfile(ConnectionProfile connectionProfile, boolean checkDemoProfile, Editable userIdEditable) {
        if (connectionProfile.getLinkedSystemProfile() == null) {
            return;
        }
        this.apiApplication.getPreferences().putString("ActiveProfile", connectionProfile.getLinkedSystemProfile().getProfileNameEN());
        updateInputForm(connectionProfile, userIdEditable);
        applyServerLinks(connectionProfile);
        String systemId = connectionProfile.getSystemId();
        this.apiApplication.getSystemProfileManager().loadLogoWithSuffix(this.logoImage, "WL_", "BANNER", systemId);
        refreshLatencies(connectionProfile);
        if (checkDemoProfile) {
            downloadCompleteDemoProfile();
        }
    }

    /**
     * Selects the first self-created profile with the given name. When that login profile has a
     * user id, Save is ticked and the id is shown.
     */
    private synchronized void selectProfileByLogin(LoginProfile loginProfile) {
        try {
            int index = 0;
            for (ConnectionProfile connectionProfile : this.profiles) {
                if (connectionProfile.getLoginProfile().isSelfCreate() && StringUtils.equals(loginProfile.getProfileName(), connectionProfile.getLoginProfile().getProfileName())) {
                    break;
                }
                index++;
            }
            this.profileSpinner.setSelection(index);
            if (StringUtils.isNotEmpty(loginProfile.getUserId())) {
                this.saveUserCheckBox.setChecked(true);
                setUserIdText(loginProfile.getUserId());
            }
        } catch (Exception e) {
            SPLog.e(this.LOG_TAG, "Exception:", e);
        }
    }

    /**
     * Lays out the form for a mode. Icons hidden with INVISIBLE also get width 0 so the icon row
     * collapses; visible ones get iconWidth. FIRST_TIME and ADD replace selectedProfile with an
     * empty profile, so leaving them needs the selection restored, as BackClickListener does.
     */
    private void setMode(Mode mode) {
        switch (mode) {
            case FIRST_TIME:
                this.profileContainer.setVisibility(View.GONE);
                this.loginButton.setVisibility(View.VISIBLE);
                this.confirmCopyButton.setVisibility(View.GONE);
                // In first use the profile field is a disabled caption and the host field is
                // emptied for typing.
                this.profileEditText.setText(TextRegistry.getText(this.languageId, TextKey.MSG_FIRST_TIME_USE));
                this.profileEditText.setEnabled(false);
                this.logoImage.setVisibility(View.VISIBLE);
                this.addProfileIcon.setVisibility(View.INVISIBLE);
                this.addProfileIcon.getLayoutParams().width = 0;
                this.copyProfileIcon.setVisibility(View.INVISIBLE);
                this.copyProfileIcon.getLayoutParams().width = 0;
                this.backIcon.setVisibility(View.INVISIBLE);
                this.backIcon.getLayoutParams().width = 0;
                this.profileSpinner.setVisibility(View.INVISIBLE);
                this.hostSpinner.setVisibility(View.INVISIBLE);
                this.profileEditText.setVisibility(View.VISIBLE);
                this.hostEditText.setVisibility(View.VISIBLE);
                this.hostEditText.setText("");
                this.hostEditText.setHint(TextRegistry.getText(this.languageId, TextKey.MSG_FIRST_TIME_USE));
                this.selectedProfile = createEmptyProfile();
                break;
            case LIST:
                this.profileContainer.setVisibility(View.VISIBLE);
                this.loginButton.setVisibility(View.VISIBLE);
                this.confirmCopyButton.setVisibility(View.GONE);
                this.logoImage.setVisibility(View.VISIBLE);
                this.addProfileIcon.setVisibility(View.VISIBLE);
                // The add icon ends hidden in LIST mode but keeps iconWidth.
                this.addProfileIcon.setVisibility(View.GONE);
                this.addProfileIcon.getLayoutParams().width = this.iconWidth;
                this.copyProfileIcon.setVisibility(View.VISIBLE);
                this.copyProfileIcon.getLayoutParams().width = this.iconWidth;
                this.backIcon.setVisibility(View.INVISIBLE);
                this.backIcon.getLayoutParams().width = 0;
                this.profileLabel.setVisibility(View.VISIBLE);
                this.profileSpinner.setVisibility(View.VISIBLE);
                this.hostSpinner.setVisibility(View.VISIBLE);
                this.profileEditText.setVisibility(View.INVISIBLE);
                this.hostEditText.setVisibility(View.INVISIBLE);
                break;
            case ADD:
                this.profileContainer.setVisibility(View.VISIBLE);
                this.logoImage.setVisibility(View.INVISIBLE);
                this.loginButton.setVisibility(View.VISIBLE);
                this.confirmCopyButton.setVisibility(View.GONE);
                this.profileEditText.setEnabled(false);
                this.profileEditText.setText(TextRegistry.getText(this.languageId, TextKey.MSG_ADD_BROKER));
                this.addProfileIcon.setVisibility(View.INVISIBLE);
                this.addProfileIcon.getLayoutParams().width = 0;
                this.copyProfileIcon.setVisibility(View.INVISIBLE);
                this.copyProfileIcon.getLayoutParams().width = 0;
                this.backIcon.setVisibility(View.VISIBLE);
                this.backIcon.getLayoutParams().width = this.iconWidth;
                this.profileSpinner.setVisibility(View.INVISIBLE);
                this.hostSpinner.setVisibility(View.INVISIBLE);
                this.profileEditText.setVisibility(View.INVISIBLE);
                this.profileLabel.setVisibility(View.INVISIBLE);
                this.hostEditText.setVisibility(View.VISIBLE);
                this.hostEditText.setText("");
                this.hostEditText.setHint(TextRegistry.getText(this.languageId, TextKey.MSG_ADD_BROKER));
                this.selectedProfile = createEmptyProfile();
                break;
            case COPY:
                this.profileContainer.setVisibility(View.VISIBLE);
                this.logoImage.setVisibility(View.VISIBLE);
                this.loginButton.setVisibility(View.GONE);
                this.confirmCopyButton.setVisibility(View.VISIBLE);
                this.addProfileIcon.setVisibility(View.INVISIBLE);
                this.addProfileIcon.getLayoutParams().width = 0;
                this.copyProfileIcon.setVisibility(View.INVISIBLE);
                this.copyProfileIcon.getLayoutParams().width = 0;
                this.backIcon.setVisibility(View.VISIBLE);
                this.backIcon.getLayoutParams().width = this.iconWidth;
                // The copy name is the system profile name in the current language, then " (", the
                // COPY text and ")". A missing linked profile is logged and leaves only the
                // suffix. The cursor is put at the end of the text.
                StringBuilder copyName = new StringBuilder();
                try {
                    switch (this.languageId) {
                        case ENG:
                            copyName.append(this.selectedProfile.getLinkedSystemProfile().getProfileNameEN());
                            break;
                        case TCHI:
                            copyName.append(this.selectedProfile.getLinkedSystemProfile().getProfileNameZHHK());
                            break;
                        case SCHI:
                            copyName.append(this.selectedProfile.getLinkedSystemProfile().getProfileNameZHCN());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    SPLog.e(this.LOG_TAG, "Exception:", e);
                }
                copyName.append(" (").append(TextRegistry.getText(this.languageId, TextKey.COPY)).append(")");
                String copyNameText = copyName.toString();
                this.profileEditText.setEnabled(true);
                this.profileEditText.setText(copyNameText);
                this.profileEditText.setSelection(copyNameText.length());
                this.profileEditText.setVisibility(View.VISIBLE);
                this.hostEditText.setVisibility(View.INVISIBLE);
                this.profileLabel.setVisibility(View.VISIBLE);
                this.profileSpinner.setVisibility(View.INVISIBLE);
                this.hostSpinner.setVisibility(View.VISIBLE);
                this.profileEditText.requestFocus();
                break;
            default:
                break;
        }
        // Whatever the case above set, the copy icon ends hidden with zero width.
        this.copyProfileIcon.setVisibility(View.INVISIBLE);
        this.copyProfileIcon.getLayoutParams().width = 0;
        // The mode is stored before the visibility updates that read it. showDeviceStatus runs
        // after the layout work, so on a rooted or wrongly signed device it disables inputs again,
        // including the profile field that COPY enables.
        this.mode = mode;
        this.profileIconsContainer.requestLayout();
        showDeviceStatus();
        updateFingerprintVisibility();
        updateTokenIconVisibility();
    }

    /**
     * Marks the web view as opened so the next onResume only clears the flag and leaves the form
     * as it is.
     */
    private void openWebPage(TextKey key, String url) {
        this.apiApplication.getAppState().setWebViewOpened(true);
        startWebViewActivity(TextRegistry.getText(this.languageId, key), url);
    }

    /**
     * Collects host, port, credentials and server lists, stores them on selectedProfile and in app
     * state, resets session and caches, and starts a fresh connection. overrideMd5Password and
     * overrideUserId come from the demo account or from onActivityResult's "FirstPassword" extra,
     * and replace the typed values.
     */
    private void performLogin(String overrideMd5Password, String overrideUserId) {
        String host;
        // Login state is cleared and both buttons are disabled before anything else.
        // updateLoginButtonState re-enables them on the next text change.
        this.apiApplication.getAppState().resetLoginState();
        this.apiApplication.getAppState().setLoggedIn(false);
        this.apiProxyWrapper.setSessionKey("");
        setLoginEnabled(false);
        setTrialEnabled(false);
        switch (this.mode) {
            case FIRST_TIME:
            case ADD:
                host = StringUtils.trim(this.hostEditText.getText().toString());
                break;
            case LIST:
                host = StringUtils.trim(this.selectedServerLink.getHost());
                break;
            default:
                host = null;
                break;
        }
        String userId = getUserIdUpper();
        String password = this.passwordEditText.getText().toString();
        if (StringUtils.isNotEmpty(overrideUserId)) {
            this.saveUserChecked = true;
            userId = overrideUserId;
        }
        if (this.selectedProfile.getLinkedSystemProfile() != null) {
            // Demo systems never save the user id, even for override logins.
            if (StringUtils.contains(this.selectedProfile.getLinkedSystemProfile().getSystemId(), "APIDEMO")) {
                this.saveUserChecked = false;
            }
        }
        if (StringUtils.isNotEmpty(overrideMd5Password)) {
            password = overrideMd5Password;
        }
        boolean usePort80 = this.port80CheckBox.isChecked();
        // Override logins ignore the spinner and use the profile's first server link. If that
        // lookup fails, the failure is logged and the host chosen above is kept.
        if (StringUtils.isNotEmpty(overrideUserId)) {
            try {
                host = this.selectedProfile.getLinkedSystemProfile().gettServerLinkList().get(0).getHost();
            } catch (Exception e) {
                SPLog.e(this.LOG_TAG, "Exception: ", e);
            }
        }
        // Example: "myhost:9000" becomes host "myhost" with port 9000. "myhost" alone keeps 8080,
        // and a non-numeric port after the colon also keeps 8080. Ticking port 80 then forces 80
        // in every case.
        int port = 8080;
        String[] parts = host.split(":");
        if (parts.length == 2) {
            host = parts[0];
            try {
                port = Integer.parseInt(parts[1]);
            } catch (Exception e2) {
            }
        }
        if (usePort80) {
            port = 80;
        }
        this.apiApplication.getAppState().setOrderPending(this.saveUserChecked);
        // The user id is stored plain, or blank when Save is off, so a later reloadProfiles shows
        // it only when it was saved.
        this.selectedProfile.getLoginProfile().setUserIdEncrypted(false);
        if (this.saveUserChecked) {
            this.selectedProfile.getLoginProfile().setUserId(userId);
        } else {
            this.selectedProfile.getLoginProfile().setUserId("");
        }
        this.selectedProfile.getLoginProfile().setLanguageId(this.languageId.getCode());
        this.selectedProfile.getLoginProfile().setUsePort80(usePort80);
        this.selectedProfile.setHost(host);
        this.selectedProfile.setPort(port);
        this.apiApplication.getAppState().setConnectionProfile(this.selectedProfile);
        // Trade hosts start with the chosen host; the loop below appends the profile's remaining
        // links.
        ArrayList<TServerHost> pserverHosts = new ArrayList<>();
        if (StringUtils.isNotEmpty(host)) {
            TServerHost currentHost = new TServerHost();
            currentHost.setHost(host);
            currentHost.setPort(port);
            pserverHosts.add(currentHost);
        }
        this.apiApplication.getSessionState().resetSession();
        this.apiApplication.resetCaches();
        setDeviceInfo();
        this.apiProxyWrapper.setCredentials(userId, password);
        this.apiProxyWrapper.setLanguage(this.languageId);
        this.apiProxyWrapper.resetPriceServers();
        this.apiProxyWrapper.resetQuoteServers();
        SystemProfile systemProfile = this.selectedProfile.getLinkedSystemProfile();
        if (systemProfile != null) {
            // The selected host is already first in the list; the profile's other links follow as fallbacks.
            for (TServerLink serverLink : systemProfile.gettServerLinkList()) {
                int pserverPort = serverLink.getPort();
                // A link port of 0 means the default 8080, and port 80 overrides both. A link with
                // the same host and resolved port as the first entry is skipped. Example: with
                // host "h1" on 8080 and links h1 (port 0) and h2 (8081), the list becomes h1:8080,
                // h2:8081.
                if (pserverPort == 0) {
                    pserverPort = 8080;
                }
                if (usePort80) {
                    pserverPort = 80;
                }
                if (!StringUtils.equals(host, serverLink.getHost()) || port != pserverPort) {
                    TServerHost pserverHost = new TServerHost();
                    pserverHost.setHost(serverLink.getHost());
                    pserverHost.setPort(pserverPort);
                    pserverHosts.add(pserverHost);
                }
            }
            SPLog.d(this.LOG_TAG, "Override pserver host:");
            ArrayList<TServerHost> hostsA = new ArrayList<>();
            ArrayList<TServerHost> hostsB = new ArrayList<>();
            // UiHelper.resolvePserverHosts fills the price and quote host lists and returns the
            // mode passed along with both.
            int hostMode = UiHelper.resolvePserverHosts(this.apiApplication, systemProfile, hostsA, hostsB);
            this.apiProxyWrapper.setPriceServerHosts(hostsA, hostMode);
            this.apiProxyWrapper.setQuoteServerHosts(hostsB, hostMode);
        }
        this.apiProxyWrapper.setTradeServerHosts(pserverHosts, usePort80);
        // The session is marked disconnected before connect is called with the new settings.
        this.apiProxyWrapper.getSession().setConnected(false);
        this.apiProxyWrapper.connect(false, true, 0);
    }

    /**
     * Handles scheme links and QR codes. If a broker profile with systemId exists,
     * onProfilesLoaded reloads, and selectActiveProfile moves the selection to it through the
     * scheme system id. Otherwise the mode follows what is known: FIRST_TIME with no profiles,
     * LIST without a host, ADD with one. When a system id was given, its profile is then
     * downloaded for the user id behind a progress dialog.
     */
    private synchronized void loadProfileFromScheme(String hostPortDesc, String systemId, String userId) {
        ConnectionProfile matchedConnectionProfile = null;
        if (this.profiles != null) {
            for (int i = 0; i < this.profiles.size(); i++) {
                ConnectionProfile profile = this.profiles.get(i);
                if (profile.getLinkedSystemProfile() != null) {
                    List<TServerLink> pserverLinks = profile.getLinkedSystemProfile().gettServerLinkList();
                    if (StringUtils.equals(systemId, profile.getLinkedSystemProfile().getSystemId())) {
                        matchedConnectionProfile = profile;
                        if (StringUtils.isNotEmpty(hostPortDesc)) {
                            for (int matchedLinkIndex = 0; matchedLinkIndex < pserverLinks.size()
                                    && !StringUtils.equalsIgnoreCase(pserverLinks.get(matchedLinkIndex).getHost(), hostPortDesc); matchedLinkIndex++) {
                            }
                        }
                        break;
                    }
                }
            }
        }
        if (matchedConnectionProfile == null) {
            if (CollectionUtils.isEmpty(this.profiles)) {
                setMode(Mode.FIRST_TIME);
                this.hostEditText.setText(hostPortDesc);
            } else if (StringUtils.isEmpty(hostPortDesc)) {
                setMode(Mode.LIST);
            } else {
                setMode(Mode.ADD);
                this.hostEditText.setText(hostPortDesc);
            }
            setUserIdText(userId);
            if (StringUtils.isNotEmpty(systemId)) {
                // Listeners are added here too, so the download result is received even if no
                // other path has added them since onPause.
                this.apiApplication.getSystemProfileManager().addDownloadListener((DownloadSystemProfileListener) this);
                this.apiApplication.getSystemProfileManager().addEnhancedDownloadListener((EnhancedDownloadSystemProfileListener) this);
                this.apiProxyWrapper.getSession().setSystemId(systemId);
                showPreloadProgress(this);
                this.apiApplication.getApiRequestService().downloadSystemProfileByLogin(systemId, userId);
            }
            return;
        }
        onProfilesLoaded(null, false);
    }

    /**
     * Selects and applies the first broker profile with the given system id; does nothing when
     * none matches.
     */
    private synchronized void selectProfileBySystemId(String systemId, boolean checkDemoProfile, Editable userIdEditable) {
        if (!CollectionUtils.isEmpty(this.profiles)) {
            for (int i = 0; i < this.profiles.size(); i++) {
                ConnectionProfile connectionProfile = this.profiles.get(i);
                if (StringUtils.equals(connectionProfile.getSystemId(), systemId)) {
                    this.selectedProfile = connectionProfile;
                    this.profileSpinner.setSelection(i);
                    selectProfile(connectionProfile, checkDemoProfile, userIdEditable);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds profileNames in the order of profiles; a name that fails to resolve is logged and
     * skipped. refreshSpinner is false when the caller notifies the adapter itself.
     */
    private synchronized void refreshProfileNames(boolean refreshSpinner) {
        if (this.profiles == null) {
            return;
        }
        this.profileNames.clear();
        for (ConnectionProfile connectionProfile : this.profiles) {
            try {
                this.profileNames.add(this.apiApplication.getProfileDisplayName(connectionProfile, this.languageId));
            } catch (Exception e) {
                SPLog.e(this.LOG_TAG, "Exception:", e);
            }
        }
        if (refreshSpinner) {
            this.profileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Common follow-up to a profile download or a scheme match. It swaps the download view for the
     * input view once "BS_F" has arrived, rebuilds profiles and mode, fills in the scheme user id
     * and closes the dialog. It alerts only when checkError is set, a scheme system id was
     * requested and nothing came back. Clearing the intent last stops the same scheme link from
     * being handled again on resume.
     */
    private void onProfilesLoaded(SystemProfileData[] datas, boolean checkError) {
        SPLog.d(this.LOG_TAG, "SaveUserIdFlow, onCustomProfileLoaded");
        // The literal is non-blank, so only the datas check decides.
        if (StringUtils.isNotBlank("BS") && ArrayUtils.isNotEmpty(datas)) {
            for (SystemProfileData systemProfileData : datas) {
                if (StringUtils.equals(systemProfileData.getSystemId(), "BS_F")) {
                    this.profileInputView.setVisibility(View.VISIBLE);
                    this.loadProfileView.setVisibility(View.GONE);
                    break;
                }
            }
        }
        try {
            reloadProfiles();
        } catch (Exception e) {
            SPLog.e(this.LOG_TAG, "Exception:", e);
        }
        updateModeFromProfiles();
        String systemId = this.apiApplication.getAppState().getSchemeSystemId();
        String userId = this.apiApplication.getAppState().getSchemeUserId();
        if (StringUtils.isNotEmpty(userId)) {
            setUserIdText(userId);
        }
        dismissProgressDialog();
        if (checkError && StringUtils.isNotEmpty(systemId) && ArrayUtils.isEmpty(datas)) {
            UiHelper.showAlert(this, this.languageId, TextRegistry.getText(this.languageId, TextKey.PRELOAD_PROFILE_ERROR));
        }
        clearIntent();
    }

    /**
     * Adds the app's query parameters to a portal link. For webId "help" these are langid, the
     * selected profile's system_id, appid 8, app_rel (the version number rounded to 2 decimals),
     * app_ver (the build number), spaction=help and lang_code.
     */
    private String buildAppUrl(String baseUrl, String webId) {
        if (StringUtils.isEmpty(baseUrl)) {
            return null;
        }
        String systemId = this.selectedProfile.getLinkedSystemProfile().getSystemId();
        String appRel = CommonUtilsWrapper.roundDecimal(AppVersion.versionNumber, 2);
        String appVer = String.valueOf(AppVersion.buildNumber);
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(baseUrl);
        urlBuilder.addQueryParameter("langid", String.valueOf(WebLinkHelper.mapLangId(this.languageId.getCode())));
        urlBuilder.addQueryParameter("system_id", systemId);
        urlBuilder.addQueryParameter("appid", String.valueOf(8));
        urlBuilder.addQueryParameter("app_rel", appRel);
        urlBuilder.addQueryParameter("app_ver", appVer);
        urlBuilder.addQueryParameter("spaction", webId);
        urlBuilder.addQueryParameter("lang_code", WebLinkHelper.toLocaleCode(Language.fromCode(this.languageId.getCode())));
        return urlBuilder.build().toString();
    }

    private synchronized void showPreloadProgress(Context context) {
        if (this.progressDialog != null) {
            return;
        }
        this.progressDialog = ProgressDialog.show(context, TextRegistry.getText(this.languageId, TextKey.PRELOAD_PROFILE_PROGRESS_TITLE), TextRegistry.getText(this.languageId, TextKey.PRELOAD_PROFILE_PROGRESS_MESSAGE), true);
    }

    /**
     * Measures latencies off the main thread, and only for lists with more than one entry. Server
     * links are measured over a copy of the list, and sortAndApplyLinks then sorts the real list
     * on the handler and refreshes the spinner. Price link groups are measured as "host:port" and
     * stored without refreshing anything.
     */
    private void refreshLatencies(final ConnectionProfile connectionProfile) {
        if (connectionProfile == null) {
            return;
        }
        if (CollectionUtils.size(connectionProfile.getLinkedSystemProfile().gettServerLinkList()) > 1) {
            this.apiApplication.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    for (TServerLink serverLink : new ArrayList<>(connectionProfile.getLinkedSystemProfile().gettServerLinkList())) {
                        serverLink.setLatency(LoginActivity.this.apiApplication.getSpeedTestManager().measureLatency(serverLink.getHost()));
                    }
                    LoginActivity.this.sortAndApplyLinks(connectionProfile);
                }
            });
        }
        if (CollectionUtils.size(connectionProfile.getLinkedSystemProfile().getPriceLinkGroupList()) > 1) {
            this.apiApplication.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    for (PriceLinkGroup priceLinkGroup : connectionProfile.getLinkedSystemProfile().getPriceLinkGroupList()) {
                        if (priceLinkGroup.getQuotePriceLinkDef() == null) {
                            continue;
                        }
                        priceLinkGroup.setLatency(LoginActivity.this.apiApplication.getSpeedTestManager().measureLatency(priceLinkGroup.getQuotePriceLinkDef().Host + ":" + priceLinkGroup.getQuotePriceLinkDef().Port));
                    }
                }
            });
        }
    }

    /**
     * Stores the chosen profile's English name as "ActiveProfile" so the caller's lookup picks it.
     * With systemId null, the scheme system id is followed unless the user has picked a profile; a
     * non-empty systemId is matched directly. When present, the search keyword is stored as that
     * profile's preferred host.
     */
    private synchronized void selectActiveProfile(String systemId) {
        if (this.profiles == null) {
            return;
        }
        String intentSystemId = this.apiApplication.getAppState().getSchemeSystemId();
        String preferredHost = this.apiApplication.getAppState().getSearchKeyword();
        for (ConnectionProfile profile : this.profiles) {
            boolean foundSystemId = false;
            if (!this.userSelectingProfile) {
                if (systemId == null && StringUtils.isNotEmpty(intentSystemId) && StringUtils.equals(profile.getLinkedSystemProfile().getSystemId(), intentSystemId)) {
                    foundSystemId = true;
                }
            }
            if (StringUtils.isNotEmpty(systemId)) {
                if (StringUtils.equals(profile.getLinkedSystemProfile().getSystemId(), systemId)) {
                    foundSystemId = true;
                }
            }
            if (foundSystemId) {
                this.apiApplication.getPreferences().putString("ActiveProfile", profile.getLinkedSystemProfile().getProfileNameEN());
                if (preferredHost != null) {
                    this.apiApplication.getPreferences().putString(UiHelper.loginHostKey(profile.getLoginProfile().getProfileName()), preferredHost);
                }
                break;
            }
        }
    }

    /**
     * The disabled state is shown with half alpha as well as setEnabled(false).
     */
    private void setLoginEnabled(boolean enabled) {
        if (enabled) {
            this.loginButton.setAlpha(1.0f);
            this.loginButton.setEnabled(true);
            return;
        }
        this.loginButton.setAlpha(0.5f);
        this.loginButton.setEnabled(false);
    }

    /**
     * Sorts the profile's own link list in place and applies it, both on the handler. The caller
     * may be on the executor thread.
     */
    private void sortAndApplyLinks(final ConnectionProfile connectionProfile) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Collections.sort(connectionProfile.getLinkedSystemProfile().gettServerLinkList(), new LatencyComparator());
                LoginActivity.this.applyServerLinks(connectionProfile);
            }
        });
    }

    /**
     * Posted to the handler because it is called from network callbacks. Falls back to the generic
     * demo-account error when the server gave no message.
     */
    private void showDemoAccountError(final String errorMessage) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isNotEmpty(errorMessage)) {
                    UiHelper.showAlert(LoginActivity.this, LoginActivity.this.languageId, errorMessage);
                } else {
                    UiHelper.showAlert(LoginActivity.this, LoginActivity.this.languageId, TextRegistry.getText(LoginActivity.this.languageId, TextKey.ERR_GET_DEMO_ACC));
                }
            }
        });
    }

    private void setTrialEnabled(boolean enabled) {
        this.trialIconView.setEnabled(enabled);
    }

    /**
     * Gets a demo account for the current broker's demo system, or for "SPAPIDEMO_F" when that one
     * has no links, and logs into it.
     */
    private void loadDemoAccount(String demoLoginUrl) {
        final ConnectionProfile demoProfile = findDemoProfileForServer();
        if (demoProfile == null) {
            showDemoAccountError(null);
            return;
        }
        String systemId = demoProfile.getLinkedSystemProfile().getSystemId();
        // The last account for each demo system is cached as JSON under "DemoAccount-" plus its
        // system id. Gson returns null for the empty default, so the first request sends no
        // account number.
        final String key = "DemoAccount-" + systemId;
        SPLog.d(this.LOG_TAG, "key=" + key);
        DemoAccountInfo demoAccount = this.apiApplication.getGson().fromJson(this.apiApplication.getPreferences().getString(key, ""), DemoAccountInfo.class);
        String demoAccNo = demoAccount != null ? demoAccount.getUserId() : null;
        this.apiApplication.getApiRequestService().getDemoAccount(systemId, demoAccNo, new RestServiceCallback() {
            @Override
            public void onRequestFailure(Exception e) {
                super.onRequestFailure(e);
                LoginActivity.this.showDemoAccountError(null);
            }

            @Override
            public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                String jsonDemoAcc = response.body().string();
                SPLog.d(LoginActivity.this.LOG_TAG, "getDemoAccount response received");
                ProdDetailResponse prodDetailResponse = LoginActivity.this.apiApplication.getGson().fromJson(jsonDemoAcc, ProdDetailResponse.class);
                if (prodDetailResponse == null) {
                    LoginActivity.this.showDemoAccountError(null);
                } else if (prodDetailResponse.getResultCode() == 0) {
                    final DemoAccountInfo demoAccResponse = prodDetailResponse.getData();
                    boolean debugMode = SPLog.debugMode;
                    String demoAccJson = LoginActivity.this.apiApplication.getGson().toJson(demoAccResponse);
                    LoginActivity.this.apiApplication.getPreferences().putString(key, demoAccJson);
                    if (StringUtils.isNotEmpty(demoAccResponse.getAction())) {
                        LoginActivity.this.apiApplication.getAppState().setSchemeAction(demoAccResponse.getAction());
                        LoginActivity.this.apiApplication.getAppState().setSessionNonce(demoAccResponse.getActionParam());
                    }
                    LoginActivity.this.selectedProfile = demoProfile;
                    LoginActivity.this.apiApplication.getAppState().setConnectionProfile(LoginActivity.this.selectedProfile);
                    LoginActivity.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.this.performLogin(demoAccResponse.getPassword(), demoAccResponse.getUserId());
                        }
                    });
                } else {
                    LoginActivity.this.showDemoAccountError(prodDetailResponse.getResultMsg());
                }
            }

            @Override
            public void onSPFailure(Call call, IOException e) {
                LoginActivity.this.showDemoAccountError(null);
            }
        });
    }

    /**
     * Publishes the "SPAPIDEMO_F" profile as the app's API demo profile once it is loaded, and
     * optionally registers the anonymous push token.
     */
    private synchronized void applyDemoProfile(boolean registerAnonymousToken) {
        ConnectionProfile demoProfile = findDemoProfile();
        if (demoProfile != null) {
            this.apiApplication.getAppState().setApiDemoProfile(demoProfile);
            if (registerAnonymousToken) {
                registerAnonymousTokenIfNeeded();
            }
        }
    }

    /**
     * Finds the demo profile paired with a broker system id and publishes it as the broker demo
     * profile; does nothing until that profile is in demoProfiles.
     */
    private synchronized void setBrokerDemoProfile(String systemId) {
        String demoSystemId = this.apiApplication.getDemoSystemId(systemId);
        SPLog.d(this.LOG_TAG, "setBrokerDemoProfile: systemId=" + systemId);
        if (StringUtils.isEmpty(demoSystemId)) {
            return;
        }
        if (CollectionUtils.size(this.demoProfiles) == 0) {
            return;
        }
        for (ConnectionProfile profile : this.demoProfiles) {
            if (StringUtils.equals(profile.getLinkedSystemProfile().getSystemId(), demoSystemId)) {
                this.apiApplication.getAppState().setBrokerDemoProfile(profile);
                return;
            }
        }
    }

    /**
     * Leaves the login screen for the markets screen unless stayOnLogin is set, for example by
     * handleSchemeUrl. With loadData set, the selected system's extended profile is requested
     * first.
     */
    private void exitToMarket(boolean loadData) {
        if (!StringUtils.isNotBlank("BS")) {
            return;
        }
        if (!this.apiApplication.getAppState().isStayOnLogin()) {
            if (loadData) {
                clearSelectedSystemCache();
            }
            if (StringUtils.equals("BS", "BS")) {
                UiHelper.openMarkets(this);
            } else {
                UiHelper.openBrokerHome(this);
            }
        }
    }

    /**
     * The id is upper-cased before it is set; setting it fires userIdWatcher, which can switch the
     * profile.
     */
    private void setUserIdText(String userId) {
        this.userIdEditText.clearFocus();
        this.userIdEditText.setText(toUpperString(userId));
    }

    /**
     * md5Upper form of getProfileUrl, used for the preference keys of stored passwords.
     */
    private String resolveKey(String key) {
        return getProfileUrl(key, true);
    }

    /**
     * Reads a scheme or QR URI from the current intent into app state and schedules
     * loadProfileFromScheme. Returns true only when that load is scheduled; onResume then skips
     * its own profile reload.
     */
    private boolean handleSchemeUrl() {
        if (this.isRooted) {
            return false;
        }
        Intent i = getIntent();
        if (i == null) {
            return false;
        }
        Uri uri = i.getData();
        if (uri == null) {
            return false;
        }
        // The URI host is the action, such as the "login" or "demo" values onResume checks. The
        // whole encoded query is kept as the session token.
        String action = uri.getHost();
        String host = uri.getQueryParameter("host");
        String port = uri.getQueryParameter("port");
        String hostPortDesc = uri.getEncodedQuery();
        final String systemId = toUpperString(uri.getQueryParameter("systemId"));
        final String userId = toUpperString(uri.getQueryParameter("userId"));
        SPLog.d(this.LOG_TAG, "SchemeUrl Action: " + action);
        SPLog.d(this.LOG_TAG, "SchemeUrl Host: " + host);
        SPLog.d(this.LOG_TAG, "SchemeUrl Port: " + port);
        SPLog.d(this.LOG_TAG, "SchemeUrl systemId: " + systemId);
        SPLog.d(this.LOG_TAG, "SchemeUrl userId: " + userId);
        this.apiApplication.getAppState().setSchemeAction(action);
        this.apiApplication.getAppState().setSchemeSystemId(toUpperString(systemId));
        this.apiApplication.getAppState().setSchemeUserId(toUpperString(userId));
        this.apiApplication.getAppState().setSessionToken(hostPortDesc);
        // A system that is already downloaded needs no reload, so the normal resume path runs.
        if (this.apiApplication.getAppState().isSystemProfileDownloaded(systemId)) {
            SPLog.d(this.LOG_TAG, "already downloadSystemProfile, systemId: " + systemId);
            return false;
        }
        // The literal is non-blank, so the screen is pinned with stayOnLogin. Only system ids
        // whose parsed prefix starts with "BS" go on to be loaded.
        if (StringUtils.isNotBlank("BS")) {
            this.apiApplication.getAppState().setStayOnLogin(true);
            if (!StringUtils.startsWith(LocalePrefixUtil.parseLangPrefix(systemId), "BS")) {
                return false;
            }
        }
        // A port other than 8080 is appended to the host. Host "h" with port "9000" gives
        // "h:9000", while "8080" or an unparsable value leaves "h".
        if (StringUtils.isNotEmpty(port)) {
            int p = 8080;
            try {
                p = Integer.parseInt(port);
            } catch (Exception e) {
            }
            if (p != 8080) {
                host = host + ":" + p;
            }
        }
        final String hostPort = host;
        // The load runs 500 ms later on the handler, after the caller's remaining work.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.loadProfileFromScheme(hostPort, systemId, userId);
            }
        }, 500L);
        return true;
    }

    /**
     * Builds the drawer with a single inbox entry; its item id 123 is what NavItemClickListener
     * checks. menuAdapter is created here, before refreshInboxBadge uses it.
     */
    private void setupInboxMenu() {
        this.menuItems.clear();
        ListItem inboxMenuItem = new ListItem();
        inboxMenuItem.setIconResId(R.drawable.icon_message_60);
        inboxMenuItem.setTitle(TextRegistry.getText(this.languageId, TextKey.MESSAGE_INBOX));
        inboxMenuItem.setItemId(Integer.valueOf(123));
        inboxMenuItem.setBadgeResId(R.drawable.item_count);
        inboxMenuItem.setColorResId(Integer.valueOf(R.color.menuColorStyle3));
        this.inboxItem = inboxMenuItem;
        this.menuItems.add(inboxMenuItem);
        this.menuAdapter = new MenuAdapter(this, this.menuItems);
        this.navList.setAdapter(this.menuAdapter);
        this.navList.setOnItemClickListener(new NavItemClickListener(this));
        refreshInboxBadge();
    }

    /**
     * Counts unread inbox messages for the session's system (or the active system when the session
     * has none) and the session user. The badge shows only for counts above zero.
     */
    private void refreshInboxBadge() {
        if (this.inboxItem != null) {
            String systemId = StringUtils.defaultIfEmpty(this.apiProxyWrapper.getSession().getSystemId(), this.apiApplication.getActiveSystemId());
            String userId = this.apiProxyWrapper.getSession().getUserId();
            int unreadCount = this.apiApplication.getDatabase().getInboxDao().countUnread(systemId, userId);
            this.inboxItem.setTitle(TextRegistry.getText(this.languageId, TextKey.MESSAGE_INBOX));
            this.inboxItem.setBadgeText(unreadCount > 0 ? String.valueOf(unreadCount) : null);
            this.inboxBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }
        this.menuAdapter.notifyDataSetChanged();
    }

    /**
     * The toggle created here is synced in onPostCreate and driven by the menu buttons and the
     * inbox item.
     */
    private void setupDrawerToggle() {
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        this.drawerLayout.setDrawerListener(this.drawerToggle);
    }

    /**
     * With the non-blank literal this always runs. It hides the QR import and the second menu,
     * loads the logo drawable named by the lower-cased literal, hides add-profile and styles the
     * load button.
     */
    private void applyBrandStyle() {
        if (StringUtils.isNotBlank("BS")) {
            this.menuView2.setVisibility(View.GONE);
            this.qrCodeIconView.setVisibility(View.GONE);
            this.logoImage.setImageResource(getResources().getIdentifier(StringUtils.lowerCase("BS"), "drawable", getPackageName()));
            this.addProfileIcon.setVisibility(View.GONE);
            this.loadProfileButton.setTextColor(UiHelper.colorBlue700);
            this.loadProfileButton.setBackgroundColor(UiHelper.colorBlue200);
        }
    }

    /**
     * Chooses between the download view and the input view. In FIRST_TIME the "BS_F" preload
     * starts automatically once per activity. Otherwise the host spinner's right margin is set to
     * the Save checkbox width, and exitToMarket runs when no inbox message is pending. In both
     * cases the download listeners are re-registered and the demo profiles requested.
     */
    private void updateLoginLayout() {
        boolean brokerTour = true;
        if (!StringUtils.isNotBlank("BS")) {
            brokerTour = false;
        }
        if (brokerTour) {
            if (this.mode == Mode.FIRST_TIME) {
                this.profileInputView.setVisibility(View.GONE);
                this.loadProfileView.setVisibility(View.VISIBLE);
                if (!this.firstTimeHandled) {
                    this.firstTimeHandled = true;
                    startPreload(this);
                }
            } else {
                this.profileInputView.setVisibility(View.VISIBLE);
                this.loadProfileView.setVisibility(View.GONE);
                int saveUserWidth = UiHelper.measureViewWidth(this.checkBoxSaveUserView);
                int margin5dp = UiHelper.dpToPx(this, 5);
                ((ViewGroup.MarginLayoutParams) this.hostSpinner.getLayoutParams()).setMargins(margin5dp, 0, saveUserWidth, 0);
                if (this.apiApplication.getAppState().getPendingInboxMessage() == null) {
                    exitToMarket(true);
                }
            }
            this.addProfileIcon.setVisibility(View.GONE);
        } else {
            this.profileInputView.setVisibility(View.VISIBLE);
            this.loadProfileView.setVisibility(View.GONE);
            clearSelectedSystemCache();
        }
        registerProfileListeners();
    }

    /**
     * Root detection is skipped in debug mode, leaving isRooted false.
     */
    private void checkRootAndDebug() {
        if (SPLog.debugMode) {
            return;
        }
        new RootChecker();
        this.isRooted = RootChecker.isDeviceRooted();
    }

    /**
     * On a rooted device or with an invalid app signature, every input is disabled, the login
     * button removed and the reason written to the status area. The alert itself is shown once per
     * activity.
     */
    private void showDeviceStatus() {
        if (this.isRooted || !this.apiApplication.isSignatureValid()) {
            this.profileSpinner.setEnabled(false);
            this.hostSpinner.setEnabled(false);
            this.hostEditText.setEnabled(false);
            this.profileEditText.setEnabled(false);
            this.userIdEditText.setEnabled(false);
            this.passwordEditText.setEnabled(false);
            setLoginEnabled(false);
            this.loginButton.setVisibility(View.GONE);
            String message = "";
            if (this.isRooted) {
                message = TextRegistry.getText(this.languageId, TextKey.ROOT_DEVICE_NOT_SUPPORTED);
            } else if (!this.apiApplication.isSignatureValid()) {
                message = TextRegistry.getText(this.languageId, TextKey.INVALID_SIGNATURE) + ", Signature found: " + this.apiApplication.getSignatureHash();
            }
            this.loginStatusText.setText("");
            appendText(this.loginStatusText, this.scrollView, message);
            if (!this.rootAlertShown) {
                UiHelper.showAlert(this, this.languageId, message);
                this.rootAlertShown = true;
            }
        }
    }

    /**
     * Blank profile with only the current language set; used for first use, for adding a host, and
     * when no profile exists.
     */
    private ConnectionProfile createEmptyProfile() {
        ConnectionProfile emptyProfile = new ConnectionProfile();
        emptyProfile.getLoginProfile().setLanguageId(this.languageId.getCode());
        return emptyProfile;
    }

    /**
     * Returns the "SPAPIDEMO_F" demo profile, or null when it is not loaded.
     */
    private synchronized ConnectionProfile findDemoProfile() {
        ConnectionProfile matchedProfile;
        matchedProfile = null;
        if (CollectionUtils.isNotEmpty(this.demoProfiles)) {
            ConnectionProfile defaultDemoProfile = null;
            for (ConnectionProfile profile : this.demoProfiles) {
                if (StringUtils.equals(profile.getLinkedSystemProfile().getSystemId(), "SPAPIDEMO_F")) {
                    defaultDemoProfile = profile;
                    break;
                }
            }
            matchedProfile = defaultDemoProfile;
        }
        return matchedProfile;
    }

    /**
     * Picks the demo profile for a trial login, falling back to "SPAPIDEMO_F"; returns null when
     * neither is loaded.
     */
    private synchronized ConnectionProfile findDemoProfileForServer() {
        ConnectionProfile defaultDemoProfile;
        ConnectionProfile demoProfile;
        defaultDemoProfile = null;
        String activeSystemId = getActiveSystemId();
        String demoSystemId = this.apiApplication.getDemoSystemId(activeSystemId);
        for (ConnectionProfile profile : this.demoProfiles) {
            if (StringUtils.equals(profile.getLinkedSystemProfile().getSystemId(), "SPAPIDEMO_F")) {
                defaultDemoProfile = profile;
                break;
            }
        }
        demoProfile = null;
        // Prefer the broker's own demo system when it has server links.
        for (ConnectionProfile profile : this.demoProfiles) {
            if (StringUtils.equals(profile.getLinkedSystemProfile().getSystemId(), demoSystemId)
                    && CollectionUtils.size(profile.getLinkedSystemProfile().gettServerLinkList()) > 0) {
                demoProfile = profile;
                break;
            }
        }
        if (demoProfile == null) {
            return defaultDemoProfile;
        }
        return demoProfile;
    }

    /**
     * Null when nothing is selected or the selection has no linked profile;
     * downloadCompleteDemoProfile then skips its work.
     */
    private String getActiveSystemId() {
        if (this.selectedProfile == null) {
            return null;
        }
        if (this.selectedProfile.getLinkedSystemProfile() == null) {
            return null;
        }
        return this.selectedProfile.getLinkedSystemProfile().getSystemId();
    }

    /**
     * Rebuilds all profile state from the database, clearing the lists in place because the
     * adapters hold them. selectActiveProfile runs before "ActiveProfile" is read, so a scheme
     * system id can steer the choice. The stored name is matched against the login profile name or
     * the English system name, falling back to the first profile. With no broker profiles the demo
     * or an empty profile is used, and updateInputForm then fills the form.
     */
    private synchronized void reloadProfiles() {
        this.profileNames.clear();
        this.hostNames.clear();
        if (this.demoProfiles != null) {
            this.demoProfiles.clear();
        }
        if (this.profiles != null) {
            this.profiles.clear();
        }
        SystemProfileDao systemProfileDao = this.apiApplication.getDatabase().getSystemProfileDao();
        for (ConnectionProfile profile : systemProfileDao.queryAllConnectionProfiles(true)) {
            if (StringUtils.contains(profile.getLinkedSystemProfile().getSystemId(), "APIDEMO")) {
                this.demoProfiles.add(profile);
            } else {
                this.profiles.add(profile);
            }
        }
        selectActiveProfile(null);
        refreshProfileNames(false);
        if (CollectionUtils.size(this.profiles) == 0) {
            selectDemoProfile();
            if (this.selectedProfile == null) {
                this.selectedProfile = createEmptyProfile();
            }
        } else {
            boolean matchedProfile = false;
            int index = 0;
            String lastProfileName = this.apiApplication.getPreferences().getString("ActiveProfile", null);
            for (ConnectionProfile profile2 : this.profiles) {
                if (StringUtils.equals(profile2.getLoginProfile().getProfileName(), lastProfileName) || StringUtils.equals(profile2.getLinkedSystemProfile().getProfileNameEN(), lastProfileName)) {
                    matchedProfile = true;
                    break;
                } else {
                    index++;
                }
            }
            if (matchedProfile) {
                this.profileSpinner.setSelection(index);
                this.selectedProfile = this.profiles.get(index);
            } else {
                this.profileSpinner.setSelection(0);
                this.selectedProfile = this.profiles.get(0);
            }
            applyServerLinks(this.selectedProfile);
            refreshLatencies(this.selectedProfile);
            this.apiApplication.getSystemProfileManager().loadLogoWithSuffix(this.logoImage, "WL_", "BANNER", this.selectedProfile.getLoginProfile().getSystemId());
        }
        updateInputForm(this.selectedProfile, null);
        this.profileAdapter.notifyDataSetChanged();
        this.hostAdapter.notifyDataSetChanged();
    }

    /**
     * Counts spinner entries, so FIRST_TIME follows the adapter rather than profiles directly.
     */
    private void updateModeFromProfiles() {
        setMode(this.profileSpinner.getAdapter().getCount() == 0 ? Mode.FIRST_TIME : Mode.LIST);
    }

    /**
     * Shows the token icon only when the "SupportSPToken-" preference for the current system is
     * not "0" (its default) and an encrypted PIN exists for that system and the resolved user id.
     */
    private void updateTokenIconVisibility() {
        String requiredTokenEnabledKey = this.apiApplication.concat("SupportSPToken-", this.apiApplication.getCurrentSystemId());
        if (StringUtils.equals(this.apiApplication.getPreferences().getString(requiredTokenEnabledKey, "0"), "0")) {
            this.tokenIconView.setVisibility(View.GONE);
            return;
        }
        String spToken = this.apiApplication.getLoginCryptoManager().getEncryptedPin(this.apiApplication.getCurrentSystemId(), resolveUserId());
        this.tokenIconView.setVisibility(StringUtils.isEmpty(spToken) ? View.GONE : View.VISIBLE);
    }

    /**
     * Reapplies the preferred language, ticks its radio button and refreshes profile names. The
     * password is cleared except in debug mode.
     */
    private void refreshLanguageUi() {
        Language preferredLanguage = getPreferredLanguage();
        changeLanguage(preferredLanguage);
        refreshProfileNames(true);
        switch (preferredLanguage) {
            case ENG:
                this.englishRadio.setChecked(true);
                break;
            case TCHI:
                this.tchiRadio.setChecked(true);
                break;
            case SCHI:
                this.schiRadio.setChecked(true);
                break;
            default:
                break;
        }
        if (!SPLog.debugMode) {
            this.passwordEditText.setText("");
        }
        refreshInboxBadge();
    }

    /**
     * Opens the inbox for a pending message only if its category may be read before login.
     */
    private void launchPendingInbox() {
        InboxMessage inboxMessage = this.apiApplication.getAppState().getPendingInboxMessage();
        if (inboxMessage != null) {
            if (this.apiApplication.getPushManager().canReadBeforeLogin(inboxMessage.getCategory())) {
                launchInbox(true);
            }
        }
    }

    public void hideKeyboards() {
        hideKeyboard(this.userIdEditText);
        hideKeyboard(this.passwordEditText);
    }

    /**
     * Posted to the handler, so callers need not be on the main thread.
     */
    public void appendStatus(final String message) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.appendText(LoginActivity.this.loginStatusText, LoginActivity.this.scrollView, message);
            }
        });
    }

    /**
     * Posted so updateLoginButtonState runs after the text change is applied. Skipped on rooted
     * devices so the login button stays off.
     */
    public void onProfileTextChanged() {
        if (!this.isRooted) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.this.updateLoginButtonState();
                }
            });
        }
    }

    public void showDisclaimer() {
        String disclaimerUrl = UiHelper.buildDisclaimerUrl(this.apiApplication, this.apiProxyWrapper, true);
        openWebPage(TextKey.DISCLAIMER, disclaimerUrl);
    }

    public String getVersionText() {
        return "[Version: " + UiHelper.getAppIdentifier() + "]";
    }

    /**
     * Re-sorts and reapplies the host list when shown. The call is posted and sortAndApplyLinks
     * posts again, so the work runs two handler turns later.
     */
    @Override
    public void onShow() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.sortAndApplyLinks(LoginActivity.this.selectedProfile);
            }
        });
    }

    @Override
    public void onHide() {
    }

    public void onNetworkRefresh() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.apiProxyWrapper.refreshConnection();
            }
        });
    }

    /**
     * Offers to open the app store; cancel does nothing.
     */
    public void showAppTooOldAlert() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                String errTitle = TextRegistry.getText(LoginActivity.this.languageId, TextKey.ERROR);
                String errmsg = TextRegistry.getText(LoginActivity.this.languageId, TextKey.APP_VERSION_TOO_OLD_ALERT);
                UiHelper.showCustomDialog(LoginActivity.this, LoginActivity.this.languageId, errTitle, errmsg, TextRegistry.getText(LoginActivity.this.languageId, TextKey.CONFIRM), TextRegistry.getText(LoginActivity.this.languageId, TextKey.CANCEL), UiHelper.colorRed700, 0, new ActionListener() {
                    @Override
                    public void onConfirm() {
                        AppStoreHelper.openAppStore(LoginActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * Does nothing until updateServiceButtons has set helpUrl.
     */
    public void openHelpLink() {
        if (!StringUtils.isEmpty(this.helpUrl)) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.this.openWebPage(TextKey.HELP_LINK, LoginActivity.this.helpUrl);
                }
            });
        }
    }

    /**
     * Request 1000 with RESULT_OK (-1) logs in with the returned "FirstPassword" as the password
     * override. Request 1001 with RESULT_OK turns the "QrCodeData" text into a URI on a new intent
     * and handles it as a scheme link. With RESULT_CANCELED (0) and data present, its
     * "ErrorMessage" is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == -1) {
                performLogin(data.getStringExtra("FirstPassword"), null);
            }
        } else if (requestCode == 1001) {
            if (resultCode == -1) {
                Uri uri = Uri.parse(data.getStringExtra("QrCodeData"));
                Intent i = new Intent();
                i.setData(uri);
                setIntent(i);
                handleSchemeUrl();
            } else if (resultCode == 0 && data != null) {
                UiHelper.showAlert(this, this.languageId, data.getStringExtra("ErrorMessage"));
            }
        }
    }

    /**
     * With the non-blank literal, back never reaches super: it clears stayOnLogin and goes to the
     * markets screen.
     */
    @Override
    public void onBackPressed() {
        if (StringUtils.isNotBlank("BS")) {
            this.apiApplication.getAppState().setStayOnLogin(false);
            exitToMarket(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application is handed to ApiHolder before super.onCreate.
        ApiHolder.getInstance().setApiApplication(this.apiApplication);
        super.onCreate(savedInstanceState);
        // A launcher start that lands on top of an existing task finishes at once, so the running
        // task is shown instead of a second login screen.
        if (!isTaskRoot() && getIntent().hasCategory("android.intent.category.LAUNCHER") && getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.MAIN")) {
            finish();
            return;
        }
        this.languageId = getPreferredLanguage();
        this.apiApplication.getMigrator().migrateSysParams();
        Utils.logStringCache = Utils.getLogText(getApplicationContext());
        this.loginEventListener = new LoginEventListener(this);
        this.textWatcher = new UserIdTextWatcher();
        this.apiProxyWrapper.setConnectionOptions(this.apiApplication.getAppState().getConnectionOptions());
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 35dp in pixels.
        this.iconWidth = (int) TypedValue.applyDimension(1, 35.0f, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_login);
        this.profileIconsContainer = (LinearLayout) findViewById(R.id.profileIconsContainer);
        this.profileIconsContainerView = findViewById(R.id.profileIconsContainerView);
        this.checkBoxSaveUserView = findViewById(R.id.checkBoxSaveUserView);
        this.profileContainer = findViewById(R.id.profileContainer);
        this.profileLabel = (TextView) findViewById(R.id.textViewProfile);
        this.hostLabel = (TextView) findViewById(R.id.textViewHost);
        this.userIdLabel = (TextView) findViewById(R.id.textViewUserId);
        this.passwordLabel = (TextView) findViewById(R.id.textViewPassword);
        this.versionLabel = (TextView) findViewById(R.id.textViewVersionNo);
        this.addProfileIcon = (ImageView) findViewById(R.id.imageViewAddProfile);
        this.addProfileIcon.setOnClickListener(new AddClickListener());
        this.copyProfileIcon = (ImageView) findViewById(R.id.imageViewCopyProfile);
        this.copyProfileIcon.setOnClickListener(new CopyClickListener());
        this.backIcon = (ImageView) findViewById(R.id.imageViewBack);
        this.backIcon.setOnClickListener(new BackClickListener());
        this.logoImage = (ImageView) findViewById(R.id.imageViewLogo);
        this.profileSpinner = (Spinner) findViewById(R.id.spinnerProfile);
        // One listener object handles both touch and selection, so both callbacks share its
        // touched flag.
        ProfileSpinnerListener profileSpinnerListener = new ProfileSpinnerListener(this, this.logoImage);
        this.profileSpinner.setOnTouchListener(profileSpinnerListener);
        this.profileSpinner.setOnItemSelectedListener(profileSpinnerListener);
        this.profileEditText = (EditText) findViewById(R.id.editTextProfile);
        this.hostSpinner = (Spinner) findViewById(R.id.spinnerHost);
        this.loadProfileView = findViewById(R.id.loadProfileView);
        this.profileInputView = findViewById(R.id.profileInputView);
        this.loadProfileButton = (Button) findViewById(R.id.buttonLoadProfile);
        this.loadProfileButton.setOnClickListener(new LoadProfileClickListener(this));
        // Same pairing for the host spinner.
        HostSpinnerListener hostSpinnerListener = new HostSpinnerListener();
        this.hostSpinner.setOnTouchListener(hostSpinnerListener);
        this.hostSpinner.setOnItemSelectedListener(hostSpinnerListener);
        this.hostEditText = (EditText) findViewById(R.id.editTextHost);
        this.userIdEditText = (EditText) findViewById(R.id.editTextUserId);
        this.passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        this.port80CheckBox = (CheckBox) findViewById(R.id.checkBoxPort80);
        this.saveUserCheckBox = (CheckBox) findViewById(R.id.checkBoxSaveUser);
        this.saveUserCheckBox.setOnClickListener(new SaveUserCheckListener());
        this.loginButton = (Button) findViewById(R.id.buttonLogin);
        this.confirmCopyButton = (Button) findViewById(R.id.buttonConfirmCopy);
        this.englishRadio = (RadioButton) findViewById(R.id.buttonLang0);
        this.tchiRadio = (RadioButton) findViewById(R.id.buttonLang3);
        this.schiRadio = (RadioButton) findViewById(R.id.buttonLang4);
        this.separatorView = findViewById(R.id.separatorView);
        this.fingerprintButtonView = findViewById(R.id.fingerprintButtonView);
        this.fingerprintButton = (Button) findViewById(R.id.buttonFingerprint);
        this.orLabel = (TextView) findViewById(R.id.textViewOr);
        this.trialIconView = findViewById(R.id.trialIconView);
        this.trialIconView.setOnClickListener(new TrialClickListener(this));
        this.helpIconView = findViewById(R.id.helpIconView);
        this.helpIconView.setOnClickListener(new HelpClickListener());
        this.tokenIconView = findViewById(R.id.tokenIconView);
        this.tokenIconView.setOnClickListener(new TokenClickListener(this));
        this.qrCodeIconView = findViewById(R.id.qrCodeIconView);
        this.qrCodeIconView.setOnClickListener(new QrCodeClickListener(this));
        this.menuView2 = findViewById(R.id.menuView2);
        this.resetPasswordIconView = findViewById(R.id.resetPasswordIconView);
        this.resetPasswordIconView.setOnClickListener(new ResetPasswordClickListener());
        this.disclaimerHintLabel = (TextView) findViewById(R.id.textViewDisclaimerHint);
        this.disclaimerAnchorLabel = (TextView) findViewById(R.id.textViewDisclaimerAnchor);
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, so the link labels are underlined.
        this.disclaimerAnchorLabel.setPaintFlags(this.disclaimerAnchorLabel.getPaintFlags() | 8);
        this.disclaimerAnchorView = findViewById(R.id.disclaimerAnchorView);
        this.disclaimerAnchorView.setOnClickListener(new DisclaimerClickListener());
        this.trialLabel = (TextView) findViewById(R.id.textViewTrial);
        this.trialLabel.setPaintFlags(this.trialLabel.getPaintFlags() | 8);
        this.helpLinkLabel = (TextView) findViewById(R.id.textViewHelpLink);
        this.helpLinkLabel.setPaintFlags(this.helpLinkLabel.getPaintFlags() | 8);
        this.tokenLabel = (TextView) findViewById(R.id.textViewToken);
        this.tokenLabel.setPaintFlags(this.tokenLabel.getPaintFlags() | 8);
        this.resetPasswordLinkLabel = (TextView) findViewById(R.id.textViewResetPasswordLink);
        this.resetPasswordLinkLabel.setPaintFlags(this.resetPasswordLinkLabel.getPaintFlags() | 8);
        this.qrCodeLabel = (TextView) findViewById(R.id.textViewQrCode);
        this.qrCodeLabel.setPaintFlags(this.qrCodeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.menuView = findViewById(R.id.menuView);
        this.englishRadio.setOnClickListener(new LanguageClickListener(Language.ENG));
        this.tchiRadio.setOnClickListener(new LanguageClickListener(Language.TCHI));
        this.schiRadio.setOnClickListener(new LanguageClickListener(Language.SCHI));
        this.loginStatusText = (TextView) findViewById(R.id.textViewLoginStatus);
        this.scrollView = (ScrollView) findViewById(com.google.android.material.R.id.scrollView);
        this.loginButton.setTextColor(Color.WHITE);
        this.loginButton.setBackgroundColor(UiHelper.colorBlue700);
        this.confirmCopyButton.setTextColor(Color.WHITE);
        this.confirmCopyButton.setBackgroundColor(UiHelper.colorRed700);
        this.fingerprintButton.setTextColor(Color.WHITE);
        this.fingerprintButton.setBackgroundColor(UiHelper.colorRed700);
        this.hostEditText.setText("");
        // Debug builds pre-fill the password with a fixed value.
        this.passwordEditText.setText(SPLog.debugMode ? "sp" : "");
        // The host and password fields share textWatcher, which has no EditText and so only
        // refreshes the login button.
        this.hostEditText.addTextChangedListener(this.textWatcher);
        this.userIdWatcher = new UserIdTextWatcher(this.userIdEditText);
        this.userIdEditText.addTextChangedListener(this.userIdWatcher);
        // AllCaps upper-cases the id as it is typed; getUserIdUpper upper-cases it again when
        // reading.
        this.userIdEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        this.passwordEditText.addTextChangedListener(this.textWatcher);
        this.loginButton.setOnClickListener(new LoginButtonClickListener());
        this.confirmCopyButton.setOnClickListener(new ConfirmCopyClickListener());
        this.fingerprintButton.setOnClickListener(new FingerprintClickListener(this));
        this.loginStatusText.setText("");
        this.versionLabel.setText(getVersionText());
        // The adapters wrap profileNames and hostNames directly, which is why those lists are only
        // changed in place.
        this.profileAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.profileNames);
        this.profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.profileSpinner.setAdapter(this.profileAdapter);
        this.hostAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.hostNames);
        this.hostAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.hostSpinner.setAdapter(this.hostAdapter);
        this.backToMarketIcon = (ImageView) findViewById(R.id.imageViewBackToMarket);
        this.backToMarketContainer = findViewById(R.id.imageViewBackToMarketContainer);
        this.backToMarketContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.apiApplication.getAppState().setStayOnLogin(false);
                LoginActivity.this.exitToMarket(false);
            }
        });
        if (StringUtils.isNotBlank("BS")) {
            this.backToMarketIcon.setVisibility(View.VISIBLE);
        } else {
            this.backToMarketIcon.setVisibility(View.GONE);
        }
        this.navList = (ListView) findViewById(R.id.navList);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.menuFrame = findViewById(R.id.frameLayoutMenu);
        this.menuButton = (ImageButton) findViewById(R.id.imageButtonMenu);
        this.inboxBadge = (TextView) findViewById(R.id.badgeIcon);
        this.drawerMenuItem = new DrawerMenuItem();
        // Both menu targets refresh the badge before toggling the drawer, so the count is current
        // when it opens.
        this.menuFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.refreshInboxBadge();
                LoginActivity.this.drawerToggle.onOptionsItemSelected(LoginActivity.this.drawerMenuItem);
            }
        });
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.refreshInboxBadge();
                LoginActivity.this.drawerToggle.onOptionsItemSelected(LoginActivity.this.drawerMenuItem);
            }
        });
        setupInboxMenu();
        setupDrawerToggle();
        // Root status is set here, before the first setMode in onResume calls showDeviceStatus.
        checkRootAndDebug();
        this.apiApplication.getSystemProfileManager().addDownloadListener((DownloadSystemProfileListener) this);
        this.apiApplication.getSystemProfileManager().addEnhancedDownloadListener((EnhancedDownloadSystemProfileListener) this);
        applyBrandStyle();
        appendText(this.loginStatusText, this.scrollView, TextRegistry.getText(this.languageId, TextKey.MSG_PLEASE_LOGIN));
        // Push extras on the launching intent become a pending inbox message for onResume.
        handleIntentMessage(getIntent());
    }

    @Override
    public void onDestroy() {
        this.apiApplication.getSystemProfileManager().removeDownloadListener((DownloadSystemProfileListener) this);
        this.apiApplication.getSystemProfileManager().removeEnhancedDownloadListener((EnhancedDownloadSystemProfileListener) this);
        super.onDestroy();
    }

    /**
     * Called after a profile download; the work is posted to the handler. A non-demo result chains
     * into registerProfileListeners, which requests the demo profiles. A demo result only
     * publishes the default demo profile, without token registration.
     */
    @Override
    public void onDownloadCompleted(final SystemProfileData[] datas) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.onProfilesLoaded(datas, false);
                // The extended profile for the current selection is requested after the reload.
                LoginActivity.this.clearSelectedSystemCache();
                if (ArrayUtils.getLength(datas) > 0) {
                    if (!StringUtils.contains(datas[0].getSystemId(), "APIDEMO")) {
                        LoginActivity.this.registerProfileListeners();
                    } else {
                        LoginActivity.this.applyDemoProfile(false);
                    }
                }
            }
        });
    }

    /**
     * Clears the intent and dismisses the dialog on the calling thread, then posts the preload
     * error alert.
     */
    @Override
    public void onDownloadError(Exception e) {
        clearIntent();
        dismissProgressDialog();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                UiHelper.showAlert(LoginActivity.this, LoginActivity.this.languageId, TextRegistry.getText(LoginActivity.this.languageId, TextKey.PRELOAD_PROFILE_ERROR));
            }
        });
    }

    @Override
    public void onEnhancedSystemProfileDownloadError(Exception e) {
    }

    /**
     * Extended-profile arrivals rebuild the profiles and every link-dependent icon on the handler.
     * A "SPAPIDEMO" result also publishes the default demo profile and may register the anonymous
     * push token. With a linked non-demo selection, the screen then leaves for markets unless
     * stayOnLogin is set.
     */
    @Override
    public void onEnhancedSystemProfileDownloaded(final SystemProfileResponse response) {
        this.apiApplication.setApiContext(this);
        // An empty response only sets the API context.
        if (ArrayUtils.getLength(response.getData()) != 0) {
            SPLog.d(this.LOG_TAG, "onEnhancedSystemProfileDownloaded: " + response.getData()[0].getSystemId());
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.this.reloadProfiles();
                    LoginActivity.this.updateServiceButtons();
                    LoginActivity.this.updateFingerprintVisibility();
                    LoginActivity.this.updateTokenIconVisibility();
                    if (ArrayUtils.getLength(response.getData()) > 0) {
                        if (StringUtils.contains(response.getData()[0].getSystemId(), "SPAPIDEMO")) {
                            LoginActivity.this.applyDemoProfile(true);
                        }
                    }
                    if (LoginActivity.this.selectedProfile == null) {
                        return;
                    }
                    if (LoginActivity.this.selectedProfile.getLinkedSystemProfile() == null) {
                        return;
                    }
                    LoginActivity.this.setBrokerDemoProfile(LoginActivity.this.selectedProfile.getLinkedSystemProfile().getSystemId());
                    if (!StringUtils.contains(LoginActivity.this.selectedProfile.getLinkedSystemProfile().getSystemId(), "APIDEMO")) {
                        LoginActivity.this.exitToMarket(false);
                    }
                }
            });
        }
    }

    /**
     * The new intent is stored first so handleSchemeUrl at the end reads it. Profiles, mode and
     * language are rebuilt and the password is cleared. A "StatusMessage" extra is appended to the
     * status area; with "DialogMessage" it is also shown as an alert after 1 s, and that extra is
     * removed so the alert is not repeated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        SPLog.d(this.LOG_TAG, "onNewIntent");
        handleIntentMessage(intent);
        this.apiApplication.setCurrentContext((Context) null);
        refreshLanguageUi();
        try {
            reloadProfiles();
        } catch (Exception e) {
            SPLog.e(this.LOG_TAG, "Exception:", e);
        }
        updateModeFromProfiles();
        this.passwordEditText.setText("");
        if (intent.hasExtra("StatusMessage")) {
            final String statusMessage = intent.getExtras().getString("StatusMessage");
            appendText(this.loginStatusText, this.scrollView, statusMessage);
            if (intent.hasExtra("DialogMessage")) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showAlert(LoginActivity.this, LoginActivity.this.languageId, statusMessage);
                    }
                }, 1000L);
                intent.removeExtra("DialogMessage");
            }
        }
        appendText(this.loginStatusText, this.scrollView, TextRegistry.getText(this.languageId, TextKey.MSG_PLEASE_LOGIN));
        handleSchemeUrl();
    }

    /**
     * Detaches every listener added in onResume and updateLoginLayout. It also forgets the user's
     * spinner pick, so the next selectActiveProfile may follow a scheme system id again.
     */
    @Override
    public void onPause() {
        this.apiApplication.getSpeedTestManager().removeLatencyListener(this);
        this.apiApplication.getPushManager().removeListener(this);
        this.apiProxyWrapper.removeListener(this.loginEventListener);
        this.apiApplication.getSystemProfileManager().removeDownloadListener((DownloadSystemProfileListener) this);
        this.apiApplication.getSystemProfileManager().removeEnhancedDownloadListener((EnhancedDownloadSystemProfileListener) this);
        this.userSelectingProfile = false;
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's state; drawerToggle is created in onCreate,
        // before this runs.
        this.drawerToggle.syncState();
    }

    @Override
    public void onRemoteNotificationReceived() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.refreshInboxBadge();
            }
        });
    }

    /**
     * For request code 3 the permissions and grantResults arrays are walked in step. A granted
     * camera permission (0) opens the QR preview once and stops the walk.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            int index = 0;
            for (String permission : permissions) {
                if (StringUtils.equals("android.permission.CAMERA", permission) && grantResults[index] == 0) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            UiHelper.openQrCodePreview(LoginActivity.this);
                        }
                    });
                    return;
                }
                index++;
            }
        }
    }

    /**
     * Takes one of three paths. A session token with no lock-out goes straight to the main screen.
     * A return from the in-app web view only clears its flag. Otherwise the form is fully
     * refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        SPLog.d(this.LOG_TAG, "onResume");
        this.apiApplication.getSpeedTestManager().addLatencyListener(this);
        this.apiProxyWrapper.addListener(this.loginEventListener);
        this.apiApplication.getPushManager().addListener(this);
        if (!this.apiApplication.getAppState().getLockedOut() && StringUtils.isNotEmpty(this.apiProxyWrapper.getSession().getSessionToken())) {
            launchMainActivity(true);
        } else if (this.apiApplication.getAppState().isWebViewOpened()) {
            this.apiApplication.getAppState().setWebViewOpened(false);
        } else {
            refreshLanguageUi();
            focusFirstEmptyField();
            // A scheme link schedules its own load, so the profile reload here runs only when
            // handleSchemeUrl returns false.
            if (!handleSchemeUrl()) {
                try {
                    reloadProfiles();
                } catch (Exception e) {
                    SPLog.e(this.LOG_TAG, "Exception:", e);
                }
                updateModeFromProfiles();
            }
            updateLoginLayout();
            reloadSelectedProfile();
            // A scheme launch with action "login" reloads its profile after 500 ms. A "demo"
            // action is cleared before the posted demo login, so it runs once.
            if (this.apiApplication.getAppState().isSchemeLaunch()) {
                if (StringUtils.equals(this.apiApplication.getAppState().getSchemeAction(), "login")) {
                    final String systemId = this.apiApplication.getAppState().getSchemeSystemId();
                    final String userId = this.apiApplication.getAppState().getSchemeUserId();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.this.loadProfileFromScheme(null, systemId, userId);
                        }
                    }, 500L);
                }
            } else if (StringUtils.equals(this.apiApplication.getAppState().getSchemeAction(), "demo")) {
                this.apiApplication.getAppState().setSchemeAction(null);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.loadDemoAccount(LoginActivity.this.demoLoginUrl);
                    }
                });
            }
            // An explicit inbox request wins; otherwise a pending push message opens the inbox if
            // its category allows reading before login.
            if (this.apiApplication.getAppState().isShowInboxPending()) {
                this.apiApplication.getAppState().setShowInboxPending(false);
                launchInbox(true);
            } else {
                launchPendingInbox();
            }
        }
    }

    @Override
    public void onSpeedTestAllFailed() {
        showNetworkError();
    }

    @Override
    public synchronized void onSpeedTestRequestFailed() {
    }

    /**
     * Repeats the login through the login button's click handler once SSL verification was
     * accepted.
     */
    @Override
    public void onVerfiySslFailedContinueAction() {
        this.loginButton.performClick();
    }

    /**
     * Sets every label and button text in the current language. The host hint depends on the mode,
     * so a language change in FIRST_TIME or ADD updates it too.
     */
    @Override
    public void refreshLabel() {
        this.profileLabel.setText(TextRegistry.getText(this.languageId, TextKey.PROFILE));
        this.hostLabel.setText(TextRegistry.getText(this.languageId, TextKey.HOST));
        this.userIdLabel.setText(TextRegistry.getText(this.languageId, TextKey.USER_ID));
        this.passwordLabel.setText(TextRegistry.getText(this.languageId, TextKey.PASSWORD));
        this.port80CheckBox.setText(TextRegistry.getText(this.languageId, TextKey.PORT_80));
        this.saveUserCheckBox.setText(TextRegistry.getText(this.languageId, TextKey.SAVE));
        this.loginButton.setText(TextRegistry.getText(this.languageId, TextKey.LABEL_AGREE_AND_LOGIN));
        this.confirmCopyButton.setText(TextRegistry.getText(this.languageId, TextKey.CONFIRM_COPY));
        switch (this.mode) {
            case FIRST_TIME:
                this.hostEditText.setHint(TextRegistry.getText(this.languageId, TextKey.MSG_FIRST_TIME_USE));
                break;
            case ADD:
                this.hostEditText.setHint(TextRegistry.getText(this.languageId, TextKey.MSG_ADD_BROKER));
                break;
            default:
                break;
        }
        this.loadProfileButton.setText(TextRegistry.getText(this.languageId, TextKey.DOWNLOAD_PROFILE));
        this.disclaimerHintLabel.setText(TextRegistry.getText(this.languageId, TextKey.LABEL_DISCLAIMER_HINT));
        this.disclaimerAnchorLabel.setText(TextRegistry.getText(this.languageId, TextKey.ANCHOR_DISCLAIMER));
        this.trialLabel.setText(TextRegistry.getText(this.languageId, TextKey.ANCHOR_FREE_TRIAL));
        this.helpLinkLabel.setText(TextRegistry.getText(this.languageId, TextKey.HELP_LINK));
        this.qrCodeLabel.setText(TextRegistry.getText(this.languageId, TextKey.IMPORT_PROFILE));
        this.resetPasswordLinkLabel.setText(TextRegistry.getText(this.languageId, TextKey.ANCHOR_RESET_PASSWORD));
        this.orLabel.setText(TextRegistry.getText(this.languageId, TextKey.OR_LABEL));
        this.fingerprintButton.setText(TextRegistry.getText(this.languageId, TextKey.LABEL_AGREE_AND_LOGIN_BY_TOUCH_ID));
    }
}
