/*
 * Builds and drives a toolbar that appears in one of two modes, chosen by the "ShowMainQuickMenu"
 * app setting (default true): a scrolling row of ten quick icons, or an info row with three icons
 * plus buying power and two account figures. onCreateView binds every view and tags each menu item
 * with a numeric id, and onActivityCreated wires the click handlers. onResume registers listeners
 * and price subscriptions and onPause removes them again. The session's server index serves as the
 * current menu id: clicks store it, label refreshes highlight it, and a repeat tap on it is
 * ignored. Pending-count changes from remote notifications trigger a menu refresh.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiAccMarginData;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spmobile.sptraderprohd.MenuActivity;
import hk.com.elridex.spmobile.sptraderprohd.connections.ConnectionsStatusListActivity;
import hk.com.elridex.spmobile.sptraderprohd.dialogs.DialogClickListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.notification.NotificationListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SPToolbarFragment extends BaseFragment {
  private LinearLayout quickIconLayout;
  private LinearLayout infoModeLayout;
  private LinearLayout accountNoView;
  private HorizontalScrollView horizontalScroll;
  private LinearLayout scrollViewLayout;
  private ImageButton menuButton;
  private LinearLayout menuView0;
  private LinearLayout menuView1;
  private LinearLayout menuView2;
  private LinearLayout menuView3;
  private LinearLayout menuView4;
  private LinearLayout menuView5;
  private LinearLayout menuView6;
  private LinearLayout menuView7;
  private LinearLayout menuView8;
  private LinearLayout menuView9;
  /**
   * Quick-mode items in display order; index i carries tag id i + 2, so the array index and the
   * menu id differ by two.
   */
  private LinearLayout[] quickMenuViews;
  private ImageView menuIcon0;
  private ImageView menuIcon1;
  private ImageView menuIcon2;
  private ImageView menuIcon4;
  private ImageView menuIcon5;
  private ImageView menuIcon6;
  private ImageView menuIcon7;
  private ImageView menuIcon8;
  private ImageView menuIcon9;
  private ImageView menuIcon3;
  private TextView menuLabel0;
  private TextView menuLabel1;
  private TextView menuLabel2;
  private TextView menuLabel3;
  private TextView menuLabel4;
  private TextView menuLabel5;
  private TextView menuLabel6;
  private TextView menuLabel7;
  private TextView menuLabel8;
  private TextView menuLabel9;
  private TextView[] quickMenuLabels;

  private FrameLayout menuFrame;
  private FrameLayout menuInfoFrame;
  private TextView badgeIcon;
  private TextView infoBadgeIcon;
  private LinearLayout infoMenuView0;
  private LinearLayout infoMenuView1;
  private LinearLayout infoMenuView2;
  /**
   * Info-mode items, tagged with ids 2, 3 and 4, the same ids as the first three quick items, so
   * one click listener serves both rows.
   */
  private LinearLayout[] infoMenuViews;
  private ImageView infoMenuIcon0;
  private ImageView infoMenuIcon1;
  private ImageView infoMenuIcon2;
  private TextView infoMenuLabel0;
  private TextView infoMenuLabel1;
  private TextView infoMenuLabel2;
  private TextView[] infoMenuLabels;
  private TextView accountNoLabel;
  private TextView accountNoValue;
  private ImageButton menuInfoButton;
  private TextView infoHeader0;
  private TextView infoHeader1;
  private TextView infoHeader2;
  private TextView infoValue0;
  private TextView infoValue1;
  private TextView infoValue2;

  private FrameLayout connectionStatusContainer;
  private ImageView connectionStatusIcon;

  private LinearLayout toolbarLayout;
  /**
   * Width in pixels given to a visible quick menu item, computed from 44dp in onCreateView; for
   * example, at a display density of 2.0 it is 88. A width of 0 collapses an item so it takes no
   * space in the row.
   */
  private int toolbarHeight;
  private ToolbarFragmentListener toolbarListener;
  private TextInputDialog inputDialog;
  private DialogClickListener dialogClickListener;
  private View accountInfoContainer;
  /**
   * Last pending count seen by checkPendingCountChange. It starts at 0, so a notification that
   * arrives while the count is still 0 causes no refresh.
   */
  private int lastPendingCount;
  /**
   * Created in onActivityCreated, added to the notification service in onResume and removed in
   * onPause.
   */
  private RemoteNotificationHandler remoteNotificationHandler;

  /**
   * Adapter that forwards each remote notification to checkPendingCountChange.
   */
  public class RemoteNotificationHandler implements NotificationListener {
    @Override
    public void onRemoteNotificationReceived() {
      checkPendingCountChange();
    }
  }

  /**
   * Refreshes the menu only when the session's pending count differs from the cached value.
   * Example: cached 2, session now 3, so the cache becomes 3 and refreshMenu is posted. A second
   * notification that still reports 3 does nothing. The refresh goes through getHandler().post, so
   * it runs later on the handler's thread instead of inside the notification callback.
   */
  private void checkPendingCountChange() {
    boolean update = false;
    if (lastPendingCount != apiApplication.getSessionState().getPendingCount()) {
      update = true;
      lastPendingCount = apiApplication.getSessionState().getPendingCount();
    }

    if (update) {
      getHandler().post(new Runnable() {
        @Override
        public void run() {
          refreshMenu();
        }
      });
    }
  }

  /**
   * In greed mode, menus 3 to 6 are shown at full width only when isLogin is true; otherwise they
   * are invisible and take no width. Outside greed mode they are always visible at full width.
   * Menu 7 is the reverse: full width in greed mode, collapsed otherwise. Menus 8 and 9 are always
   * collapsed. Example: greed mode with isLogin false leaves only menus 0 to 2 and 7 taking space.
   */
  private void updateMenuVisibility(boolean isGreedMode, boolean isLogin) {
    // update menu 3 - 6
    int w = toolbarHeight;
    if (isGreedMode) {
      int v = isLogin ? View.VISIBLE : View.INVISIBLE;
      menuView3.setVisibility(v);
      menuView4.setVisibility(v);
      menuView5.setVisibility(v);
      menuView6.setVisibility(v);
      w = isLogin ? toolbarHeight : 0;
    } else {
      menuView3.setVisibility(View.VISIBLE);
      menuView4.setVisibility(View.VISIBLE);
      menuView5.setVisibility(View.VISIBLE);
      menuView6.setVisibility(View.VISIBLE);
    }
    // Width is set directly on the existing layout params, and nothing here requests a layout, so
    // the new widths take effect on the next layout pass.
    menuView3.getLayoutParams().width = w;
    menuView4.getLayoutParams().width = w;
    menuView5.getLayoutParams().width = w;
    menuView6.getLayoutParams().width = w;
    
    // update menu 7
    if (isGreedMode) {
      menuView7.setVisibility(View.VISIBLE);
      menuView7.getLayoutParams().width = toolbarHeight;
    } else {
      menuView7.setVisibility(View.INVISIBLE);
      menuView7.getLayoutParams().width = 0;
    }

    // update menu 8 - 9
    menuView8.setVisibility(View.INVISIBLE);
    menuView9.setVisibility(View.INVISIBLE);
    menuView8.getLayoutParams().width = 0;
    menuView9.getLayoutParams().width = 0;

    // update menu pending order
    if (apiApplication.getSessionState().getPendingCount() > 0) {
      badgeIcon.setVisibility(View.VISIBLE);
    } else {
      badgeIcon.setVisibility(View.GONE);
    }
  }

  /**
   * The first header is always buying power. The other two depend on the account kind: securities
   * accounts get NAV and transactions, stock-option accounts get options value and initial margin,
   * and all other accounts get total P/L and initial margin.
   */
  private void updateInfoHeaders() {
    infoHeader0.setText(TextRegistry.getText(languageId, TextKey.BUYPOWER_ABBR));
    if (apiProxyWrapper.getTradeContext().isSecuritiesAccount()) {
      infoHeader1.setText(TextRegistry.getText(languageId, TextKey.NAV));
      infoHeader2.setText(TextRegistry.getText(languageId, TextKey.TRANSACTION_ABBR));
    } else if (apiProxyWrapper.getTradeContext().isStockOptionAccount()){
      infoHeader1.setText(TextRegistry.getText(languageId, TextKey.OPTIONS_VALUE_ABBR));
      infoHeader2.setText(TextRegistry.getText(languageId, TextKey.IMARGIN_ABBR));
    } else {
      infoHeader1.setText(TextRegistry.getText(languageId, TextKey.TOTAL_PL_ABBR));
      infoHeader2.setText(TextRegistry.getText(languageId, TextKey.IMARGIN_ABBR));
    }

    // Mirrors the quick-mode badge rule for the info-mode badge.
    if (apiApplication.getSessionState().getPendingCount() > 0) {
      infoBadgeIcon.setVisibility(View.VISIBLE);
    } else {
      infoBadgeIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Builds exactly ten labels, one per quick menu item, in the same order as quickMenuViews. The
   * list length must not grow past quickMenuLabels.length, or the loop indexes past the array.
   */
  private void updateQuickMenuLabels() {
    List<String> labels = new ArrayList<>();
    labels.add(TextRegistry.getText(languageId, TextKey.PLACE_ORDER));
    labels.add(TextRegistry.getText(languageId, TextKey.MARKETS));
    // The third item is labelled for options when either options flag is on and for teletext
    // otherwise. onResume picks its icon with the same test.
    if (apiProxyWrapper.getTradeContext().isOptionsEnabled() || apiProxyWrapper.getTradeContext().isOptionsMasterEnabled()) {
      labels.add(TextRegistry.getText(languageId, TextKey.MENU_OPTIONSMASTER));
    } else {
      labels.add(TextRegistry.getText(languageId, TextKey.MENU_TELETEXT));
    }
    labels.add(TextRegistry.getText(languageId, TextKey.MENU_ACCOUNT));
    labels.add(TextRegistry.getText(languageId, TextKey.MENU_POSITIONS));
    labels.add(TextRegistry.getText(languageId, TextKey.MENU_ORDERS));
    labels.add(TextRegistry.getText(languageId, TextKey.MENU_TRADES));
    labels.add(TextRegistry.getText(languageId, TextKey.MENU_ACCOUNTLOGIN));
    labels.add(TextRegistry.getText(languageId, TextKey.PREFERENCE));
    labels.add(TextRegistry.getText(languageId, TextKey.CONSTATUS_CAPTION));

    // The item whose tag equals the session's server index is drawn orange and every other tagged
    // item black. Example: server index 5 turns item 3 (the account label) orange.
    int highlightMenuId = apiApplication.getSessionState().getServerIndex();
    for (int i = 0; i < labels.size(); i++) {
      quickMenuLabels[i].setText(labels.get(i));
      if (quickMenuViews[i].getTag() != null) {
        int menuId = ((Integer)quickMenuViews[i].getTag()).intValue();
        if (menuId == highlightMenuId) {
          quickMenuLabels[i].setTextColor(UiHelper.colorOrange);
        } else {
          quickMenuLabels[i].setTextColor(Color.BLACK);
        }
      }
    }
  }

  /**
   * Same labelling and highlight rule as updateQuickMenuLabels, limited to the three info-mode
   * items.
   */
  private void updateInfoMenuLabels() {
    List<String> labels = new ArrayList<>();
    labels.add(TextRegistry.getText(languageId, TextKey.PLACE_ORDER));
    labels.add(TextRegistry.getText(languageId, TextKey.MARKETS));
    if (apiProxyWrapper.getTradeContext().isOptionsEnabled() || apiProxyWrapper.getTradeContext().isOptionsMasterEnabled()) {
      labels.add(TextRegistry.getText(languageId, TextKey.MENU_OPTIONSMASTER));
    } else {
      labels.add(TextRegistry.getText(languageId, TextKey.MENU_TELETEXT));
    }

    int highlightMenuId = apiApplication.getSessionState().getServerIndex();
    for (int i = 0; i < labels.size(); i++) {
      infoMenuLabels[i].setText(labels.get(i));
      if (infoMenuViews[i].getTag() != null) {
        int menuId = ((Integer)infoMenuViews[i].getTag()).intValue();
        if (menuId == highlightMenuId) {
          infoMenuLabels[i].setTextColor(UiHelper.colorOrange);
        } else {
          infoMenuLabels[i].setTextColor(Color.BLACK);
        }
      }
    }

    // Also redraws the account figures with force set to true, so a language change updates the
    // values right away without waiting on the throttle.
    SPApiAccInfo accInfo = apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(apiProxyWrapper.getCurrentAccount(), false);
    updateAccountInfo(accInfo, true);
  }

  /**
   * Requires the hosting activity to be a BaseActivity; any other host fails the cast on the last
   * line.
   */
  public void refreshAll() {
    updateLogo();
    refreshMenu();
    updateAccountNo();
    ((BaseActivity) getActivity()).refresh();
  }

  /**
   * A null account clears all three values to "-" in the primary color and returns before the
   * throttle, so clearing is never delayed. Non-null data first passes through the shared refresh
   * throttle with 200 and the force flag; when the throttle refuses, the views keep their previous
   * text.
   */
  public void updateAccountInfo(SPApiAccInfo accInfo, boolean force) {
    if (accInfo == null) {
      infoValue0.setText("-");
      infoValue1.setText("-");
      infoValue2.setText("-");

      int color = UiHelper.getColorCompat(getActivity(), R.color.colorPrimary);
      infoValue0.setTextColor(color);
      infoValue1.setTextColor(color);
      infoValue2.setTextColor(color);
      return;
    }

    if (!getRefreshUIThrottle().tryAcquire(200L, force)) {
      return;
    }

    // buypower
    String ccy = StringUtils.defaultIfEmpty(accInfo.AccMkt.BaseCcy, "");
    // Each figure is formatted with two decimals, and profitColor picks its color from the sign or
    // size of the same number.
    infoValue0.setText(CommonUtilsWrapper.getPriceWithUnit(accInfo.BuyingPower, 2, ccy));
    infoValue0.setTextColor(UiHelper.profitColor(accInfo.BuyingPower));
    // These three branches must test isSecuritiesAccount, then isStockOptionAccount, then the
    // rest in the same order as updateInfoHeaders. Otherwise a header labels a different value.
    if (apiProxyWrapper.getTradeContext().isSecuritiesAccount()) {
      infoValue1.setText(CommonUtilsWrapper.getPriceWithUnit(accInfo.NAV, 2, ccy));
      infoValue1.setTextColor(UiHelper.profitColor(accInfo.NAV));
      infoValue2.setText(CommonUtilsWrapper.getPriceWithUnit(accInfo.TodayTrans, 2, ccy));
      infoValue2.setTextColor(UiHelper.profitColor(accInfo.TodayTrans));
    } else if (apiProxyWrapper.getTradeContext().isStockOptionAccount()) {
      // A stock-option account takes its second figure from the margin data rather than from
      // accInfo, and falls back to 0 when no margin data is cached.
      SPApiAccMarginData amaData = apiProxyWrapper.getTradeContext().getAccMarginData2(apiProxyWrapper.getCurrentAccount());
      double commodityPL = 0;
      if (amaData != null) {
        commodityPL = amaData.StockOptionValue;
      }
      infoValue1.setText(CommonUtilsWrapper.getPriceWithUnit(commodityPL, 2, ccy));
      infoValue1.setTextColor(UiHelper.profitColor(commodityPL));
      infoValue2.setText(CommonUtilsWrapper.getPriceWithUnit(accInfo.IMargin, 2, ccy));
      infoValue2.setTextColor(UiHelper.profitColor(accInfo.IMargin));
    } else {
      infoValue1.setText(CommonUtilsWrapper.getPriceWithUnit(accInfo.CommodityPL, 2, ccy));
      infoValue1.setTextColor(UiHelper.profitColor(accInfo.CommodityPL));
      infoValue2.setText(CommonUtilsWrapper.getPriceWithUnit(accInfo.IMargin, 2, ccy));
      infoValue2.setTextColor(UiHelper.profitColor(accInfo.IMargin));
    }
  }

  /**
   * In quick-menu mode no price subscription is made, because only info mode shows live account
   * figures.
   */
  public void subscribeProduct(String productCode) {
    if (apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true)) {
      // quick menu mode
      return;
    }
    apiProxyWrapper.subscribePrice2(productCode, toolbarListener);
  }
  
  public void refreshAccountInfo(boolean force) {
    apiProxyWrapper.setCurrentAccount(apiProxyWrapper.getCurrentAccount());
    SPApiAccInfo accInfo = apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(apiProxyWrapper.getCurrentAccount(), false);
    updateAccountInfo(accInfo, force);
  }
  
  /**
   * The logo goes into the first icon of whichever mode is active, based on the primary and active
   * profiles and the system id.
   */
  public void updateLogo() {
    String logoPref = apiProxyWrapper.getTradeContext().getSystemId();
    boolean showMainQuickMenu = apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true);

    String aeId = null;
    // An AE id is passed only when the user is not logged in and app option 170 is set; in every
    // other case aeId stays null.
    if (!apiProxyWrapper.getTradeContext().isLoggedIn() && apiProxyWrapper.getTradeContext().isAppOptionsSet2(170)) {
      String srcAccount = apiProxyWrapper.getCurrentAccount();
      SPApiAccInfo accInfo = apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(srcAccount);
      aeId = (accInfo != null ? accInfo.AccMkt.AEId : null);
    }

    if (showMainQuickMenu) {
      apiApplication.getSystemProfileManager().loadLogoForProfile(menuIcon0, apiApplication.getSessionState().getPrimaryProfile(), apiApplication.getSessionState().getActiveProfile(), "WL_", logoPref, aeId, null);
    } else {
      apiApplication.getSystemProfileManager().loadLogoForProfile(infoMenuIcon0, apiApplication.getSessionState().getPrimaryProfile(), apiApplication.getSessionState().getActiveProfile(), "WL_", logoPref, aeId, null);
    }
  }

  /**
   * "Greed mode" here means a current account is set (a non-empty account string). In quick mode
   * this recomputes the item visibility; in info mode it only rewrites the headers and badge.
   */
  public void refreshMenu() {
    SPNativeApiProxyWrapper apiProxy = getApiProxyWrapper();
    boolean isLogin = apiProxy.getTradeContext().isLoggedIn();
    boolean isGreedMode = !StringUtils.isEmpty(apiProxy.getCurrentAccount());

    if (apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true)) {
      // Marks the row for a new layout pass, so the widths written by updateMenuVisibility are
      // measured again.
      scrollViewLayout.requestLayout();
      updateMenuVisibility(isLogin, isGreedMode);
    } else {
      updateInfoHeaders();
    }
  }

  /**
   * The icon is red whenever the valid link count differs from the total, and green only when the
   * two are equal. Example: 2 valid out of 3 gives red.
   */
  public void updateConnectionStatus() {
    ConnectionStatusInfo connectionStatus = apiProxyWrapper.getConnectionStatus();
    if (connectionStatus.getValidLinks() != connectionStatus.getTotalLinks())
      connectionStatusIcon.setImageResource(R.drawable.redicon);
    else
      connectionStatusIcon.setImageResource(R.drawable.greenicon);
  }
  
  /**
   * An empty or null account shows the "not logged in" text instead of an account number.
   */
  public void updateAccountNo() {
    String srcAccount = apiProxyWrapper.getCurrentAccount();
    if (StringUtils.isEmpty(srcAccount)) {
      accountNoValue.setText(TextRegistry.getText(languageId, TextKey.CONMSG_NOTLOGIN));
    } else {
      accountNoValue.setText(srcAccount);
    }
  }

  /**
   * In info mode, toolbarListener receives the proxy events; quick mode skips this because it
   * shows no live figures.
   */
  public void registerProxyListener() {
    if (apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true)) {
      // quick menu mode
      return;
    }
    apiProxyWrapper.addSPNativeApiProxyEventListener2(toolbarListener);
  }

  /**
   * Uses the same mode check as registerProxyListener, so removal matches what was registered as
   * long as the setting has not changed in between.
   */
  public void unregisterProxyListener() {
    if (apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true)) {
      // quick menu mode
      return;
    }
    apiProxyWrapper.removeSPNativeApiProxyEventListener2(toolbarListener);
  }

  /**
   * Subscribes prices for every product code that has a cached position on the current account.
   * With no cached account info, nothing is subscribed.
   */
  public void subscribePositions() {
    if (apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true)) {
      // quick menu mode
      return;
    }
    SPApiAccInfo accInfo = apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(apiProxyWrapper.getCurrentAccount());
    if (accInfo == null) {
      return;
    }
    Map<String, SPApiPos> posMap = accInfo.getPosMap().getCacheMap();
    for (Map.Entry<String, SPApiPos> entry : posMap.entrySet()) {
      String productCode = entry.getKey();
      apiProxyWrapper.subscribePrice2(productCode, toolbarListener);
    }
  }

  /**
   * Undoes subscribePositions by walking the same position map. Positions added after onResume are
   * unsubscribed here too, because the map is read again now.
   */
  public void unsubscribePositions() {
    if (apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true)) {
      // quick menu mode
      return;
    }
    SPApiAccInfo accInfo = apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(apiProxyWrapper.getCurrentAccount());
    if (accInfo == null) {
      return;
    }
    Map<String, SPApiPos> posMap = accInfo.getPosMap().getCacheMap();
    for (Map.Entry<String, SPApiPos> entry : posMap.entrySet()) {
      String productCode = entry.getKey();
      apiProxyWrapper.unsubscribePrice2(productCode, toolbarListener);
    }
  }

  /**
   * Runs after onCreateView, so every bound view already exists here. toolbarListener must be
   * created before onResume registers it.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    remoteNotificationHandler = new RemoteNotificationHandler();

    updateLogo();
    // Paired with apiApplication.getApiEventHandler().removeToolbarFragment(this) in onDestroyView.
    apiApplication.getApiEventHandler().addToolbarFragment(this);
    toolbarListener = new ToolbarFragmentListener(this);
    accountNoValue.setText(TextRegistry.getText(languageId, TextKey.CONMSG_NOTLOGIN));
    // The menu button, the menu frame and their two info-mode counterparts all start MenuActivity,
    // so either mode opens it from the icon or from the frame around it.
    menuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SPToolbarFragment.this.getActivity(), MenuActivity.class);
        startActivity(intent);
      }
    });
    menuFrame.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SPToolbarFragment.this.getActivity(), MenuActivity.class);
        startActivity(intent);
      }
    });
    menuInfoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SPToolbarFragment.this.getActivity(), MenuActivity.class);
        startActivity(intent);
      }
    });
    menuInfoFrame.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SPToolbarFragment.this.getActivity(), MenuActivity.class);
        startActivity(intent);
      }
    });
    // Account details open only when an account is selected and its info is already cached;
    // otherwise the tap is ignored.
    accountInfoContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (StringUtils.isEmpty(apiProxyWrapper.getCurrentAccount())) {
          return;
        }

        SPApiAccInfo accInfo = apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(apiProxyWrapper.getCurrentAccount(), false);
        if (accInfo == null) {
          return;
        }

        UiHelper.openAccountInfo(getActivity());
      }
    });
    // Opens the connection list behind the red/green status icon.
    connectionStatusContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SPToolbarFragment.this.getActivity(), ConnectionsStatusListActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    // Converts 44dp to pixels for the current display density; the cast drops any fraction.
    toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
        getResources().getDisplayMetrics());

    // Inflates without attaching to the container (false), as a fragment's view must be; the
    // fragment manager adds it.
    View root = inflater.inflate(R.layout.fragment_sptoolbar, container, false);
    quickIconLayout = (LinearLayout) root.findViewById(R.id.toolbarQuickIconMode);
    infoModeLayout = (LinearLayout) root.findViewById(R.id.toolbarInfoMode);

    toolbarLayout = (LinearLayout)root.findViewById(R.id.toolbarLinearLayout);
    scrollViewLayout = (LinearLayout)root.findViewById(R.id.scrollViewLinearLayout);
    menuButton = (ImageButton)root.findViewById(R.id.imageButtonMenu);
    menuFrame = (FrameLayout) root.findViewById(R.id.frameLayoutMenu);
    badgeIcon = (TextView) root.findViewById(R.id.badgeIcon);
    menuInfoButton = (ImageButton)root.findViewById(R.id.imageButtonMenuInfoMode);
    menuInfoFrame = (FrameLayout)root.findViewById(R.id.frameLayoutMenuInfoMode);
    infoBadgeIcon = (TextView) root.findViewById(R.id.infoBadgeIcon);
    accountNoView = (LinearLayout)root.findViewById(R.id.accountNoView);
    horizontalScroll = (HorizontalScrollView)root.findViewById(R.id.horizontalScrollView);
    menuView0 = (LinearLayout)root.findViewById(R.id.menuView0);
    menuView1 = (LinearLayout)root.findViewById(R.id.menuView1);
    menuView2 = (LinearLayout)root.findViewById(R.id.menuView2);
    menuView3 = (LinearLayout)root.findViewById(R.id.menuView3);
    menuView4 = (LinearLayout)root.findViewById(R.id.menuView4);
    menuView5 = (LinearLayout)root.findViewById(R.id.menuView5);
    menuView6 = (LinearLayout)root.findViewById(R.id.menuView6);
    menuView7 = (LinearLayout)root.findViewById(R.id.menuView7);
    menuView8 = (LinearLayout)root.findViewById(R.id.menuView8);
    menuView9 = (LinearLayout)root.findViewById(R.id.menuView9);
    infoMenuView0 = (LinearLayout)root.findViewById(R.id.menuView0InfoMode);
    infoMenuView1 = (LinearLayout)root.findViewById(R.id.menuView1InfoMode);
    infoMenuView2 = (LinearLayout)root.findViewById(R.id.menuView2InfoMode);
    menuIcon0 = (ImageView)root.findViewById(R.id.imageView0);
    menuIcon1 = (ImageView)root.findViewById(R.id.imageView1);
    menuIcon2 = (ImageView)root.findViewById(R.id.imageView2);
    menuIcon3 = (ImageView)root.findViewById(R.id.imageView3);
    menuIcon4 = (ImageView)root.findViewById(R.id.imageView4);
    menuIcon5 = (ImageView)root.findViewById(R.id.imageView5);
    menuIcon6 = (ImageView)root.findViewById(R.id.imageView6);
    menuIcon7 = (ImageView)root.findViewById(R.id.imageView7);
    menuIcon8 = (ImageView)root.findViewById(R.id.imageView8);
    menuIcon9 = (ImageView)root.findViewById(R.id.imageView9);
    infoMenuIcon0 = (ImageView)root.findViewById(R.id.imageView0InfoMode);
    infoMenuIcon1 = (ImageView)root.findViewById(R.id.imageView1InfoMode);
    infoMenuIcon2 = (ImageView)root.findViewById(R.id.imageView2InfoMode);
    menuLabel0 = (TextView)root.findViewById(R.id.textView0);
    menuLabel1 = (TextView)root.findViewById(R.id.textView1);
    menuLabel2 = (TextView)root.findViewById(R.id.textView2);
    menuLabel3 = (TextView)root.findViewById(R.id.textView3);
    menuLabel4 = (TextView)root.findViewById(R.id.textView4);
    menuLabel5 = (TextView)root.findViewById(R.id.textView5);
    menuLabel6 = (TextView)root.findViewById(R.id.textView6);
    menuLabel7 = (TextView)root.findViewById(R.id.textView7);
    menuLabel8 = (TextView)root.findViewById(R.id.textView8);
    menuLabel9 = (TextView)root.findViewById(R.id.textView9);
    infoMenuLabel0 = (TextView)root.findViewById(R.id.textView0InfoMode);
    infoMenuLabel1 = (TextView)root.findViewById(R.id.textView1InfoMode);
    infoMenuLabel2 = (TextView)root.findViewById(R.id.textView2InfoMode);
    accountNoLabel = (TextView)root.findViewById(R.id.textViewAccNoLabel);
    accountNoValue = (TextView)root.findViewById(R.id.textViewAccNoVal);

    infoHeader0 = (TextView)root.findViewById(R.id.textViewInfo0Header);
    infoHeader1 = (TextView)root.findViewById(R.id.textViewInfo1Header);
    infoHeader2 = (TextView)root.findViewById(R.id.textViewInfo2Header);
    infoValue0 = (TextView)root.findViewById(R.id.textViewInfo0Value);
    infoValue1 = (TextView)root.findViewById(R.id.textViewInfo1Value);
    infoValue2 = (TextView)root.findViewById(R.id.textViewInfo2Value);

    connectionStatusContainer = (FrameLayout)root.findViewById(R.id.connectionStatusIconContainer);
    connectionStatusIcon = (ImageView)root.findViewById(R.id.imageViewConnectionStatus);
    accountInfoContainer = root.findViewById(R.id.accountInfoContainer);

    quickMenuViews = new LinearLayout[] {
      menuView0, menuView1, menuView2, menuView3,
      menuView4, menuView5, menuView6, menuView7,
      menuView8, menuView9
    };
    quickMenuLabels = new TextView[] {
      menuLabel0, menuLabel1, menuLabel2, menuLabel3,
      menuLabel4, menuLabel5, menuLabel6, menuLabel7,
      menuLabel8, menuLabel9
    };
    // Menu ids 2 to 11 line up with the label order in updateQuickMenuLabels and with the switch
    // cases in MenuClickListener. Ids 10 and 11 have no case there, so they fall to the "coming
    // soon" branch.
    int[] quickMenuIds = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    // One listener instance serves all thirteen items, because it reads the target id from each
    // view's tag.
    MenuClickListener menuClickListener = new MenuClickListener();
    for (int i = 0; i < quickMenuIds.length; i++) {
      quickMenuViews[i].setTag(Integer.valueOf(quickMenuIds[i]));
      quickMenuViews[i].setOnClickListener(menuClickListener);
    }

    infoMenuViews = new LinearLayout[] {
            infoMenuView0, infoMenuView1, infoMenuView2
    };
    infoMenuLabels = new TextView[] {
            infoMenuLabel0, infoMenuLabel1, infoMenuLabel2
    };
    int[] infoMenuIds = {2, 3, 4};
    for (int i = 0; i < infoMenuIds.length; i++) {
      infoMenuViews[i].setTag(Integer.valueOf(infoMenuIds[i]));
      infoMenuViews[i].setOnClickListener(menuClickListener);
    }

    return root;
  }

  /**
   * Reads the id from the clicked view's tag. That id must be an Integer, and every quick and info
   * item gets one in onCreateView.
   */
  class MenuClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      int id = ((Integer)view.getTag()).intValue();
      // the selected menu is ignored, except login which can always be reopened
      if ((id == apiApplication.getSessionState().getServerIndex() && (id != 9))) {
        return;
      }

      // The id is stored before acting on it, so the next label refresh highlights this item and a
      // second tap on it is ignored.
      apiApplication.getSessionState().setServerIndex(id);

      switch (id) {
        case 2:
          // Each screen-opening case posts its action to the handler, so it runs after this click
          // callback returns.
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              UiHelper.startQuoteAddOrder(getActivity(), false);
            }
          });
          break;
        case 3:
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              UiHelper.openInbox(getSpActivity(), false);
            }
          });
          break;
        case 4:
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              // Uses the same options test as the labels and icons, so the third item opens the
              // screen its label names.
              if (apiProxyWrapper.getTradeContext().isOptionsEnabled() || apiProxyWrapper.getTradeContext().isOptionsMasterEnabled()) {
                UiHelper.openOptionsMasterDefault(getActivity());
              } else {
                UiHelper.openTeletext(getActivity(), null);
              }
            }
          });
          break;
        case 5:
          // Account info
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              UiHelper.openAccountInfo(getActivity());
            }
          });
          break;
        case 6:
          // Positions
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              UiHelper.openPositions(getActivity());
            }
          });
          break;
        case 7:
          // Orders
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              UiHelper.openOrders(getActivity());
            }
          });
          break;
        case 8:
          // Trades
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              UiHelper.openTrades(getActivity());
            }
          });
          break;
        // Login shows an account-number dialog right away instead of posting it.
        // DialogClickListener handles the positive button with the current API proxy.
        case 9:
          // login
            inputDialog = new TextInputDialog(getActivity(), getView(), languageId, TextRegistry.getText(languageId, TextKey.ACCOUNT_LOGIN), TextRegistry.getText(languageId, TextKey.ENTER_ACCOUNT_NO));
            dialogClickListener = new DialogClickListener(getActivity(), inputDialog, getApiProxyWrapper());
            inputDialog.setPositiveButton(TextRegistry.getText(languageId, TextKey.LOGIN),
                    dialogClickListener);
            inputDialog.show();
            break;
        // Reached by ids 10 and 11 and by any tag outside 2 to 9.
        default:
          UiHelper.showMessage(getActivity(), languageId, TextRegistry.getText(languageId, TextKey.COMING_SOON));
          break;

      }
    }
  }

  /**
   * Removes this fragment from the API event handler before the view is torn down, so no event can
   * reach views that are being destroyed.
   */
  @Override
  public void onDestroyView() {
    apiApplication.getApiEventHandler().removeToolbarFragment(this);
    super.onDestroyView();
  }

  /**
   * Each listener and subscription removed here was added in onResume, so the fragment receives
   * nothing while paused.
   */
  @Override
  public void onPause() {
    super.onPause();

    apiApplication.getNotificationService().removeListener(remoteNotificationHandler);
    unsubscribePositions();
    unregisterProxyListener();
    apiProxyWrapper.removeAccountDataEventListener2(toolbarListener);
  }

  /**
   * Picks the visible mode from the setting on each resume, so a setting changed on another screen
   * takes effect on return.
   */
  @Override
  public void onResume() {
    super.onResume();

    apiApplication.getNotificationService().addListener(remoteNotificationHandler);
    apiProxyWrapper.addAccountDataListener2(toolbarListener);

    if (apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true)) {
      quickIconLayout.setVisibility(View.VISIBLE);
      infoModeLayout.setVisibility(View.GONE);
    } else {
      quickIconLayout.setVisibility(View.GONE);
      infoModeLayout.setVisibility(View.VISIBLE);
    }

    // The account number row is hidden when the current menu id is 2 or 5.
    if (apiApplication.getSessionState().getServerIndex() == 2 || apiApplication.getSessionState().getServerIndex() == 5) {
      accountNoView.setVisibility(View.GONE);
    }
    // The third menu shows the options icon when either options check holds, matching the label
    // choice in updateQuickMenuLabels and updateInfoMenuLabels.
    if (apiProxyWrapper.getTradeContext().isOptionsEnabled() || apiProxyWrapper.getTradeContext().isOptionsMasterEnabled()) {
      menuIcon2.setImageResource(R.drawable.icon_options_90);
      infoMenuIcon2.setImageResource(R.drawable.icon_options_90);
    } else {
      menuIcon2.setImageResource(R.drawable.icon_teletext_90);
      infoMenuIcon2.setImageResource(R.drawable.icon_teletext_90);
    }

    // Refreshes only after the mode is chosen, because refreshMenu and the subscription calls read
    // the same setting.
    refreshMenu();
    updateAccountNo();
    updateConnectionStatus();
    subscribePositions();
    registerProxyListener();
  }

  @Override
  public void refreshLabel() {
    if (apiApplication.getAppSettings().getBoolean("ShowMainQuickMenu", true)) {
      updateQuickMenuLabels();
    } else {
      updateInfoMenuLabels();
    }
    accountNoLabel.setText(TextRegistry.getText(languageId, TextKey.ACCOUNT_ABBR));
  }
}
