package hk.com.elridex.spmobile.sptraderprohd;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.mlkit.common.internal.MlKitInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import hk.com.elridex.spmobile.sptraderprohd.markets.MarketsMainActivity;
import webstub.WebStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run of the app under Robolectric, for the start command and the tests: the web services
 * stand-in on this machine with the profile setting pointed at it, the login screen, and the program's own login
 * path (LoginActivity.performLogin, which its login button calls) behind the signature check.
 */
final class AppRun {

    private static boolean mlKitStarted;

    private AppRun() {
    }

    /**
     * Starts the web services stand-in (once per run) and points the profile base URL setting at it, then the
     * content providers of the manifest that start Firebase and ML Kit (as a device starts them; Robolectric
     * doesn't): Firebase's again for each test (the app of an earlier test dropped), ML Kit's once per run, as it
     * keeps its first context.
     */
    static void startServices() throws Exception {
        String url = WebStubServer.url() != null ? WebStubServer.url() : WebStubServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ProfileBaseUrl", url).commit();
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.bsgroup.android.elridex.bssptraderprohd.firebaseinitprovider");
        if (!mlKitStarted) {
            Robolectric.setupContentProvider(MlKitInitProvider.class, "com.bsgroup.android.elridex.bssptraderprohd.mlkitinitprovider");
            mlKitStarted = true;
        }
        // The device reports OpenGL ES 2, as phones do (Robolectric's default reports none), for the chart screens.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
    }

    /** Runs the main looper and waits, for up to ten seconds, until the condition holds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper for two seconds, as the screens settle (the login screen's demo profile lands late). */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
    }

    static ActivityController<LoginActivity> openLogin() throws Exception {
        startServices();
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** The number of profiles in the login form's profile list. */
    static int profileCount(LoginActivity activity) {
        android.widget.Spinner spinner = activity.findViewById(com.bsgroup.android.elridex.bssptraderprohd.R.id.spinnerProfile);
        return spinner.getAdapter() == null ? 0 : spinner.getAdapter().getCount();
    }

    /** Opens the login screen, logs in once its profiles are there and gives the screen that the login opened. */
    static Activity screenAfterLogin(String userId, String password) throws Exception {
        LoginActivity login = openLogin().get();
        if (!await(() -> profileCount(login) > 0)) {
            throw new AssertionError("the login screen got no profiles");
        }
        login(login, userId, password);
        return openNext(login);
    }

    /** Types the product code into the quote screen's code field and enters it, as the keyboard's Done key does. */
    static void enterProduct(Activity quote, String productCode) {
        android.widget.EditText code = quote.findViewById(com.bsgroup.android.elridex.bssptraderprohd.R.id.editTextProductCode);
        code.setText(productCode);
        code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    /** Types the user and password into the login form and logs in as its login button does. */
    static void login(LoginActivity activity, String userId, String password) throws Exception {
        ((EditText) activity.findViewById(com.bsgroup.android.elridex.bssptraderprohd.R.id.editTextUserId)).setText(userId);
        ((EditText) activity.findViewById(com.bsgroup.android.elridex.bssptraderprohd.R.id.editTextPassword)).setText(password);
        Method performLogin = LoginActivity.class.getDeclaredMethod("performLogin", String.class, String.class);
        performLogin.setAccessible(true);
        performLogin.invoke(activity, null, null);
    }

    /**
     * The screen that the given one started next, created and shown; null when it started none within ten seconds.
     */
    static Activity openNext(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that this one started next, shown in its place (this one paused and stopped, as on a device). */
    static ActivityController<? extends Activity> next(ActivityController<? extends Activity> from) throws Exception {
        Intent intent = nextStarted(from.get());
        if (intent == null) {
            throw new AssertionError("no screen started from " + from.get());
        }
        from.pause().stop();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Follows the screens started one from another (ten at most) until one of the given type is shown. */
    static ActivityController<? extends Activity> reach(ActivityController<? extends Activity> from,
            Class<? extends Activity> type) throws Exception {
        for (int i = 0; i < 10 && !type.isInstance(from.get()); i++) {
            from = next(from);
        }
        return from;
    }

    /**
     * The intent of the screen that the given one started next; null when it started none within ten seconds.
     * The login screen also starts the markets screen by itself whenever it resumes or loads profiles
     * (LoginActivity.exitToMarket), so from the login screen those starts are passed over and the screen that the
     * login started is the one given.
     */
    static Intent nextStarted(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent started;
            while (next[0] == null && (started = shadowOf(from).getNextStartedActivity()) != null) {
                if (!(from instanceof LoginActivity
                        && started.getComponent().getClassName().equals(MarketsMainActivity.class.getName()))) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** The texts of the shown text views under the view, each followed by '|'. */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.append(((TextView) view).getText()).append('|');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
