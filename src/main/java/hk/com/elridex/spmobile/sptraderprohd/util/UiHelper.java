/*
 * Gathers static helpers that the trading app's screens share, and none of them keeps state of its
 * own. All of its state lives in ApiApplication's session state, in the SPNativeApiProxyWrapper,
 * or in intents and URLs built per call. Navigation helpers start activities and record a screen
 * id in the session. Dialog helpers route button presses to DismissListener or ActionListener
 * callbacks. URL helpers resolve a configured web link and add session, account and language query
 * parameters. The connection helper resets the session, then points the API proxy at a tserver and
 * at the pserver hosts taken from the linked system profile.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiAccMkt;
import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.AppVersion;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.ChangePasswordActivity;
import hk.com.elridex.spmobile.sptraderprohd.DeviceManagementActivity;
import hk.com.elridex.spmobile.sptraderprohd.LoginActivity;
import hk.com.elridex.spmobile.sptraderprohd.ProfileActivity;
import hk.com.elridex.spmobile.sptraderprohd.QrCodePreviewActivity;
import hk.com.elridex.spmobile.sptraderprohd.SwitchSystemActivity;
import hk.com.elridex.spmobile.sptraderprohd.account.AccountInfoActivity;
import hk.com.elridex.spmobile.sptraderprohd.account.AccountSearchActivity;
import hk.com.elridex.spmobile.sptraderprohd.account.ChangeAccountValueActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.BiometricChangeAlertActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.FingerprintAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.MultiFactorAuthActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.SPKeyActivity;
import hk.com.elridex.spmobile.sptraderprohd.auth.SPTokenActivity;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.DismissListener;
import hk.com.elridex.spmobile.sptraderprohd.connections.ConnectionsStatusListActivity;
import hk.com.elridex.spmobile.sptraderprohd.markets.BrokerHomeActivity;
import hk.com.elridex.spmobile.sptraderprohd.markets.MarketsMainActivity;
import hk.com.elridex.spmobile.sptraderprohd.notification.InboxActivity;
import hk.com.elridex.spmobile.sptraderprohd.orders.OrderListActivity;
import hk.com.elridex.spmobile.sptraderprohd.positions.PositionsListActivity;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.ScrollableQuotePriceAddOrderActivity;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.TeletextIxveVioActivity;
import hk.com.elridex.spmobile.sptraderprohd.service.ApiRequestService;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.trades.TradeListActivity;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.OptionsMasterActivity;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListContainerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class UiHelper {

    /**
     * Tag passed to every SPLog call in this class.
     */
    public static final String logTag = "hk.com.elridex.spmobile.sptraderprohd.g.q";

    /**
     * ARGB colour ints parsed once when the class loads; profitColor and colorByRange pick among
     * them by sign or by range.
     */
    public static final int colorGrey700;
    public static final int colorGrey600;
    public static final int colorGrey100;
    public static final int colorGrey600Alt;
    public static final int colorRed700;
    public static final int colorGreen700;
    public static final int colorRed50;
    public static final int colorGreen50;
    public static final int colorBlue700;
    public static final int colorWhite;
    public static final int colorOrange50;
    public static final int colorYellowPale;
    public static final int colorPinkRed;

    public static final int colorBlue200;
    public static final int colorRed100;
    public static final int colorRed600;
    public static final int colorWhiteAlt;
    public static final int colorOrange;
    public static final int colorGrey500;
    public static final int colorGreen200;
    public static final int colorYellowGreen;
    public static final int colorGold;
    public static final int colorPurple200;
    public static final int colorMagenta;

    static {
        // Color.parseColor throws on a malformed string, which would fail class initialisation, so
        // each literal must stay in #RRGGBB or #AARRGGBB form.
        colorGrey700 = Color.parseColor("#616161");
        colorGrey600 = Color.parseColor("#757575");
        colorGrey100 = Color.parseColor("#F5F5F5");
        colorGrey600Alt = Color.parseColor("#757575");
        colorRed700 = Color.parseColor("#D32F2F");
        colorGreen700 = Color.parseColor("#388E3C");
        colorRed50 = Color.parseColor("#FFEBEE");
        colorGreen50 = Color.parseColor("#E8F5E9");
        colorBlue700 = Color.parseColor("#1976D2");
        colorWhite = Color.parseColor("#FFFFFF");
        colorOrange50 = Color.parseColor("#FFF3E0");
        colorYellowPale = Color.parseColor("#FFFFC9");
        colorPinkRed = Color.parseColor("#E94560");

        colorBlue200 = Color.parseColor("#90CAF9");
        colorRed100 = Color.parseColor("#FFCDD2");
        colorRed600 = Color.parseColor("#E53935");
        colorWhiteAlt = Color.parseColor("#FFFFFF");
        colorOrange = Color.parseColor("#FFA500");
        colorGrey500 = Color.parseColor("#888888");
        colorGreen200 = Color.parseColor("#A5D6A7");
        colorYellowGreen = Color.parseColor("#9ACD32");
        colorGold = Color.parseColor("#FFD700");
        colorPurple200 = Color.parseColor("#CE93D8");
        colorMagenta = Color.parseColor("#FF00FF");
    }

    /**
     * Converts density-independent pixels to raw pixels by multiplying by the display density, so
     * 16dp at density 2.625 gives 42.0. If the resources can't be read, it returns dp unchanged
     * and treats the density as 1.
     */
    public static float dpToPixels(Context context, float dp) {
        try {
            Resources r = context.getResources();
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        } catch (Exception e) {}
        return dp;
    }

    /**
     * Returns green for a gain, red for a loss and black for exactly zero; NaN fails both
     * comparisons and so also gets black.
     */
    public static int profitColor(double amount) {
        if (amount > 0) {
            return colorGreen700;
        } else if (amount < 0) {
            return colorRed700;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Returns the current width in pixels from the display metrics, or 1080 if they can't be read;
     * the value is logged either way.
     */
    public static int getScreenWidth(Activity activity) {
        int screenWidth = 1080;
        try {
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
        }
        SPLog.d(logTag, "Width=" + screenWidth);
        return screenWidth;
    }

    /**
     * Truncates rather than rounds, so 3dp at density 1.5 (4.5px) becomes 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) dpToPixels(context, (float) dp);
    }

    /**
     * Measures the view against the full display width as an AT_MOST limit with no height limit,
     * so the result is the view's natural width capped at the screen width. It needs no parent or
     * prior layout pass.
     */
    public static int measureViewWidth(View childView) {
        int viewWidth = 0;
        WindowManager w = (WindowManager) childView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        // Display.getSize exists only from API 13, so older devices fall back to the deprecated
        // getWidth.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            d.getSize(size);
            viewWidth = size.x;
        } else {
            viewWidth = d.getWidth();
        }

        childView.measure(
                View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED));
        return childView.getMeasuredWidth();
    }

    /**
     * Fills the two output lists with a quote-price host and a ticker host from each price link
     * group that defines one, and returns the index of the group with the lowest cached latency. A
     * latency of 0 is the "none chosen yet" marker: the first non-null latency seeds it, and later
     * ones replace it only when strictly lower, so ties keep the earlier group. For latencies
     * [null, 40, 25, 25] the result is 2. Groups without a cached latency are never chosen unless
     * all are missing, which leaves 0. The output lists are appended to, not cleared.
     */
    public static int resolvePserverHosts(ApiApplication app, SystemProfile system, ArrayList<TServerHost> pserverQuotePriceHostList, ArrayList<TServerHost> pserverTickerHostList) {
        int index = 0;
        int lowestIndex = 0;
        double lowestLatency = 0;

        for (PriceLinkGroup priceLinkGroup : system.getPriceLinkGroupList()) {
            // Latency is cached under a "host:port" key; groups with no quote link get null and
            // can't win.
            String host = priceLinkGroup.getQuotePriceLinkDef() == null ? null : priceLinkGroup.getQuotePriceLinkDef().Host + ":" + priceLinkGroup.getQuotePriceLinkDef().Port;
            Double ms = host == null ? null : app.getSpeedTestManager().getCachedLatency(host);

            if (lowestLatency == 0) {
                if (ms != null) {
                    lowestLatency = ms;
                    lowestIndex = index;
                }
            } else {
                if (ms != null && ms < lowestLatency) {
                    lowestLatency = ms;
                    lowestIndex = index;
                }
            }

            if (priceLinkGroup.getQuotePriceLinkDef() != null) {
                TServerHost newhost = new TServerHost();
                newhost.setHost(priceLinkGroup.getQuotePriceLinkDef().Host);
                newhost.setPort(priceLinkGroup.getQuotePriceLinkDef().Port);
                pserverQuotePriceHostList.add(newhost);
            }

            if (priceLinkGroup.getInfoLinkDef() != null) {
                TServerHost newhost = new TServerHost();
                newhost.setHost(priceLinkGroup.getInfoLinkDef().Host);
                newhost.setPort(priceLinkGroup.getInfoLinkDef().Port);
                pserverTickerHostList.add(newhost);
            }

            // The index counts every group, including ones that added nothing to the lists.
            index++;
        }

        // use override index (83: pserver quote price host type)
        Integer overrideIndex = app.getSessionState().getSlotValue(system.getSystemId(), 83);
        // A session slot value, when present, replaces the latency-based choice entirely.
        if (overrideIndex != null) {
            lowestIndex = overrideIndex;
        }

        SPLog.d(logTag, "Override pserver host, preferredHostIndex: " + lowestIndex);
        return lowestIndex;
    }

    /**
     * Decodes the resource at its stored pixel size: inScaled off skips density scaling, sample
     * size 1 keeps full resolution, and ARGB_8888 keeps 8 bits per channel with alpha.
     */
    public static Bitmap decodeBitmapResource(Resources res, int resource) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = 1;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeResource(res, resource, options);
    }

    /**
     * colorResId is a colour resource id, not a colour int; it is resolved through getColorCompat.
     * DrawableCompat.wrap may return a different object, so callers must use the returned drawable
     * for the tint to show.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorResId) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, getColorCompat(context, colorResId));
        return drawable;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Maps a numeric server type to its localised label; 80 and 81 share the tserver label, and
     * any other code yields an empty string without a lookup.
     */
    public static String getServerTypeText(int serverType, Language languageId) {
        TextKey key = null;
        switch (serverType) {
            case 80:
            case 81:
                key = TextKey.TSERVER;
                break;
            case 83:
                key = TextKey.PSERVER_QUOTEPRICE;
                break;
            case 88:
                key = TextKey.PSERVER_TICKER;
                break;
            default:
                return "";
        }

        return TextRegistry.getText(languageId, key);
    }

    /**
     * Key prefixed with the trade context's user key, so each user key stores its own dashboard
     * watchlist value.
     */
    public static String dashboardWatchlistKey(SPNativeApiProxyWrapper apiProxy) {
        return "dashboardwatchlist-" + apiProxy.getTradeContext().getUserKey();
    }

    /**
     * Picks the text in a fixed order. Status 6 with a zero price gives the MARKET label. Then
     * status 2, or a price equal to Integer.MAX_VALUE, gives the AO label. Otherwise the number is
     * formatted, using the product's tick size when the product is in the cache. Because of this
     * order, status 6 with price Integer.MAX_VALUE gets AO.
     */
    public static String formatPrice(SPNativeApiProxyWrapper apiProxy, double price, int decimalLength, byte productStatus, String productCode) {
        Language languageId = apiProxy.getLanguage();
        StringBuilder sb = new StringBuilder();

        String priceStr;
        if (productStatus == 6 &&
                price == 0) {
            priceStr = TextRegistry.getText(languageId, TextKey.MARKET);
        } else if (productStatus == 2 ||
                price == Integer.MAX_VALUE) {
            priceStr = TextRegistry.getText(languageId, TextKey.AO);
        } else {
            // The false argument is passed through to the cache lookup; a null result falls back
            // to plain decimal formatting.
            TProduct product = apiProxy.getCacheHolder().getProductCache().getProduct(productCode, false);
            if (product == null) {
                priceStr = CommonUtilsWrapper.getPriceStr(price, decimalLength);
            } else {
                priceStr = CommonUtilsWrapper.getPriceStrWithBase(price, decimalLength, product.TickSize);
            }
        }

        return sb.append(priceStr).toString();
    }

    /**
     * Returns an empty string when no product-info link is configured; otherwise the URL must
     * parse for newBuilder to be reachable.
     */
    public static String buildProductInfoUrl(SPNativeApiProxyWrapper apiProxy, ApiApplication app, String productCode) {
        String url = WebLinkHelper.resolveUrl(apiProxy, app.getSessionState().getConnectionProfile(), WebId.WEBID_PRODUCTINFO);
        if (StringUtils.isEmpty(url)) {
            return StringUtils.EMPTY;
        }
        TProduct product = apiProxy.getCacheHolder().getProductCache().getProduct(productCode, false);
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

        int languageId = apiProxy.getLanguage().getCode();
        int apiLangId = WebLinkHelper.mapLangId(languageId);
        // Language codes 0, 1 and 3 map to menu language 1, and every other code maps to 3; the
        // separate langid value comes from WebLinkHelper.mapLangId.
        int menuLangId = (languageId == 0 || languageId == 1 || languageId == 3) ? 1 : 3;

        Map<String, String> params = new HashMap<>();
        params.put("lang", String.valueOf(menuLangId));
        params.put("langid", String.valueOf(apiLangId));
        // Market and instrument codes are added only when the product is cached; prod_code is
        // always sent.
        if (product != null) {
            params.put("market_code", product.MarketCode);
            params.put("instmnt_code", product.InstCode);
        }
        params.put("prod_code", productCode);

        WebLinkHelper.addMapParams(builder, params);
        return builder.build().toString();
    }

    /**
     * Falls back to a fixed service base when no disclaimer link resolves, then always appends the
     * page name to whichever base was chosen.
     */
    public static String buildDisclaimerUrl(ApiApplication application, SPNativeApiProxyWrapper apiProxy, boolean isAuthenticated) {
        String disclaimerUrl = WebLinkHelper.resolveServiceUrl(apiProxy, application.getSessionState().getConnectionProfile(), WebId.WEBID_DISCLAIMER, isAuthenticated);
        if (StringUtils.isEmpty(disclaimerUrl)) {
            disclaimerUrl = "https://service1.webservice.example/disclaimer/";
        }
        disclaimerUrl = disclaimerUrl + "/disclaimer.php";
        HttpUrl.Builder builder = HttpUrl.parse(disclaimerUrl).newBuilder();

        boolean useTimestamp = false;
        // Request parameters are added with the timestamp flag off.
        WebLinkHelper.addRequestParams(apiProxy, builder, false, useTimestamp);
        return builder.build().toString();
    }

    /**
     * Trims surrounding whitespace first, so "  - 3 1/4 " becomes "-3 1/4"; null and empty strings
     * are returned as given.
     */
    public static String normalizeNegativeSpacing(String priceStr) {
        if (StringUtils.isEmpty(priceStr)) {
            return priceStr;
        }

        String temp = StringUtils.trim(priceStr);
        // convert negative value display "- 3 1/4" to "-3 1/4"
        if (temp.length() >= 2 && temp.charAt(0) == '-' && temp.charAt(1) == ' ') {
            temp = temp.replaceFirst("- ", "-");
        }
        return temp;
    }

    /**
     * Chooses between the open and the realised profit/loss label.
     */
    public static String getProfitLossText(boolean isOpenPL, Language languageId) {
        TextKey key = isOpenPL ? TextKey.OPEN_PROFIT_LOSS : TextKey.PROFIT_LOSS;
        return TextRegistry.getText(languageId, key);
    }

    /**
     * Chooses between the open-position abbreviation and the net label.
     */
    public static String getPositionLabel(boolean isOpenPosition, Language languageId) {
        TextKey key = isOpenPosition ? TextKey.OPEN_POSITION_ABBR : TextKey.NET;
        return TextRegistry.getText(languageId, key);
    }

    /**
     * Shared launcher for the main tab-like screens. It copies string extras, uses
     * REORDER_TO_FRONT so an existing instance of the target is brought forward instead of stacked
     * again, and stores screenId in the session through setServerIndex. Only the first screen
     * keeps the system transition; every later switch is made instant.
     */
    private static void startScreen(Activity self, int screenId, Class targetClass, Map<String, String> params, boolean isFirstScreen) {
        Intent intent = new Intent(self, targetClass);
        if (MapUtils.isNotEmpty(params)) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }

        if (!isFirstScreen) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        self.startActivity(intent);

        if (!isFirstScreen) {
            // overridePendingTransition must come right after startActivity to apply to that
            // transition; it pairs with the NO_ANIMATION flag above.
            self.overridePendingTransition(0, 0);
        }

        ApiApplication app = (ApiApplication) self.getApplication();
        app.getSessionState().setServerIndex(screenId);
    }

    private static void startScreen(Activity self, int screenId, Class targetClass, boolean isFirstScreen) {
        startScreen(self, screenId, targetClass, null, isFirstScreen);
    }

    /**
     * Null params start the intent with no added extras; the values must be Serializable to go
     * through putExtra.
     */
    public static void startIntentWithExtras(Activity self, Intent intent, Map<String, Serializable> params) {
        if (params != null) {
            for (Map.Entry<String, Serializable> param : params.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }

        self.startActivity(intent);
    }

    public static void startFingerprintAuth(Activity self, Integer mode) {
        startFingerprintAuth(self, mode, null);
    }

    /**
     * The mode extra is added only when non-null, so the target activity sees it as absent
     * otherwise.
     */
    public static void startFingerprintAuth(Activity self, Integer mode, Map<String, Serializable> params) {
        Intent intent = new Intent(self, FingerprintAuthActivity.class);
        if (mode != null) {
            intent.putExtra("FingerprintAuthMode", mode);
        }

        UiHelper.startIntentWithExtras(self, intent, params);
    }

    public static void startQuoteAddOrder(Activity self, String productCode, boolean isFirstScreen) {
        Map<String, String> params = new HashMap<>();
        params.put("ProductCode", productCode);
        startScreen(self, 2, ScrollableQuotePriceAddOrderActivity.class, params, isFirstScreen);
    }

    public static void startQuoteAddOrder(Activity self, Map<String, String> params) {
        startScreen(self, 2, ScrollableQuotePriceAddOrderActivity.class, params, false);
    }

    public static void startQuoteAddOrder(Activity self, boolean isFirstScreen) {
        startScreen(self, 2, ScrollableQuotePriceAddOrderActivity.class, isFirstScreen);
    }

    /**
     * Precondition: self must actually be an Activity, because startActivityTracked casts it to
     * one to reach the application.
     */
    public static void startQuoteAddOrder(Context self) {
        startActivityTracked(self, 2, ScrollableQuotePriceAddOrderActivity.class);
    }

    /**
     * Same flags and session update as startScreen for a later screen, but with no extras and no
     * overridePendingTransition call.
     */
    private static void startActivityTracked(Context self, int screenId, Class targetClass) {
        Intent intent = new Intent(self, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        self.startActivity(intent);

        Activity activity = (Activity) self;
        ApiApplication app = (ApiApplication) activity.getApplication();
        app.getSessionState().setServerIndex(screenId);
    }

    public static void logout(Context self, SPNativeApiProxyWrapper apiProxy, String dialogMessage) {
        logout(self, apiProxy, dialogMessage, false);
    }

    /**
     * A null context does nothing. For a BaseActivity the session is reset and marked locked out
     * before the API logout, so screens reading the session no longer see a logged-in user. Then
     * it logs out all connections, clears the selected account, turns auto-reconnect back on and
     * opens the login screen. Non-BaseActivity contexts skip the session reset but still log out.
     */
    public static void logout(Context self, SPNativeApiProxyWrapper apiProxy, String dialogMessage, boolean isFirstScreen) {
        if (self == null) {
            return;
        }

        if (self instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) self;
            activity.getApiApplication().getSessionState().resetState();
            activity.getApiApplication().getSessionState().setLockedOut(true);
            activity.getApiApplication().getSessionState().resetSession();
        }
        SPLog.d(logTag, "LogoutFlow, calling api logout");
        apiProxy.logoutAll2();
        apiProxy.setCurrentAccount(StringUtils.EMPTY);
        apiProxy.setAutoReconnect(true);
        // isFirstScreen is forwarded as navigateToLogin's isReset flag.
        navigateToLogin(self, dialogMessage, isFirstScreen);
    }

    /**
     * Delegates to logout with the same arguments; no extra alert is shown here.
     */
    public static void logoutWithAlert(Context self, SPNativeApiProxyWrapper apiProxy, String dialogMessage, boolean isFirstScreen) {
        logout(self, apiProxy, dialogMessage, isFirstScreen);
    }

    public static void showMessageDialog(Context self, Language languageId, String message) {
        showMessageDialog(self, languageId, message, null);
    }

    /**
     * Shows a cancelable one-button dialog. onClose runs only when OK is pressed; dismissing with
     * back or by touching outside closes it without calling the listener.
     */
    public static void showMessageDialog(final Context self, Language languageId, final String message, final DismissListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(self);
        alert.setMessage(message);
        alert.setCancelable(true);
        String buttonText = TextRegistry.getText(languageId, TextKey.LABEL_OK);
        alert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onClose();
                }
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = null;
        // A failure while creating or showing is logged instead of thrown, and any dialog that was
        // created is dismissed.
        try {
            alertDialog = alert.create();
            alertDialog.show();
        } catch (Exception e) {
            SPLog.e(logTag, "Exception:", e);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    public static void showMessage(Context self, Language languageId, String message) {
        showMessageDialog(self, languageId, message);
    }

    public static void showMessage(Context self, Language languageId, String message, DismissListener listener) {
        showMessageDialog(self, languageId, message, listener);
    }

    public static void showAlert(Context self, Language languageId, String message) {
        showMessageDialog(self, languageId, message);
    }

    public static void showAlert(Context self, Language languageId, String message, DismissListener listener) {
        showMessageDialog(self, languageId, message, listener);
    }

    public static void showError(Context self, Language languageId, String message) {
        showMessageDialog(self, languageId, message);
    }

    public static void showErrorMessage(Context self, Language languageId, String message) {
        showMessageDialog(self, languageId, message);
    }

    /**
     * Passes an empty title, so the dialog shows only the message under an empty custom title
     * view.
     */
    public static void showConfirmDialog(Context self, Language languageId, String message, ActionListener handler) {
        String title = "";
        showYesNoDialog(self, languageId, title, message, handler);
    }

    public static void showYesNoDialog(Context self, Language languageId, String title, String message, ActionListener handler) {
        String positiveText = TextRegistry.getText(languageId, TextKey.LABEL_YES);
        String negativeText = TextRegistry.getText(languageId, TextKey.LABEL_NO);
        // A colour of 0 tells showCustomDialog to keep the theme's default button colours.
        int positiveColor = 0;
        int negativeColor = 0;
        showCustomDialog(self, languageId, title, message, positiveText, negativeText, positiveColor, negativeColor, handler);
    }

    /**
     * Builds a two-button dialog: the positive button calls onConfirm and the negative button
     * calls onCancel. Cancelling by back or outside touch calls neither. languageId is not read
     * here, because both labels arrive already localised.
     */
    public static void showCustomDialog(Context self, Language languageId,
                                        String title,
                                        String message,
                                        String positiveText,
                                        String negativeText,
                                        int positiveColor,
                                        int negativeColor,
                                        final ActionListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(self);
        if (StringUtils.isNotEmpty(title)) {
            alert.setTitle(title);
        }
        alert.setMessage(message);
        alert.setCancelable(true);
        alert.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dialog.cancel();
            }
        });

        alert.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onCancel();
                }
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();

        // The custom title view is always installed and given the title text, even when the
        // builder title was skipped because it was empty.
        View titleView = View.inflate(self, R.layout.alert_dialog_title, null);
        TextView titleTv = titleView.findViewById(com.google.android.material.R.id.alertTitle);
        titleTv.setText(title);
        alertDialog.setCustomTitle(titleView);
        alertDialog.show();

        // getButton returns null until the dialog is shown, so colours are applied only after
        // show; 0 leaves a button unchanged.
        if (positiveColor != 0) {
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTextColor(positiveColor);
        }

        if (negativeColor != 0) {
            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setTextColor(negativeColor);
        }
    }

    /**
     * CLEAR_TOP finishes activities above an existing LoginActivity in the task. StatusMessage is
     * sent only when non-empty, and DialogMessage is set to "true" only when both a message exists
     * and isReset is true.
     */
    public static void navigateToLogin(Context self, String statusMessage, boolean isReset) {
        if (self == null) {
            return;
        }

        Intent intent = new Intent(self, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IntentAction", "Logout");
        if (StringUtils.isNotEmpty(statusMessage)) {
            intent.putExtra("StatusMessage", statusMessage);
            if (isReset) {
                intent.putExtra("DialogMessage", "true");
            }
        }

        self.startActivity(intent);
    }

    /**
     * Red when the parsed value is at or above upperBound, blue at or below lowerBound, black in
     * between; the upper check runs first, so it wins if the bounds overlap. parsePrice returns 0
     * instead of throwing on text it can't read, so such text is coloured as 0 would be.
     */
    public static void colorByRange(TextView tv, double lowerBound, double upperBound) {
        try {
            double amount = parsePrice(tv.getText().toString());
            if (amount >= upperBound) {
                tv.setTextColor(colorRed700);
            } else if (amount <= lowerBound) {
                tv.setTextColor(colorBlue700);
            } else {
                tv.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
            tv.setTextColor(Color.BLACK);
        }
    }

    /**
     * The size is in scaled pixels, so it follows the user's font-size setting.
     */
    public static void setBoldTextSize(TextView tv, int textSize) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    /**
     * Adds session and account context to a web URL: base request params, the trade context's
     * timestamp, client flag, the connected pserver and tserver hosts, and the current account
     * when one is selected. For in-app pages it also adds login_key plus two values made by
     * passing an upper-cased userId-salt-suffix string and the same timestamp to
     * ApiRequestService.md5WithTimestamp.
     */
    public static void addCommonParams(SPNativeApiProxyWrapper apiProxy, HttpUrl.Builder builder, boolean isInAppPageOpen) {
        WebLinkHelper.addRequestParams(apiProxy, builder, false, isInAppPageOpen);
        String userId = apiProxy.getTradeContext().getUserId();
        String historyInstId = apiProxy.getTradeContext().getHistoryInstId().toUpperCase();
        long timestamp = apiProxy.getTradeContext().getTimestamp();
        builder.addQueryParameter("time", String.valueOf(timestamp));
        builder.addQueryParameter("is_client", apiProxy.getTradeContext().isClient() ? "true" : "false");
        // 83: pserver quote price host, 81: tserver host
        builder.addQueryParameter("pserver", apiProxy.getConnectedServerHost3(83).getHost());
        builder.addQueryParameter("tserver", apiProxy.getConnectedServerHost3(81).getHost());

        if (!StringUtils.isEmpty(apiProxy.getCurrentAccount())) {
            builder.addQueryParameter("acc_no", apiProxy.getCurrentAccount());
        }

        // Account fields are added only when the current account's info is in the cache; AccType
        // and CtrlLevel are written as their int values.
        SPApiAccInfo accInfo = apiProxy.getCacheHolder().getAccountCache().getAccInfo(apiProxy.getCurrentAccount());
        if (accInfo != null) {
            SPApiAccMkt m = accInfo.AccMkt;
            builder.addQueryParameter("ae_id", m.AEId);
            builder.addQueryParameter("margin_class", m.MarginClass);
            builder.addQueryParameter("base_ccy", m.BaseCcy);
            builder.addQueryParameter("acc_name", m.AccName);
            builder.addQueryParameter("acc_type", String.valueOf((int) m.AccType));
            builder.addQueryParameter("ctrl_level", String.valueOf((int) m.CtrlLevel));
        }

        if (isInAppPageOpen) {
            // The same salt and timestamp go into both key and hash; only the last part differs,
            // historyInstId versus the login key.
            String salt = "SALT_PLACEHOLDER";
            builder.addQueryParameter("login_key", apiProxy.getTradeContext().getLoginKey());
            String key = (userId + salt + historyInstId).toUpperCase();
            builder.addQueryParameter("key", ApiRequestService.md5WithTimestamp(key, timestamp));
            String hash = (userId + salt + apiProxy.getTradeContext().getLoginKey()).toUpperCase();
            builder.addQueryParameter("hash", ApiRequestService.md5WithTimestamp(hash, timestamp));
        }
    }

    /**
     * Re-points the API at a new tserver and must run in this order. It drops session state and
     * the selected account, resets caches and services so no data from the old connection
     * survives, then sets credentials, the single tserver host and the language. After that it
     * rebuilds the pserver lists and finally starts the tserver connection with logged-in cleared.
     * The profile object is mutated with the new host and port.
     */
    public static void applyConnectionProfile(ApiApplication apiApplication, SPNativeApiProxyWrapper apiProxy, ConnectionProfile profile, String host, int port, String loginId, String password, Language languageId, boolean useTimeStamp) {
    	apiApplication.getSessionState().resetSession();
    	apiApplication.getSessionState().setConnected(false);
    	apiProxy.setCurrentAccount(StringUtils.EMPTY);
        profile.setHost(host);
        profile.setPort(port);

        // set only tserver
        ArrayList<TServerHost> tServerHostList = new ArrayList<>();
        TServerHost tServerHost = new TServerHost();
        tServerHost.setHost(host);
        tServerHost.setPort(port);
        tServerHostList.add(tServerHost);

        apiApplication.resetCaches();
        apiApplication.resetServices();
        apiProxy.setLoginInfo2(loginId, password);
        apiProxy.setHostInfo2(tServerHostList, useTimeStamp);
        apiProxy.setLanguage(languageId);

        // reset and override pserver host list
        apiProxy.resetPServerQuotePriceHostList2();
        apiProxy.resetPServerTickerHostList2();
        SystemProfile systemProfile = profile.getLinkedSystemProfile();
        if (systemProfile != null) {
            SPLog.d(logTag, "Override pserver host:");
            ArrayList<TServerHost> pserverQuotePriceHostList = new ArrayList<>();
            ArrayList<TServerHost> pserverTickerHostList = new ArrayList<>();
            // The same priority index is used for the quote and the ticker lists.
            int priortyIndex = resolvePserverHosts(apiApplication, systemProfile, pserverQuotePriceHostList, pserverTickerHostList);

            // set quoteprice host
            apiProxy.overridePServerQuotePriceHostList2(pserverQuotePriceHostList, priortyIndex);

            // set ticker host
            apiProxy.overridePServerTickerHostList2(pserverTickerHostList, priortyIndex);
        }

        apiProxy.getTradeContext().setLoggedIn(false);
        // The connection starts last, after every host and login setting above is in place.
        apiProxy.connectTServer2(false, true, 0);
    }

    /**
     * Does nothing when no product-info link is configured; the page title is the localised label
     * followed by the product code.
     */
    public static void showProductInfo(BaseActivity self, SPNativeApiProxyWrapper apiProxy, ApiApplication app, String productCode) {
        String url = buildProductInfoUrl(apiProxy, app, productCode);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String title = TextRegistry.getText(apiProxy.getLanguage(), TextKey.PRODUCT_INFO) + " - " + productCode;
        self.startWebViewActivity(title, url);
    }

    /**
     * Opens the chart only when a code list is given, host type 80 reports connected, and the
     * device supports OpenGL ES 2; otherwise it returns silently.
     */
    public static void openIxveVio(BaseActivity startActivity, String commaSeparatedProductCodes) {
        if (StringUtils.isEmpty(commaSeparatedProductCodes)) {
            return;
        }

        SPNativeApiProxyWrapper apiProxy = startActivity.getApiProxyWrapper();
        if (!apiProxy.getTradeContext().isHostConnected(80) || !supportsOpenGlEs2(startActivity)) {
            return;
        }

        Intent intent = new Intent(startActivity, SPIxveVioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("RequestByMenuItem", true);
        intent.putExtra("ProductCode", commaSeparatedProductCodes);
        startActivity.startActivity(intent);
    }

    /**
     * Opens the help manual only when a help link resolves; admin_id is "1" for a client login and
     * "0" otherwise.
     */
    public static void openHelp(BaseActivity startActivity, Map<String, String> params) {
        SPNativeApiProxyWrapper apiProxy = startActivity.getApiProxyWrapper();
        ApiApplication app = startActivity.getApiApplication();
        Language languageId = startActivity.getLanguageId();
        String url = WebLinkHelper.resolveUrl(apiProxy, app.getSessionState().getConnectionProfile(), WebId.WEBID_HELP);
        if (StringUtils.isNotEmpty(url)) {
            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
            WebLinkHelper.addRequestParams(apiProxy, builder, false, false);
            String adminId = "0";
            if (apiProxy.getTradeContext().isClient()) {
                adminId = "1";
            }

            builder.addQueryParameter("admin_id", adminId);
            String title = TextRegistry.getText(languageId, TextKey.HELPMANUAL);
            startActivity.startWebViewActivity(title, builder, params, false);
        }
    }

    /**
     * Sets session page index 101 before opening, so the watchlist container can read which page
     * to show.
     */
    public static void openWatchListPage(BaseActivity self, boolean isFirstScreen) {
        ApiApplication app = self.getApiApplication();
        app.getSessionState().setPageIndex(101);
        startScreen(self, 3, WatchListContainerActivity.class, isFirstScreen);
    }

    /**
     * Opens the watchlist without changing the stored page index, so the last value set stays in
     * effect.
     */
    public static void openWatchListDefault(BaseActivity self, boolean isFirstScreen) {
        startScreen(self, 3, WatchListContainerActivity.class, isFirstScreen);
    }

    /**
     * Same as openWatchListPage but stores page index 100.
     */
    public static void openWatchListPageAlt(BaseActivity self, boolean isFirstScreen) {
        ApiApplication app = self.getApiApplication();
        app.getSessionState().setPageIndex(100);
        startScreen(self, 3, WatchListContainerActivity.class, isFirstScreen);
    }

    /**
     * Rejects only blank input and a lone minus sign after trimming; any other text, such as
     * "abc", counts as valid. A null CharSequence is not accepted because toString is called on
     * it.
     */
    public static boolean isValidNumber(CharSequence source) {
        String sourceStr = StringUtils.trim(source.toString());
        if (StringUtils.isEmpty(sourceStr)) {
            return false;
        } else if (StringUtils.equals(sourceStr, "-")) {
            return false;
        } else if (StringUtils.equals(sourceStr, "- ")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parses decimal or fractional price text and returns 0 for empty or unreadable input instead
     * of throwing. One token is either "5/8" (0.625) or "12.5". Two tokens must be a whole part
     * and a fraction, so "-3 1/4" gives 3 + 0.25 negated, -3.25. A two-token string without "/"
     * and any string of three or more tokens both give 0.
     */
    public static double parsePrice(String priceStr) {
        double price = 0;
        if (StringUtils.isEmpty(priceStr)) {
            return price;
        }

        // Removing the space after a leading minus keeps the sign on the whole-number token, so "-
        // 3 1/4" splits into two tokens, not three.
        priceStr = UiHelper.normalizeNegativeSpacing(priceStr);

        String[] priceStrTokens = priceStr.split(" ");
        if (priceStrTokens.length == 1) {
            priceStr = priceStrTokens[0];
            boolean isFractional = priceStr.indexOf("/") != -1;
            if (isFractional) {
                String[] priceTokens = priceStr.split("/");
                try {
                    // Both parts are parsed as Integer, so "1.5/2" fails and leaves 0; the doubles
                    // keep the division fractional.
                    double numerator = Integer.valueOf(priceTokens[0]);
                    double denominator = Integer.valueOf(priceTokens[1]);
                    price = numerator / denominator;
                } catch (Exception e) {
                    // do nothing
                }
            } else {
                try {
                    price = Double.valueOf(priceStrTokens[0]);
                } catch (Exception e) {
                    // do nothing
                }
            }

        } else if (priceStrTokens.length == 2) {
            String wholePartSrc = priceStrTokens[0];
            String fractionPartSrc = priceStrTokens[1];

            boolean isFractional = fractionPartSrc.indexOf("/") != -1;
            if (isFractional) {
                String[] fractionTokens = fractionPartSrc.split("/");
                try {
                    int wholePart = Integer.valueOf(wholePartSrc);
                    boolean isNegative = wholePart < 0;
                    int numerator = Integer.valueOf(fractionTokens[0]);
                    int denominator = Integer.valueOf(fractionTokens[1]);
                    // The fraction is added to the absolute whole part and the sign is applied
                    // afterwards, so the fraction moves the value away from zero in both
                    // directions.
                    price = Math.abs(wholePart) + 1.0 * numerator / denominator;
                    if (isNegative) {
                        price = price * -1;
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        return price;
    }

    /**
     * Returns width in dp by dividing pixels by density and truncating, so 1080px at density 2.625
     * gives 411. If the metrics can't be read, it returns 1080 unchanged.
     */
    public static int getScreenWidthDp(Activity activity) {
        int screenWidth = 1080;
        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            screenWidth = (int) (screenWidth / metrics.density);
        } catch (Exception e) {
        }
        SPLog.d(logTag, "Width=" + screenWidth);
        return screenWidth;
    }

    /**
     * Height in pixels from the display metrics, or 1776 if they can't be read.
     */
    public static int getScreenHeight(Activity activity) {
        int screenHeight = 1776;
        try {
            screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
        }
        SPLog.d(logTag, "Height=" + screenHeight);
        return screenHeight;
    }

    /**
     * Returns a random version-4 UUID as 36 upper-case characters with hyphens.
     */
    public static String generateUuid() {
        UUID randomUUID = UUID.randomUUID();
        return StringUtils.upperCase(randomUUID.toString());
    }

    /**
     * Unlike startFingerprintAuth, params must be non-null because they are iterated directly. The
     * result comes back to self's onActivityResult with request code 1000.
     */
    public static void startFingerprintAuthForResult(Activity self, Integer mode, Map<String, Serializable> params) {
        Intent intent = new Intent(self, FingerprintAuthActivity.class);
        if (mode != null) {
            intent.putExtra("FingerprintAuthMode", mode);
        }

        for (Map.Entry<String, Serializable> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }

        self.startActivityForResult(intent, 1000);
    }

    public static void startTokenActivity(Activity self, Map<String, Serializable> params) {
        Intent intent = new Intent(self, SPTokenActivity.class);
        UiHelper.startIntentWithExtras(self, intent, params);
    }

    /**
     * Passes the before-login flag as a boolean extra.
     */
    public static void openInbox(Activity self, boolean inboxBeforeLogin) {
        Intent intent = new Intent(self, InboxActivity.class);
        Map<String, Serializable> params = new HashMap<>();
        params.put("InboxBeforeLogin", inboxBeforeLogin);
        UiHelper.startIntentWithExtras(self, intent, params);
    }

    /**
     * reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower 16,
     * so 0x20000 means 2.0 and any later version also passes.
     */
    public static boolean supportsOpenGlEs2(final Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        return supportsEs2;
    }

    public static int getColorCompat(final Context context, final int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Key scoped by the trade context's user key, in the same pattern as dashboardWatchlistKey.
     */
    public static String productCodeKey(SPNativeApiProxyWrapper apiProxy) {
        return "productcode-" + apiProxy.getTradeContext().getUserKey();
    }

    /**
     * Returns null when no price-portal link is configured, so callers must check. The product
     * code is sent under both the snake_case and camelCase names, and only when non-empty. The
     * connected quote-price pserver host is always added.
     */
    public static HttpUrl.Builder buildPriceUrl(SPNativeApiProxyWrapper apiProxy, ApiApplication app, String productCode) {
        String url = WebLinkHelper.resolveUrl(apiProxy, app.getSessionState().getConnectionProfile(), WebId.WEBID_PRICE_PORTAL);
        if (StringUtils.isNotEmpty(url)) {
            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
            if (StringUtils.isNotEmpty(productCode)) {
                builder.addQueryParameter("product_code", productCode);
                builder.addQueryParameter("productCode", productCode);
            }

            builder.addQueryParameter("pserver", apiProxy.getConnectedServerHost3(83).getHost());
            return builder;
        } else {
            return null;
        }
    }

    public static void startChangePassword(Activity self, Map<String, Serializable> params) {
        Intent intent = new Intent(self, ChangePasswordActivity.class);
        UiHelper.startIntentWithExtras(self, intent, params);
    }

    /**
     * Reads the label declared for the application through the package manager and returns it as a
     * plain string.
     */
    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return String.valueOf(applicationInfo.loadLabel(context.getPackageManager()));
    }

    public static Drawable getDrawableCompat(final Context context, final int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Preference key for a given login host.
     */
    public static String loginHostKey(String host) {
        return "loginhost-" + host;
    }

    /**
     * Gives "versionNumber.buildNumber" from AppVersion.
     */
    public static String getAppIdentifier() {
        return AppVersion.versionNumber + "." + AppVersion.buildNumber;
    }

    /**
     * Adds legacy identity parameters and the advertising device id to a given URL, then opens it
     * full screen with a close-button overlay and an empty title. An unparseable URL returns
     * silently, and any other failure is logged rather than thrown.
     */
    public static void openAutoLoginWebPage(BaseActivity self, SPNativeApiProxyWrapper apiProxy, ApiApplication app, String url) {
        try {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                return;
            }

            HttpUrl.Builder builder = httpUrl.newBuilder();
            String clientType = CommonUtilsWrapper.formatNumber(AppVersion.versionNumber, 2);
            String clientVersion = String.valueOf(AppVersion.buildNumber);
            // The auto-saved user id is read from preferences and may be null if none was stored.
            String autoSaveKey = app.buildKey("AutoSaveUserId-");
            String userId = app.getPreferences().getString(autoSaveKey, null);

            String systemId = null;
            // The system id lookup has its own catch, so a missing connection or system profile
            // leaves it null without aborting the page.
            try {
                systemId = app.getSessionState().getConnectionProfile().getLinkedSystemProfile().getSystemId();
            } catch (Exception e) {
                SPLog.e(logTag, "Exception:", e);
            }

            WebLinkHelper.addLegacyParams(builder, false, apiProxy.getLanguage().getCode(), systemId, userId, clientType, clientVersion);
            builder.addQueryParameter("adDeviceId", app.getAdDeviceId());

            url = builder.build().toString();
            Map<String, String> intentParams = new HashMap<>();
            intentParams.put("FullScreen", "true");
            intentParams.put("ShowCloseButtonOverlay", "true");

            String title = "";
            self.startWebViewActivity(title, url, intentParams, false);
        } catch (Exception e) {
            SPLog.e(logTag, "Exception:", e);
        }
    }

    /**
     * Reuses the price-portal URL, so the news page gets the same product and pserver parameters;
     * nothing opens when no portal link is configured.
     */
    public static void openNewsPage(BaseActivity startActivity, SPNativeApiProxyWrapper apiProxy, ApiApplication app, String productCode) {
        HttpUrl.Builder builder = buildPriceUrl(apiProxy, app, productCode);
        if (builder == null) {
            return;
        }

        startActivity.startWebViewActivity(TextRegistry.getText(apiProxy.getLanguage(), TextKey.NEWS), builder);
    }

    /**
     * Replaces the second- and third-last characters with 'x' but leaves hyphens in place.
     * "12345678" becomes "12345xx8", "ABCD" becomes "AxxD" and "1234-5" becomes "123x-5". Strings
     * shorter than 4 are returned as is, and null or empty gives an empty string.
     */
    public static String maskAccountNumber(String accNo) {
        if (StringUtils.isEmpty(accNo)) {
            return StringUtils.EMPTY;
        } else if (StringUtils.length(accNo) < 4) {
            return accNo;
        } else {
            StringBuilder maskedAccNo = new StringBuilder(accNo);

            try {
                // mask the third and second last characters, keep the last one
                for (int i = accNo.length() - 3; i < accNo.length() - 1; i++) {
                    char c = maskedAccNo.charAt(i);
                    if (c != '-') {
                        maskedAccNo.setCharAt(i, 'x');
                    }
                }
            } catch (Exception e) {
            }

            return maskedAccNo.toString();
        }
    }

    /**
     * Positions, orders, account info and trades open through startScreen as later screens, so
     * they are reordered to the front without animation and their screen id is stored.
     */
    public static void openPositions(Activity self) {
        startScreen(self, 6, PositionsListActivity.class, false);
    }

    public static void startChangeAccountValue(Activity self, Map<String, Serializable> params) {
        Intent intent = new Intent(self, ChangeAccountValueActivity.class);
        UiHelper.startIntentWithExtras(self, intent, params);
    }

    public static void openOrders(Activity self) {
        startScreen(self, 7, OrderListActivity.class, false);
    }

    public static void openTeletext(Activity self, Map<String, String> params) {
        startScreen(self, 4, TeletextIxveVioActivity.class, params, false);
    }

    public static void openTrades(Activity self) {
        startScreen(self, 8, TradeListActivity.class, false);
    }

    /**
     * A caller-supplied map is changed in place, because AutoLoadLastProduct is written into it.
     * Screen id 4 is the same one openTeletext uses.
     */
    public static void openOptionsMaster(Activity self, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("AutoLoadLastProduct", "false");

        startScreen(self, 4, OptionsMasterActivity.class, params, false);
    }

    public static void openAccountInfo(Activity self) {
        startScreen(self, 5, AccountInfoActivity.class, false);
    }

    /**
     * These launchers start their screens directly, with no flags, extras or screen-id tracking.
     */
    public static void openAccountSearch(Activity self) {
        Intent intent = new Intent(self, AccountSearchActivity.class);
        self.startActivity(intent);
    }

    public static void openMultiFactorAuth(Activity self) {
        Intent intent = new Intent(self, MultiFactorAuthActivity.class);
        self.startActivity(intent);
    }

    public static void openChangePassword(Activity self) {
        Intent intent = new Intent(self, ChangePasswordActivity.class);
        self.startActivity(intent);
    }

    public static void openDeviceManagement(Activity self) {
        Intent intent = new Intent(self, DeviceManagementActivity.class);
        self.startActivity(intent);
    }

    public static void openProfile(Activity self) {
        Intent intent = new Intent(self, ProfileActivity.class);
        self.startActivity(intent);
    }

    public static void openMarkets(Activity self) {
        Intent intent = new Intent(self, MarketsMainActivity.class);
        self.startActivity(intent);
    }

    public static void openBrokerHome(Activity self) {
        Intent intent = new Intent(self, BrokerHomeActivity.class);
        self.startActivity(intent);
    }

    public static void openFingerprintAuth(Activity self) {
        // Opens fingerprint authentication with mode 1 and no extras.
        startFingerprintAuth(self, Integer.valueOf(1));
    }

    public static void openSpKey(Activity self) {
        Intent intent = new Intent(self, SPKeyActivity.class);
        self.startActivity(intent);
    }

    public static void openQrCodePreview(Activity self) {
        Intent intent = new Intent(self, QrCodePreviewActivity.class);
        // The result comes back to self's onActivityResult with request code 1001.
        self.startActivityForResult(intent, 1001);
    }

    public static void openBiometricChangeAlert(Activity self) {
        Intent intent = new Intent(self, BiometricChangeAlertActivity.class);
        self.startActivity(intent);
    }

    public static void openConnectionsStatus(Activity self) {
        Intent intent = new Intent(self, ConnectionsStatusListActivity.class);
        self.startActivity(intent);
    }

    public static void openSwitchSystem(Activity self) {
        Intent intent = new Intent(self, SwitchSystemActivity.class);
        self.startActivity(intent);
    }

    /**
     * Opens the quote/add-order screen with a ShowProductSearch extra whose value is empty, so the
     * screen can only test whether the key is present.
     */
    public static void openProductSearch(Activity self) {
        Map<String, String> params = new HashMap<>();
        params.put("ShowProductSearch", StringUtils.EMPTY);
        startQuoteAddOrder(self, params);
    }

    /**
     * Passes null so openOptionsMaster creates the map holding only the AutoLoadLastProduct extra.
     */
    public static void openOptionsMasterDefault(Activity self) {
        openOptionsMaster(self, null);
    }

}
