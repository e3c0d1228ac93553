/*
 * Opens the login screen through AppRun and waits for its profile list to fill, then taps two
 * language buttons in turn and reads four labels after each tap. The first button must give the
 * Traditional Chinese labels and the second the Simplified ones. The labels are read straight
 * after performClick with no wait, so the language switch has to rewrite them within the click
 * itself.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The login form's language choice: its labels in the chosen language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class LoginLanguageTest {

    /**
     * Reads a view's current text. Button extends TextView, so the login button can be read the
     * same way.
     */
    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingTraditionalOrSimplifiedShowsTheLoginLabelsInIt() throws Exception {
        LoginActivity login = AppRun.openLogin().get();
        // The profiles are awaited first so that the language buttons are tapped on a form that
        // has finished loading.
        assertTrue(AppRun.await(() -> AppRun.profileCount(login) > 0));

        login.findViewById(R.id.buttonLang3).performClick();
        assertEquals("設定檔", text(login, R.id.textViewProfile));
        assertEquals("用戶名稱", text(login, R.id.textViewUserId));
        assertEquals("密碼", text(login, R.id.textViewPassword));
        assertEquals("同意並登入", text(login, R.id.buttonLogin));

        login.findViewById(R.id.buttonLang4).performClick();
        assertEquals("配置", text(login, R.id.textViewProfile));
        assertEquals("用户名", text(login, R.id.textViewUserId));
        assertEquals("密码", text(login, R.id.textViewPassword));
        assertEquals("同意并登录", text(login, R.id.buttonLogin));
    }
}
