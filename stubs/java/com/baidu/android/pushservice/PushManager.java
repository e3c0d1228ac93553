// Stand-in for Baidu's push service client: keeps the notification builders and whether push work is started; no Baidu server is reached.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<>();
    private static String apiKey;

    public static synchronized void setNotificationBuilder(Context context, int builderId, CustomPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static synchronized void startWork(Context context, int loginType, String key) {
        apiKey = key;
    }

    public static synchronized void stopWork(Context context) {
        apiKey = null;
    }

}
