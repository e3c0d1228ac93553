package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start job and the login job behind the signature check: ApiApplication from the manifest, the stand-ins,
 * LoginActivity with the profiles it downloads, then the program's own login path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class LoginScreenTest {

    private static String status(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.textViewLoginStatus)).getText().toString();
    }

    @Test
    public void loginScreenShowsTheDownloadedProfilesAndTheInvalidSignature() throws Exception {
        LoginActivity login = AppRun.openLogin().get();
        assertTrue(AppRun.await(() -> AppRun.profileCount(login) > 0));

        Spinner profiles = login.findViewById(R.id.spinnerProfile);
        assertEquals("Broker Trading", profiles.getSelectedItem().toString());
        assertTrue(status(login), status(login).contains("Invalid app signature"));
        assertFalse(login.findViewById(R.id.editTextPassword).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.buttonLogin).getVisibility());
    }

    @Test
    public void goodLoginOpensTheScreenAfterLogin() throws Exception {
        LoginActivity login = AppRun.openLogin().get();
        assertTrue(AppRun.await(() -> AppRun.profileCount(login) > 0));

        AppRun.login(login, "DEMO1", "demo123");

        assertTrue(status(login), AppRun.await(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals("ScrollableQuotePriceAddOrderActivity", AppRun.openNext(login).getClass().getSimpleName());
        // the ticker server's connecting line says so, not that it failed
        assertTrue(status(login), AppRun.await(() -> status(login).contains("Connecting to the ticker server...")));
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        LoginActivity login = AppRun.openLogin().get();
        assertTrue(AppRun.await(() -> AppRun.profileCount(login) > 0));
        // the demo profile's download lands after the first profiles and rewrites the status line: it settles first
        AppRun.settle();

        AppRun.login(login, "DEMO1", "not-the-password");

        assertTrue(status(login), AppRun.await(() -> status(login).contains("Wrong password")));
    }
}
