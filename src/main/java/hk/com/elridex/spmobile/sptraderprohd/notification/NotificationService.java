/*
 * Manages push-notification registration and the local inbox for the trading app. Firebase
 * installation IDs and FCM tokens, or Baidu bind data, are fetched asynchronously and sent to the
 * app's REST service, and app-settings flags record whether the anonymous device registration was
 * made or removed. Arriving pushes are saved as InboxMessage rows, reported to the server as
 * ARRIVED, and then fanned out to registered NotificationListeners. Reading a message reports READ
 * and deletes the matching pending MessageReport row once the server returns code 0. A
 * rate-limiter registry keeps SPCloud registration to once per hour per login.
 */
package hk.com.elridex.spmobile.sptraderprohd.notification;

import androidx.annotation.NonNull;
import java.io.IOException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.com.elridex.spapi.FallbackCallback;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.profile.persistence.dto.CategoryEnum;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spapi.profile.persistence.dto.MessageReport;
import hk.com.elridex.spapi.profile.persistence.dto.MessageStateEnum;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.ApiHolder;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.RateLimiterRegistry;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ItemRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.CryptoUtil;
import hk.com.elridex.spmobile.sptraderprohd.notification.json.MessageResponse;
import hk.com.elridex.spmobile.sptraderprohd.notification.json.common.CommonResponseMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.time.DateUtils;

public class NotificationService {
    /**
     * Built from the runtime class name, so every log line from this instance is tagged with the
     * class's full name.
     */
    private final String LOG_TAG = getClass().getName();

    private ApiApplication apiApplication;

    /**
     * Shared by addListener, removeListener and notifyRemoteNotificationArrived, which are all
     * synchronized on this instance so the list is never changed while it is being walked.
     */
    private List<NotificationListener> listenerList;

    /**
     * Keyed by login name, user ID and operation name; registerSPCloud consults it and
     * resetThrottleControl empties it.
     */
    private RateLimiterRegistry throttleMap;

    public NotificationService(ApiApplication apiApplication) {
        listenerList = new ArrayList<>();
        this.apiApplication = apiApplication;
        throttleMap = new RateLimiterRegistry();
    }

    /**
     * Second step of anonymous registration: runs after the installation ID is known, then
     * asynchronously fetches the FCM token and hands both to registerAnonymousTokenImpl with the
     * current app locale.
     */
    private void registerAnonymousToken(String installationId, boolean removeToken) {
        // Get new FCM registration token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task1) {
                        // On a failed token fetch the chain stops here, so no settings flag is
                        // written and a later call can try again.
                        if (!task1.isSuccessful()) {
                            SPLog.e(LOG_TAG, "Fetching FCM registration token failed", task1.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String deviceToken = task1.getResult();

                        SPLog.d(LOG_TAG, "SPPush Token: " + deviceToken);

                        String localeToSet = WebLinkHelper.toLocaleCode(apiApplication.getLanguage());

                        // The app provider is a fixed package string and the service provider is
                        // fixed to "GOOGLE" for this path.
                        registerAnonymousTokenImpl(installationId, deviceToken,  "com.bsgroup.android.elridex.bssptraderprohd","GOOGLE", localeToSet, removeToken);
                    }
                });
    }

    /**
     * Sends the anonymous device registration or its removal. removeToken chooses both the server
     * request and which settings flag is written on success.
     */
    private void registerAnonymousTokenImpl(String installationId, String deviceToken, String appProvider, String serviceProvider, String localeToSet, boolean removeToken) {
        if (deviceToken == null) {
            return;
        }

        apiApplication.getRestService()
                .registerAnonymousDevice(installationId, deviceToken, appProvider, serviceProvider, localeToSet, removeToken, new RestServiceCallback() {
                    @Override
                    public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                        String result = response.body().string();

                        SPLog.d(LOG_TAG, "RegisterAnonymousToken result: " + result);

                        // Only an empty response body counts as success. Any other body leaves the
                        // flag unset, so the guard in the public registerAnonymousToken lets the
                        // next call retry.
                        if (StringUtils.isEmpty(result)) {
                            if (removeToken) {
                                apiApplication.getAppSettings().put("RemovedAnonymousToken", true);
                            } else {
                                apiApplication.getAppSettings().put("RegisteredAsAnonymous", true);
                            }
                        }
                    }
                });
    }

    /**
     * Registers a logged-in device token with the REST service. A null token, such as Baidu bind
     * data without a channelId, sends nothing.
     */
    private void registerNotificationToken(String userId, String deviceToken, String appProvider, String serviceProvider) {
        if (deviceToken == null) {
            return;
        }
        apiApplication.getRestService()
                .registerDeviceSafely(userId, deviceToken, appProvider, serviceProvider, new RestServiceCallback() {
                    @Override
                    public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                        // Marks the device as registered as soon as the success callback runs,
                        // before the body is read or inspected.
                        apiApplication.getAppState().setSPCloudRegistered(true);

                        String result = response.body().string();

                        SPLog.d(LOG_TAG, "Register result: " + result);

                        // Once a user's token is registered, the anonymous registration is removed
                        // (removeToken true), except on systems whose ID contains "APIDEMO". The
                        // RemovedAnonymousToken flag makes this a one-time removal.
                        if (!StringUtils.contains(apiApplication.getActiveSystemId(), "APIDEMO")) {
                            registerAnonymousToken(true, false);
                        }
                    }
                });
    }

    /**
     * The userId passed here is the Firebase installation ID supplied by registerSPCloud, and it
     * is paired with the freshly fetched FCM token.
     */
    private void registerSPCloudFirebaseToken(String userId) {
        // Get new FCM registration token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task1) {
                        if (!task1.isSuccessful()) {
                            SPLog.e(LOG_TAG, "Fetching FCM registration token failed", task1.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String deviceToken = task1.getResult();

                        SPLog.d(LOG_TAG, "SPPush Token: " + deviceToken);

                        registerNotificationToken(userId, deviceToken, "com.bsgroup.android.elridex.bssptraderprohd", "GOOGLE");
                    }
                });
    }

    /**
     * Duplicates are ignored, as judged by the listener's equals, so each listener is notified at
     * most once per arrival.
     */
    public synchronized void addListener(NotificationListener listener) {
        if (listenerList.contains(listener)) {
            return;
        }
        listenerList.add(listener);
    }

    /**
     * Maps an inbox message onto a list row: subtitle holds the content, key the message ID,
     * enabled the read state, id the local receive time, and tag the message itself. The image and
     * content URLs are pulled from the message's JSON extra data into both the message and the
     * row.
     */
    public void buildInboxItem(ItemRegistry.RegistryItem item, final InboxMessage inboxMessage, Gson gson) {
        item.subtitle = inboxMessage.getContent();
        item.title = inboxMessage.getSubject();
        item.key = inboxMessage.getMessageId();
        item.enabled = inboxMessage.isRead();
        item.id = inboxMessage.getLocalCreatedDate();

        Map<String,String> extraDataMap = null;
        // When the extra data is null or empty, Gson returns null, so the URL fields on both the
        // row and the message are left as they were.
        if ((extraDataMap = gson.fromJson(inboxMessage.getExtraData(), new TypeToken<Map<String, Object>>(){}.getType())) != null) {

            String imageUrl = extraDataMap.get("sp.imageUrl");
            inboxMessage.setImageUrl(imageUrl);
            item.label = imageUrl;

            String contentUrl = extraDataMap.get("sp.contentUrl");
            inboxMessage.setContentUrl(contentUrl);
            item.caption = contentUrl;
        }

        item.tag = inboxMessage;
    }

    /**
     * Converts the raw category number with CategoryEnum.fromValue, then uses the enum rules
     * below.
     */
    public boolean canReadBeforeLogin(int category) {
        return canReadBeforeLogin(CategoryEnum.fromValue(category));
    }

    public boolean canReadBeforeLogin(CategoryEnum category) {
        boolean result = false;
        // The five listed categories set true and fall through to the break. Every other category
        // stays false, so for example a category that is not listed is hidden until login.
        switch (category) {
            case ALL:
            case ADVERTISEMENT:
            case NEWS:
            case ANNOUNCEMENT:
            case MARKET_ALERT:
                result = true;
            default:
                break;
        }
        return result;
    }

    /**
     * Defaults to "GOOGLE" when no push type has been stored. registerSPCloud acts only on
     * "GOOGLE" or "BAIDU".
     */
    public String getPushTypePreference() {
        return apiApplication.getAppSettings().getString("PushType", "GOOGLE");
    }

    public void markInboxMessageRead(BaseActivity baseActivity, final InboxMessage inboxMessage) {
        // Only an unread message triggers the badge decrement and the server report, so repeated
        // calls for the same message do nothing more.
        if (!inboxMessage.isRead()) {

            SPLog.d(LOG_TAG, "markInboxMessageRead, messageId: " + inboxMessage.getMessageId());

            // The pending count drops immediately, before the server is contacted, so the badge
            // updates even if the report later fails.
            apiApplication.getAppState().decrementPendingCount();

            baseActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    apiApplication.getRestService()
                            .reportMessage(inboxMessage.getMessageId(), inboxMessage.getCreatedDate(), MessageStateEnum.READ, new RestServiceCallback() {
                                @Override
                                public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                                    String result = response.body().string();

                                    try {
                                        MessageResponse messageResponse = apiApplication.getGson().fromJson(result, MessageResponse.class);
                                        SPLog.d(LOG_TAG, ReflectionToStringBuilder.toString(messageResponse));
                                        // A return code of 0 means the server accepted the READ
                                        // state, so the stored pending report for this message is
                                        // no longer needed. Other codes leave the row for
                                        // resendMessageReport.
                                        if (messageResponse.getReturnCode() == 0) {
                                            apiApplication.getDatabase().getMessageReportDao().deleteByMessageId(inboxMessage.getMessageId());
                                            SPLog.d(LOG_TAG, "Sent messageReport to server successfully, delete the message report record");
                                        }
                                    } catch (Exception ex) {
                                        SPLog.e(LOG_TAG, "Exception:", ex);
                                    }

                                    // Runs after the try block, so the message is saved as read
                                    // locally whether or not the response could be parsed.
                                    inboxMessage.setRead(true);
                                    apiApplication.getDatabase().getInboxMessageDao().save(inboxMessage);
                                }
                            });
                }
            });
        }
        // Set in memory right away, before the posted report runs, so a second call made before
        // the callback sees the message as already read.
        inboxMessage.setRead(true);
    }

    /**
     * Runs listener callbacks while holding this instance's lock, so a listener that blocks also
     * delays addListener and removeListener.
     */
    public synchronized void notifyRemoteNotificationArrived() {
        for (NotificationListener listener : listenerList) {
            listener.onRemoteNotificationReceived();
        }
    }

    /**
     * Stores one pushed message and notifies the app. Without a message ID nothing is saved, but
     * the remote-notification-received flag is still set. Any failure, such as a non-numeric
     * createdTime, is caught and logged, and in that case nothing is saved or notified.
     */
    public void processArrivedNotification(String messageId, String createdTime, String systemEncode, String category, String title, String message, Map<String, String> extraDataMap) {
        apiApplication.getAppState().setRemoteNotificationReceived(true);
        String systemId = "";
        String userId = "";
        if (StringUtils.isNotEmpty(messageId)) {
            try {
                long createdTimeLong = Long.valueOf(createdTime);
                if (StringUtils.isNotEmpty(systemEncode)) {
                    // The decryption key is the created time, re-rendered as a decimal string. The
                    // plaintext is split on "@" into exactly two parts, for example "U1@SYS" gives
                    // userId "U1" and systemId "SYS". Any other number of parts leaves both as
                    // empty strings.
                    String[] systemUserIdString = StringUtils.splitByWholeSeparatorPreserveAllTokens(CryptoUtil.decrypt(systemEncode, String.valueOf(createdTimeLong)), "@");
                    if (ArrayUtils.getLength(systemUserIdString) == 2) {
                        systemId = systemUserIdString[1];
                        userId = systemUserIdString[0];
                    }
                }
                SPLog.d(LOG_TAG, "Notification System ID: " + systemId);
                // A message with no user ID that arrives while logged out is flagged as anonymous.
                if (!apiApplication.getAppState().isLoggedIn()) {
                    if (StringUtils.isEmpty(userId)) {
                        apiApplication.getAppState().setAnonymousMessageReceived(true);
                    }
                }

                // These keys are removed from the caller's map itself before the rest is stored as
                // JSON extra data, so the caller sees the removal too.
                extraDataMap.remove("sp.title");
                extraDataMap.remove("message");

                CategoryEnum categoryEnum = CategoryEnum.fromValue(category);

                InboxMessage inboxMessage = new InboxMessage();
                inboxMessage.setMessageId(messageId);
                inboxMessage.setSystemId(systemId);
                inboxMessage.setUserId(userId);
                inboxMessage.setSubject(title);
                inboxMessage.setContent(message);
                inboxMessage.setExtraData(apiApplication.getGson().toJson(extraDataMap));
                // An unknown category leaves the message's category at whatever default
                // InboxMessage has.
                if (categoryEnum != null) {
                    inboxMessage.setCategory(categoryEnum.intValue());
                }
                inboxMessage.setCreatedDate(createdTimeLong);
                inboxMessage.setLocalCreatedDate(System.currentTimeMillis());

                apiApplication.getDatabase().getInboxMessageDao().save(inboxMessage);

                // let server know message has arrived
                apiApplication.getRestService()
                        .reportMessage(messageId, createdTimeLong, MessageStateEnum.ARRIVED, new RestServiceCallback() {
                            @Override
                            public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                                String result = response.body().string();

                                try {
                                    MessageResponse messageResponse = apiApplication.getGson().fromJson(result, MessageResponse.class);

                                    SPLog.d(LOG_TAG, ReflectionToStringBuilder.toString(messageResponse));
                                } catch (Exception ex) {
                                    SPLog.e(LOG_TAG, "Exception:", ex);
                                }
                            }
                        });
                // The badge is reset from the database count for this system and user, not
                // incremented, so it stays consistent with the saved rows.
                int newMessageCount = apiApplication.getDatabase().getInboxMessageDao().countNewMessages(systemId, userId);
                apiApplication.getAppState().setPendingCount(newMessageCount);

                // notify
                notifyRemoteNotificationArrived();
            } catch (Exception ex) {
                SPLog.e(LOG_TAG, "Exception:", ex);
            }
        }
    }

    /**
     * Reads the message ID, encrypted system ID, category and created time from the push data
     * keys. The same map is passed on, so these keys stay in the stored extra data while
     * "sp.title" and "message" are removed.
     */
    public void processArrivedNotification(String title, String message, Map<String, String> extraDataMap) {
        try {
            String messageId = extraDataMap.get("sp.messageId");
            String systemEncode = extraDataMap.get("sp.id");
            String category = extraDataMap.get("sp.category");
            String createdTime = extraDataMap.get("sp.createdTime");

            processArrivedNotification(messageId, createdTime, systemEncode, category, title, message, extraDataMap);
        } catch (Exception ex) {
            SPLog.e(LOG_TAG, "Exception:", ex);
        }
    }

    /**
     * Entry point of the anonymous registration chain: installation ID, then FCM token, then REST
     * call. Unless skipUsedFlag is set, the matching settings flag stops a repeat of a
     * registration or removal that has already succeeded.
     */
    public synchronized void registerAnonymousToken(boolean removeToken, boolean skipUsedFlag) {
        if (!skipUsedFlag) {
            if (removeToken) {
                if (apiApplication.getAppSettings().getBoolean("RemovedAnonymousToken", false)) {
                    SPLog.d(LOG_TAG, "already removed anonymousToken");
                    return;
                }
            } else {
                if (apiApplication.getAppSettings().getBoolean("RegisteredAsAnonymous", false)) {
                    SPLog.d(LOG_TAG, "already registerAnonymousToken");
                    return;
                }
            }
        }

        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String installationId = task.getResult();

                    SPLog.d(LOG_TAG, "SPPush Anonymous Installation ID: " + installationId);

                    registerAnonymousToken(installationId, removeToken);
                } else {
                    SPLog.e(LOG_TAG, "Unable to get Anonymous Installation ID");
                }
            }
        });
    }

    /**
     * Skips everything until two-factor setup is ready. ignoreThrottle bypasses the hourly limit,
     * for example for a forced re-registration.
     */
    public void registerSPCloud(boolean ignoreThrottle) {
        if (!apiApplication.isTwoFactorReady()) {
            return;
        }
        // register at most once per hour for the same login
        if (!ignoreThrottle) {
            SPNativeApiProxyWrapper apiProxyWrapper = ApiHolder.getInstance().getProxyWrapper();
            String userId = apiProxyWrapper.getTradeContext().getUserId();
            String loginName = apiProxyWrapper.getTradeContext().getLoginName();
            // For login "alice" and user ID "42" the key is "alice@42_registerSPCloud". Another
            // login gets its own hourly window.
            String cacheKey = loginName + "@" + userId + "_" + "registerSPCloud";
            if (!throttleMap.tryAcquire(cacheKey, DateUtils.MILLIS_PER_HOUR)) {
                SPLog.d(LOG_TAG, "Skipped registerSPCloud");
                return;
            }
        }

        String usingPushType = getPushTypePreference();

        if (StringUtils.equals(usingPushType, "BAIDU")) {

            // The device token sent here is the Baidu channelId, and registration happens only
            // when the bind data held a non-empty userId.
            Map<String, String> onBindData = BaiduPushTokenObserver.getInstance().getOnBindDataMap();

            String userId = null;
            String channelId = null;
            if (MapUtils.isNotEmpty(onBindData) && onBindData.containsKey("channelId")) {
                userId = onBindData.get("userId");
                channelId = onBindData.get("channelId");
            }

            if (StringUtils.isNotEmpty(userId)) {
                registerNotificationToken(userId, channelId, "com.bsgroup.android.elridex.bssptraderprohd", usingPushType);
            }

        } else if (StringUtils.equals(usingPushType, "GOOGLE")) {
            // For Google pushes the Firebase installation ID becomes the userId sent with the FCM
            // token.
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        String installationId = task.getResult();

                        SPLog.d(LOG_TAG, "SPPush Installation ID: " + installationId);

                        registerSPCloudFirebaseToken(installationId);
                    } else {
                        SPLog.e(LOG_TAG, "Unable to get Installation ID");
                    }
                }
            });
        }
    }

    public synchronized void removeListener(NotificationListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Every identifier comes from the activity's current trade context. Outcomes go to
     * fallbackCallback, which is passed straight to the REST service.
     */
    public void removeUserDevice(BaseActivity activity, String pushToken, boolean clearAll, FallbackCallback fallbackCallback) {
        String allegroUserId = activity.getApiProxyWrapper().getTradeContext().getUserId();
        String allegroLoginName = activity.getApiProxyWrapper().getTradeContext().getLoginName();
        String allegroDeviceId = activity.getApiProxyWrapper().getTradeContext().getDeviceId();
        long allegroServerId = activity.getApiProxyWrapper().getTradeContext().getServerId();

        apiApplication.getRestService().removeDevice(allegroUserId, allegroLoginName, allegroDeviceId, allegroServerId,  pushToken, clearAll, fallbackCallback);
    }

    /**
     * Resends every stored report with its original state and time. Each request runs
     * independently, and only reports the server accepts with return code 0 are deleted, so failed
     * ones are retried on the next call.
     */
    public void resendMessageReport() {
        List<MessageReport> messageReports = apiApplication.getDatabase().getMessageReportDao().findAll();

        for (final MessageReport messageReport: messageReports) {
            apiApplication.getRestService()
            .reportMessage(messageReport.getMessageId(), messageReport.getCreatedTime(), messageReport.getMessageState(), new RestServiceCallback() {
                @Override
                public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                    String result = response.body().string();

                    try {
                        MessageResponse messageResponse = apiApplication.getGson().fromJson(result, MessageResponse.class);
                        SPLog.d(LOG_TAG, ReflectionToStringBuilder.toString(messageResponse));
                        if (messageResponse.getReturnCode() == 0) {
                            apiApplication.getDatabase().getMessageReportDao().deleteByMessageId(messageReport.getMessageId());
                            SPLog.d(LOG_TAG, "Sent messageReport to server successfully, delete the message report record");
                        }

                    } catch (Exception ex) {
                        SPLog.e(LOG_TAG, "Exception:", ex);
                    }
                }
            });
        }
    }

    /**
     * Empties every throttle entry, so the next registerSPCloud call registers again even within
     * the hour.
     */
    public void resetThrottleControl() {
        this.throttleMap.clearAll();
    }

    /**
     * Convenience overload that takes all device identifiers from the activity's trade context.
     */
    public void syncUserDevice(BaseActivity activity, String[] pushTokenList) {
        syncUserDevice(activity.getApiProxyWrapper().getTradeContext().getUserId(), activity.getApiProxyWrapper().getTradeContext().getLoginName(), activity.getApiProxyWrapper().getTradeContext().getDeviceId(), activity.getApiProxyWrapper().getTradeContext().getServerId(), pushTokenList);
    }

    public void syncUserDevice(String allegroUserId, String allegroLoginName, String allegroDeviceId, long allegroServerId, String[] pushTokenList) {

        // The response is parsed only so that it can be logged. Parse errors are caught and
        // logged, and no local state changes either way.
        apiApplication.getRestService().syncUserDevice(allegroUserId, allegroLoginName, allegroDeviceId, allegroServerId, pushTokenList, new RestServiceCallback() {
            @Override
            public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                String responseMessage = response.body().string();

                try {
                    CommonResponseMessage commonResponseMessage = apiApplication.getGson().fromJson(responseMessage, CommonResponseMessage.class);

                    SPLog.d(LOG_TAG, ReflectionToStringBuilder.toString(commonResponseMessage));

                } catch (Exception ex) {
                    SPLog.e(LOG_TAG, "Exception:", ex);
                }
            }
        });
    }

    /**
     * Re-registers the anonymous token, skipping the already-registered check, only while neither
     * "RemovedAnonymousToken" nor "UsedFlag" is set in app settings.
     */
    synchronized public void updateAnonymousPushTokenIfRequired() {
        boolean removedAnonymousToken = apiApplication.getAppSettings().getBoolean("RemovedAnonymousToken", false);
        boolean forceUpdateAnonymousToken = apiApplication.getAppSettings().getBoolean("UsedFlag", false);

        if (!removedAnonymousToken && !forceUpdateAnonymousToken) {
            // register the anonymous token again, skipping the already-registered check
            registerAnonymousToken(false, true);
        }
    }

    /**
     * Only the new token is stored, under "PushToken" in app settings. No server call is made
     * here.
     */
    public void updateDeviceToken(String oldToken, String newToken) {
        apiApplication.getAppSettings().put("PushToken", newToken);
    }
}
