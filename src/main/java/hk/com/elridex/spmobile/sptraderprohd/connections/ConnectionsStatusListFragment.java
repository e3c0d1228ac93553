/*
 * Lists each entry of the API proxy's connection status map as a row with a status title, a host
 * description and a colored icon. Below the list, a scrolling text view holds a login status log.
 * onResume registers a ConnectionStatusListener and rebuilds the list, and onPause removes the
 * listener. Each refresh rebuilds the rows from scratch in the list the adapter holds, then
 * notifies the adapter. When all links are valid and the session asks to return after
 * reconnecting, the hosting activity is finished one second later.
 */
package hk.com.elridex.spmobile.sptraderprohd.connections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.common.SPConnectionInfo;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spapi.profile.persistence.dto.TServerLink;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConnectionsStatusListFragment extends BaseFragment {
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<DeviceListItem> entries = new ArrayList<DeviceListItem>();
    private ListView listView;
    private ScrollView scrollView;
    private TextView loginStatusText;
    private DeviceListAdapter adapter;
    /**
     * Created in onActivityCreated and added to or removed from apiProxyWrapper on resume and
     * pause.
     */
    private ConnectionStatusListener receiver;

    // host types: 80 and 81 transaction links, 83 price link, 88 info link
    private String buildStatusText(SPConnectionInfo connectionStatus) {
        // Builds "<link type>: [SSL]<connected state> (<login state>)" from localized text, with
        // no space between the SSL text and the connected state. An unknown host type leaves the
        // label empty. An unknown login status leaves the parentheses empty.
        StringBuilder sb = new StringBuilder();
        switch (connectionStatus.HostType) {
            case 80:
            case 81:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.TRANSACTION_LINK));

                break;
            case 83:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.PRICE_LINK));

                break;
            case 88:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.INFO_LINK));

                break;
        }

        sb.append(":").append(" ");
        if (connectionStatus.SecureConnection) {
            sb.append(
                TextRegistry
                    .getText(languageId, TextKey.SSL));

        }
        sb.append(
            connectionStatus.IsConnected
                ? TextRegistry
                .getText(languageId, TextKey.CONNECTED)
                : TextRegistry
                .getText(languageId, TextKey.DISCONNECTED))
            .append(" (");

        // Login status codes 1 to 6 map to not logged in, logging in, logged in, login failed,
        // logged out and API blocked.
        switch (connectionStatus.LoginStatus) {
            case 1:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.CONMSG_NOTLOGIN));

                break;
            case 2:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.CONMSG_LOGGIN));

                break;
            case 3:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.CONMSG_LOGGEDIN));

                break;
            case 4:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.CONMSG_LOGINFAILED));

                break;
            case 5:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.CONMSG_LOGGEDOUT));

                break;
            case 6:
                sb.append(
                    TextRegistry
                        .getText(languageId, TextKey.CONMSG_APIBLOCKED));

        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Host and port, plus the group name in parentheses when one is found. For example, port 8080
     * on host h in group G gives "h:8080 (G)". StringUtils.isNotEmpty also skips a null name.
     */
    private String buildHostText(SPConnectionInfo connectionStatus) {
        StringBuilder sb = new StringBuilder();
        sb.append(connectionStatus.Host).append(":")
            .append(connectionStatus.Port);

        String groupName = findGroupName(connectionStatus);
        if (StringUtils.isNotEmpty(groupName)) {
            sb.append(" (").append(groupName).append(")");
        }

        return sb.toString();
    }

    /**
     * Returns null when there is no connection profile. Returns an empty string when there is no
     * linked system profile or no match. buildHostText treats both results alike.
     */
    private String findGroupName(SPConnectionInfo connectionStatus) {
        ConnectionProfile profile = apiApplication.getSessionState()
            .getConnectionProfile();
        if (profile == null) {
            return null;
        }

        SystemProfile systemProfile = profile.getLinkedSystemProfile();
        if (systemProfile == null) {
            return "";
        }

        String host = connectionStatus.Host;
        // Transaction links match on host only and return the link's description. Info and price
        // links match on both host and port against each group's info or quote price link
        // definition. The first matching entry wins.
        switch (connectionStatus.HostType) {
            case 80:
            case 81:
                if (systemProfile.gettServerLinkList() != null) {
                    for (int i = 0; i < systemProfile.gettServerLinkList().size(); i++) {
                        TServerLink tLink = systemProfile.gettServerLinkList().get(i);
                        if (StringUtils.equals(host, tLink.getHost())) {
                            return tLink.getHostDesc();
                        }
                    }
                }
                break;
            case 88:
                if (systemProfile.getPriceLinkGroupList() != null) {
                    for (int i = 0; i < systemProfile.getPriceLinkGroupList().size(); i++) {
                        PriceLinkGroup group = systemProfile.getPriceLinkGroupList().get(i);
                        if (group.getInfoLinkDef() != null && StringUtils.equals(host, group.getInfoLinkDef().Host)) {
                            if (connectionStatus.Port == group.getInfoLinkDef().Port) {
                                return group.getGroupName();
                            }
                        }
                    }
                }
                break;
            case 83:
                if (systemProfile.getPriceLinkGroupList() != null) {
                    for (int i = 0; i < systemProfile.getPriceLinkGroupList().size(); i++) {
                        PriceLinkGroup group = systemProfile.getPriceLinkGroupList().get(i);
                        if (group.getQuotePriceLinkDef() != null && StringUtils.equals(host, group.getQuotePriceLinkDef().Host)) {
                            if (connectionStatus.Port == group.getQuotePriceLinkDef().Port) {
                                return group.getGroupName();
                            }
                        }
                    }
                }
                break;
        }
        return "";
    }

    // login status 3 is logged in
    private int statusIcon(SPConnectionInfo connectionStatus) {
        // Green when connected and logged in (status 3), yellow when connected with any other
        // login status, and red whenever disconnected.
        return connectionStatus.IsConnected
            && connectionStatus.LoginStatus == 3
            ? R.drawable.greenicon
            : connectionStatus.IsConnected
            && connectionStatus.LoginStatus != 3
            ? R.drawable.yellowicon
            : R.drawable.redicon;
    }


    public void onDataChanged() {

    }

    /**
     * Casts the hosting activity to BaseActivity, which appends the message to the login status
     * text inside the scroll view.
     */
    public void appendLoginStatus(String message) {
        ((BaseActivity) getActivity()).appendText(
            loginStatusText, scrollView, message);
    }

    /**
     * Rebuilds every row from the current status map, in the map's iteration order.
     */
    public void refreshList() {
        this.entries.clear();

        final ConnectionStatusInfo connInfo = apiProxyWrapper.getConnectionStatusInfo();

        for (Map.Entry<Integer, SPConnectionInfo> entry : connInfo
            .getConnectionStatusMap().entrySet()) {
            SPConnectionInfo connectionInfo = entry.getValue();

            DeviceListItem entry2 = new DeviceListItem();

            entry2.setTitle((CharSequence) buildStatusText(connectionInfo));
            entry2.setDescription(buildHostText(connectionInfo));
            entry2.setIconResId(statusIcon(connectionInfo));

            entries.add(entry2);
        }

        adapter.notifyDataSetChanged();

        // Finishes the hosting activity one second after the list shows every link valid, but only
        // when the session is set to return after reconnecting. The catch absorbs the exception if
        // the fragment has no activity by then.
        if (connInfo.getValidLinks() == connInfo.getTotalLinks() && apiApplication.getSessionState().shouldReturnAfterReconnect()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getActivity().finish();
                    } catch (Exception e) {

                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, with the view's context, and onResume's refreshList relies
        // on it already existing.
        adapter = new DeviceListAdapter(getView().getContext(), entries);
        listView.setAdapter(adapter);

        receiver = new ConnectionStatusListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_status_list, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        // The scroll view id comes from the material library's resources, not the app's R.
        scrollView = (ScrollView) view.findViewById(com.google.android.material.R.id.scrollView);
        loginStatusText = (TextView) view.findViewById(R.id.textViewLoginStatus);
        loginStatusText.setText("");

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Matches the addListener in onResume, so events stop arriving while the fragment is
        // paused.
        apiProxyWrapper.removeListener(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        apiProxyWrapper.addListener(receiver);

        // Refreshes at once so the list reflects the current map without waiting for a listener
        // event.
        refreshList();
    }

}
