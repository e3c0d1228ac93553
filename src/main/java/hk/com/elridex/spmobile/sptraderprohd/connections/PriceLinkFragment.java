/*
 * Shows the price link groups of the active connection profile's linked system as a list and lets
 * the user switch to one of them. onClick2 binds the ListView, the title and an adapter over the
 * shared items list. refreshList rebuilds those items from the active profile. init calls
 * refreshList and then loadLatencies, which copies cached latencies into each group on the
 * application executor and posts another refreshList to the host's Handler. Each row's button
 * carries its group index as tag, and SwitchClickListener uses it to store that index in the
 * session state and connect the group's links.
 */
package hk.com.elridex.spmobile.sptraderprohd.connections;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.common.SPConnectionInfo;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.LinkDef;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseController;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.DecimalUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PriceLinkFragment extends BaseController {

    private ListView listView;
    private TextView titleView;

    /**
     * Adapter and items share one list object: refreshList clears and refills items in place and
     * then notifies the adapter, so assigning a new list would detach it from the adapter.
     */
    private DeviceListAdapter adapter;

    private List<DeviceListItem> items = new ArrayList<DeviceListItem>();

    /**
     * One listener instance serves every row; rows are told apart only by the Integer tag set in
     * refreshList.
     */
    private SwitchClickListener switchListener = new SwitchClickListener();

    public PriceLinkFragment(BaseActivity host) {
        super(host);
    }

    /**
     * Copies latencies off the calling thread through the application executor, then hands the
     * redraw to the host's Handler because refreshList touches views; the cache key is the
     * quote-price link's "host:port", so host h with port 9000 gives "h:9000", and groups without
     * a quote-price link keep their previous latency.
     */
    private void loadLatencies(final ConnectionProfile connProfile) {
        if (connProfile == null) { return; }

        application.getExecutor().submit(new Runnable() {

            @Override
            public void run() {
                SystemProfile systemProfile = connProfile.getLinkedSystemProfile();
                if (systemProfile != null && systemProfile.getPriceLinkGroupList() != null) {
                    for (PriceLinkGroup group : systemProfile.getPriceLinkGroupList()) {
                        if (group.getQuotePriceLinkDef() == null) { continue; }
                        String key = group.getQuotePriceLinkDef().Host + ":" + group.getQuotePriceLinkDef().Port;
                        group.setLatency(application.getSpeedTestManager().getCachedLatency(key));
                    }
                }

                // Posted whether or not any group was updated.
                refreshLater(connProfile);
            }

        });
    }

    /**
     * Writes up to two parts: the quote-price link as "<label>: host:port" ending in CRLF, then
     * the info link with no trailing break; a group with neither link adds nothing and its row
     * gets an empty description.
     */
    private void appendLinkDetails(PriceLinkGroup group, StringBuilder sb) {
        if (group.getQuotePriceLinkDef() != null) {
            sb.append(TextRegistry.getText(apiProxy, TextKey.QUOTE_PRICE));
            sb.append(":").append(" ");
            sb.append(group.getQuotePriceLinkDef().Host).append(":");
            sb.append(group.getQuotePriceLinkDef().Port).append("\r\n");
        }
        if (group.getInfoLinkDef() != null) {
            sb.append(TextRegistry.getText(apiProxy, TextKey.INFO));
            sb.append(":").append(" ");
            sb.append(group.getInfoLinkDef().Host).append(":");
            sb.append(group.getInfoLinkDef().Port);
        }

    }

    /**
     * A link counts as in use when the status map holds an entry for its host type whose Host
     * equals the link's Host; only the host is compared, not the port.
     */
    private boolean isLinkInUse(ConnectionStatusInfo connInfo, LinkDef def) {
        if (def == null) { return false; }
        SPConnectionInfo connectionInfo = connInfo.getConnectionStatusMap().get(def.HostType);
        if (connectionInfo == null) { return false; }

        return StringUtils.equals(connectionInfo.Host, def.Host);
    }

    private void refreshLater(final ConnectionProfile connProfile) {
        Handler handler = getHost().getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    /**
     * The first refresh shows the list at once, and loadLatencies later triggers a second one;
     * both need onClick2 to have run, since refreshList uses the views bound there.
     */
    @Override
    public void init() {
        refreshList();
        ConnectionProfile connProfile = application.getSessionState().getActiveProfile();
        if (connProfile == null) { return; }
        loadLatencies(connProfile);
    }

    /**
     * Looks up the list and the section title inside the given view and attaches a new adapter
     * over items; this must happen before any refreshList call.
     */
    @Override
    public void onClick2(View v) {
        listView = (ListView)v.findViewById(android.R.id.list);
        titleView = (TextView)v.findViewById(R.id.sectionTitleView);

        adapter = new DeviceListAdapter(getHost(), items);
        listView.setAdapter(adapter);
    }

    @Override
    public void release() {
        // do nothing
    }

    /**
     * onClick2 must have run first, because titleView and adapter are set there.
     */
    public void refreshList() {
        titleView.setText(TextRegistry.getText(apiProxy, TextKey.SWITCH_PRICE_LINK));

        // The list is emptied and the adapter notified before any early return, so a missing
        // profile, system profile or group list shows an empty list rather than stale rows.
        items.clear();
        adapter.notifyDataSetChanged();

        ConnectionProfile connProfile = application.getSessionState().getActiveProfile();
        if (connProfile == null) { return; }

        SystemProfile systemProfile = connProfile.getLinkedSystemProfile();
        if (systemProfile == null) { return; }
        ConnectionStatusInfo connectionInfo = apiWrapper.getConnectionStatusInfo();

        if (systemProfile.getPriceLinkGroupList() == null) { return; }

        // i is the row position and also the index into getPriceLinkGroupList that
        // SwitchClickListener reads back from the row's tag.
        int i = 0;
        for (PriceLinkGroup group : systemProfile.getPriceLinkGroupList()) {
            StringBuilder sb = new StringBuilder();
            appendLinkDetails(group, sb);

            DeviceListItem listItem = new DeviceListItem();
            listItem.setCheckable(false);
            listItem.setButtonVisible(true);
            listItem.setMaxLines(Integer.valueOf(5));
            listItem.setLeftWeight(0.4f);
            listItem.setRightWeight(0.6f);

            StringBuilder sbTitle = new StringBuilder();
            sbTitle.append(group.getGroupName());
            // Latency appears only when the setting is on and there are at least two groups; it is
            // read from the cache again rather than from the group, and a cache hit is formatted
            // by DecimalUtil.formatOneDecimal inside "   [...ms]", while a cache miss or a missing
            // quote-price link shows "   [ - ] ".
            if (application.isLatencyDisplayEnabled() && systemProfile.getPriceLinkGroupList().size() > 1) {
                LinkDef quoteDef = group.getQuotePriceLinkDef();
                Double ping = quoteDef == null ? null
                        : application.getSpeedTestManager().getCachedLatency(quoteDef.Host + ":" + quoteDef.Port);
                if (ping != null) {
                    sbTitle.append("   [");
                    sbTitle.append(DecimalUtil.formatOneDecimal(ping.doubleValue()));
                    sbTitle.append("ms]");
                }
                else {
                    sbTitle.append("   [ - ] ");
                }
            }
            if (isLinkInUse(connectionInfo, group.getQuotePriceLinkDef())) {
                sbTitle.append(" ").append("[");
                sbTitle.append(TextRegistry.getText(apiProxy, TextKey.IN_USE));
                sbTitle.append("]");
            }

            listItem.setTitle((CharSequence)sbTitle.toString());
            listItem.setDescription(sb.toString());
            listItem.setTag((Object)Integer.valueOf(i));
            listItem.setOnClickListener(switchListener);
            listItem.setButtonText(TextRegistry.getText(apiProxy, TextKey.SWITCH));

            items.add(listItem);
            i++;
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Reacts only when the clicked view is a Button and casts its tag to the Integer index set in
     * refreshList. The index is looked up in the current group list, so it relies on that list
     * keeping the order it had when the rows were built. The index is saved in the session state
     * under the system id and 83 before the quote-price link and then the info link are connected,
     * each only if present, and the popup is hidden afterwards.
     */
    class SwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof Button) {
                int idx = (Integer)((Button)v).getTag();
                ConnectionProfile connProfile =
                        application.getSessionState().getActiveProfile();
                SystemProfile systemProfile = connProfile.getLinkedSystemProfile();
                if (systemProfile == null) { return; }

                PriceLinkGroup priceLinkGroup = systemProfile.getPriceLinkGroupList().get(idx);

                application.getSessionState().setSlotValue(systemProfile.getSystemId(), 83, idx);

                if (priceLinkGroup.getQuotePriceLinkDef() != null) {
                    apiWrapper.connectQuotePrice(priceLinkGroup.getQuotePriceLinkDef().Host, priceLinkGroup.getQuotePriceLinkDef().Port);
                }
                if (priceLinkGroup.getInfoLinkDef() != null) {
                    apiWrapper.connectInfo(priceLinkGroup.getInfoLinkDef().Host, priceLinkGroup.getInfoLinkDef().Port);
                }
                popup.hide();
            }
        }
    }
}
