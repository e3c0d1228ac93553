/*
 * Displays a rolling token for one user. refreshView shows the masked user id and either starts
 * the countdown or first asks for a fingerprint check. startCountdown generates a token from the
 * stored encrypted PIN and starts a 30-second timer, whose onFinish calls startCountdown again, so
 * a new token appears each cycle. The timer is built in onActivityCreated, cancelled in onPause,
 * and restarted through refreshView in onResume.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SPTokenFragment extends BaseFragment {
    /**
     * Taken from the intent's UserId extra; it stays null when the extra is absent.
     */
    private String userId;

    private ImageView logoView;
    private TextView titleView;
    private TextView userIdView;
    private TextView descView;
    private TextView tokenView;
    private TextView expiryView;
    private Button closeButton;

    private CountDownTimer expiryTimer;

    /**
     * When fingerprint auth is available, the token appears only right after a verified
     * fingerprint. The verified flag is cleared at once, so the next resume asks again. Without
     * fingerprint support the countdown starts directly.
     */
    private void refreshView() {
        String resourceId = TextRegistry.getText(languageId, TextKey.LABEL_USERID);
        String maskedUserIdNo = UiHelper.maskAccountNumber(userId);
        userIdView.setText(resourceId + ": " + maskedUserIdNo);

        if (apiApplication.getFingerprintCryptoManager().isFingerprintAvailable()) {
            if (apiApplication.getUserSession().isFingerprintVerified()) {
                startCountdown();
                apiApplication.getUserSession().setFingerprintVerified(false);
            } else {
                Map<String, Serializable> extras = new HashMap<>();
                // Built by buildKeyName from the EncryptedPIN- prefix, the broker code and the
                // user id, then passed as the KeyName extra with request code 4.
                String encryptedPinKey = apiApplication.buildKeyName("EncryptedPIN-", apiApplication.getBrokerCode(), userId);
                extras.put("KeyName", encryptedPinKey);
                UiHelper.startFingerprintAuth(getSpActivity(), 4, extras);
            }
        } else {
            startCountdown();
        }
    }

    private void startCountdown() {
        updateTokenText();

        // The label starts at 30 s because the timer runs 30000 ms; later ticks overwrite it.
        expiryView.setText("(30s)");

        expiryTimer.start();
    }

    private void updateTokenText() {
        String certAlias = apiApplication.getBrokerCode();
        // Looks up the stored encrypted PIN by broker code and user id; when none is stored, the
        // token text is blanked and no token is generated.
        String encryptedPinKey = apiApplication.getFingerprintCryptoManager().getEncryptedPin(certAlias, userId);
        if (StringUtils.isEmpty(encryptedPinKey)) {
            tokenView.setText("");
            return;
        }

        // The 30 passed here equals the timer's 30 seconds, so each displayed token is replaced
        // when one countdown ends.
        String token = apiProxyWrapper.generateToken(encryptedPinKey, 30, 6);
        tokenView.setText(token);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().getIntent().hasExtra("UserId")) {
            userId = getActivity().getIntent().getExtras().getString("UserId");
        }

        // Ticks every 1000 ms over 30000 ms; with 29400 ms left, integer division shows (29s).
        // onFinish starts the next cycle, so only cancel stops the loop.
        expiryTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                expiryView.setText("(" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                startCountdown();
            }
        };

        apiApplication.getSystemProfileManager().loadLogoWithSuffix(logoView, "WL_", "BANNER", apiApplication.getBrokerCode());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sptoken, container, false);

        logoView = (ImageView) view.findViewById(R.id.imageViewLogo);
        titleView = (TextView) view.findViewById(R.id.textViewTitle);
        userIdView = (TextView) view.findViewById(R.id.textViewUserId);
        descView = (TextView) view.findViewById(R.id.textViewDesc);
        tokenView = (TextView) view.findViewById(R.id.textViewToken);
        expiryView = (TextView) view.findViewById(R.id.textViewExpiry);
        closeButton = (Button) view.findViewById(R.id.buttonClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, which in SPTokenActivity leads to the
                // login screen.
                spActivity.onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops both the label updates and the self-restarting cycle while the screen
        // is hidden.
        expiryTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void refreshLabel() {
        titleView.setText(TextRegistry.getText(languageId, TextKey.SPTOKEN_TITLE));
        descView.setText(TextRegistry.getText(languageId, TextKey.SPTOKEN_DESC));
        closeButton.setText(TextRegistry.getText(languageId, TextKey.LABEL_CLOSE));
    }
}
