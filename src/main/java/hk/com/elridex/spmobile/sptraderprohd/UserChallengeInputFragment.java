/*
 * Inflates the challenge input layout and binds the input, its three buttons and the message text.
 * On each resume it shows the message passed in the hosting activity's intent, and refreshLabel
 * sets the localized hint and button texts.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class UserChallengeInputFragment extends BaseFragment {

    private EditText messageInput;
    private Button resendButton;
    private Button okButton;
    private Button cancelButton;
    private TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_challenge_input, container, false);

        messageInput = (EditText) view.findViewById(R.id.editTextInput);
        resendButton = (Button) view.findViewById(R.id.buttonResend);
        okButton = (Button) view.findViewById(R.id.buttonOk);
        cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        messageText = (TextView) view.findViewById(R.id.textViewMessage);

        // The buttons answer, resend and cancel as the challenge dialog's do; it drives this same layout.
        new UserChallengeDialog((BaseActivity) getActivity()).onClick2(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the hosting activity's intent, so the message comes from whoever launched that
        // activity.
        Intent intent = getSpActivity().getIntent();
        if (intent.hasExtra("DialogMessage")) {
            Bundle bundle = intent.getExtras();
            // Falls back to an empty string if the extra is present but holds no string.
            String message = bundle.getString("DialogMessage", "");
            messageText.setText(message);
            // Removed after display, so a later resume keeps the current text instead of setting
            // it again.
            intent.removeExtra("DialogMessage");
        }
    }

    @Override
    public void refreshLabel() {
        messageInput.setHint(TextRegistry.getText(languageId, TextKey.USER_CHANLLEGE_PLACEHOLDER));
        resendButton.setText(TextRegistry.getText(languageId, TextKey.RESEND_USER_CHALLENGE));
        okButton.setText(TextRegistry.getText(languageId, TextKey.CONFIRM));
        cancelButton.setText(TextRegistry.getText(languageId, TextKey.CANCEL));
    }
}
