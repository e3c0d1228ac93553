/*
 * Lets a logged-in user pick another connection profile and server host, then log into it. Each
 * onResume registers the proxy listener and reloads the profiles for the current system's language
 * prefix, marking the one that matches the primary session profile. Tapping a profile fills the
 * host spinner and the user fields, then starts the connection at once; the login button validates
 * the inputs and reconnects. Both paths share selectedProfile and selectedServerLink, which stay
 * unset until a profile is tapped. The public methods wrap their view work in getHandler().post,
 * so it runs on that handler's thread rather than the caller's, in the order posted.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spapi.profile.persistence.dto.TServerLink;
import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.MenuAdapter;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SwitchSystemFragment extends BaseFragment {

    /**
     * Backs profileAdapter, so loadProfiles clears and refills this same list instead of replacing
     * it.
     */
    private List<ListItem> profileItems = new ArrayList<>();
    private MenuAdapter profileAdapter;
    private ListView profileList;
    /**
     * Entry positions match the positions in the selected profile's server link list;
     * HostSelectedListener relies on this to map a spinner position back to a link.
     */
    private List<NamedValue<String>> hostItems = new ArrayList<>();
    private ArrayAdapter<NamedValue<String>> hostAdapter;
    /**
     * Stays null until a profile with at least one server link is tapped. While it is null,
     * connectSelectedProfile only re-enables the login button.
     */
    private TServerLink selectedServerLink;
    private ConnectionProfile selectedProfile;

    private View switchInputContainer;
    private TextView hostLabel;
    private TextView userIdLabel;
    private TextView passwordLabel;
    private TextView newPasswordLabel;
    private TextView confirmPasswordLabel;
    private Spinner hostSpinner;
    private EditText userIdInput;
    private EditText passwordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private CheckBox changePasswordCheckBox;
    private Button loginButton;
    private TextView loginStatusText;
    private ScrollView scrollView;
    private View newPasswordContainer;
    private View confirmPasswordContainer;

    /**
     * Position of the in-use profile in profileItems, or -1 when nothing matches; scrollToSelected
     * skips -1.
     */
    private int selectedIndex = -1;
    /**
     * Created once in onActivityCreated, then added in onResume and removed in onPause, so it gets
     * proxy events only between those two calls.
     */
    private SwitchSystemListener proxyListener;

    /**
     * Rebuilds the host entries from the profile's linked system and preselects the host stored
     * under the login profile's preference key. It also points selectedServerLink at the link with
     * that same index. Example: with links A, B, C and a stored host equal to B's, hostIndex is 1.
     * If no link matches, index 0 is used; if two links match, the later one wins because the loop
     * keeps overwriting.
     */
    private void populateHostSpinner(ConnectionProfile connectionProfile) {
        // Cleared in place because hostAdapter wraps this list.
        hostItems.clear();

        String key = UiHelper.loginHostKey(connectionProfile.getLoginProfile().getProfileName());
        // Null when no host has been saved, so no link with a non-null host matches and the first
        // link stays the default.
        String host = apiApplication.getPreferenceStore().getString(key, null);
        int hostIndex = 0;
        int i = 0;
        for (TServerLink tServerLink : connectionProfile.getLinkedSystemProfile().gettServerLinkList()) {
            StringBuilder text = new StringBuilder();
            // The literal is never blank, so each entry shows only the host description.
            if (StringUtils.isBlank("BS")) {
                text.append(tServerLink.getHost()).append(" (");
                text.append(tServerLink.getHostDesc());
                text.append(")");
            } else {
                text.append(tServerLink.getHostDesc());
            }
            // Display text goes first and the raw host second.
            hostItems.add(new NamedValue<String>(text.toString(), tServerLink.getHost()));

            // handle default host
            if (StringUtils.equals(tServerLink.getHost(), host)) {
                hostIndex = i;
            }

            i++;
        }

        // Notified before setSelection so the spinner already sees the new entries when the index
        // is applied.
        hostAdapter.notifyDataSetChanged();
        hostSpinner.setSelection(hostIndex);
        // With an empty link list, get(0) throws. The catch then leaves selectedServerLink null.
        selectedServerLink = null;
        try {
            selectedServerLink = connectionProfile.getLinkedSystemProfile().gettServerLinkList().get(hostIndex);
        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Half alpha greys the button while it is disabled, for example while a login is in flight.
     */
    private void setLoginEnabled(boolean enabled) {
        if (enabled) {
            loginButton.setAlpha(1.0F);
            loginButton.setEnabled(true);
        } else {
            loginButton.setAlpha(0.5F);
            loginButton.setEnabled(false);
        }
    }

    /**
     * Adds one row per profile. When a primary session profile exists, the row with the same
     * system id and the same effective name is bolded in black, gets an in-use suffix and sets
     * selectedIndex; all other rows get normal style and secondary text colour. The effective name
     * is the login profile's English name for self-created profiles, otherwise the linked system
     * profile's. Example: if the primary profile is on system X with the self-created name "Mine",
     * only the row on system X whose self-created name is also "Mine" is marked.
     */
    private void loadProfiles() {
        // Restores wrap-content height, undoing the fixed heights set by showInputContainer and
        // ListHeightFocusListener.
        profileList.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        profileItems.clear();
        // Stays -1 when there is no primary profile or no row matches.
        selectedIndex = -1;

        String lang = LocalePrefixUtil.parseLangPrefix(apiProxyWrapper.getTradeContext().getSystemId());
        List<ConnectionProfile> profiles = apiApplication.getDbHelper().getSystemProfileDao().queryConnectionProfiles(lang, true);
        ConnectionProfile currentProfile = apiApplication.getSessionState().getPrimaryProfile();

        int i = 0;
        for (ConnectionProfile profile : profiles) {
            SystemProfile systemProfile = profile.getLinkedSystemProfile();

            ListItem item = new ListItem();
            item.setTitle(apiApplication.getProfileDisplayName(profile, languageId));

            // Same name rule as for profile below, so both sides of the comparison use the same
            // kind of name.
            String currentProfileName = null;
            if (currentProfile != null) {
                currentProfileName = currentProfile.getLinkedSystemProfile().getProfileNameEN();
                if (currentProfile.getLoginProfile().isSelfCreate()) {
                    currentProfileName = currentProfile.getLoginProfile().getProfileNameEN();
                }
            }
            String profileName = profile.getLinkedSystemProfile().getProfileNameEN();
            if (profile.getLoginProfile().isSelfCreate()) {
                profileName = profile.getLoginProfile().getProfileNameEN();
            }
            // Without a primary profile, the row keeps the ListItem default style and colour.
            if (currentProfile != null) {
                int color;
                if (StringUtils.equals(systemProfile.getSystemId(), currentProfile.getLinkedSystemProfile().getSystemId()) && StringUtils.equals(currentProfileName, profileName)) {
                    item.setTitle(item.getTitle() + " [" + TextRegistry.getText(languageId, TextKey.IN_USE) + "]");
                    selectedIndex = i;
                    item.setTypefaceStyle(Typeface.BOLD);
                    color = Color.BLACK;
                } else {
                    item.setTypefaceStyle(Typeface.NORMAL);
                    color = UiHelper.getColorCompat(getActivity(), android.R.color.secondary_text_light);
                }
                item.setTitleColor(color);
            }

            ImageView logo = new ImageView(getActivity());
            // The runnable refreshes the list, so a logo that finishes loading after the row is
            // built still gets drawn.
            apiApplication.getSystemProfileManager().loadLogoForProfile(logo, apiApplication.getSessionState().getPrimaryProfile(), apiApplication.getSessionState().getActiveProfile(), "WL_", systemProfile.getSystemId(), null, new Runnable() {
                @Override
                public void run() {
                    profileAdapter.notifyDataSetChanged();
                }
            });
            item.setIconView(logo);
            // ProfileClickListener reads this profile back through the row's view holder.
            item.setData(profile);
            profileItems.add(item);
            i++;
        }

        // A single refresh after all rows are added.
        profileAdapter.notifyDataSetChanged();
    }

    private void scrollToSelected() {
        // A failed scroll is swallowed so it cannot break the focus change that posted it.
        if (selectedIndex != -1) {
            try {
                profileList.smoothScrollToPosition(selectedIndex);
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Logs out all sessions, then picks the user id: a saved id for this system and profile name
     * wins over the typed one. The host is split on ':' into host and port, with 8080 as the
     * default port. Examples: "srv:8081" gives srv and 8081; "srv" gives srv and 8080; "srv:x"
     * gives srv and keeps 8080 because parsing fails; "a:b:c" has three parts, so the whole string
     * stays the host with 8080. The actual connect is posted to the handler.
     */
    private void connectSelectedProfile() {
        if (selectedServerLink == null) {
            setLoginEnabled(true);
            return;
        }
        // Runs before the new profile is applied, so the previous sessions are closed first.
        apiProxyWrapper.logoutAll2();

        String systemId = selectedProfile.getLinkedSystemProfile().getSystemId();
        String profileName = selectedProfile.getLoginProfile().isSelfCreate() ? selectedProfile.getLoginProfile().getProfileNameEN() : selectedProfile.getLinkedSystemProfile().getProfileNameEN();

        // The typed user id is used only when nothing is saved for this system and profile name.
        String userId = apiApplication.getSavedUserId(systemId, profileName);
        if (userId == null) {
            userId = userIdInput.getText().toString();
        }

        String password = passwordInput.getText().toString();
        Language languageId = spActivity.getPreferredLanguage();

        // host may carry its port as "host:port"
        String overrideHost = selectedServerLink.getHost();
        int overridePort = 8080;
        // StringUtils.split drops empty tokens, so ":8081" yields one part and the string is kept
        // whole as the host.
        String[] partArray = StringUtils.split(overrideHost, ':');
        if (partArray.length == 2) {
            overrideHost = partArray[0];
            try {
                overridePort = Integer.parseInt(partArray[1]);
            } catch (Exception ex) {
                // do nothing
            }
        }
        // Final copies so the anonymous runnable can capture them.
        final String finalUserId = userId;
        final String finalOverrideHost = overrideHost;
        final int finalOverridePort = overridePort;
        // Posted, so applyConnectionProfile runs after the current click handling returns.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                UiHelper.applyConnectionProfile(apiApplication, apiProxyWrapper, selectedProfile, finalOverrideHost, finalOverridePort, finalUserId, password, languageId, selectedProfile.getLoginProfile().isUsePort80());
            }
        });
    }

    /**
     * Shows the localized "switch to" text followed by the selected profile's display name in
     * brackets; does nothing before a profile is tapped.
     */
    private void updateTitle() {
        if (selectedProfile == null) {
            return;
        }
        String switchTo = TextRegistry.getText(languageId, TextKey.SWITCH_TO);
        String profileName = apiApplication.getProfileDisplayName(selectedProfile, languageId);
        getSpActivity().getSupportActionBar().setTitle(switchTo + " [" + profileName + "]");
    }

    public void enableLoginButton() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setLoginEnabled(true);
            }
        });
    }

    /**
     * Posting keeps status lines in the order they were sent, including the ones
     * LoginClickListener sends during validation.
     */
    public void appendStatus(final String message) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                spActivity.appendText(loginStatusText, scrollView, message);
            }
        });
    }

    /**
     * Not posted, unlike its neighbours, so callers must already be on the UI thread; onCreateView
     * and PasswordCheckListener both are.
     */
    public void setPasswordFieldsVisible(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }

        newPasswordContainer.setVisibility(visibility);
        confirmPasswordContainer.setVisibility(visibility);
    }

    /**
     * Shrinks the profile list to 148dp and reveals the input area, which onCreateView hid.
     */
    public void showInputContainer() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                profileList.getLayoutParams().height = UiHelper.dpToPx(getActivity(), 148);
                switchInputContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stores the selected profile in the session, sets the given account only if none is selected
     * yet, and records this profile's index in user settings. It then turns off remember-session,
     * changes the password if asked, and only then launches the main activity.
     */
    public void completeSwitch(final String account) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // save selected profile
                saveSelectedProfile();

                if (!apiProxyWrapper.getTradeContext().isAccountSelected()) {
                    apiProxyWrapper.setCurrentAccount(account);
                }

                // Taken from the trade context of the new connection, not from selectedProfile.
                String systemId = apiProxyWrapper.getTradeContext().getSystemId();
                String profileName = selectedProfile.getLoginProfile().isSelfCreate() ? selectedProfile.getLoginProfile().getProfileNameEN() : selectedProfile.getLinkedSystemProfile().getProfileNameEN();
                // The index is looked up by system id and effective profile name, using the same
                // rule as loadProfiles.
                int profileIndex = apiApplication.getDbHelper().getSystemProfileDao().findProfileIndex(systemId, profileName);
                apiApplication.getUserSettings().setCurrentProfileIndex(profileIndex);

                setRememberSession(false);

                // save password if changed
                saveChangedPassword();

                getSpActivity().launchMainActivity(true);
            }
        });
    }

    public void setRememberSession(boolean rememberSession) {
        apiApplication.getUserSettings().setRememberSession(rememberSession);
    }

    /**
     * Does nothing unless the change-password box is checked; the confirm field is not compared
     * here because LoginClickListener already required it to match.
     */
    public void saveChangedPassword() {
        if (!changePasswordCheckBox.isChecked()) {
            return;
        }

        String existingPassword = passwordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        // only change when length > 0
        if (StringUtils.isNotEmpty(newPassword)) {
            apiProxyWrapper.changePassword2(existingPassword, newPassword);
        }
    }

    public void saveSelectedProfile() {
        apiApplication.getSessionState().setConnectionProfile(selectedProfile);
    }

    /**
     * After 500 ms, simulates a tap on the login button, so the full validation in
     * LoginClickListener runs before any connect.
     */
    public void triggerLoginDelayed() {
        Handler handler = getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginButton.performClick();
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attached here because profileList was bound in onCreateView, which runs first.
        profileAdapter = new MenuAdapter(getView().getContext(), profileItems);
        profileList.setAdapter(profileAdapter);

        // Built before onResume, which registers it.
        proxyListener = new SwitchSystemListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, clears every input and the status text, hides the new and confirm
        // password rows and the input area, and wires all listeners.
        View view = inflater.inflate(R.layout.fragment_switchsystem, container, false);

        profileList = (ListView) view.findViewById(android.R.id.list);
        switchInputContainer = view.findViewById(R.id.switchSystemInputContainer);

        newPasswordContainer = view.findViewById(R.id.newPasswordContainer);
        confirmPasswordContainer =  view.findViewById(R.id.confirmPasswordContainer);

        hostLabel = (TextView) view.findViewById(R.id.textViewHost);
        userIdLabel = (TextView) view.findViewById(R.id.textViewUserId);
        passwordLabel = (TextView) view.findViewById(R.id.textViewPassword);
        newPasswordLabel = (TextView) view.findViewById(R.id.textViewNewPassword);
        confirmPasswordLabel = (TextView) view.findViewById(R.id.textViewConfirmPassword);
        hostSpinner = (Spinner) view.findViewById(R.id.spinnerHost);
        userIdInput = (EditText) view.findViewById(R.id.editTextUserId);
        passwordInput = (EditText) view.findViewById(R.id.editTextPassword);
        newPasswordInput = (EditText) view.findViewById(R.id.editTextNewPassword);
        confirmPasswordInput = (EditText) view.findViewById(R.id.editTextConfirmPassword);
        changePasswordCheckBox = (CheckBox) view.findViewById(R.id.checkBoxChangePassword);
        loginButton = (Button) view.findViewById(R.id.buttonLogin);
        loginStatusText = (TextView) view.findViewById(R.id.textViewLoginStatus);
        scrollView = (ScrollView) view.findViewById(com.google.android.material.R.id.scrollView);

        // init ui
        loginButton.setTextColor(UiHelper.colorBlue700);
        loginButton.setBackgroundColor(UiHelper.colorBlue200);
        loginButton.setOnClickListener(new LoginClickListener());
        userIdInput.setText("");
        passwordInput.setText("");
        newPasswordInput.setText("");
        confirmPasswordInput.setText("");
        loginStatusText.setText("");
        setPasswordFieldsVisible(false);

        // ArrayAdapter shows each entry's toString() in the spinner and in its dropdown.
        hostAdapter = new ArrayAdapter<NamedValue<String>>(getActivity(), android.R.layout.simple_spinner_item, hostItems);
        hostAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hostSpinner.setAdapter(hostAdapter);
        hostSpinner.setOnItemSelectedListener(new HostSelectedListener());
        profileList.setOnItemClickListener(new ProfileClickListener());
        changePasswordCheckBox.setOnCheckedChangeListener(new PasswordCheckListener());
        // Both new-password fields share this behaviour, so the list shrinks while either one has
        // focus.
        newPasswordInput.setOnFocusChangeListener(new ListHeightFocusListener());
        confirmPasswordInput.setOnFocusChangeListener(new ListHeightFocusListener());

        // Hidden until showInputContainer reveals it.
        switchInputContainer.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // remove old listener
        apiProxyWrapper.removeSPNativeApiProxyEventListener2(proxyListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // re-register listener
        apiProxyWrapper.addSPNativeApiProxyEventListener2(proxyListener);

        // Reloaded on every resume, so the in-use marker follows the current session.
        loadProfiles();
    }

    /**
     * Re-reads every label and the login text for the current languageId.
     */
    @Override
    public void refreshLabel() {
        hostLabel.setText(TextRegistry.getText(languageId, TextKey.HOST));
        userIdLabel.setText(TextRegistry.getText(languageId, TextKey.USER_ID));
        passwordLabel.setText(TextRegistry.getText(languageId, TextKey.PASSWORD));
        newPasswordLabel.setText(TextRegistry.getText(languageId, TextKey.NEW_PASSWORD));
        confirmPasswordLabel.setText(TextRegistry.getText(languageId, TextKey.CONFIRM_PASSWORD));
        changePasswordCheckBox.setText(TextRegistry.getText(languageId, TextKey.CHANGE_PASSWORD));
        loginButton.setText(TextRegistry.getText(languageId, TextKey.LOGIN));
    }

    /**
     * Shrinks the profile list to 40dp while a new-password field has focus and restores 148dp
     * when focus leaves. The scroll to the in-use row is posted so it runs after the focus change
     * has finished.
     */
    class ListHeightFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                profileList.getLayoutParams().height = UiHelper.dpToPx(getActivity(), 40);
            } else {
                profileList.getLayoutParams().height = UiHelper.dpToPx(getActivity(), 148);
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    scrollToSelected();
                }
            });
        }
    }

    class PasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setPasswordFieldsVisible(isChecked);
        }
    }


    /**
     * A tap does more than select. It fills the hosts, sets the user id (the saved one, or empty),
     * copies the session password from the trade context, updates the title, turns on
     * auto-reconnect and starts connecting without waiting for the login button.
     */
    class ProfileClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's tag is the adapter's view holder, which carries the profile stored by
            // setData in loadProfiles.
            MenuAdapter.ItemViewHolder h = (MenuAdapter.ItemViewHolder) view.getTag();
            selectedProfile = (ConnectionProfile) h.getData();

            // populate host according to login profile
            populateHostSpinner(selectedProfile);

            // load user id field if account saved
            String systemId = selectedProfile.getLinkedSystemProfile().getSystemId();
            String profileName = selectedProfile.getLoginProfile().isSelfCreate() ? selectedProfile.getLoginProfile().getProfileNameEN() : selectedProfile.getLinkedSystemProfile().getProfileNameEN();

            String userId = apiApplication.getSavedUserId(systemId, profileName);
            if (userId == null) {
                userId = "";
            }

            userIdInput.setText(userId);
            passwordInput.setText(apiProxyWrapper.getTradeContext().getPassword());

            updateTitle();

            apiProxyWrapper.setAutoReconnect(true);

            connectSelectedProfile();
        }
    }

    /**
     * Maps the spinner position to the same index in the profile's server link list. If no profile
     * is selected yet or the index is out of range, the exception is swallowed and the previous
     * link stays.
     */
    class HostSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                selectedServerLink = selectedProfile.getLinkedSystemProfile().gettServerLinkList().get(position);
            } catch (Exception ex) {
                //do nothing
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Disables the button, then runs every check without stopping at the first failure, so each
     * problem adds its own status line. Example: with the box checked, new password "a" and an
     * empty confirm field, the user sees both the missing-confirm and the no-match messages. On
     * any error the button is re-enabled; otherwise the selected profile is connected.
     */
    class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setLoginEnabled(false);
            boolean hasError = false;
            if (StringUtils.isEmpty(userIdInput.getText())) {
                appendStatus(TextRegistry.getText(languageId, TextKey.MSG_INPUT_USERID));
                hasError = true;
            }
            if (changePasswordCheckBox.isChecked()) {
                if (StringUtils.isEmpty(passwordInput.getText())) {
                    appendStatus(TextRegistry.getText(languageId, TextKey.MSG_INPUT_EXISTING_PWD));
                    hasError = true;
                }
                if (StringUtils.isEmpty(newPasswordInput.getText())) {
                    appendStatus(TextRegistry.getText(languageId, TextKey.MSG_INPUT_NEW_PWD));
                    hasError = true;
                }
                if (StringUtils.isEmpty(confirmPasswordInput.getText())) {
                    appendStatus(TextRegistry.getText(languageId, TextKey.MSG_INPUT_CONFIRM_PWD));
                    hasError = true;
                }
                // Runs even when both fields are empty, but their emptiness was already reported
                // above.
                if (!StringUtils.equals(newPasswordInput.getText().toString(), confirmPasswordInput.getText().toString())) {
                    appendStatus(TextRegistry.getText(languageId, TextKey.MSG_NEW_PWD_NOT_MATCH));
                    hasError = true;
                }
            }
            if (hasError) {
                setLoginEnabled(true);
                return;
            }
            connectSelectedProfile();
        }
    }
}
