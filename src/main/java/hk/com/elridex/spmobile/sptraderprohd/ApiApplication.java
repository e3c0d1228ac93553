/*
 * Serves as the process-wide application object of the trading client. onCreate builds the native
 * API proxy, database, settings, crypto managers, session state and push services in a fixed
 * order, and getters (plus many alias getters) expose them. It also derives per-system, per-user
 * settings keys from the trade context and stores the PIN, login password and device id through
 * the fingerprint crypto managers. It posts push notifications, optionally with a downloaded
 * picture, and merges downloaded system profiles into settings and the database. Process lifecycle
 * callbacks stamp when the app goes to background, and on return they log out when a forced logout
 * is set or the session timeout has passed.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.gson.Gson;
import com.ixvevio.charting.visuals.IxveVioSurface;

import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.profile.SystemProfileManager;
import hk.com.elridex.spapi.profile.json.EnhancedSystemProfileData;
import hk.com.elridex.spapi.profile.json.ServiceLinks;
import hk.com.elridex.spapi.profile.json.SystemProfileResponse;
import hk.com.elridex.spapi.profile.listener.EnhancedDownloadSystemProfileListener;
import hk.com.elridex.spapi.profile.persistence.SpTraderDbHelper;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.LoginProfile;
import hk.com.elridex.spapi.profile.persistence.dto.SysParams;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.auth.EncryptedCredentials;
import hk.com.elridex.spmobile.sptraderprohd.auth.FingerprintCryptoManager;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.ChartDataLoader;
import hk.com.elridex.spmobile.sptraderprohd.common.NetworkChangeReceiver;
import hk.com.elridex.spmobile.sptraderprohd.common.QuoteRow;
import hk.com.elridex.spmobile.sptraderprohd.common.RateLimiterRegistry;
import hk.com.elridex.spmobile.sptraderprohd.common.SessionState;
import hk.com.elridex.spmobile.sptraderprohd.common.SystemPattern;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.notification.BaiduPushTokenObserver;
import hk.com.elridex.spmobile.sptraderprohd.notification.NotificationService;
import hk.com.elridex.spmobile.sptraderprohd.service.AccountMappingManager;
import hk.com.elridex.spmobile.sptraderprohd.service.ApiRequestService;
import hk.com.elridex.spmobile.sptraderprohd.service.SpeedTestManager;
import hk.com.elridex.spmobile.sptraderprohd.markets.MarketsMainActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.AppSettings;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.util.WatchListManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import okhttp3.HttpUrl;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static org.apache.commons.lang3.StringUtils.split;
import static org.apache.commons.lang3.StringUtils.trim;

public class ApiApplication extends MultiDexApplication implements LifecycleObserver, EnhancedDownloadSystemProfileListener, Observer {
	/**
	 * Base64 SHA-1 digests of accepted signing certificates; checkSignature compares each
	 * certificate's digest against all six.
	 */
	private final String expectedSignature1 = "Uug/iXodGtg6t/hAO2IJgDrGtPI=";
	private final String expectedSignature2 = "bXWFcQijpO2CU0nLJtsk8GEG11E=";
	private final String expectedSignature3 = "Q4BnOIuqlF10eOIn/1rMKxuxvvU=";
	private final String expectedSignature4 = "uXist08AkW8+p57rs1S2UQW/U68=";
	private final String expectedSignature5 = "Qvchc/L0FfxbyPojK9ZdHZkc+6U=";
	private final String expectedSignature6 = "lVpn8tSrD09h2+X6TIPn32dOE04=";
	/**
	 * Uses the runtime class name, so a subclass logs under its own name.
	 */
	private final String logTag = getClass().getName();
	public static String[] storagePermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};
	/**
	 * Requested by requestPhoneStatePermission with request code 2.
	 */
	public static String[] phonePermissions = {
			Manifest.permission.READ_PHONE_STATE
	};
	/**
	 * Requested as one group by hasCameraAndStoragePermissions with request code 3, so the
	 * activity's permission result arrives under that code.
	 */
	public static String[] cameraStoragePermissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
	private SessionState sessionState;
	private ApiEventHandler apiEventHandler;
	private Language language;
	/**
	 * Static and assigned in onCreate from the proxy singleton. Every method that reads the trade
	 * context, language or chart key needs onCreate to have run first.
	 */
	private static SPNativeApiProxyWrapper apiProxy;
	/**
	 * Set at the start of startBaiduPush, before any step that can fail, and cleared only by
	 * resetPushService. stopBaiduPush acts only while it is true, and initPushNotification skips
	 * the Baidu start while it is true.
	 */
	private static boolean pushStarted;
	private SystemProfileManager systemProfileManager;
	private SoundPool soundPool;
	/**
	 * Created with the instance, before onCreate runs, and handed out as is by getExecutorService
	 * and getExecutor; it runs at most five tasks at once.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private boolean debuggable;
	private SpTraderDbHelper dbHelper;
	/**
	 * Written only by checkSignature; it stays false until a certificate digest matches.
	 */
	private boolean signatureValid;
	/**
	 * Holds the digest of the last certificate checked, whether or not it matched.
	 */
	private String signatureHash;
	private NotificationService notificationService;
	private AccountMappingManager accountMappingManager;
	/**
	 * Static, so once requestPhoneStatePermission has run, later calls in the same process return
	 * at once.
	 */
	private static boolean phonePermissionRequested;
	private ChartDataLoader chartDataLoader;
	/**
	 * Three separate managers built with the same arguments, so the PIN, the saved login password
	 * and the generated device id each go through their own instance.
	 */
	private FingerprintCryptoManager loginCryptoManager;
	private FingerprintCryptoManager passwordCryptoManager;
	private FingerprintCryptoManager deviceCryptoManager;
	private UserIdCipher userIdCipher;
	private AppSettings appSettings;
	private WatchListManager watchListManager;
	private Gson gson;
	private SysParamMigrator migrator;
	private ApiRequestService apiRequestService;
	private RateLimiterRegistry rateLimiterRegistry;
	private SpeedTestManager speedTestManager;
	/**
	 * Registered in onCreate for connectivity broadcasts. speedTestManager is assigned before the
	 * registration, so the callback can use it.
	 */
	private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver() {
		@Override
		public void onNetworkChanged() {
			speedTestManager.refreshLatencies();
		}
	};

	/**
	 * The license key comes from the native proxy; a failure is only logged so that startup
	 * carries on.
	 */
	private void initIxveVioLicense() {
		try {
			IxveVioSurface.setRuntimeLicenseKey(apiProxy.getChartKey2());
		} catch (Exception ex) {
			Log.e(logTag, "Error when setting the license", ex);
		}
	}

	/**
	 * Returns null unless both the ciphertext and its IV are stored and non-empty. The same string
	 * serves as the settings key and as the crypto alias.
	 */
	private String readEncryptedDeviceId() {
		String encData = getAppSettings().getString("EncryptedDeviceId-", null);
		String encIv = getAppSettings().getString("EncryptedDeviceIdIV-", null);

		if (isNotEmpty(encData) && isNotEmpty(encIv)) {
			EncryptedCredentials credentials = new EncryptedCredentials(encData, encIv);
			return deviceCryptoManager.decrypt("EncryptedDeviceId-", credentials);
		}
		return null;
	}

	public SysParamMigrator getMigrator() {
		return migrator;
	}

	/**
	 * The tag and id together identify the notification, so posting the same pair again replaces
	 * the earlier one.
	 */
	private void notifyWithBuilder(String tag, int notificationId, NotificationCompat.Builder builder) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		notificationManager.notify(tag, notificationId, notification);
	}

	/**
	 * Appends a space and enTitle when it is non-empty, otherwise a space and langTitle when that
	 * is non-empty, else returns title unchanged. For example, ("Futures", "A1", "B") gives
	 * "Futures A1" and ("Futures", "", "B") gives "Futures B". A null title becomes the text
	 * "null" through string concatenation.
	 */
	private String buildTitle(String title, String enTitle, String langTitle) {
		if (isNotEmpty(enTitle)) {
			title = title + " ${}".replace("${}", enTitle);
		} else {
			if (isNotEmpty(langTitle)) {
				title = title + " ${}".replace("${}", langTitle);
			}
		}
		return title;
	}

	// Marks the app as genuine when the SHA-1 of a signing certificate matches a known one.
	private void checkSignature(Context ctx) {
		// Reset first so that an exception or a missing match leaves the flag false.
		signatureValid = false;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Goes through every signing certificate and returns at the first one whose digest
			// matches.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// "SHA" selects SHA-1. Base64.DEFAULT ends its output with a newline, which trim
				// removes so the string comparison can succeed.
				signatureHash = trim(Base64.encodeToString(md.digest(), Base64.DEFAULT));

				if (StringUtils.equals(expectedSignature1, signatureHash)
						|| StringUtils.equals(expectedSignature2, signatureHash)
						|| StringUtils.equals(expectedSignature3, signatureHash)
						|| StringUtils.equals(expectedSignature4, signatureHash)
						|| StringUtils.equals(expectedSignature5, signatureHash)
						|| StringUtils.equals(expectedSignature6, signatureHash)) {
					signatureValid = true;
					Log.d(logTag,"SIGNATURE valid");
					return;
				}

			}
		} catch (Exception ex) {
			// Any exception is logged and leaves signatureValid false.
			SPLog.e(logTag, "checkSignatureValid Exception", ex);
		}
	}

	public NotificationService getNotificationService() {
		return notificationService;
	}


	/**
	 * Passes false, so the pink-red variant is not chosen here.
	 */
	public int getUpColor() {
		return resolveUpColor(false);
	}

	public int getUpColorAlt() {
		return resolveUpColorAlt(false);
	}


	/**
	 * Must run before playSound, which uses soundPool; onCreate calls it.
	 */
	protected void initSound() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			initSoundPoolApi21();
		} else {
			initSoundPoolLegacy();
		}
	}

	@TargetApi(21)
	protected void initSoundPoolApi21() {
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

		soundPool = new SoundPool.Builder()
				.setAudioAttributes(audioAttributes)
				.build();
	}

	protected void initSoundPoolLegacy() {
		// Allows up to five streams at once on the notification stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0/*  not used value */);
	}

	/**
	 * These key getters all go through buildKey, that is buildHashedKey with hashing on: the
	 * prefix, the system id, "-", the user id passed through ApiRequestService.md5Upper, plus ":"
	 * and a slot number when one is stored.
	 */
	public String getFingerprintKey() {
		return buildKey("UseFingerprint-");
	}

	public String getEncryptedPinKey() {
		return buildKey("EncryptedPIN-");
	}

	public String getSaveLoginPasswordKey() {
		return buildKey("SaveLoginPassword-");
	}

	public String getDeviceKeyKey() {
		return buildKey("DeviceKey-");
	}

	public String getEncryptedIvKey() {
		return buildKey("EncryptedIV-");
	}

	/**
	 * Splits the system id on "_" and is true only for exactly two tokens with "O" second: "ABC_O"
	 * gives true, while "ABC_O_X" and "ABC" give false. StringUtils.split drops empty tokens, so
	 * "ABC__O" also counts. A null id yields a null array of length 0, hence false.
	 */
	public boolean isOptionsAccount() {
		String[] str = StringUtils.split(apiProxy.getTradeContext().getSystemId(), "_");
		return ArrayUtils.getLength(str) == 2 && StringUtils.equals(str[1], "O");
	}

	/**
	 * Ready only when no challenge notification is pending and no login is required.
	 */
	public boolean isTwoFactorReady() {
		if (getSessionState().getChallengeNotification() == null && !getSessionState().getLoginRequired()) {
			return true;
		}
		SPLog.d(logTag, "2FA not yet authenticated.");
		return false;
	}

	public FingerprintCryptoManager getLoginCryptoManager() {
		return loginCryptoManager;
	}

	public FingerprintCryptoManager getPasswordCryptoManager() {
		return passwordCryptoManager;
	}

	/**
	 * Names each language in its own script; any other value falls through to English.
	 */
	public String getLanguageName() {
		switch (apiProxy.getLanguage()) {
			case TCHI:
				return "繁體";
			case SCHI:
				return "简体";
			case ENG:
			default:
				return "English";
		}
	}

	/**
	 * From API 28, a random UUID is generated once, encrypted with the device crypto manager and
	 * kept in settings, so later calls decrypt and return the same id. If encryption returns null,
	 * nothing is stored and the next call generates a new id. Older versions return Build.SERIAL.
	 */
	public String getDeviceSerialNo() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String result = readEncryptedDeviceId();
			if (isEmpty(result)) {
				result = UiHelper.generateUuid();
				EncryptedCredentials credentials = deviceCryptoManager.encrypt("EncryptedDeviceId-", result, true);
				if (credentials != null) {
					getAppSettings().put("EncryptedDeviceId-", credentials.getEncryptedData());
					getAppSettings().put("EncryptedDeviceIdIV-", credentials.getIv());
				}
			}
			return result;
		} else {
			return Build.SERIAL;
		}
	}

	/**
	 * True when there is no primary profile, no linked system profile, or a system id not starting
	 * with "BS"; a null id counts as not starting with it.
	 */
	public boolean isNotBsSystem() {
		ConnectionProfile holder = getSessionState().getPrimaryProfile();
		return holder == null || holder.getLinkedSystemProfile() == null 	|| !StringUtils.startsWith(holder.getLinkedSystemProfile().getSystemId(), "BS");
	}

	/**
	 * Generated once and stored in plain form, unlike the encrypted id in getDeviceSerialNo.
	 */
	public String getAdDeviceId() {
		String result = getAppSettings().getString("AdDeviceId", null);
		if (isEmpty(result)) {
			result = UiHelper.generateUuid();
			getAppSettings().put("AdDeviceId", result);
		}
		return result;
	}

	public boolean isSignatureValid() {
		return signatureValid;
	}

	/**
	 * Null when there is no primary profile or it has no linked system profile.
	 */
	public String getActiveSystemId() {
		ConnectionProfile holder = getSessionState().getPrimaryProfile();
		if (holder == null) {
			return null;
		}
		if (holder.getLinkedSystemProfile() == null) {
			return null;
		}
		return holder.getLinkedSystemProfile().getSystemId();
	}

	/**
	 * Runs only from API 23. It saves the encrypted login password when app option 193 is set (or
	 * debug logging is on) and fingerprint is available; otherwise it blanks the stored values and
	 * the flag.
	 */
	public void updatePasswordStorage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean saveLoginPassword = apiProxy.getTradeContext().isAppOptionsSet2(193);
			if (SPLog.debugMode) {
				saveLoginPassword = true;
			}
			String saveLoginPasswordKey = getSaveLoginPasswordKey();
			boolean fingerprintAvailable = getPasswordCryptoManager().isFingerprintAvailable();
			String encryptedLoginPasswordKey = buildKey("EncryptedLoginPassword-");
			String encryptedLoginIVKey = buildKey("EncryptedLoginPasswordIV-");
			if (saveLoginPassword && fingerprintAvailable) {
				// store
				String passwordKey = buildHashedKey("EncryptedLoginPassword-", false);
				String loginPassword = apiProxy.getTradeContext().getPassword();
				EncryptedCredentials credentials = getPasswordCryptoManager().encrypt(passwordKey, loginPassword, false);
				// A null result leaves any earlier stored password, IV and flag as they were.
				if (credentials != null) {
					getAppSettings().put(encryptedLoginPasswordKey, credentials.getEncryptedData());
					getAppSettings().put(encryptedLoginIVKey, credentials.getIv());
					getAppSettings().put(saveLoginPasswordKey, true);
				}
			} else {
				// Empty strings, not removed entries, mark the password as not saved.
				getAppSettings().put(encryptedLoginPasswordKey, "");
				getAppSettings().put(encryptedLoginIVKey, "");
				getAppSettings().put(saveLoginPasswordKey, false);
			}
		}
	}

	public String getSignatureHash() {
		return signatureHash;
	}

	/**
	 * Under the default "style1", up prices are green; other styles use red, or pink red when
	 * useCarmineRed is set. resolveDownColor, resolveUpColorAlt and resolveDownColorAlt switch on
	 * the same setting.
	 */
	public int resolveUpColor(boolean useCarmineRed) {
		if (StringUtils.equals(getAppSettings().getString("PriceChangeStyle", "style1"), "style1")) {
			return UiHelper.colorGreen700;
		} else {
			return useCarmineRed ? UiHelper.colorPinkRed : UiHelper.colorRed700;
		}
	}

	public Language getCurrentLanguage() {
		return apiProxy.getLanguage();
	}

	/**
	 * Self-created profiles hold "EN;ZHHK;ZHCN" in one name, as processSwitchSystemInfo writes it;
	 * for example "A;B;C" gives "B" for TCHI. Other profiles take the name from the linked system
	 * profile. Languages outside the three give "".
	 */
	public String getProfileName(ConnectionProfile record, Language language) {
		String result = "";

		if (record.getLoginProfile().isSelfCreate()) {
			String[] parts = split(record.getLoginProfile().getProfileName(), ';');
			// StringUtils.split drops empty segments, so a name with an empty part does not give
			// three tokens and is returned whole.
			if (ArrayUtils.getLength(parts) == 3) {
				switch (language) {
					case TCHI:
						result = parts[1];
						break;
					case SCHI:
						result = parts[2];
						break;
					case ENG:
						result = parts[0];
						break;
					default:
						break;
				}
			} else {
				result = record.getLoginProfile().getProfileName();
			}
		} else {
			switch (language) {
				case TCHI:
					result = record.getLinkedSystemProfile().getProfileNameZHHK();
					break;
				case SCHI:
					result = record.getLinkedSystemProfile().getProfileNameZHCN();
					break;
				case ENG:
					result = record.getLinkedSystemProfile().getProfileNameEN();
					break;
				default:
					break;
			}
		}

		return result;
	}

	/**
	 * Prefix plus the current system id, with no user part, so the key is the same for every user
	 * of one system.
	 */
	public String buildKeyForSystem(final String prefix) {
		return concat(prefix, apiProxy.getTradeContext().getSystemId());
	}

	public String concat(final String prefix, final String suffix) {
		return prefix + suffix;
	}

	/**
	 * Builds prefix + systemId + "-" + userId, then reads an int stored under that name plus
	 * "KeySuffix"; a non-zero value n appends ":n". For example, "KeyPairPublicKey-", "SYS" and
	 * "U1" with a stored 2 give "KeyPairPublicKey-SYS-U1:2"; with 0 or nothing stored they give
	 * "KeyPairPublicKey-SYS-U1".
	 */
	public String buildKeyName(final String prefix, final String systemId, final String userId) {
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(systemId);
		sb.append("-");
		sb.append(userId);
		String keyname = sb.toString();
		int saveKeyIndex = getAppSettings().getInt(keyname + "KeySuffix", 0);
		if (saveKeyIndex != 0) {
			sb.append(":");
			sb.append(saveKeyIndex);
		}
		String result = sb.toString();
		SPLog.d(logTag, "Key name: " + result);
		return result;
	}

	/**
	 * Same layout as buildKeyName, but the system and user ids come from the current trade
	 * context. The hash flag chooses whether the user id passes through ApiRequestService.md5Upper
	 * first.
	 */
	public String buildHashedKey(final String prefix, final boolean hash) {
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(apiProxy.getTradeContext().getSystemId());
		sb.append("-");
		String nativeUserId = apiProxy.getTradeContext().getUserId();
		String userId = hash ? ApiRequestService.md5Upper(nativeUserId) : nativeUserId;
		sb.append(userId);
		String keyname = sb.toString();
		// The suffix index is read under the name without the suffix, so changing that stored
		// index moves every key of the same prefix, system and user to a new slot.
		int saveKeyIndex = getAppSettings().getInt(keyname + "KeySuffix", 0);
		if (saveKeyIndex != 0) {
			sb.append(":");
			sb.append(saveKeyIndex);
		}
		String result = sb.toString();
		SPLog.d(logTag, "Key name: " + result);
		return result;
	}

	public void playAlertSound(int alertId) {
		playSound(alertId);
	}

	/**
	 * Posts a notification that reopens LoginActivity with every data entry as a string extra.
	 * When data is given, it also passes the message to the notification service.
	 */
	public void showMessageNotification(int notificationId, String title, String body, Map<String, String> data) {

		SPLog.d(logTag, "Message Notification Data: " + StringUtils.join(data, ","));

		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (data != null) {
			Bundle bundle = new Bundle();
			for (Map.Entry<String, String> entry : data.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
			intent.putExtras(bundle);
		}

		// Using the notification id as the request code keeps one PendingIntent per id, and
		// FLAG_UPDATE_CURRENT replaces its extras with the latest data. FLAG_IMMUTABLE is required
		// for PendingIntents from API 31.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */,
				intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = "com.bsgroup.android.elridex.bssptraderprohd";

		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Created on every call from API 26. Recreating a channel id that already exists does
			// not change its sound, lights or importance.
			NotificationChannel channel = new NotificationChannel(channelId,
					"com.bsgroup.android.elridex.bssptraderprohd",
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(true);
			channel.setLightColor(Color.BLUE);
			channel.enableLights(true);
			channel.setSound(defaultSoundUri, new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build());

			channel.setShowBadge(true);
			notificationManager.createNotificationChannel(channel);
		}
		final NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, channelId)
						.setSmallIcon(R.drawable.notification_icon)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
						.setContentTitle(title)
						.setContentText(body)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);

		Context ctx = getBaseContext();
		// With the brand literal "BS", both checks below hold, so the notification accent is the
		// orange color.
		int appColorId = R.color.dashboardBlueColor;
		if (isNotBlank("BS")) {
			if (StringUtils.equals("BS", "BS")) {
				appColorId = R.color.orangeColor;
			} else if (StringUtils.equals("BS", "FB")) {
				appColorId = R.color.redColor;
			}
		}
		notificationBuilder.setColor(UiHelper.getColorCompat(ctx, appColorId));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder.setChannelId(channelId);
		}

		// With an "sp.imageUrl" entry, the post waits for DownloadImageTask to fetch the image;
		// otherwise it is posted now with the body as expandable big text.
		String notifyImageUrl = data != null ? data.get("sp.imageUrl") : null;

		if (isNotEmpty(notifyImageUrl)) {
			new DownloadImageTask(channelId, notificationId, body, notificationBuilder).execute(notifyImageUrl);
		} else {
			NotificationCompat.Style bigTextStyle = new NotificationCompat.BigTextStyle().bigText(body);
			notificationBuilder.setStyle(bigTextStyle);
			notifyWithBuilder(channelId, notificationId, notificationBuilder);
		}
		// Runs right away, before a pending image post has finished.
		if (data != null) {
			getNotificationService().processArrivedNotification(title, body, data);
		}
	}

	public void setApiContext(Context context) {
		apiEventHandler.setContext(context);
	}

	public int resolveDownColor(boolean useCarmineRed) {
		if (StringUtils.equals(getAppSettings().getString("PriceChangeStyle", "style1"), "style1")) {
			return UiHelper.colorGreen50;
		} else {
			return useCarmineRed ? UiHelper.colorPinkRed : UiHelper.colorRed50;
		}
	}

	/**
	 * Downloads one image off the main thread, then posts the prepared builder under the given tag
	 * and id, with the picture when the download worked.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private int notificationId;
		private String tag;
		private NotificationCompat.Builder builder;
		private String text;

		public DownloadImageTask(String tag, int notificationId, String text, NotificationCompat.Builder builder) {
			this.tag = tag;
			this.notificationId = notificationId;
			this.text = text;
			this.builder = builder;
		}

		@Override
		protected Bitmap doInBackground(String... uris) {
			// Only the first URL is used; any failure in connecting or decoding yields a null
			// bitmap.
			String imageUrl = uris[0];
			BufferedInputStream in = null;
			HttpURLConnection conn = null;
			Bitmap result = null;
			InputStream stream = null;
			try {
				URL url = new URL(imageUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				stream = conn.getInputStream();
				in = new BufferedInputStream(stream);
				result = BitmapFactory.decodeStream(in);
			} catch (Exception ex) {
				SPLog.e(logTag, "DownloadImageTask error: ", ex);
			} finally {
				// Both streams and the connection are closed in finally, whether the download
				// worked or not.
				IOUtils.closeQuietly(stream);
				IOUtils.closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}


		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try {
				// A null bitmap still posts the notification, only without picture or style.
				if (result != null) {
					builder.setLargeIcon(result);
					// bigLargeIcon(null) hides the large icon while the notification is expanded,
					// so only the picture shows.
					NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle()
							.bigPicture(result)
							.bigLargeIcon(null)
							.setSummaryText(text);
					builder.setStyle(notificationStyle);
				}
				// Any error while posting is logged, not thrown on the main thread.
				notifyWithBuilder(tag, notificationId, builder);
			} catch (Exception ex) {
				SPLog.e(logTag, "onPostExecute error: ", ex);
			}
		}
	}


	/**
	 * From API 23, the PIN is encrypted with the given cipher, or with the login manager's current
	 * key when cipher is null. Ciphertext and IV are stored under the hashed PIN and IV keys, and
	 * a null result stores nothing. Below API 23 the PIN goes into settings as given.
	 */
	public void storeEncryptedPin(Cipher cipher, String pin) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			EncryptedCredentials credentials = null;
			if (cipher == null) {
				credentials = loginCryptoManager.encryptWithCurrentKey(pin);
			} else {
				credentials = loginCryptoManager.encryptWithCipher(cipher, pin);
			}
			if (credentials != null) {
				String pinKey = getEncryptedPinKey();
				String encIVKey = getEncryptedIvKey();
				getAppSettings().put(pinKey, credentials.getEncryptedData());
				getAppSettings().put(encIVKey, credentials.getIv());
			}
		} else {
			String pinKey = getEncryptedPinKey();
			getAppSettings().put(pinKey, pin);
		}
	}

	/**
	 * Returns true only if camera, write storage and read storage are all granted. Otherwise it
	 * asks for all three with request code 3 and returns false, and the answer comes later through
	 * the activity's permission result callback.
	 */
	public boolean hasCameraAndStoragePermissions(Activity activity) {
		int cameraPermission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA);
		int storageWritePermission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int storageReadPermission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE);

		if (cameraPermission != PackageManager.PERMISSION_GRANTED ||
				storageWritePermission != PackageManager.PERMISSION_GRANTED ||
				storageReadPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, cameraStoragePermissions, 3);
			return false;
		}

		return true;
	}

	/**
	 * Appends the system id with no separator: "Error:" and "SYS1" give "Error:SYS1". With no
	 * primary or linked profile, the message is returned as is.
	 */
	public String appendSystemId(String msg) {
		StringBuilder sb = new StringBuilder();
		sb.append(msg);
		if (getSessionState().getPrimaryProfile() != null
				&& getSessionState().getPrimaryProfile().getLinkedSystemProfile() != null) {
			sb.append(getSessionState().getPrimaryProfile().getLinkedSystemProfile().getSystemId());
		}
		return sb.toString();
	}

	/**
	 * Hashes the user id with ApiRequestService.md5Upper before buildKeyName, so the stored key
	 * name does not carry the plain user id.
	 */
	public String buildPublicKeyName(String systemId, String userId) {
		return buildKeyName("KeyPairPublicKey-", systemId, ApiRequestService.md5Upper(userId));
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * Does nothing when the "SoundAlert" setting is off (it defaults to on). Each call loads the
	 * resource again and plays it once loading completes.
	 */
	public void playSound(int soundId) {
		final float volume;

		boolean soundOn = getAppSettings().getBoolean("SoundAlert", true);
		if (!soundOn) {
			return;
		}

		soundPool.load(this, soundId, 1);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume follows the ring stream: level 3 of 7 gives about 0.43 for both channels.
		float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING);
		float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		volume = actualVolume / maxVolume;

		// The listener is replaced on each call. It plays whichever sample finishes loading, at
		// the volume captured by this call.
		soundPool.setOnLoadCompleteListener(
				new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						soundPool.play(sampleId, volume, volume, 1, /* loop */ 0, /* rate */ 1.0f);
					}
				}
		);
	}

	public void onActivityReady(Activity activity) {
	}

	// The BS brand caps the session timeout at 30 minutes.
	public int clampSessionTimeout(int timeout) {
		// With the literal "BS", all checks hold, so any timeout above 30 becomes 30: 45 gives 30,
		// while 15 stays 15.
		if (isNotBlank("BS")
				&& StringUtils.equals("BS", "BS")
				&& timeout > 30) {
			timeout = 30;
		}
		return timeout;
	}

	public int resolveUpColorAlt(boolean useCarmineRed) {
		if (StringUtils.equals(getAppSettings().getString("PriceChangeStyle", "style1"), "style1")) {
			return useCarmineRed ? UiHelper.colorPinkRed : UiHelper.colorRed700;
		} else {
			return UiHelper.colorGreen700;
		}
	}

	/**
	 * The stored "PreferredLanguage" code wins; without one, the language detected in onCreate is
	 * used.
	 */
	public Language getPreferredLanguage() {
		return Language.fromCode(getAppSettings().getInt("PreferredLanguage", getConfiguredLanguage().getCode()));
	}

	public String buildKey(String prefix) {
		return buildHashedKey(prefix, true);
	}

	/**
	 * Asks at most once per process. The flag is set even below API 28, where no request is made,
	 * and even when the user declines.
	 */
	public void requestPhoneStatePermission(Activity activity) {
		if (phonePermissionRequested) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			int hasLocationAndContactsPermissions = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

			if (hasLocationAndContactsPermissions != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, phonePermissions, 2);
			}
		}
		phonePermissionRequested = true;
	}

	public int resolveDownColorAlt(boolean useCarmineRed) {
		if (StringUtils.equals(getAppSettings().getString("PriceChangeStyle", "style1"), "style1")) {
			return useCarmineRed ? UiHelper.colorPinkRed : UiHelper.colorRed50;
		} else {
			return UiHelper.colorGreen50;
		}
	}

	public String getLocaleCode() {
		return WebLinkHelper.toLocaleCode(getPreferredLanguage());
	}

	/**
	 * Acts only while orders are loaded, an alert is pending and quotes are not yet loaded, and it
	 * marks quotes loaded at once so a second call returns. It drops the user's self-created
	 * profiles, then renames each connection profile from the rows recorded for its system.
	 */
	public void processSwitchSystemInfo(String userId) {

		if (getSessionState().getOrdersLoaded()
				&& getSessionState().getAlertPending()
				&& !getSessionState().getQuotesLoaded()) {
			SPLog.d(logTag, "SaveUserIdFlow, processSwitchSystemInfo");
			getSessionState().setQuotesLoaded(true);
			List<ConnectionProfile> profileList = null;
			// Self-created profiles are removed first, so a rerun builds the copies afresh instead
			// of adding duplicates.
			dbHelper.getLoginProfileDao().removeSelfCreatedProfiles(userId);
			profileList = dbHelper.getSystemProfileDao().queryConnectionProfiles(userId, false);
			for (ConnectionProfile connectionProfile : profileList) {
				String enTitle = null;
				String zhhkTitle = null;
				String zhcnTitle = null;

				// For example, a base English name "Futures" with rows whose subtitles are "A" and
				// "B" renames the system profile to "Futures A" and saves one self-created copy
				// named "Futures B".
				List<QuoteRow> quoteRowList = getSessionState().getRecordsFor(connectionProfile.getLoginProfile().getSystemId());
				if (CollectionUtils.isNotEmpty(quoteRowList)) {
					QuoteRow row = null;
					for (int i = 0; i < quoteRowList.size(); i++) {
						// The base names are captured before the first row renames the linked
						// profile, so every copy builds on the original names, not on "Futures A".
						if (i == 0) {
							enTitle = connectionProfile.getLinkedSystemProfile().getProfileNameEN();
							zhhkTitle = connectionProfile.getLinkedSystemProfile().getProfileNameZHHK();
							zhcnTitle = connectionProfile.getLinkedSystemProfile().getProfileNameZHCN();
						}
						row = quoteRowList.get(i);
						SPLog.d(logTag, "SaveUserIdFlow, SwitchSystemInfo: " + ReflectionToStringBuilder.toString(row));
						// Extra entries become self-created copies of the login profile.
						if (CollectionUtils.size(quoteRowList) > 1 && i > 0) {
							// Each extra row gets its own clone of the login profile, which is
							// saved as a separate self-created profile.
							LoginProfile loginProfile1 = (LoginProfile) connectionProfile.getLoginProfile().clone();

							// When an order is pending, the row title replaces the user id, and
							// the encrypted flag is cleared before encryptUserId runs on the
							// profile.
							if (getSessionState().getOrderPending()) {
								loginProfile1.setUserId(row.getTitle());
								loginProfile1.setUserIdEncrypted(false);
								getUserIdCipher().encryptUserId(loginProfile1);
							}

							// English takes the subtitle; Traditional and Simplified take the
							// row's price and change, falling back to the subtitle when those are
							// empty.
							loginProfile1.setProfileNameEN(buildTitle(enTitle, row.getSubtitle(), null));
							loginProfile1.setProfileNameZHHK(buildTitle(zhhkTitle, row.getPrice(), row.getSubtitle()));
							loginProfile1.setProfileNameZHCN(buildTitle(zhcnTitle, row.getChange(), row.getSubtitle()));
							// Joined with ";" in EN, ZHHK, ZHCN order, which is the layout
							// getProfileName splits for self-created profiles.
							loginProfile1.setProfileName(loginProfile1.getProfileNameEN() + ";" + loginProfile1.getProfileNameZHHK() + ";" + loginProfile1.getProfileNameZHCN());
							loginProfile1.setSelfCreate(true);
							// The row's volume, high and low fields are overwritten with the three
							// names.
							row.setVolume(loginProfile1.getProfileNameEN());
							row.setHigh(loginProfile1.getProfileNameZHHK());
							row.setLow(loginProfile1.getProfileNameZHCN());

							dbHelper.getLoginProfileDao().save(loginProfile1);
						} else {
							connectionProfile.getLinkedSystemProfile().setProfileNameEN(buildTitle(enTitle, row.getSubtitle(), null));
							connectionProfile.getLinkedSystemProfile().setProfileNameZHHK(buildTitle(zhhkTitle, row.getPrice(), row.getSubtitle()));
							connectionProfile.getLinkedSystemProfile().setProfileNameZHCN(buildTitle(zhcnTitle, row.getChange(), row.getSubtitle()));

							if (getSessionState().getOrderPending()) {
								connectionProfile.getLoginProfile().setUserId(row.getTitle());
								connectionProfile.getLoginProfile().setUserIdEncrypted(false);
								getUserIdCipher().encryptUserId(connectionProfile.getLoginProfile());
							}

							// Only the first row updates the linked system profile itself.
							dbHelper.getSystemProfileDao().updateBasic(connectionProfile.getLinkedSystemProfile());

							row.setVolume(connectionProfile.getLinkedSystemProfile().getProfileNameEN());
							row.setHigh(connectionProfile.getLinkedSystemProfile().getProfileNameZHHK());
							row.setLow(connectionProfile.getLinkedSystemProfile().getProfileNameZHCN());

							dbHelper.getLoginProfileDao().save(connectionProfile.getLoginProfile());
						}
					}
				}
			}
		}
	}

	/**
	 * The literal "BS" is not blank, so this returns "BS".
	 */
	public String getBrandPrefix() {
		return isBlank("BS") ? "SP" : "BS";
	}

	/**
	 * Appends, in this order, "langid", "system_id", "appid=8", "app_rel", "app_ver" and
	 * "lang_code" to the given URL, after any query it already has.
	 */
	public String buildServerUrl(String url) {
		HttpUrl.Builder builder = WebLinkHelper.parseUrlBuilder(url);
		// The proxy language code is mapped to a web language id, and lang_code is derived from
		// that mapped id.
		int langId = WebLinkHelper.mapLangId(apiProxy.getLanguage().getCode());
		builder.addQueryParameter("langid", String.valueOf(langId));
		// With no active system the value is null, which OkHttp writes as a bare "system_id" with
		// no "=".
		builder.addQueryParameter("system_id", getActiveSystemId());
		builder.addQueryParameter("appid", String.valueOf(8));
		builder.addQueryParameter("app_rel", String.valueOf(AppVersion.versionNumber));
		builder.addQueryParameter("app_ver", String.valueOf(AppVersion.buildNumber));
		builder.addQueryParameter("lang_code", WebLinkHelper.toLocaleCode(Language.fromCode(langId)));
		return builder.build().url().toString();
	}

	/**
	 * The flag is passed as buildHashedKey's hash flag, so true gives the same key as
	 * getEncryptedPinKey and false uses the plain user id.
	 */
	public String buildEncryptedPinKey(boolean appendOptions) {
		return buildHashedKey("EncryptedPIN-", appendOptions);
	}

	public Language getConfiguredLanguage() {
		return language;
	}

	/**
	 * Returns null for an empty code, the code itself for "SPAPIDEMO_F", and "" for a code that
	 * does not split into exactly two parts.
	 */
	public String getApiDemoAccount(String accountCode) {
		if (isEmpty(accountCode)) {
			return null;
		}
		if (StringUtils.equals(accountCode, "SPAPIDEMO_F")) {
			return accountCode;
		}
		// "X_Y" becomes "XAPIDEMO_Y", so "SP_F" gives "SPAPIDEMO_F".
		String[] arr = split(accountCode, '_');
		if (ArrayUtils.getLength(arr) == 2) {
			return arr[0] + "APIDEMO_" + arr[1];
		}
		return "";
	}

	/**
	 * As in buildEncryptedPinKey, the flag chooses whether the user id is hashed.
	 */
	public String buildKeyPairKey(boolean appendOptions) {
		return buildHashedKey("KEYPAIR-", appendOptions);
	}

	/**
	 * Locale.toString puts the script last. "zh_HK_#Hant" gives TCHI and "zh_CN_#Hans" gives SCHI;
	 * without a script, "zh_CN" gives SCHI and any other "zh" locale, such as "zh_TW", gives TCHI.
	 * Everything else gives English.
	 */
	public Language detectLanguage() {
		String langCode = Locale.getDefault().toString();
		SPLog.d(logTag, "LangCode:" + langCode);
		if (StringUtils.startsWith(langCode, "zh") && StringUtils.endsWith(langCode, "#Hant")) {
			return Language.TCHI;
		} else if (StringUtils.startsWith(langCode, "zh") && StringUtils.endsWith(langCode, "#Hans")) {
			return Language.SCHI;
		} else if (StringUtils.startsWithIgnoreCase(langCode, "zh_CN")) {
			return Language.SCHI;
		} else if (StringUtils.startsWith(langCode, "zh")) {
			return Language.TCHI;
		}

		return Language.ENG;
	}

	/**
	 * A null cipher makes storeEncryptedPin use the login manager's current key.
	 */
	public void storePin(String passcode) {
		storeEncryptedPin((Cipher) null, passcode);
	}

	/**
	 * Sets up Baidu push with a custom notification layout whose view ids are looked up by name at
	 * runtime. It then subscribes to token updates, which arrive in update(), and starts the
	 * service.
	 */
	public void startBaiduPush() {
		try {
			// Set before any step that can fail, so a failed start still counts as started for
			// stopBaiduPush and initPushNotification.
			pushStarted = true;
			Resources resources = getResources();
			String packageName = getPackageName();
			// getIdentifier returns 0 for a name it cannot find.
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
					resources.getIdentifier("notification_custom_basic_builder", "layout", packageName),
					resources.getIdentifier("notification_icon", "id", packageName),
					resources.getIdentifier("notification_title", "id", packageName),
					resources.getIdentifier("notification_text", "id", packageName));
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
			cBuilder.setStatusbarIcon(R.drawable.notification_icon);
			cBuilder.setLayoutDrawable(R.mipmap.ic_launcher);
			cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
			PushManager.setNotificationBuilder(this, 1, cBuilder);
			BaiduPushTokenObserver.getInstance().addObserver(this);
			PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_API_KEY");
		} catch (Throwable ex) {
			// Throwable is caught, so errors as well as exceptions are only logged and onCreate
			// carries on.
			SPLog.e(logTag, "startBaiduPushService Exception: ", ex);
		}
	}

	public Gson getGson() {
		return gson;
	}

	/**
	 * Leaves pushStarted set; resetPushService clears it.
	 */
	public void stopBaiduPush() {
		if (pushStarted) {
			BaiduPushTokenObserver.getInstance().deleteObserver(this);
			PushManager.stopWork(getApplicationContext());
		}
	}

	public void playAcceptedSound() {
		playSound(R.raw.accepted);
	}

	public ApiEventHandler getApiEventHandler() {
		return apiEventHandler;
	}

	/**
	 * The event handler listens for four kinds of proxy events; onTerminate removes the same four.
	 */
	public void registerApiListeners() {
		apiProxy.addAccountDataListener(apiEventHandler);
		apiProxy.addSPNativeApiProxyEventListener(apiEventHandler);
		apiProxy.addOrderEventListener(apiEventHandler);
		apiProxy.addTradeEventListener(apiEventHandler);
	}

	public void clearApiLogins() {
		apiEventHandler.clearLoginUrls();
	}

	public SpTraderDbHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * ProcessLifecycleOwner sends ON_STOP when the app's last activity stops, so this marks the
	 * whole app going to background.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onAppBackgrounded() {
		SPLog.d(logTag, "Lifecyle: onAppBackgrounded");
		// The time stamp and the flag are what onAppForegrounded reads to decide whether to log
		// out.
		getSessionState().setLastSyncTime(System.currentTimeMillis());
		getSessionState().setInboxRead(true);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onAppForegrounded() {
		SPLog.d(logTag, "Lifecyle: onAppForegrounded");

		// Acts only on a return from background; the flag is cleared at the end in every case.
		if (getSessionState().getInboxRead()) {
			SPNativeApiProxyWrapper wrapper = ApiHolder.getInstance().getProxyWrapper();
			// A stored forced logout takes precedence over the timeout check. In both branches,
			// the logout happens only when the account is synced.
			if (getAppSettings().getBoolean("ForceLogout", false)) {
				if (getSessionState().getAccountSynced()) {
					UiHelper.logout(getApiContext(), wrapper,
							TextRegistry.getText(wrapper.getLanguage(), TextKey.MSG_FORCE_LOGOUT), true);
				}
			} else if (System.currentTimeMillis() - getSessionState().getLastSyncTime() > clampSessionTimeout(getAppSettings().getInt("SessionTimeout", 15)) * 60 * 1000) {
				// The timeout is in minutes, clamped to at most 30, and compared in milliseconds:
				// the default 15 gives 900,000 ms, and a stored 45 becomes 30 and gives 1,800,000
				// ms.
				if (getSessionState().getAccountSynced()) {
					UiHelper.logout(getApiContext(), wrapper,
							TextRegistry.getText(wrapper.getLanguage(), TextKey.MSG_SESSION_TIMEOUT), true);
				}
			}
		}

		getSessionState().setInboxRead(false);
	}

	/**
	 * Order matters here. The proxy is set up before everything that takes it, the database before
	 * the settings built from it, the handler before listeners are registered, and the session
	 * state before the token is read from it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Runs first, so signatureValid is settled before anything else starts.
		checkSignature(this);

		// Registers for process-wide start and stop events, which reach onAppForegrounded and
		// onAppBackgrounded.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		// Debug mode
		debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		// Debug logging follows the manifest's debuggable flag, and isLatencyDisplayEnabled reads
		// the same value.
		SPLog.debugMode = debuggable;
		SPLog.d(logTag, "onCreate");

		gson = new Gson();
		rateLimiterRegistry = new RateLimiterRegistry();
		apiProxy = SPNativeApiProxyWrapper.getInstance();
		apiProxy.init2("PROXY1", true, AppVersion.versionNumber,
				AppVersion.buildNumber, 1.0);

		// The detected language becomes the default for getPreferredLanguage.
		language = detectLanguage();
		ApiHolder.getInstance();
		ApiHolder.setProxyWrapper(apiProxy);

		loginCryptoManager = new FingerprintCryptoManager(getApplicationContext(), this, apiProxy);
		passwordCryptoManager = new FingerprintCryptoManager(getApplicationContext(), this, apiProxy);
		deviceCryptoManager = new FingerprintCryptoManager(getApplicationContext(), this, apiProxy);
		userIdCipher = new UserIdCipher(this);

		dbHelper = new SpTraderDbHelper(getApplicationContext());
		accountMappingManager = new AccountMappingManager(this);

		systemProfileManager = new SystemProfileManager(apiProxy, getApplicationContext());
		systemProfileManager.addEnhancedDownloadListener(this);
		migrator = new SysParamMigrator(this);
		chartDataLoader = new ChartDataLoader(this);
		apiEventHandler = new ApiEventHandler(apiProxy, this);
		SysParams sysParams = dbHelper.getTServerLinkDao().loadParams();
		// getAppSettings returns null until this line, and getSessionState returns null until
		// sessionState is assigned below.
		appSettings = new AppSettings(sysParams, dbHelper.getTServerLinkDao());
		watchListManager = new WatchListManager(apiProxy, apiProxy.getCacheHolder().getWatchListCache(), dbHelper.getPriceLinkGroupDao(), dbHelper.getServiceLinkDao());
		apiRequestService = new ApiRequestService(apiProxy, this);
		speedTestManager = new SpeedTestManager(getApplicationContext(), this);

		// Registered here and unregistered in onTerminate.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkChangeReceiver, filter);

		notificationService = new NotificationService(this);

		sessionState = new SessionState(apiProxy);
		sessionState.setUserName("com.bsgroup.android.elridex.bssptraderprohd");
		registerApiListeners();
		initSound();
		// The token is the user name set on the session state just above, so these steps must keep
		// this order.
		apiProxy.setToken(getSessionState().getUserName());
		String pushServicePref = getNotificationService().getPushTypePreference();
		// Baidu starts here only when the stored push type is "BAIDU"; initPushNotification starts
		// the other type.
		if (isNotBlank("YOUR_BAIDU_API_KEY") && StringUtils.equals(pushServicePref, "BAIDU")) {
			startBaiduPush();
		}

		initIxveVioLicense();

		// The profile manager gets the language code, the version rounded to two decimals and the
		// build number.
		int langCode = apiProxy.getLanguage().getCode();
		String appRelease = CommonUtilsWrapper.roundDecimal(AppVersion.versionNumber, 2);
		String appVersion = String.valueOf(AppVersion.buildNumber);
		systemProfileManager.setCredentials(langCode, appRelease, appVersion);
	}

	public SystemProfileManager getSystemProfileManager() {
		return systemProfileManager;
	}

	public Context getApiContext() {
		return apiEventHandler.getContext();
	}

	public AppSettings getAppSettings() {
		return appSettings;
	}

	public WatchListManager getWatchListManager() {
		return watchListManager;
	}

	public RateLimiterRegistry getRateLimiterRegistry() {
		return rateLimiterRegistry;
	}

	public AccountMappingManager getAccountMappingManager() {
		return accountMappingManager;
	}

	/**
	 * Merges a downloaded batch of extended system profiles. Service links go into the session
	 * profiles, account mapping rules and token support go into settings, and service links go
	 * into the database. Returns at once on a non-zero result code or no data.
	 */
	@Override
	public void onEnhancedSystemProfileDownloaded(SystemProfileResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}

		if (ArrayUtils.isEmpty(response.getData())) {
			return;
		}

		// Only the first entry's system id goes to hideKey, and the client IP is stored through
		// setLastError.
		String systemId = response.getData()[0].getSystemId();
		getSessionState().hideKey(systemId);
		getSessionState().setLastError(response.getClientIP());

		for (EnhancedSystemProfileData systemProfile : response.getData()) {
			String brokerPrefix = LocalePrefixUtil.parseLangPrefix(systemProfile.getSystemId());
			String currentSystemId = systemProfile.getSystemId();
			// Errors are caught per entry, so a missing primary profile does not stop the mapping
			// rules and link storage below.
			try {
				// Demo system links go to the active profile, which first gets an empty linked
				// system profile if it has none.
				if (StringUtils.contains(currentSystemId, "APIDEMO")) {
					ConnectionProfile connectionProfile = getSessionState().getActiveProfile();
					if (connectionProfile != null) {
						if (connectionProfile.getLinkedSystemProfile() == null) {
							connectionProfile.setLinkedSystemProfile(new SystemProfile());
						}
						for (ServiceLinks serviceLinks : systemProfile.getServiceLinks()) {
							connectionProfile.getLinkedSystemProfile().getServiceLink().addLink(serviceLinks.getId(), serviceLinks.getUrl());
						}
					}
				} else {
					// The system config's market overview setting comes with the system's extended profile.
					getSystemConfig().put("MarketOverviewEnabled", systemProfile.isMarketOverview());
					// Other systems write to the primary profile, which must have a linked system
					// profile.
					ConnectionProfile connectionProfile = getSessionState().getPrimaryProfile();
					for (ServiceLinks serviceLinks : systemProfile.getServiceLinks()) {
						connectionProfile.getLinkedSystemProfile().getServiceLink().addLink(serviceLinks.getId(), serviceLinks.getUrl());
					}
				}
			} catch (Exception ex) {
				SPLog.e(logTag, "Exception: ", ex);
			}

			// The "sequence" entry lists rule keys separated by commas, and each key's pattern is
			// read from the same map in that order, so "a,b" yields patterns for "a" then "b". The
			// list is stored as JSON under "AccountMappingRules-" plus the broker prefix,
			// replacing any earlier value.
			try {
				HashMap<String, String> accountMappingRules = systemProfile.getAccountMappingRules();
				String sequencesData = MapUtils.getString(accountMappingRules, "sequence");
				if (isNotEmpty(sequencesData)) {
					String[] sequences = split(sequencesData, ",");
					List<SystemPattern> sp = new ArrayList<>();
					for (String key : sequences) {
						String data = MapUtils.getString(accountMappingRules, key);
						sp.add(new SystemPattern(data, key));
					}
					String rule = gson.toJson(sp, ArrayList.class);
					SPLog.d(logTag, "rule: " + rule);
					String keyname = concat("AccountMappingRules-", brokerPrefix);
					getAppSettings().put(keyname, rule);
				}
			} catch (Exception ex) {
				SPLog.e(logTag, "process accountMappingRules exception", ex);
			}

			// Demo systems are also saved as minimal system profiles holding only the broker and
			// system id.
			if (StringUtils.contains(currentSystemId, "APIDEMO")) {
				SystemProfile profile = new SystemProfile();
				profile.setBrokerId(brokerPrefix);
				profile.setSystemId(currentSystemId);

				getDbHelper().getSystemProfileDao().saveProfile(profile);
			}

			String keyName = concat("SupportSPToken-", currentSystemId);
			// A missing value is stored as "0".
			String supportSPToken = StringUtils.defaultString(systemProfile.getSupportSPToken(), "0");
			getAppSettings().put(keyName, supportSPToken);


			// Deletion for this broker and system runs before this profile's links are inserted.
			getDbHelper().getSystemProfileDao().getServiceLinkDao().deleteUpperLinks(brokerPrefix, currentSystemId, "1000");
			getDbHelper().getSystemProfileDao().getServiceLinkDao().insertServiceLinks(systemProfile);

		}
	}

	/**
	 * Called when BaiduPushTokenObserver notifies its observers, which this app joins in
	 * startBaiduPush. A Map argument registers with the cloud service in binding mode; anything
	 * else is ignored.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof Map) {
			boolean isBinding = true;
			Map<String, Object> dataMap = (Map) arg;
			SPLog.d(logTag, "onBindDataMap=" + dataMap);

			getNotificationService().registerSPCloud(isBinding);

		}
	}

	/**
	 * Download failures change nothing here.
	 */
	@Override
	public void onEnhancedSystemProfileDownloadError(Exception ex) {
	}



	public ChartDataLoader getChartDataLoader() {
		return chartDataLoader;
	}

	public SpeedTestManager getSpeedTestManager() {
		return speedTestManager;
	}

	public ApiRequestService getApiRequestService() {
		return apiRequestService;
	}

	public SessionState getSessionState() {
		return sessionState;
	}

	public UserIdCipher getUserIdCipher() {
		return userIdCipher;
	}

	// Stops the push service in use, before the one chosen in the settings starts.
	public void resetPushService(Activity activity) {
		stopBaiduPush();
		// Cleared so that initPushNotification may start Baidu again.
		pushStarted = false;
	}

	// Google push needs no start of its own: the device is registered for it once.
	public void startGooglePush() {
		getNotificationService().registerAnonymousToken(false, false);
	}

	// Starts the push service that the settings name, as onCreate does for Baidu.
	public void initPushNotification(Activity activity) {
		if (StringUtils.equals(getNotificationService().getPushTypePreference(), "BAIDU")) {
			// Skips the start while pushStarted is still set from an earlier start.
			if (!pushStarted && isNotBlank("YOUR_BAIDU_API_KEY")) {
				startBaiduPush();
			}
		} else {
			startGooglePush();
		}
	}

	// Latencies show in debuggable builds.
	public boolean isLatencyDisplayEnabled() {
		return debuggable;
	}

	// Other names under which callers reach the members above.
	public SessionState getAppState() {
		return getSessionState();
	}

	public SessionState getProfileManager() {
		return getSessionState();
	}

	public SessionState getUserSession() {
		return getSessionState();
	}

	public SessionState getSessionData() {
		return getSessionState();
	}

	public SessionState getSessionInfo() {
		return getSessionState();
	}

	public SessionState getDataStore() {
		return getSessionState();
	}

	public SessionState getPreferenceManager() {
		return getSessionState();
	}

	public SessionState getSessionManager() {
		return getSessionState();
	}

	public SessionState getSessionContext() {
		return getSessionState();
	}

	public SessionState getLoginSession() {
		return getSessionState();
	}

	public SessionState getUiState() {
		return getSessionState();
	}

	public SessionState getLoginSettings() {
		return getSessionState();
	}

	public SessionState getNavigationState() {
		return getSessionState();
	}

	public SessionState getTicketState() {
		return getSessionState();
	}

	public SessionState getUserMessageManager() {
		return getSessionState();
	}

	public AppSettings getPreferences() {
		return getAppSettings();
	}

	public AppSettings getSettings() {
		return getAppSettings();
	}

	public AppSettings getUserSettings() {
		return getAppSettings();
	}

	public AppSettings getPreferenceStore() {
		return getAppSettings();
	}

	public FingerprintCryptoManager getFingerprintCryptoManager() {
		return getLoginCryptoManager();
	}

	public FingerprintCryptoManager getCryptoHelper() {
		return getLoginCryptoManager();
	}

	public ApiRequestService getRestService() {
		return getApiRequestService();
	}

	public ApiRequestService getApi() {
		return getApiRequestService();
	}

	public ApiRequestService getWatchListService() {
		return getApiRequestService();
	}

	public ApiRequestService getPriceInfoService() {
		return getApiRequestService();
	}

	public ApiRequestService getRestServiceClient() {
		return getApiRequestService();
	}

	public WatchListManager getWatchListCache() {
		return getWatchListManager();
	}

	public WatchListManager getBookmarkManager() {
		return getWatchListManager();
	}

	public WatchListManager getWatchlistStore() {
		return getWatchListManager();
	}

	public SpTraderDbHelper getDatabase() {
		return getDbHelper();
	}

	public SpTraderDbHelper getProfilePersistence() {
		return getDbHelper();
	}

	public NotificationService getPushManager() {
		return getNotificationService();
	}

	public NotificationService getNotificationHandler() {
		return getNotificationService();
	}

	public NotificationService getNotificationManager() {
		return getNotificationService();
	}

	public NotificationService getInboxService() {
		return getNotificationService();
	}

	public NotificationService getUserDeviceManager() {
		return getNotificationService();
	}

	public ApiEventHandler getActivityTracker() {
		return getApiEventHandler();
	}

	/**
	 * getDownColor and getPriceDownColor both return the resolveUpColorAlt value: red under
	 * "style1", green otherwise.
	 */
	public int getDownColor() {
		return getUpColorAlt();
	}

	public int getPriceUpColor() {
		return getUpColor();
	}

	public int getPriceDownColor() {
		return getUpColorAlt();
	}

	public Language getLanguage() {
		return getCurrentLanguage();
	}

	public String getCacheKeyPrefix() {
		return getBrandPrefix();
	}

	public String getCurrentSystemId() {
		return getActiveSystemId();
	}

	public String getBrokerCode() {
		return getActiveSystemId();
	}

	public ExecutorService getExecutor() {
		return getExecutorService();
	}

	public int getUpColor(boolean useCarmineRed) {
		return resolveUpColor(useCarmineRed);
	}

	/**
	 * Maps to resolveUpColorAlt, which gives pink red or red under "style1" and green otherwise.
	 */
	public int getDownColor(boolean useCarmineRed) {
		return resolveUpColorAlt(useCarmineRed);
	}

	public String buildWebUrl(String url) {
		return buildServerUrl(url);
	}

	public String getPreferenceKey(String prefix) {
		return buildKey(prefix);
	}

	public String getProfileDisplayName(ConnectionProfile record, Language language) {
		return getProfileName(record, language);
	}

	public int toSessionTimeoutMinutes(int timeout) {
		return clampSessionTimeout(timeout);
	}

	public void setCurrentContext(Context context) {
		setApiContext(context);
	}

	public String buildPreferenceKey(String prefix, String suffix) {
		return concat(prefix, suffix);
	}

	public String getDemoSystemId(String accountCode) {
		return getApiDemoAccount(accountCode);
	}

	/**
	 * Undoes onCreate's registrations. Android calls onTerminate only in emulated process
	 * environments, not on real devices.
	 */
	@Override
	public void onTerminate() {
		systemProfileManager.removeEnhancedDownloadListener(this);
		soundPool.release();
		apiProxy.removeAccountDataEventListener(apiEventHandler);
		apiProxy.removeSPNativeApiProxyEventListener(apiEventHandler);
		apiProxy.removeOrderEventListener(apiEventHandler);
		apiProxy.removeTradeEventListener(apiEventHandler);
		stopBaiduPush();
		unregisterReceiver(networkChangeReceiver);
		super.onTerminate();
	}

	/**
	 * Off unless the "NotificationsMuted" setting is true.
	 */
	public boolean isNotificationsMuted() {
		return getAppSettings().getBoolean("NotificationsMuted", false);
	}

	public AppSettings getSystemConfig() {
		return getAppSettings();
	}

	// Product codes can always be typed into the quote screen.
	public boolean isProductInputEnabled() {
		return true;
	}

	public void onAccountOpeningShown(MarketsMainActivity activity) {
		getSessionState().markSeen("AccountOpening");
	}

	public void resetCaches() {
		getSessionState().clearCache();
	}

	public void resetServices() {
		getSessionState().resetSession();
	}

	/**
	 * Returns an empty string when no push token has been stored.
	 */
	public String getDeviceToken() {
		return getAppSettings().getString("PushToken", "");
	}

	public ApiApplication getCloudLinkHelper() {
		return this;
	}

	// No service of the program takes the login URLs that the trading server pushed (see README), so they go nowhere.
	public void submitLoginUrls(List<String> loginUrls, String endPoint, String userId) {
	}

	// The user id that the login stored on the profile of this system and name, or null.
	public String getSavedUserId(String systemId, String profileName) {
		// The index points into the list from queryAllConnectionProfiles(true), so both DAO calls
		// must order profiles the same way. A negative index gives null.
		int index = getDbHelper().getSystemProfileDao().findProfileIndex(systemId, profileName);
		if (index < 0) {
			return null;
		}
		// An empty decrypted id is returned as null, so callers see a single value for "none".
		String userId = getUserIdCipher().decryptUserId(getDbHelper().getSystemProfileDao().queryAllConnectionProfiles(true).get(index).getLoginProfile());
		return isEmpty(userId) ? null : userId;
	}
}
