package hk.com.elridex.spmobile.sptraderprohd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test (surefire's default patterns skip it; it asserts nothing):
 * `mvn -q test -Dtest=Start` runs the app under Robolectric, its host: ApiApplication from the manifest with the
 * stand-ins running, then LoginActivity, which downloads the profiles from the profile stand-in. It writes a PNG of
 * the window to target/start.png and prints the screen's texts. With `-Dscreen=<class under sptraderprohd, e.g.
 * orders.OrderListActivity>` it first logs in through the login screen (-Duser, -Dpassword; the stand-in's DEMO1 and
 * demo123 by default) and opens that screen instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = DeviceSpinnerShadow.class)
public class Start {

    @Test
    public void start() throws Exception {
        LoginActivity login = AppRun.openLogin().get();
        AppRun.await(() -> AppRun.profileCount(login) > 0);
        Activity shown = login;
        String screen = System.getProperty("screen");
        if (screen != null) {
            AppRun.login(login, System.getProperty("user", "DEMO1"), System.getProperty("password", "demo123"));
            AppRun.await(() -> shadowOf(login).peekNextStartedActivity() != null);
            AppRun.openNext(login);
            shown = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + screen)
                    .asSubclass(Activity.class)).setup().get();
            AppRun.await(() -> false);
        }
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(shown.getClass().getSimpleName() + " (target/start.png):");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
