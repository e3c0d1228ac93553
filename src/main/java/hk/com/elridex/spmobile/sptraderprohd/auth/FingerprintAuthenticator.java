/*
 * Starts one fingerprint scan through the platform FingerprintManager with the callback given at
 * construction, and lets that scan be stopped through the CancellationSignal it keeps.
 * authenticate must be called before cancel, because cancel uses the signal that authenticate
 * creates.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

@TargetApi(23)
public class FingerprintAuthenticator {

    private Context context;
    /**
     * Replaced on every authenticate call, so cancel only stops the most recent scan.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintManager.AuthenticationCallback authCallback;

    public FingerprintAuthenticator(Context context, FingerprintManager.AuthenticationCallback authCallback) {
        this.context = context;
        this.authCallback = authCallback;
    }

    public void cancel() {
        if (!cancellationSignal.isCanceled())
            cancellationSignal.cancel();
    }

    public void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // The signal is created before the permission check, so a later cancel() finds one even
        // when no scan was started.
        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Flags of 0 and a null handler are passed as the platform call takes them; results arrive
        // through authCallback.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, authCallback, null);
    }

}
