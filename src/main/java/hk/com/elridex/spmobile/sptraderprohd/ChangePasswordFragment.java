/*
 * Form for changing the login password. onActivityCreated decides whether the current password
 * must be typed in, first from an intent extra and then from session-state bit 2, which overrides
 * the extra. onResume registers the API listener and shows an alert chosen from the session bits.
 * The change button validates the fields and calls apiProxyWrapper.changePassword.
 * onPasswordChanged clears the session timestamp and closes the activity once its message is
 * dismissed. onPause removes the listener.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.DismissListener;
import hk.com.elridex.spmobile.sptraderprohd.common.SessionState;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.apache.commons.lang3.StringUtils;

public class ChangePasswordFragment extends BaseFragment {

  /**
   * Closes the hosting activity without sending anything.
   */
  class CancelClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      getActivity().finish();
    }
  }

  class ChangeClickListener implements View.OnClickListener {

    /**
     * Every check runs and appends its own message, so the user sees all problems at once, and the
     * request is sent only when none failed. For example, with new and confirm both empty, two
     * messages appear; the mismatch check passes because both texts are empty strings.
     */
    @Override
    public void onClick(View v) {

      boolean error = false;

      // The existing-password field is checked only while it is shown.
      if (requireExistingPassword) {
        if (StringUtils.isEmpty(currentPasswordInput.getText())) {
          showStatusMessage(TextRegistry.getText(languageId,
              TextKey.MSG_INPUT_EXISTING_PWD));
          error = true;
        }
      }

      if (StringUtils.isEmpty(newPasswordInput.getText())) {
        showStatusMessage(TextRegistry.getText(languageId,
            TextKey.MSG_INPUT_NEW_PWD));
        error = true;
      }

      if (StringUtils.isEmpty(confirmPasswordInput.getText())) {
        showStatusMessage(TextRegistry.getText(languageId,
            TextKey.MSG_INPUT_CONFIRM_PWD));
        error = true;
      }

      // When typing the current password is not required, the password held in the login info is
      // sent as the current one.
      String currentPassword =
          !requireExistingPassword
              ? apiProxyWrapper.getLoginInfo().getPassword()
              : currentPasswordInput.getText().toString();

      String newPassword = newPasswordInput.getText().toString();

      // Runs even when the fields are empty, so empty inputs never add a mismatch message.
      if (!StringUtils.equals(newPassword, confirmPasswordInput.getText()
          .toString())) {
        showStatusMessage(TextRegistry.getText(languageId,
            TextKey.MSG_NEW_PWD_NOT_MATCH));
        error = true;
      }

      if (error) {
        return;
      }

      apiProxyWrapper.changePassword(currentPassword, newPassword);
    }
  }

  private EditText currentPasswordInput;
  private EditText newPasswordInput;
  private EditText confirmPasswordInput;
  private TextView currentPasswordLabel;
  private TextView newPasswordLabel;
  private TextView confirmPasswordLabel;
  private View existingPasswordView;
  private Button changeButton;
  private Button cancelButton;
  private TextView statusText;
  private ScrollView scrollView;
  /**
   * Created in onActivityCreated, added in onResume and removed in onPause.
   */
  private PasswordChangeListener apiListener;

  /**
   * Default when the launching intent has no RequireExistingPassword extra; forced to false while
   * initial setup is pending.
   */
  private boolean requireExistingPassword = true;

  // [private] methods --------------------------------------------------

  // bit 2 marks a pending initial password setup
  private boolean isPasswordSetupRequired() {
    return CommonUtilsWrapper.isSetIntBit(apiApplication.getSessionState()
        .getTimestamp(), 2);
  }

  // [public] methods ---------------------------------------------------

  public void refreshPasswordAlert() {

    // Shows or hides the existing-password field, then appends one alert. The precedence is bit 2
    // (initial setup), then bit 0 (expired), then bit 1 (warning), then the normal text; with bits
    // 0 and 1 both set, only the expired alert appears.
    SessionState sessionState = apiApplication.getSessionState();

    boolean initialPasswordSetup = isPasswordSetupRequired();

    if (!requireExistingPassword) {
      existingPasswordView.setVisibility(View.GONE);
    } else {
      existingPasswordView.setVisibility(View.VISIBLE);
    }

    if (initialPasswordSetup) {
      showStatusMessage(TextRegistry.getText(languageId,
          TextKey.CHANGE_PWD_ALERT_INITIAL));
    } else if (CommonUtilsWrapper.isSetIntBit(sessionState.getTimestamp(), 0)) {
      showStatusMessage(TextRegistry.getText(languageId,
          TextKey.CHANGE_PWD_ALERT_EXPIRED));
    } else if (CommonUtilsWrapper.isSetIntBit(sessionState.getTimestamp(), 1)) {
      showStatusMessage(TextRegistry.getText(languageId,
          TextKey.CHANGE_PWD_ALERT_WARNING));
    } else {
      showStatusMessage(TextRegistry.getText(languageId,
          TextKey.CHANGE_PWD_ALERT_NORMAL));
    }
  }

  public void showStatusMessage(String message) {
    // The cast requires the hosting activity to be a BaseActivity; appendText adds to statusText
    // inside scrollView rather than replacing it.
    BaseActivity baseActivity = (BaseActivity) getActivity();
    baseActivity.appendText(statusText, scrollView, message);
  }

  /**
   * Clearing the timestamp resets every bit checked above. The activity finishes only when the
   * user closes the message.
   */
  public void onPasswordChanged() {

    // reset flag on successful password change
    apiApplication.getSessionState().setTimestamp(0L);

    UiHelper.showMessage(getActivity(), languageId,
        TextRegistry.getText(languageId, TextKey.MSG_PASSWORD_CHANGED),
        new DismissListener() {

          @Override
          public void onClose() {
            getActivity().finish();
          }
        });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    // The listener is created here, before onResume registers it.
    apiListener = new PasswordChangeListener(this);

    // options from the launching intent
    if (getActivity().getIntent().hasExtra("RequireExistingPassword")) {
      // Any value in the extra, true or false, replaces the default.
      requireExistingPassword =
          getActivity().getIntent().getExtras()
              .getBoolean("RequireExistingPassword");
    }

    // session state
    if (isPasswordSetupRequired()) {
      // Initial setup overrides the intent extra, because no existing password is asked for then.
      requireExistingPassword = false;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    View view =
        inflater.inflate(R.layout.fragment_change_password, container, false);

    existingPasswordView = view.findViewById(R.id.existingPasswordView);
    currentPasswordInput =
        (EditText) view.findViewById(R.id.editTextCurrentPassword);
    newPasswordInput = (EditText) view.findViewById(R.id.editTextNewPassword);
    confirmPasswordInput =
        (EditText) view.findViewById(R.id.editTextConfirmPassword);
    currentPasswordLabel =
        (TextView) view.findViewById(R.id.textViewCurrentPassword);
    newPasswordLabel = (TextView) view.findViewById(R.id.textViewNewPassword);
    confirmPasswordLabel =
        (TextView) view.findViewById(R.id.textViewConfirmPassword);
    changeButton = (Button) view.findViewById(R.id.buttonChange);
    cancelButton = (Button) view.findViewById(R.id.buttonCancel);
    // The scroll view is looked up with the material library's id rather than the app's own R.
    scrollView = (ScrollView) view.findViewById(com.google.android.material.R.id.scrollView);
    statusText = (TextView) view.findViewById(R.id.textViewStatus);

    changeButton.setOnClickListener(new ChangeClickListener());
    cancelButton.setOnClickListener(new CancelClickListener());

    changeButton.setBackgroundColor(UiHelper.colorBlue200);
    changeButton.setTextColor(UiHelper.colorBlue700);
    cancelButton.setBackgroundColor(UiHelper.colorGrey100);
    cancelButton.setTextColor(Color.BLACK);
    // Starts empty, since showStatusMessage only appends.
    statusText.setText("");

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    apiProxyWrapper.removeApiListener(apiListener);
  }

  @Override
  public void onResume() {

    super.onResume();
    // The listener is added before the alert refresh, while the view from onCreateView already
    // exists.
    apiProxyWrapper.addApiListener(apiListener);
    refreshPasswordAlert();
  }

  @Override
  public void refreshLabel() {

    // Needs the label and button views assigned in onCreateView.
    super.refreshLabel();

    currentPasswordLabel.setText(TextRegistry.getText(languageId,
        TextKey.EXISTING_PASSWORD));
    newPasswordLabel.setText(TextRegistry.getText(languageId,
        TextKey.NEW_PASSWORD));
    confirmPasswordLabel.setText(TextRegistry.getText(languageId,
        TextKey.CONFIRM_PASSWORD));

    changeButton.setText(TextRegistry.getText(languageId, TextKey.CHANGE));
    cancelButton.setText(TextRegistry.getText(languageId, TextKey.CANCEL));
  }
}
