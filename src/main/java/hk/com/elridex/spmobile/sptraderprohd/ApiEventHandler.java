/*
 * Receives callbacks from the native trading API proxy and from system-profile downloads, and
 * turns them into session-state changes, stored preferences, cache clears and UI actions. Work
 * that touches dialogs, activities, toolbar fragments or the proxy's idle-time scheduling is
 * posted to a handler bound to the main looper, while most state flags are set at once on the
 * calling thread. The current Context, set through setContext or setCurrentActivity, is read
 * inside those posted runnables, so a screen must register itself before events that show UI
 * arrive. Login URLs pushed by the server pile up in a list until an empty URL makes them get
 * submitted. Registered toolbar fragments are refreshed after an account login reply, some
 * successful order replies and a successful trade-server login.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.order.SPApiMMOrder;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.exception.ConnectionException;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.listener.TradeEventListener;
import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.json.SystemProfileResponse;
import hk.com.elridex.spapi.profile.listener.DownloadSystemProfileListener;
import hk.com.elridex.spapi.profile.listener.EnhancedDownloadSystemProfileListener;
import hk.com.elridex.spapi.profile.persistence.SpTraderDbHelper;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.spmessage.pserver.LoginPServerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.DeviceListReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.ForceLogoutPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.HostResponseMessage;
import hk.com.elridex.spcore.spmessage.tserver.HyperlinkPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.IdleTimeWarningPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.LoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.PasswordChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.SwitchSystemUserListPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.TargetPositionReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.TargetPositionUpdateMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeAnswerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountOrderPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.LoadTradeReadyPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.ReloadTradePushMessage;
import hk.com.elridex.spmobile.sptraderprohd.auth.EncryptedCredentials;
import hk.com.elridex.spmobile.sptraderprohd.auth.FingerprintAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.MultiFactorAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.SPKeyActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.DismissListener;
import hk.com.elridex.spmobile.sptraderprohd.common.QuoteRow;
import hk.com.elridex.spmobile.sptraderprohd.common.SPToolbarFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.SessionState;
import hk.com.elridex.spmobile.sptraderprohd.common.UiHandler;
import hk.com.elridex.spmobile.sptraderprohd.connections.ConnectionsStatusListActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Implements six listener interfaces so one object can take account, order, connection, trade and
 * profile-download events; the constructor registers it only with the system profile manager's
 * download listeners.
 */
public class ApiEventHandler implements AccountDataListener, OrderEventListener, SPNativeApiProxyEventListener, TradeEventListener,
DownloadSystemProfileListener, EnhancedDownloadSystemProfileListener {
  /**
   * Application object that supplies the session state, preferences, database helper, services and
   * sound playback used by the handlers.
   */
  private ApiApplication app;
  /**
   * Screen used for dialogs and activity launches; it stays null until setContext is called, and
   * posted runnables read whatever value it holds when they run, not when the event arrived.
   */
  private Context context;
  /**
   * Proxy wrapper that gives access to the trade context, caches, language, session id, current
   * account and idle-time requests.
   */
  private SPNativeApiProxyWrapper proxyWrapper;
  public final String logTag = getClass().getName();
  /**
   * Runnables posted here run one after another on the main thread, in the order they were posted.
   */
  private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

  /**
   * Filled by onHyperlinkPush and emptied only by clearLoginUrls, so without a clear between
   * logins the earlier URLs are submitted again.
   */
  private List<String> loginUrls = new ArrayList();
  /**
   * Kept free of duplicates by addToolbarFragment and iterated by refreshToolbarFragments.
   */
  private List<SPToolbarFragment> toolbarFragments = new ArrayList();

  /**
   * Returns false as soon as any profile has an empty entry in its login hosts, plinks, info links
   * or long-depth links; for example login hosts {"h1:9000", ""} fail, while an empty profile
   * array passes as true.
   */
  private boolean isProfileComplete(SystemProfileData[] profiles) {
    for (int i = 0; i < profiles.length; ++i) {
      SystemProfileData profile = profiles[i];

      for (String loginHost : profile.getLoginhost()) {
        if (StringUtils.isEmpty(loginHost)) return false;
      }

      for (String link : profile.getPlink()) {
        if (StringUtils.isEmpty(link)) return false;
      }

      for (String infoLink : profile.getInfolink()) {
        if (StringUtils.isEmpty(infoLink)) return false;
      }

      for (String dataLink : profile.getLongdepthlink()) {
        if (StringUtils.isEmpty(dataLink)) return false;
      }
    }

    return true;
  }

  /**
   * Registers with the system profile manager at once, so onDownloadCompleted can fire as soon as
   * the object is built.
   */
  public ApiEventHandler(SPNativeApiProxyWrapper proxy, ApiApplication app) {
    this.app = app;
    this.proxyWrapper = proxy;

    app.getSystemProfileManager().addDownloadListener((DownloadSystemProfileListener) this);
  }

  public Context getContext() {
    return context;
  }

  public void setCurrentActivity(Context context) {
    setContext(context);
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Uses contains, which relies on equals, so adding the same fragment twice keeps a single entry
   * and refreshes it only once.
   */
  public void addToolbarFragment(SPToolbarFragment toolbarFragment) {
    if (toolbarFragments.contains(toolbarFragment)) {
      return;
    }

    toolbarFragments.add(toolbarFragment);
  }

  public void clearLoginUrls() {
    this.loginUrls.clear();
  }

  public void removeToolbarFragment(SPToolbarFragment toolbarFragment) {
    toolbarFragments.remove(toolbarFragment);
  }

  /**
   * Iterates the live list, so a fragment added or removed from inside refreshAll would make the
   * ArrayList iterator throw; every caller in this class runs it from a posted main-thread
   * runnable.
   */
  public void refreshToolbarFragments() {
    for (SPToolbarFragment toolbarFragment : toolbarFragments) {
      toolbarFragment.refreshAll();
    }
  }

  /**
   * Reads the end point and user id at call time, so the URLs are reported against whichever trade
   * login is active when the closing empty URL arrives.
   */
  public void reportLoginUrls() {
    final String endPoint = proxyWrapper.getTradeContext().getEndPoint();
    final String tradeUserId = proxyWrapper.getTradeContext().getUserId();

    app.getCloudLinkHelper().submitLoginUrls(loginUrls, endPoint, tradeUserId);
  }

  @Override
  public void onAccountInfoPush(final SPApiAccInfo accountInfo) {

  }

  @Override
  public void onAccountLoginReply(final AccountLoginReplyMessage message) {
    SPLog.d(logTag, "onAccountLoginReply");

    if (message.getReturnCode() == 0) {
      proxyWrapper.setCurrentAccount(message.getAccNo());
    } else {
      // Builds text shaped as "<failed-login text>:<session id>, <reason text>: <server error>" in
      // the proxy's current language.
      Language language = proxyWrapper.getLanguage();
      final String errorText = TextRegistry.getText(language, TextKey.MSG_FAILED_ACCOUNT_LOGIN) + ":" +
        proxyWrapper.getSessionId() + ", " + TextRegistry.getText(language, TextKey.REASON) + ": " + message.getErrorMessage();

      // The dialog is built on the main thread with the context that is current when the runnable
      // runs.
      mainHandler.post(new Runnable() {
        public void run() {
          new AlertDialog.Builder(context)
            .setTitle("")
            .setMessage(errorText)
            .setPositiveButton(TextRegistry.getText(language, TextKey.LABEL_OK),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              }
            )
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
        }
      });

      // The session id has already been copied into errorText, so clearing it here does not change
      // the dialog's message.
      proxyWrapper.setCurrentAccount("");
      proxyWrapper.setSessionId("");
    }

    mainHandler.post(new Runnable() {
      public void run() {
        refreshToolbarFragments();
      }
    });

  }

  @Override
  public void onAccountLogoutReply(final AccountLogoutReplyMessage message) {
    // Failed logouts are ignored. After a successful one, the session defaults are reset, and the
    // session id is logged in as an account when it is non-empty and differs from the current
    // account. For example, session "B" with current account "A" posts loginAccount("B").
    if (message.getReturnCode() != 0) {
      return;
    }

    app.getSessionState().resetDefaults();

    // Both values are read before posting, so the login uses the session id as it was when the
    // reply arrived.
    final String sessionId = proxyWrapper.getSessionId();
    final String currentAccount = proxyWrapper.getCurrentAccount();

    if (StringUtils.isEmpty(sessionId) || sessionId.equals(currentAccount)) {
      return;
    }

    mainHandler.post(new Runnable() {
      public void run() {
        proxyWrapper.loginAccount(sessionId);
      }
    });
  }

  @Override
  public void onAccountOrderPush(final AccountOrderPushMessage message) {

  }

  @Override
  public void onAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position) {

  }

  @Override
  public void onAccountStatusPush(AccountStatusPushMessage message) {

  }

  @Override
  public void onAlreadyConnected(final int hostType) {

  }

  @Override
  public void onBusinessDatePush(final int date) {

  }

  @Override
  public void onClientAccountPush(final SPApiAccInfo accountInfo) {
    // Clears the cached orders and trades of the pushed account only; other accounts' cache
    // entries stay.
    proxyWrapper.getCacheHolder().getOrderCache().clear(accountInfo.AccNo);
    proxyWrapper.getCacheHolder().getTradeCache().clear(accountInfo.AccNo);
  }

  @Override
  public void onConnectSuccess(final int hostType) {

  }

  @Override
  public void onConnecting(final int hostType) {

  }

  @Override
  public void onConnectionError(final int hostType, final ConnectionException e, final long attemptCount) {
    // Does nothing during a duplicate login, when a disconnect reason is recorded, or when the
    // session is locked out; otherwise the reconnect screen may open. attemptCount plays no part.
    SPLog.d(logTag, "onConnectionError, hostType:" + hostType);

    if (app.getSessionState().isDuplicateLogin()) {
      return;
    }

    if (app.getSessionState().getDisconnectReason() != null) {
      return;
    }

    if (app.getSessionState().getLockedOut()) {
      return;
    }

    mainHandler.post(new Runnable() {
      public void run() {
        SessionState stateManager = app.getSessionState();
        // Checked inside the runnable, so a force logout recorded after posting still stops the
        // reconnect screen; a session that is not logged in gets no screen either.
        if (!stateManager.isForceLoggedOut()) {
          if (stateManager.isLoggedIn()) {
            Intent intent = new Intent(context, ConnectionsStatusListActivity.class);
            // Both extras carry empty strings, so only the presence of their keys is passed on.
            intent.putExtra("ShowReconnectDlg", "");
            intent.putExtra("SystemTriggered", "");
            context.startActivity(intent);
          }
        }
      }
    });
  }

  @Override
  public void onDeviceListReply(DeviceListReplyMessage message) {
    final String serialList = message.getSerialNoList();
    // StringUtils.split drops empty tokens, so "A;;B" gives ["A", "B"], and a null list gives
    // null.
    final String serialNos[] = StringUtils.split(serialList, ';');

    // The trade context values are captured now, because the sync itself runs later on the main
    // thread.
    final String endPoint = this.proxyWrapper.getTradeContext().getEndPoint();
    final String tradeUserId = this.proxyWrapper.getTradeContext().getUserId();
    final String tradeSessionToken = this.proxyWrapper.getTradeContext().getSessionToken();
    final long tradeSequence = this.proxyWrapper.getTradeContext().getSequence();

    // Device sync runs at most once an hour per user and end point
    String syncKey = tradeUserId + "@" + endPoint + "_syncUserDevice";
    // The key holds the user id and end point, for example "u1@host_syncUserDevice", so another
    // user or end point gets its own one-hour window.
    if (!app.getRateLimiterRegistry().tryAcquire(syncKey, 3600000L)) {
      SPLog.d(logTag, "Skipped syncUserDevice");
      return;
    }

    mainHandler.post(new Runnable() {
      public void run() {
        app.getNotificationService().syncUserDevice(endPoint, tradeUserId, tradeSessionToken, tradeSequence, serialNos);
      }
    });
  }

  @Override
  public void onDisclaimerUrlReady(HyperlinkPushMessage message) {

  }

  @Override
  public synchronized void onDownloadCompleted(SystemProfileData[] profileData) {
    if (ArrayUtils.isEmpty(profileData)) {
      return;
    }

    if (!isProfileComplete(profileData)) {
      return;
    }

    SpTraderDbHelper dbHelper = app.getDbHelper();

    // The broker id of the first element decides which stored rows are deleted, and the whole
    // array is then inserted in their place.
    String brokerId = profileData[0].getBrokerId();

    SPLog.d(logTag, "SaveUserIdFlow, brokerId: " + brokerId);

    app.getSessionState().addFavorite(profileData[0].getSystemId());

    dbHelper.getSystemProfileDao().deleteBroker(brokerId);
    dbHelper.getSystemProfileDao().insertAll(profileData);

    // The primary connection profile is matched against each downloaded login host to learn which
    // system it belongs to.
    ConnectionProfile activeConnectionProfile = app.getSessionState().getPrimaryProfile();


    if (activeConnectionProfile != null) {
      SPLog.d(logTag, "SaveUserIdFlow, activeConnectionProfile: " + activeConnectionProfile.getLoginProfile().getProfileName() + ", systemId: " + activeConnectionProfile.getLoginProfile().getSystemId());

      boolean processed = false;

      for (int i = 0; i < profileData.length; ++i) {

        SystemProfileData sysProfileData = profileData[i];

        for (String profileHostStr: sysProfileData.getLoginhost()) {
          SPLog.d(logTag, "SaveUserIdFlow, profileHostStr: " + profileHostStr + ", activeConnectionProfile.host: " + activeConnectionProfile.getHost());

          // A host with no port gets 8080; "h1:9000" gives host h1 and port 9000, "h1" gives h1
          // and 8080, and "a:b:c" has three parts, so the whole string is kept as the host with
          // port 8080.
          int portNo = 8080;
          String host = profileHostStr;

          String components[] = profileHostStr.split(":");

          if (components.length == 2) {
            host = components[0];
            portNo = Integer.valueOf(components[1]);
          }

          // The host is compared without regard to case and the port must match exactly.
          if (StringUtils.equalsIgnoreCase(host, activeConnectionProfile.getHost()) && portNo == activeConnectionProfile.getPort()) {
            activeConnectionProfile.getLoginProfile().setSystemId(sysProfileData.getSystemId());

            // Profile names the user created are kept; others take the downloaded name.
            if (!activeConnectionProfile.getLoginProfile().isSelfCreate()) {
              activeConnectionProfile.getLoginProfile().setProfileName(sysProfileData.getProfileName());
            }


            // The lookup reads the rows inserted above, so the linked profile reflects this
            // download.
            SystemProfile systemProfile = dbHelper.getSystemProfileDao().findProfile(sysProfileData.getBrokerId(), sysProfileData.getSystemId());

            if (systemProfile != null) {
              activeConnectionProfile.setLinkedSystemProfile(systemProfile);
            }


            processed = true;
            // The break only leaves the host loop; later profiles are still scanned and may match
            // again, overwriting the system id, name and linked profile.
            break;
          }
        }

        String systemId = sysProfileData.getSystemId();
        // A logo is requested for every downloaded system, whether it matched or not, with no
        // target view.
        app.getSystemProfileManager().loadLogo((ImageView) null, "WL_", systemId);
      }

      if (processed) {
        SPLog.d(logTag, "SaveUserIdFlow, before encrypt: " + activeConnectionProfile.getLoginProfile().getProfileName() + ", systemId: " + activeConnectionProfile.getLoginProfile().getSystemId());

        // The user id is encrypted only when it is non-empty and an order is pending; the
        // encrypted flag is set to false before encryptUserId is called.
        if (StringUtils.isNotEmpty(activeConnectionProfile.getLoginProfile().getUserId()) && app.getSessionState().getOrderPending()) {
          activeConnectionProfile.getLoginProfile().setUserIdEncrypted(false);
          app.getUserIdCipher().encryptUserId(activeConnectionProfile.getLoginProfile());
        }

        SPLog.d(logTag, "SaveUserIdFlow, after encrypt: " + activeConnectionProfile.getLoginProfile().getProfileName() + ", systemId: " + activeConnectionProfile.getLoginProfile().getSystemId());
        dbHelper.getSystemProfileDao().getExtraLinkDao().save(activeConnectionProfile.getLoginProfile());

        // The active-profile preference is not written when the linked system id contains
        // "APIDEMO".
        if (!StringUtils.contains(activeConnectionProfile.getLinkedSystemProfile().getSystemId(), "APIDEMO")) {
          app.getPreferences().put("ActiveProfile", activeConnectionProfile.getLoginProfile().getProfileName());
        }

        // The port is added only when it is not 8080, matching the default used when parsing; port
        // 9000 stores "h1:9000", while port 8080 stores plain "h1".
        String loginKey = UiHelper.loginHostKey(activeConnectionProfile.getLoginProfile().getProfileName());
        String server = activeConnectionProfile.getHost();
        if (activeConnectionProfile.getPort() != 8080) {
          server += ":" + activeConnectionProfile.getPort();
        }

        app.getPreferences().put(loginKey, server);

        // The last notification URL is overwritten only when the resolved URL is non-empty, so an
        // empty result keeps the previous one.
        String url = WebLinkHelper.resolveUrl(proxyWrapper, app.getSessionState().getPrimaryProfile(), WebId.WEBID_PUSH_NOTIF_REG);
        if (StringUtils.isNotEmpty(url)) {
          app.getPreferences().put("LastNotificationUrl", url);
        }

        app.getNotificationService().resendMessageReport();
      }
    }

    // These run whenever the data passed the checks above, even if no primary profile exists or no
    // host matched.
    app.getSessionState().setAlertPending(true);
    app.processSwitchSystemInfo(brokerId);
  }

  @Override
  public void onDownloadError(Exception e) {

  }

  @Override
  public void onEnhancedSystemProfileDownloadError(Exception exception) {

  }

  @Override
  public void onEnhancedSystemProfileDownloaded(SystemProfileResponse systemProfileInfo) {

  }

  @Override
  public void onFailedToConnect(int hostType, ConnectionException e) {

  }

  @Override
  public void onForceLogoutPush(final ForceLogoutPushMessage message) {
    // The flag is set at once rather than posted, so a connection error that arrives next finds it
    // set and skips the reconnect screen.
    app.getSessionState().setForceLoggedOut(true);

    final String reasonText = message.getReasonText();

    mainHandler.post(new Runnable() {
      public void run() {
        UiHelper.logout(context, proxyWrapper, reasonText, true);
      }
    });
  }

  @Override
  public void onHeartbeatReceived(final int hostType) {

  }

  @Override
  public void onHyperlinkPush(final HyperlinkPushMessage message) {
    SPLog.d(logTag, "onHyperLinkPush, webId = " + message.getWebId() + ", url = " + message.getUrl());

    // Unknown web ids map to null and are ignored here; only the five login-cloud ids add their
    // URL to the list.
    WebId webId = WebId.fromValue(message.getWebId());

    if (webId != null) {
      switch (webId) {
        case WEBID_LOGIN_CLOUD1:
        case WEBID_LOGIN_CLOUD2:
        case WEBID_LOGIN_CLOUD3:
        case WEBID_LOGIN_CLOUD4:
        case WEBID_LOGIN_CLOUD5:
          loginUrls.add(message.getUrl());
          break;
      }
    }


    // An empty url ends the list of login urls
    if (StringUtils.isEmpty(message.getUrl())) {
      reportLoginUrls();
    }
  }

  @Override
  public void onIdleTimeWarningPush(final IdleTimeWarningPushMessage message) {
    // With a prompt, the touch time, idle-time request and scheduled task wait until the user
    // closes the dialog; without one, only the request and task restart run, with no touch-time
    // update.
    if (message.isPromptWarning()) {
      final Language language = proxyWrapper.getLanguage();
      mainHandler.post(new Runnable() {
        public void run() {
          UiHelper.showMessageDialog(context, language, message.getWarningText(), new DismissListener() {
            @Override
            public void onClose() {
              // The touch time is updated first, then the request is sent, then the schedule is
              // restarted.
              proxyWrapper.updateLastTouchTime2();
              proxyWrapper.sendIdleTimeUpdateRequest2();
              proxyWrapper.startIdleTimeUpdateScheduleTask2();
            }
          });
        } 
      });
      
    } else {
      mainHandler.post(new Runnable() {
        public void run() {
          proxyWrapper.sendIdleTimeUpdateRequest2();
          proxyWrapper.startIdleTimeUpdateScheduleTask2();
      } 
    });
    }
    
  }

  @Override
  public void onLoadTradeReadyPush(LoadTradeReadyPushMessage message) {

  }

  @Override
  public void onMultiClientAccountPush(MultiClientAccountPushMessage message) {
    // Only logs the account list; no state changes.
    SPLog.d(logTag, "accountList: " + message.getAccountList());
  }

  @Override
  public void onOrderBeforeSend(SPApiMMOrder order) {

  }

  @Override
  public void onOrderBeforeSend(SPApiOrder order) {

  }

  @Override
  public void onOrderRejectedByApi(SPApiOrder order) {

  }

  @Override
  public void onOrderReply(SPApiMMOrder order) {

  }

  @Override
  public void onOrderReply(final SPApiOrder order) {
    final Language language = proxyWrapper.getLanguage();

    mainHandler.post(new Runnable() {
      public void run() {
        if (order.ReturnCode != 0) {
          StringBuilder message = new StringBuilder();

          message.append(order.ErrMsg);
          message.append(" ");
          message.append("(");
          message.append(order.ReturnCode);
          message.append(")");

          AlertDialog.Builder builder;
          // Status 19 adds the approval description, order summary and status label, and offers
          // yes and no buttons; every other failing status gets a single OK button.
          if (order.Status == 19) {
            message.append("\n\n").append(
                TextRegistry.getText(language, TextKey.WAIT_APPROVAL_DESC)).append(
                "\n\n").append(OrderTextUtils.getOrderSummary(proxyWrapper, order))
                .append(
                    "\n").append(OrderTextUtils.getOrderStatusLabel(proxyWrapper, order));
            builder = new AlertDialog.Builder(context);
            builder.setMessage(message.toString());
            builder.setCancelable(true);

            final SPApiOrder pendingOrder = order;
            builder.setPositiveButton(TextRegistry.getText(language, TextKey.LABEL_YES),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    // Yes resends the same order object with its own order action and zero or
                    // empty values for the other arguments.
                    proxyWrapper.addOrderForApproval2(
                        pendingOrder, pendingOrder.OrderAction, 0L, 0, 0, "");
                    dialog.cancel();
                  }
                });

            builder.setNegativeButton(TextRegistry.getText(language, TextKey.LABEL_NO),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                  }
                });
          } else {
            builder = new AlertDialog.Builder(context);
            builder.setMessage(message.toString());
            builder.setCancelable(true);
            builder.setPositiveButton(TextRegistry.getText(language, TextKey.LABEL_OK),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                }
            });
          }

          builder.create().show();

        } else {
          // Succeed
          byte status = order.Status;
          boolean refresh = true;
          // Statuses 1, 8, 9 and 17 never refresh, status 2 refreshes unless OrderAction is 9, and
          // every other status refreshes.
          switch (status) {
            case 1:
            case 8:
            case 9:
            case 17:
              refresh = false;
              break;

            case 2:
              if (order.OrderAction == 9) {
                refresh = false;
              }
              break;

            default:
              break;
          }

          if (refresh) {
            refreshToolbarFragments();
          }
        }
      }
    });
  }

  @Override
  public void onOrderReport(int reportType, SPApiOrder order) {

  }

  @Override
  public void onPServerLoginReply(final LoginPServerReplyMessage message) {
  }

  @Override
  public void onPasswordChangeReply(PasswordChangeReplyMessage message) {

  }

  @Override
  public void onReloadTradePush(final ReloadTradePushMessage message) {

  }

  @Override
  public void onSpeedTestAllFailed() {

  }

  @Override
  public void onSpeedTestRequestFailed() {

  }

  @Override
  public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage message) {
    // The record map is cleared first, so a system count of zero leaves it empty.
    SPLog.d(logTag, "SaveUserIdFlow, SwitchSystemInfo: " + ReflectionToStringBuilder.toString(message));

    // save the switch system info
    app.getSessionState().getRecordMap().clear();

    if (message.getSystemCount() != 0) {
      String systemIdList = message.getSystemIdList();
      // splitPreserveAllTokens keeps empty tokens, so "S1;;S3" gives ["S1", "", "S3"] and
      // positions stay aligned across all the lists.
      String systemIds[] = StringUtils.splitPreserveAllTokens(systemIdList, ';');

      String userId[] = StringUtils.splitPreserveAllTokens(message.getUserIdList(), ';');

      if (!ArrayUtils.isEmpty(systemIds) && !ArrayUtils.isEmpty(userId)) {
        String displaySubname[] = StringUtils.splitPreserveAllTokens(message.getDisplaySubnameList(), ';');
        String displaySubname1[] = StringUtils.splitPreserveAllTokens(message.getDisplaySubname1List(), ';');
        String displaySubname2[] = StringUtils.splitPreserveAllTokens(message.getDisplaySubname2List(), ';');

        // Stops at the shorter of the system-id and user-id lists; extra entries in the longer one
        // are dropped.
        for (int i = 0; i < systemIds.length && i < userId.length; ++i) {
          String systemId = systemIds[i];

          QuoteRow record = new QuoteRow();

          record.setKey(systemId);
          record.setTitle(userId[i]);

          // Each optional column is set only when its list reaches index i and its raw string is
          // non-empty, so a short list leaves later records without that value.
          if (i < ArrayUtils.getLength(displaySubname) && StringUtils.isNotEmpty(message.getDisplaySubnameList())) {
            record.setSubtitle(displaySubname[i]);
          }

          if (i < ArrayUtils.getLength(displaySubname1) && StringUtils.isNotEmpty(message.getDisplaySubname1List())) {
            record.setPrice(displaySubname1[i]);
          }

          if (i < ArrayUtils.getLength(displaySubname2) && StringUtils.isNotEmpty(message.getDisplaySubname2List())) {
            record.setChange(displaySubname2[i]);
          }

          app.getSessionState().addRecord(systemId, record);
        }

        // Set only when both id lists are non-empty, after all records have been added.
        app.getSessionState().setOrdersLoaded(true);

        if (org.apache.commons.lang3.ArrayUtils.getLength(systemIds) > 0) {
          // The prefix parsed from the first system id is what gets passed to
          // processSwitchSystemInfo.
          String languagePrefixList = LocalePrefixUtil.parseLangPrefix(systemIds[0]);
          app.processSwitchSystemInfo(languagePrefixList);
        }
      }
    }
  }

  @Override
  public void onTServerDisabledMobileApi() {
    // Only records a flag; the connection is left alone.
    app.getSessionState().setTradeConfirmed(true);
  }

  @Override
  public void onTServerHostResponse(HostResponseMessage message) {

  }

  @Override
  public void onTServerLoginReply(final LoginReplyMessage message) {
    // Only a zero return code is handled; failed login replies change nothing here.
    if (message.getReturnCode() == 0) {
      SessionState sessionState = app.getSessionState();

      // The raw user status is stored as the server index, and the same status value is then
      // tested bit by bit below.
      sessionState.setServerIndex(message.getUserStatus());
      sessionState.setAccountSynced(true);

      // Clears cached orders for all accounts, unlike onClientAccountPush, which clears a single
      // account.
      proxyWrapper.getCacheHolder().getOrderCache().clear();


      // Offline mode is set if bit 0, 1 or 2 of the user status is set. It is never cleared here.
      if (CommonUtilsWrapper.isSetIntBit(message.getUserStatus(), 0) ||
          CommonUtilsWrapper.isSetIntBit(message.getUserStatus(), 1) ||
          CommonUtilsWrapper.isSetIntBit(message.getUserStatus(), 2)) {
        sessionState.setOfflineMode(true);
      }

      boolean isMuted = app.isNotificationsMuted();
      sessionState.setNotificationsMuted(isMuted);

      mainHandler.post(new Runnable() {
        public void run() {
          proxyWrapper.sendIdleTimeUpdateRequest2();
          proxyWrapper.startIdleTimeUpdateScheduleTask2();
          refreshToolbarFragments();

          // The session's list mode is copied into the app settings on each successful login.
          int listMode = ApiEventHandler.this.app.getSessionState().getListMode();
          ApiEventHandler.this.app.getAppSettings().put("ListMode", listMode);

          String savedUserIdKey = ApiEventHandler.this.app.getPreferenceKey("EncryptedAutoSaveUserId-");
          String savedUserIdKey2nd = ApiEventHandler.this.app.getPreferenceKey("EncryptedAutoSaveUserIdIV-");

          String tradeUserId = proxyWrapper.getTradeContext().getUserId();
          // The user id is stored as ciphertext and IV under two keys, and only when encryption
          // returns credentials.
          EncryptedCredentials credentials = app.getLoginCryptoManager().encrypt(savedUserIdKey, tradeUserId, false);

          if (credentials != null) {
            app.getPreferences().put(savedUserIdKey, credentials.getEncryptedData());
            app.getPreferences().put(savedUserIdKey2nd, credentials.getIv());
          }

          // The plain-text user id key is removed even when encryption returned null.
          String unencryptedSaveUserIdKey = ApiEventHandler.this.app.getPreferenceKey("AutoSaveUserId-");
          app.getPreferences().remove(unencryptedSaveUserIdKey);

        }
      });
    }
  }

  @Override
  public void onTargetPositionReply(TargetPositionReplyMessage message) {

  }

  @Override
  public void onTargetPositionUpdate(TargetPositionUpdateMessage message) {

  }

  @Override
  public void onTradeReport(int reportType, final SPApiTrade trade) {
    mainHandler.post(new Runnable() {
      public void run() {
        SPApiOrder order = proxyWrapper.getCacheHolder().getOrderCache().findByAccOrderNo(trade.AccNo, trade.IntOrderNo);

        if (order == null) {
          return;
        }

        byte condType;
        if (order.CondType != (byte) 0) {
          condType = order.CondType;
        } else if (order.StopLevel != 0D) {
          condType = 1;
        } else {
          condType = 0;
        }

        int id = R.raw.loss;

        if (condType == 4) {
          id = R.raw.profit;
        } else if (StringUtils.startsWith(order.Ref, "OCO#")) {
          id = R.raw.loss;
        } else if (condType == 9) {
          id = R.raw.profit;
        } else if (condType != 0 || !StringUtils.startsWith(order.Ref, "BB#")) {
          id = R.raw.trade;
        }

        app.playSound(id);
      }
    });
  }

  @Override
  public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage message) {

  }

  @Override
  public void onUpdatedAccountPositionPush(SPApiAccInfo accountInfo, SPApiPos position) {

  }

  @Override
  public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage message) {

  }

  @Override
  public void onUserChallengeAnswerReply(final UserChallengeAnswerReplyMessage message) {
    SPLog.d(logTag, "onUserChallengeAnswerReply, returnCode: " + message.getReturnCode());
    // The pending challenge is dropped and the reply is stored, whatever the outcome.
    app.getSessionState().setChallengeNotification((UserChallengeNotificationMessage) null);
    app.getSessionState().setChallengeReply(message);

    // On failure both encrypted user-id preferences are set to empty strings rather than removed,
    // and a fresh login is required.
    if (message.getReturnCode() != 0) {
      String savedUserIdKey = app.buildKey("EncryptedAutoSaveUserId-");
      app.getPreferences().put(savedUserIdKey, "");

      String savedUserIdKey2nd = app.buildKey("EncryptedAutoSaveUserIdIV-");
      app.getPreferences().put(savedUserIdKey2nd, "");
      app.getSessionState().setLoginRequired(true);

      // This code also opens the screen and logs out on the main thread, in that order, with the
      // server's error text.
      if (message.getReturnCode() == -30000002) {
        final String errorMessage = message.getErrorMessage();
        mainHandler.post(new Runnable() {
          public void run() {
            UiHelper.startQuoteAddOrder(context);
            UiHelper.logout(context, proxyWrapper, errorMessage, true);
          }
        });
      }

    } else {
      // On success a stored device id is cleared and the password storage is updated.
      if (StringUtils.isNotEmpty(app.getSessionState().getDeviceId())) {
        app.getSessionState().setDeviceId((String) null);
      }

      app.updatePasswordStorage();
    }
  }

  @Override
  public void onUserChallengeNotification(UserChallengeNotificationMessage message) {
    // The notification and the pending-refresh flag are stored before any screen opens, so they
    // are there when it starts.
    app.getSessionState().setChallengeNotification(message);
    app.getSessionState().setPendingRefresh(true);
    SPLog.d(logTag, "onUserChallengeNotification, reqNo: "
      + message.getRequestNo() + "\nrequestTime:"
      + message.getRequestTime()
      + ",\nreason:" + Integer.toHexString(message.getReason()));

    // The screen opens only when a context is set and it is not the login, disclaimer,
    // switch-system or multi-factor screen.
    if (context != null &&
      !(context instanceof LoginActivity) && !(context instanceof DisclaimerActivity) &&
      !(context instanceof SwitchSystemActivity) && !(context instanceof MultiFactorAuthActivity)) {
      mainHandler.post(new Runnable()
      {
        public void run() {
          UiHelper.startQuoteAddOrder(context);
        }
      });
    }
  }

  @Override
  public void onUserMessagePush(final UserMessage message) {
    // A message is shown at once only when a context is set and it is none of the login,
    // disclaimer, switch-system or authentication screens.
    if (context != null &&
      !(context instanceof LoginActivity) && !(context instanceof DisclaimerActivity) &&
      !(context instanceof SwitchSystemActivity) && !(context instanceof FingerprintAuthActivity) &&
      !(context instanceof MultiFactorAuthActivity) && !(context instanceof SPKeyActivity) &&
      !(context instanceof FingerprintAuthActivity)) {
      final Language language = proxyWrapper.getLanguage();
      mainHandler.post(new Runnable() {
        public void run() {
          UiHelper.showMessageDialog(context, language, message.getText(), (DismissListener) null);
        }
      });
    } else {
      // Messages are kept until a screen that may show them is active
      app.getSessionState().getUserMessages().add(message);
    }
  }

}
