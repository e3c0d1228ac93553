/*
 * Both callbacks run once per push event. onBind forwards only successful binds. onMessage gets
 * the preference store and Gson from ApiApplication, so the context's application object has to be
 * that class.
 */
package hk.com.elridex.spmobile.sptraderprohd.baidupush;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.reflect.TypeToken;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.notification.BaiduPushTokenObserver;

import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * Baidu push's receiver: hands the bind data to BaiduPushTokenObserver, and shows pass-through messages (a JSON
 * object of the data fields that Google messages carry) as local notifications, but only while the stored push type
 * is BAIDU.
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {
    private final String tag = getClass().getName();

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        SPLog.d(this.tag, "onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
        // A nonzero errorCode is only logged; the observer is not told.
        if (errorCode == 0) {
            BaiduPushTokenObserver.getInstance().onBind(userId, channelId);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        ApiApplication app = (ApiApplication) context.getApplicationContext();

        // An unset PushType reads as GOOGLE, so messages are dropped until BAIDU is stored.
        String pushType = app.getPreferenceStore().getString("PushType", "GOOGLE");
        if (!StringUtils.equals(pushType, "BAIDU")) {
            SPLog.d(this.tag, "Skip Baidu notification");
            return;
        }

        try {
            Map<String, String> data = app.getGson().fromJson(message, new TypeToken<Map<String, String>>() {}.getType());
            if (data != null && data.size() > 0) {
                String title = data.containsKey("sp.title") ? data.get("sp.title") : "SPTrader Pro HD";
                // The id comes from nextInt(8999) + 1000, so it lies in 1000..9998; a missing
                // sp.title falls back to the app name.
                app.showMessageNotification(new Random().nextInt(8999) + 1000, title, data.get("message"), data);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps malformed JSON or a failed notification from escaping the
            // receiver.
            SPLog.e(this.tag, "Exception:", e);
        }
    }
}
