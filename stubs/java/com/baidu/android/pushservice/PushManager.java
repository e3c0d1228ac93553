// Stand-in for Baidu's push service client: keeps the notification builders and whether push work is started, and binds
// the app with ids made once per run, handing them to the receiver that the app's manifest declares; no Baidu server is reached.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {
    private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<>();
    private static String apiKey;
    private static final SecureRandom random = new SecureRandom();
    private static final String appId = Long.toUnsignedString(random.nextLong());
    private static final String userId = Long.toUnsignedString(random.nextLong());
    private static final String channelId = Long.toUnsignedString(random.nextLong());

    public static synchronized void setNotificationBuilder(Context context, int builderId, CustomPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static synchronized void startWork(Context context, int loginType, String key) {
        apiKey = key;
        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        bind.putExtra("error_code", 0);
        bind.putExtra("app_id", appId);
        bind.putExtra("user_id", userId);
        bind.putExtra("channel_id", channelId);
        bind.putExtra("request_id", UUID.randomUUID().toString());
        context.sendBroadcast(bind);
    }

    public static synchronized void stopWork(Context context) {
        apiKey = null;
    }

}
