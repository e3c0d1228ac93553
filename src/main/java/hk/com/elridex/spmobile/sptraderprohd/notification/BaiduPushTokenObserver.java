package hk.com.elridex.spmobile.sptraderprohd.notification;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Holds the data of Baidu push's last bind (userId, channelId) for the application, which observes it.
 */
public class BaiduPushTokenObserver extends Observable {

    private static final BaiduPushTokenObserver instance = new BaiduPushTokenObserver();

    private final Map<String, String> onBindDataMap = new HashMap<String, String>();

    public static BaiduPushTokenObserver getInstance() {
        return instance;
    }

    public Map<String, String> getOnBindDataMap() {
        return onBindDataMap;
    }

    /** Keeps the data of a bind and tells the observers, which are handed the map. */
    public void onBind(String userId, String channelId) {
        onBindDataMap.put("userId", userId);
        onBindDataMap.put("channelId", channelId);
        setChanged();
        notifyObservers(onBindDataMap);
    }
}
