package hk.com.elridex.spmobile.sptraderprohd.notification;

/**
 * Told by NotificationService when a remote notification has arrived.
 */
public interface NotificationListener {

    void onRemoteNotificationReceived();
}
