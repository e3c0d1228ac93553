/*
 * Shows the biometric-change alert text and a confirm button that closes the hosting activity.
 * onCreateView inflates the layout and keeps the three views, and refreshLabel fills them with
 * localized strings for the current languageId.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class BiometricChangeAlertFragment extends BaseFragment {

    private Button okButton;
    private TextView alertText;
    private TextView actionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_biometricchange, container, false);
        alertText = (TextView) view.findViewById(R.id.textViewAlert);
        actionText = (TextView) view.findViewById(R.id.textViewAction);
        okButton = (Button) view.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new FinishListener());

        return view;
    }

    @Override
    public void refreshLabel() {

        // Needs onCreateView to have run first, since the three view fields are only assigned
        // there.
        okButton.setText(TextRegistry.getText(languageId, TextKey.CONFIRM));
        alertText.setText(TextRegistry.getText(languageId, TextKey.BIOMETRIC_CHANGE_ALERT));
        actionText.setText(TextRegistry.getText(languageId, TextKey.BIOMETRIC_CHANGE_ACTION));

    }

    /**
     * Finishes spActivity, the whole hosting activity, instead of only removing this fragment.
     */
    class FinishListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            spActivity.finish();
        }
    }

}
