/*
 * Robolectric tests of the sign-in helpers and push, run through the app's own screens. They cover
 * a token code as the challenge answer, a PIN kept under a fingerprint and a later fingerprint
 * login, the alert after the enrolled fingers change, and a scanned login code. Push messages from
 * Firebase and Baidu must reach the notifications and the inbox, where a swiped row is undone or
 * deleted. The fingerprint tests share the device set up by enrolFinger and a first login by
 * answerPinWithFinger before their own. Push data is built as the server sends it, with the user
 * and system encrypted under a key taken from the creation time. The touch helpers turn list
 * coordinates into motion events.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeAnswerReplyMessage;
import hk.com.elridex.spmobile.sptraderprohd.auth.BiometricChangeAlertActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.FingerprintAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.MultiFactorAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.baidupush.BaiduPushMessageReceiver;
import hk.com.elridex.spmobile.sptraderprohd.common.SessionState;
import hk.com.elridex.spmobile.sptraderprohd.notification.BaiduPushTokenObserver;
import hk.com.elridex.spmobile.sptraderprohd.notification.InboxActivity;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.ScrollableQuotePriceAddOrderActivity;
import hk.com.elridex.spmobile.sptraderprohd.service.SPFirebaseMessagingService;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import keystorestub.AndroidKeyStoreProvider;
import webstub.WebStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in helpers and push, through the app's own screens: the SP token, fingerprint login, a changed finger
 * enrolment, a scanned login code, a Google push message reaching the inbox, Baidu push chosen in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class SignInHelpersTest {

    /**
     * Opens the login screen through AppRun and returns its controller, so callers can reach later
     * screens from it or pause and resume it.
     */
    private static ActivityController<LoginActivity> openLogin() throws Exception {
        ActivityController<LoginActivity> login = AppRun.openLogin();
        assertTrue(AppRun.await(() -> AppRun.profileCount(login.get()) > 0));
        // the demo profile's download lands after the first profiles: it settles first
        AppRun.settle();
        return login;
    }

    /** The device: fingerprint hardware with one finger enrolled, a secure lock screen, the permission granted. */
    private static ShadowFingerprintManager enrolFinger() {
        android.app.Application device = RuntimeEnvironment.getApplication();
        // The fingerprint shadow is taken from the system service the app also gets, so hardware,
        // finger count and later scan results are seen by the app.
        ShadowFingerprintManager fingers = Shadow.extract(device.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        // One enrolled finger; changedEnrolmentShowsTheBiometricChangeAlert raises it to two
        // later.
        fingers.setDefaultFingerprints(1);
        // A secure lock screen and the fingerprint permission are set as well as the hardware,
        // completing the device described above.
        shadowOf(device.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(device).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        return fingers;
    }

    /** Logs in through the login form and answers the user challenge by hand; true when the server accepted it. */
    private static boolean loginAnswering(ActivityController<LoginActivity> login, String answer) throws Exception {
        // TOKEN1 is the user of the challenge tests; reach goes on until the challenge screen has
        // been started and built.
        AppRun.login(login.get(), "TOKEN1", "token246");
        Activity screen = AppRun.reach(login, MultiFactorAuthActivity.class).get();
        ((EditText) screen.findViewById(R.id.editTextInput)).setText(answer);
        SessionState session = ((ApiApplication) screen.getApplication()).getSessionState();
        // The reply held before the click; the wait below needs a different reply object, so an
        // earlier reply cannot pass as this answer's.
        UserChallengeAnswerReplyMessage before = session.getChallengeReply();
        screen.findViewById(R.id.buttonConfirm).performClick();
        // If the wait returns false, the && stops there and getReturnCode is not read; return code
        // 0 is what counts as accepted.
        return AppRun.await(() -> session.getChallengeReply() != before) && session.getChallengeReply().getReturnCode() == 0;
    }

    @Test
    public void tokenCodeIsAcceptedAsTheChallengeAnswer() throws Exception {
        ActivityController<LoginActivity> login = openLogin();
        ((EditText) login.get().findViewById(R.id.editTextUserId)).setText("TOKEN1");
        // On the first login for TOKEN1 the token icon is hidden.
        assertEquals(View.GONE, login.get().findViewById(R.id.tokenIconView).getVisibility());
        // The first login answers the challenge with a typed code.
        assertTrue(loginAnswering(login, "246802"));
        UiHelper.logout(login.get(), SPNativeApiProxyWrapper.getInstance(), null);

        ActivityController<LoginActivity> screen = openLogin();
        LoginActivity again = screen.get();
        ((EditText) again.findViewById(R.id.editTextUserId)).setText("TOKEN1");
        // After that login the token icon shows for the same user id; its screen shows a code that
        // must be six digits and is then sent as the answer.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tokenIconView).getVisibility());
        again.findViewById(R.id.tokenIconView).performClick();
        String code = ((TextView) AppRun.openNext(again).findViewById(R.id.textViewToken)).getText().toString();
        // The code is the assertion message, so a mismatch shows what was read.
        assertTrue(code, code.matches("\\d{6}"));
        assertTrue(loginAnswering(screen, code));
        UiHelper.logout(again, SPNativeApiProxyWrapper.getInstance(), null);
    }

    /**
     * SECURE1 logs in, answers its PIN with the fingerprint switch on and a scanned finger, which the server accepts,
     * and logs out.
     */
    private static void answerPinWithFinger(ShadowFingerprintManager fingers) throws Exception {
        ActivityController<LoginActivity> login = openLogin();
        // SECURE1 is challenged for a PIN; with the fingerprint switch on, confirming the answer
        // opens a scan screen instead of finishing the login.
        AppRun.login(login.get(), "SECURE1", "secure789");
        Activity challenge = AppRun.reach(login, MultiFactorAuthActivity.class).get();
        ((EditText) challenge.findViewById(R.id.editTextInput)).setText("135790");
        ((Switch) challenge.findViewById(R.id.switchTouchId)).setChecked(true);
        challenge.findViewById(R.id.buttonConfirm).performClick();
        Activity scan = AppRun.openNext(challenge);
        SessionState session = ((ApiApplication) scan.getApplication()).getSessionState();
        // The scan succeeds through the shadow, after which the answer reaches the server and its
        // reply is awaited.
        fingers.authenticationSucceeds();
        assertTrue(AppRun.await(() -> session.getChallengeReply() != null) && session.getChallengeReply().getReturnCode() == 0);
        UiHelper.logout(scan, SPNativeApiProxyWrapper.getInstance(), null);
        while (shadowOf(scan).getNextStartedActivity() != null) {
            // the screens of the first login are gone with it
        }
    }

    @Test
    public void fingerprintLoginWithAnEnrolledFinger() throws Exception {
        ShadowFingerprintManager fingers = enrolFinger();
        answerPinWithFinger(fingers);

        LoginActivity again = openLogin().get();
        ((EditText) again.findViewById(R.id.editTextUserId)).setText("SECURE1");
        // After answerPinWithFinger the form for SECURE1 shows the fingerprint button.
        assertEquals(View.VISIBLE, again.findViewById(R.id.fingerprintButtonView).getVisibility());
        again.findViewById(R.id.buttonFingerprint).performClick();
        // The button starts the fingerprint screen for a result; Robolectric also queues that
        // start as a plain started intent, which is taken off here so openNext below sees the
        // quote screen.
        ShadowActivity.IntentForResult asked = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).getNextStartedActivity();
        // The fingerprint screen is built from the intent it was asked with; after the scan its
        // result code and intent are handed to the login screen by hand, with the same request
        // code.
        FingerprintAuthActivity password = Robolectric.buildActivity(FingerprintAuthActivity.class, asked.intent).setup().get();
        fingers.authenticationSucceeds();
        again.onActivityResult(asked.requestCode, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());

        // the server challenges SECURE1 again: the quote screen opens the SP key screen, which asks for the finger
        Activity quote = AppRun.openNext(again);
        assertTrue(quote instanceof ScrollableQuotePriceAddOrderActivity);
        // The scan screen is two screens on from the quote screen, with the SP key screen named
        // above between them.
        Activity scan = AppRun.openNext(AppRun.openNext(quote));
        assertTrue(scan instanceof FingerprintAuthActivity);
        SessionState session = ((ApiApplication) scan.getApplication()).getSessionState();
        fingers.authenticationFails();
        assertEquals("Fingerprint not recognised. Try again.", ((TextView) scan.findViewById(R.id.textViewMessage)).getText().toString());
        // the finger unlocks the kept answer; a wrong one sent by the failed scan would have raised a new challenge
        fingers.authenticationSucceeds();
        assertTrue(AppRun.await(() -> session.getChallengeReply() != null) && session.getChallengeReply().getReturnCode() == 0);
    }

    @Test
    public void changedEnrolmentShowsTheBiometricChangeAlert() throws Exception {
        ShadowFingerprintManager fingers = enrolFinger();
        answerPinWithFinger(fingers);

        // a finger is added: the key that the PIN was kept under with the finger no longer opens
        fingers.setDefaultFingerprints(2);
        // The stub key store is marked changed as well as the fingerprint shadow, before the new
        // login for SECURE1.
        AndroidKeyStoreProvider.enrolmentChanged();
        ActivityController<LoginActivity> again = openLogin();
        AppRun.login(again.get(), "SECURE1", "secure789");
        // The login must lead to the biometric change alert screen.
        assertTrue(AppRun.reach(again, BiometricChangeAlertActivity.class).get() instanceof BiometricChangeAlertActivity);
    }

    @Test
    public void scannedLoginCodeFillsTheForm() throws Exception {
        ActivityController<LoginActivity> screen = openLogin();
        LoginActivity login = screen.get();
        // Camera and storage permissions are granted before the scan icon is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        login.findViewById(R.id.qrCodeIconView).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        // The login screen is paused while the scanner runs and resumed after its result is handed
        // back.
        screen.pause();
        QrCodePreviewActivity scanner = Robolectric.buildActivity(QrCodePreviewActivity.class, scan).setup().get();
        // onResult gets the scanned text directly, naming system BS_F and user TRADER2; the
        // scanner must then be finishing with its result.
        scanner.onResult("sptrader://login?systemId=BS_F&userId=TRADER2");
        assertTrue(scanner.isFinishing());
        // receiveResult delivers the scanner's result code and intent to the login screen for the
        // intent it started.
        shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        screen.resume();

        EditText userId = login.findViewById(R.id.editTextUserId);
        Spinner profiles = login.findViewById(R.id.spinnerProfile);
        // The user id is filled asynchronously, hence the wait; the profile spinner must then have
        // the profile of the scanned system chosen.
        assertTrue(userId.getText().toString(), AppRun.await(() -> userId.getText().toString().equals("TRADER2")));
        assertEquals("Broker Trading", profiles.getSelectedItem().toString());
    }

    /** The data fields of a push message to DEMO1, as the server sends them. */
    private static Map<String, String> messageData(String messageId, String message) throws Exception {
        // The same creation time goes into sp.createdTime and keys the encryption of sp.id, so the
        // two fields must come from one value.
        String createdTime = String.valueOf(System.currentTimeMillis());
        Map<String, String> data = new HashMap<>();
        data.put("sp.messageId", messageId);
        data.put("sp.createdTime", createdTime);
        data.put("sp.category", "3");
        // sp.id carries DEMO1@BS_F, encrypted by encrypt below under the creation time.
        data.put("sp.id", encrypt("DEMO1@BS_F", createdTime));
        data.put("sp.title", "Trade done");
        data.put("message", message);
        return data;
    }

    /** Sends DEMO1 a Google push message, as Firebase hands it to the app. */
    private static void pushMessage() throws Exception {
        Map<String, String> data = messageData("M1", "Bought 1 HSIZ6");
        // The service is set up by Robolectric and given a RemoteMessage built from the data map,
        // as Firebase delivers it.
        Robolectric.setupService(SPFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("100000000001", "0:1", data));
    }

    @Test
    public void googlePushMessageReachesTheInbox() throws Exception {
        Activity afterLogin = AppRun.screenAfterLogin("DEMO1", "demo123");
        pushMessage();

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The push raises exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        // openInbox with false starts the inbox from the screen after login; its list must come to
        // hold the one pushed message.
        UiHelper.openInbox(afterLogin, false);
        InboxActivity inbox = (InboxActivity) AppRun.openNext(afterLogin);
        RecyclerView list = inbox.findViewById(R.id.inboxView);
        assertTrue(AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void baiduPushChosenRegistersItsChannelAndItsMessageReachesTheInbox() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        // The Baidu receiver gets the same data fields as one JSON string.
        String message = new Gson().toJson(messageData("B1", "Sold 1 HSIZ6"));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // under the push type Google, a Baidu message is skipped
        new BaiduPushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(), message, null);
        assertEquals(0, shadowOf(notifications).size());

        // the push type list that the quote screen opens on a first run: Baidu chosen
        AppRun.openNext(quote);
        // The push type list shows as a dialog; its row 1 is Baidu, clicked with a fresh adapter
        // view.
        assertTrue(AppRun.await(() -> ShadowDialog.getLatestDialog() != null));
        ListView types = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        // After the choice the Baidu token observer holds the bind data; the wait needs its
        // channel id and the stub web server's registration of that channel as BAIDU for DEMO1 on
        // BS_F.
        Map<String, String> bind = BaiduPushTokenObserver.getInstance().getOnBindDataMap();
        assertTrue(AppRun.await(() -> bind.containsKey("channelId")
                && WebStubServer.registrations("BS_F", "DEMO1").contains("BAIDU " + bind.get("channelId"))));

        // The same message sent again after the choice now raises a notification and reaches the
        // inbox.
        new BaiduPushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(), message, null);
        assertEquals(1, shadowOf(notifications).size());
        UiHelper.openInbox(quote, false);
        InboxActivity inbox = (InboxActivity) AppRun.openNext(quote);
        RecyclerView list = inbox.findViewById(R.id.inboxView);
        assertTrue(AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
    }

    /** Opens the inbox from the given screen and waits until its list shows the given number of messages. */
    private static ActivityController<? extends Activity> openInbox(Activity from, int messages) throws Exception {
        UiHelper.openInbox(from, false);
        // The inbox is built from the intent the screen started, read through AppRun.nextStarted,
        // and the controller is returned so callers can tear it down.
        ActivityController<? extends Activity> inbox = Robolectric.buildActivity(InboxActivity.class, AppRun.nextStarted(from)).setup();
        RecyclerView list = inbox.get().findViewById(R.id.inboxView);
        // Both the adapter's count and the laid-out children must equal the expected number, so
        // the rows exist to be touched.
        assertTrue(AppRun.await(() -> list.getAdapter().getItemCount() == messages && list.getChildCount() == messages));
        return inbox;
    }

    /** The middle of the view in the list's coordinates. */
    private static float[] middle(RecyclerView list, View view) {
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // Window positions are made relative to the list, then half the size is added; a view at
        // window x 120 and width 200 in a list at window x 20 gives 120 - 20 + 100 = 200.
        return new float[] {at[0] - listAt[0] + view.getWidth() / 2f, at[1] - listAt[1] + view.getHeight() / 2f};
    }

    /** Whether the middle of the view is on the list, where a finger can reach it. */
    private static boolean onList(RecyclerView list, View view) {
        float x = middle(list, view)[0];
        // Only the horizontal middle is checked, as a swipe moves a row's views sideways; isShown
        // also needs the view and its parents visible.
        return x >= 0 && x < list.getWidth() && view.isShown();
    }

    /** A finger put down at the given points of the list, in turn, and lifted at the last. */
    private static void touch(RecyclerView list, float y, float... xs) {
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first point is a down, the last an up and any between are moves; one point sends
            // only a down, and two points a down and an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 50 ms apart and all share the down time now.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, action, xs[i], y, 0));
        }
    }

    private static void swipe(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        // Swipes at the row's middle height from 10% to 90% of the width, with 90% repeated so the
        // last move is there before the up; a width of 1000 gives 100, 400, 900, 900.
        touch(list, y, list.getWidth() * 0.1f, list.getWidth() * 0.4f, list.getWidth() * 0.9f, list.getWidth() * 0.9f);
    }

    private static void tap(RecyclerView list, View view) {
        float[] at = middle(list, view);
        // A tap is a down and an up at the same point, the view's middle.
        touch(list, at[1], at[0], at[0]);
    }

    @Test
    public void swipedMessageIsUndoneOrDeletedFromItsRow() throws Exception {
        Activity afterLogin = AppRun.screenAfterLogin("DEMO1", "demo123");
        pushMessage();
        SessionState session = ((ApiApplication) afterLogin.getApplication()).getSessionState();
        assertEquals(1, session.getPendingCount());

        ActivityController<? extends Activity> inbox = openInbox(afterLogin, 1);
        RecyclerView list = inbox.get().findViewById(R.id.inboxView);
        // After the swipe the row must hide its title and show the deleted and undo views; tapping
        // undo brings the title back.
        View row = list.getChildAt(0);
        swipe(list, row);
        assertFalse(onList(list, row.findViewById(R.id.textViewTitle)));
        assertTrue(onList(list, row.findViewById(R.id.textViewDeleted)));
        assertTrue(onList(list, row.findViewById(R.id.textViewUndo)));
        tap(list, row.findViewById(R.id.textViewUndo));
        assertTrue(onList(list, row.findViewById(R.id.textViewTitle)));
        // The inbox is torn down and opened again, and the undone message must still be there.
        inbox.pause().stop().destroy();

        inbox = openInbox(afterLogin, 1);
        RecyclerView again = inbox.get().findViewById(R.id.inboxView);
        View message = again.getChildAt(0);
        swipe(again, message);
        // Tapping the deleted view after a swipe removes the message from the list and clears the
        // pending count.
        tap(again, message.findViewById(R.id.textViewDeleted));
        assertEquals(0, again.getAdapter().getItemCount());
        assertEquals(0, session.getPendingCount());
        inbox.pause().stop().destroy();

        // A third inbox opens with no rows, so the deletion was kept, and the pending count stays
        // 0.
        openInbox(afterLogin, 0);
        assertEquals(0, session.getPendingCount());
    }

    /** The sender's part: the user and system of a push, as CryptoUtil decrypts them. */
    private static String encrypt(String text, String key) throws Exception {
        // The key is the first 16 bytes of the SHA-256 of the key text, an AES-128 key, used in
        // ECB mode with PKCS5 padding and Base64 without line breaks; the 10 bytes of DEMO1@BS_F
        // pad to one 16-byte block, which encodes to 24 characters.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
