/*
 * Shows the connection status screen and lets the user switch price link or reconnect from the
 * toolbar menu. onResume registers a ConnectionsStatusListener with the API proxy and onPause
 * removes it, so connection events update the menu only while the screen is in front. onResume and
 * onDestroy also turn the session's status-visible flag on and off. The reconnect item is disabled
 * when a reconnect starts, and the listener enables it again on a failure or a non-zero login
 * reply. When the launching intent carries "ShowReconnectDlg", a dialog is shown once and
 * reconnects when it is closed.
 */
package hk.com.elridex.spmobile.sptraderprohd.connections;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.common.SPConnectionInfo;
import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.DismissListener;
import hk.com.elridex.spmobile.sptraderprohd.common.PopupPanel;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Map;

public class ConnectionsStatusListActivity extends BaseActivity {

    /**
     * Created in onCreate, then added to and removed from apiProxyWrapper across resume and pause.
     * It posts menu updates back to this activity.
     */
    private ConnectionsStatusListener statusListener;

    private Toolbar toolbar;
    private PriceLinkFragment priceLinkSelector;
    private MenuItem switchPriceLinkItem;
    private MenuItem reconnectItem;
    private PopupPanel priceLinkPopup;
    /**
     * Anchor for the price link popup. It is refreshed on each global layout pass of the window
     * and stays null until a pass finds the action view.
     */
    private View switchPriceLinkView;

    /**
     * Wraps the icon with DrawableCompat so the light gray tint applies across API levels, then
     * puts the wrapped drawable back on the item.
     */
    private void tintMenuItem(MenuItem menuItem) {
        Drawable drawable = DrawableCompat.wrap(menuItem.getIcon());
        DrawableCompat.setTint(drawable, UiHelper.getColorCompat(this, R.color.lightGrayColor));
        menuItem.setIcon(drawable);
    }

    /**
     * Disables the reconnect item first so repeated taps do not start more attempts. The listener
     * enables it again on a failed connect or a non-zero login reply.
     */
    private void reconnect() {
        setReconnectEnabled(false);
        boolean tradeLinkConnected = false;
        boolean tradeLinkLoggedIn = false;
        boolean priceLinkConnected = false;
        boolean infoLinkConnected = false;

        // Reads one status per host type from the current connection map. Any type that is absent
        // keeps its false default.
        Map<Integer, SPConnectionInfo> hostMap = apiProxyWrapper.getConnectionStatusInfo().getConnectionStatusMap();

        // host types: 80 and 81 transaction links, 83 price link, 88 info link; login status 3 is logged in
        if (hostMap.containsKey(80)) {
            SPConnectionInfo connInfo = hostMap.get(80);
            tradeLinkConnected = connInfo.IsConnected;
            tradeLinkLoggedIn = connInfo.LoginStatus == 3;
        }
        // When both 80 and 81 are present, the connected flag from 81 replaces the one from 80.
        // Logged-in stays true if either of them reports status 3.
        if (hostMap.containsKey(81)) {
            SPConnectionInfo connInfo = hostMap.get(81);
            tradeLinkConnected = connInfo.IsConnected;
            if (connInfo.LoginStatus == 3) {
                tradeLinkLoggedIn = true;
            }
        }
        if (hostMap.containsKey(83)) {
            SPConnectionInfo connInfo = hostMap.get(83);
            priceLinkConnected = connInfo.IsConnected;
        }
        if (hostMap.containsKey(88)) {
            SPConnectionInfo connInfo = hostMap.get(88);
            infoLinkConnected = connInfo.IsConnected;
        }

        // A full reconnect happens only when the transaction link is neither connected nor logged
        // in. Session state is reset and marked reconnecting, the connections are reset, hosts are
        // resolved again from the linked system profile, and a relogin connect is started.
        if (!tradeLinkConnected && !tradeLinkLoggedIn) {
            apiApplication.getSessionState().resetState();
            apiApplication.getSessionState().setReconnecting(true);

            apiProxyWrapper.resetConnections();

            ArrayList<TServerHost> PQHosts = new ArrayList<TServerHost>();
            ArrayList<TServerHost> TQHosts = new ArrayList<TServerHost>();
            ConnectionProfile connProfile = apiApplication.getSessionState().getConnectionProfile();
            // Fills the price and trade host lists from the linked system profile and returns the
            // link limit passed to both setters.
            int maxLinks = UiHelper.resolvePserverHosts(apiApplication,
                connProfile.getLinkedSystemProfile(), PQHosts, TQHosts);

            apiProxyWrapper.setPriceHosts(PQHosts, maxLinks);
            apiProxyWrapper.setTradeHosts(TQHosts, maxLinks);

            apiProxyWrapper.getLoginSession().setRelogin(true);
            apiProxyWrapper.connect(false, true, 0);
        } else if (!tradeLinkConnected || tradeLinkLoggedIn) {
            if (!priceLinkConnected) {
                apiProxyWrapper.connectPriceLink(false);
            }
            if (!infoLinkConnected) {
                apiProxyWrapper.connectInfoLink(false);
            }
        }
    }

    /**
     * Shows the switch price link item only when more than one link is valid. Before the menu
     * exists the item is null and nothing changes.
     */
    public void updateSwitchVisibility() {
        ConnectionStatusInfo conns = apiProxyWrapper.getConnectionStatusInfo();
        if (switchPriceLinkItem != null) {
            switchPriceLinkItem.setVisible(conns.getValidLinks() > 1);
        }
    }

    /**
     * The null check covers calls made before onCreateOptionsMenu has set reconnectItem.
     */
    public void setReconnectEnabled(boolean enabled) {
        if (reconnectItem == null) {
            return;
        }

        reconnectItem.setEnabled(enabled);
    }

    @Override
    public void refreshLabel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_status);

        statusListener = new ConnectionsStatusListener(this);

        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The fragment and the popup refer to each other. The popup hosts the fragment at 330 by
        // 450, and the fragment gets the popup back through setPopup.
        priceLinkSelector = new PriceLinkFragment(this);
        priceLinkPopup = new PopupPanel(this, R.layout.popup_pricelink_group,
            priceLinkSelector, 330, 450);
        priceLinkSelector.setPopup(priceLinkPopup);

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                switchPriceLinkView = findViewById(R.id.action_switch_price_link);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connection_status, menu);

        // Both items are looked up before the tint and the enable and visibility updates, which
        // would otherwise return early on null.
        switchPriceLinkItem = menu.findItem(R.id.action_switch_price_link);
        reconnectItem = menu.findItem(R.id.action_reconnect);
        tintMenuItem(switchPriceLinkItem);
        tintMenuItem(reconnectItem);

        setReconnectEnabled(true);
        updateSwitchVisibility();
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the visible flag set in onResume and the reconnect-prompted flag, so the session
        // no longer reports this screen as open or prompted.
        apiApplication.getSessionState().setConnectionStatusVisible(false);
        apiApplication.getSessionState().setReconnectPrompted(false);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_switch_price_link:
                // Toggles the popup, anchored to the action view captured during layout.
                if (!priceLinkPopup.isShowing()) {
                    priceLinkPopup.show(switchPriceLinkView, 0, false);
                } else {
                    priceLinkPopup.hide();
                }
                break;
            case R.id.action_reconnect:
                reconnect();
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops listener callbacks while the screen is in the background; onResume adds the
        // listener back.
        apiProxyWrapper.removeListener(statusListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        apiApplication.getSessionState().setConnectionStatusVisible(true);
        apiProxyWrapper.addListener(statusListener);
        toolbar.setTitle(
            TextRegistry.getText(languageId, TextKey.CONSTATUS_CAPTION));

        updateSwitchVisibility();

        final Intent intent = getIntent();
        final ConnectionsStatusListActivity activity = this;
        // Posted to the handler so the dialog is shown after onResume has returned.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Marks the session as prompted before showing the dialog. Closing the dialog runs
                // the same reconnect as the menu item.
                if (intent.hasExtra("ShowReconnectDlg")) {
                    apiApplication.getSessionState().setReconnectPrompted(true);
                    String msg = TextRegistry
                        .getText(languageId, TextKey.MSG_RECONNECT_ALERT);
                    UiHelper.showMessageDialog((Activity) activity, languageId, msg, new DismissListener() {
                        @Override
                        public void onClose() {
                            ConnectionsStatusListActivity.this.reconnect();
                        }
                    });
                    // the prompt is shown only once per intent
                    intent.removeExtra("ShowReconnectDlg");
                }

            }
        });
    }
}
