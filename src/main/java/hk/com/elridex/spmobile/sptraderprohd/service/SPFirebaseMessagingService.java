/*
 * Receives push messages and turns data payloads into local notifications through the application.
 * This happens only when the stored push type is "GOOGLE", which is also the default when unset.
 * Each notification gets a random local id from generateMessageId, not the message's own id.
 */
package hk.com.elridex.spmobile.sptraderprohd.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;

import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class SPFirebaseMessagingService extends FirebaseMessagingService {
    private final String tag = getClass().getName();

    public int generateMessageId() {
        // Generate a random message ID from 1000 to 9998
        int i = new Random().nextInt(8999) + 1000;
        return i;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        ApiApplication app = (ApiApplication) getApplication();

        String pushType = app.getPreferenceStore().getString("PushType", "GOOGLE");
        if (!StringUtils.equals(pushType, "GOOGLE")) {
            SPLog.d(this.tag, "Skip Google notification");
            return;
        }

        SPLog.d(this.tag, "From: " + message.getFrom());
        SPLog.d(this.tag, "Message ID: " + message.getMessageId());

        int messageId = generateMessageId();
        SPLog.d(this.tag, "Local message id: " + messageId);

        // Check if message contains a data payload.
        Map<String, String> data = message.getData();
        // Messages without a data payload are only logged; no notification is shown.
        if (data != null && data.size() > 0) {
            try {
                // The title falls back to the app name when "sp.title" is absent; the body is
                // whatever "message" holds, possibly null. Any throwable from building or showing
                // the notification is logged and not rethrown.
                String title = data.containsKey("sp.title") ? data.get("sp.title") : "SPTrader Pro HD";
                String body = data.get("message");
                app.showMessageNotification(messageId, title, body, data);
            } catch (Throwable e) {
                SPLog.e(this.tag, "Exception:", e);
            }
        }
    }
}
