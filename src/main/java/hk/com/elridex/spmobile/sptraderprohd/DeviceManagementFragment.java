/*
 * Lists the user's registered devices and lets the user remove another device, the current one or
 * all of them. On each resume the fragment registers deviceListener with apiProxyWrapper and
 * requests the device list. updateDeviceList turns a reply into deviceItems, the list shared with
 * DeviceListAdapter, and then adds one extra "all devices" row. Tapping a row opens a confirmation
 * dialog, and on confirmation the user device manager sends the removal. On success it either logs
 * out (current or all devices) or drops the tapped row. onCreateView must find the views before
 * onActivityCreated builds the adapter around them.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.spmessage.tserver.DeviceListReplyMessage;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.notification.json.common.CommonResponseMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class DeviceManagementFragment extends BaseFragment {

    /**
     * Created in onActivityCreated; it is registered with apiProxyWrapper only between onResume
     * and onPause.
     */
    private DeviceListListener deviceListener;

    private ListView listView;
    private DeviceListAdapter adapter;
    private TextView currentDeviceHeader;
    private TextView currentDeviceValue;

    /**
     * Backing list handed to DeviceListAdapter in onActivityCreated. updateDeviceList clears and
     * refills this same instance, and the click handler indexes into it and removes from it.
     * Reassigning the field would leave the adapter showing the old list.
     */
    private List<DeviceListItem> deviceItems = new ArrayList();

    /**
     * Replaces every character except dashes with 'x' and keeps the last four characters visible.
     * For example, "ABCD-1234-EFGH" (length 14) masks indices 0 to 9 and gives "xxxx-xxxx-EFGH". A
     * serial of four or fewer characters comes back unchanged, and null or empty gives an empty
     * string.
     */
    private String maskSerial(String serial) {
        if(StringUtils.isEmpty(serial)) return "";
        StringBuilder maskedSerial = new StringBuilder(serial);
        try {
            for (int i = 0; i < serial.length() - 4; i++) {
                if (maskedSerial.charAt(i) != '-') {
                    maskedSerial.setCharAt(i, 'x');
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return maskedSerial.toString();
    }

    /**
     * Rebuilds deviceItems from a device list reply. Each serial in the semicolon-separated serial
     * list gives one row, and the device info entry at the same index supplies that row's label.
     * Each row's value is its masked serial, and a final "all devices" row is appended.
     */
    public void updateDeviceList(DeviceListReplyMessage deviceListReplyMessage) {
        deviceItems.clear();

        // Serials use split, which drops empty tokens. Device infos use splitPreserveAllTokens,
        // which keeps them, so "a;;b" gives three info entries with an empty middle one.
        String[] serialNos = StringUtils.split(deviceListReplyMessage.getSerialNoList(), ';');
        String[] deviceInfos = StringUtils.splitPreserveAllTokens(deviceListReplyMessage.getDeviceInfoList(), ';');

        for (int i = 0; i < serialNos.length; i++) {
            DeviceItem deviceItem = new DeviceItem();
            if (ArrayUtils.isNotEmpty(serialNos)) {
                deviceItem.serialNo = StringUtils.defaultString(serialNos[i]);
            }
            // The index guard leaves deviceInfo null when the info list is shorter than the serial
            // list. A null info later splits to null, and that row gets no model or name.
            if (ArrayUtils.isNotEmpty(deviceInfos) && i < deviceInfos.length) {
                deviceItem.deviceInfo = StringUtils.defaultString(deviceInfos[i]);
            }

            StringBuilder displayText = new StringBuilder();
            // Comparing this with the row's serial decides both the in-use prefix and the red
            // span. The two must stay in step, because the span length is taken from inUseText.
            String currentDevice = apiApplication.getDeviceSerialNo();
            String inUseText = "[" + TextRegistry.getText(languageId, TextKey.IN_USE) + "]";
            if (StringUtils.equals(currentDevice, deviceItem.serialNo)) {
                displayText.append(inUseText);
                displayText.append("\r\n");
            }

            // Device info is a comma-separated list of key:value pairs; for example,
            // "MODEL:X1,NAME:Work" yields the label "X1 (Work)". Pairs that do not split into
            // exactly two parts, such as "A:B:C" or "A:", are skipped, and a repeated key keeps
            // its last value.
            String[] infos = StringUtils.split(deviceItem.deviceInfo, ",");
            Map<String, String> infoMap = new HashMap<>();
            if (ArrayUtils.isNotEmpty(infos)) {
                for (String info : infos) {
                    String[] pair = StringUtils.split(info, ":");
                    if (!ArrayUtils.isEmpty(pair) && pair.length == 2) {
                        infoMap.put(pair[0], pair[1]);
                    }
                }
            }

            if (infoMap.containsKey("MODEL")) {
                displayText.append(infoMap.get("MODEL"));
            }

            // With NAME but no MODEL, the label starts with " (", since nothing precedes the
            // bracket.
            if (infoMap.containsKey("NAME")) {
                displayText.append(" (");
                displayText.append(infoMap.get("NAME"));
                displayText.append(")");
            }

            SpannableString ss = new SpannableString(displayText.toString());
            if (StringUtils.equals(currentDevice, deviceItem.serialNo)) {
                // The span starts at offset 0 and covers only the in-use prefix, which is why that
                // prefix is appended before the model and name.
                ss.setSpan(new ForegroundColorSpan(UiHelper.colorRed700), 0, inUseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The plain label is shown in the removal question only for devices other than the
            // current one, so the in-use prefix never appears there.
            deviceItem.displayText = displayText.toString();

            DeviceListItem deviceListItem = new DeviceListItem();
            deviceListItem.setLabel(ss);
            deviceListItem.setLabelTextSize(15);
            deviceListItem.setValue(maskSerial(deviceItem.serialNo));
            deviceListItem.setValueTextSize(14);
            deviceListItem.setLabelWeight(0.6f);
            deviceListItem.setValueWeight(0.4f);
            deviceListItem.setChecked(false);
            // The DeviceItem travels with the row so the click handler can read the serial and
            // label back from the view holder.
            deviceListItem.setData(deviceItem);

            deviceItems.add(deviceListItem);
        }

        // add all devices link
        DeviceListItem deviceListItem = new DeviceListItem();
        // This row gets no data and no value. The click handler relies on that: a null DeviceItem
        // marks the all-devices choice.
        deviceListItem.setLabel(TextRegistry.getText(languageId, TextKey.ALL_DEVICES));
        deviceListItem.setLabelTextSize(15);

        deviceListItem.setLabelWeight(0.9f);
        deviceListItem.setValueWeight(0.1f);
        deviceListItem.setChecked(false);

        deviceItems.add(deviceListItem);

        // The adapter is told in the same pass as the rows change (DeviceListListener posts the
        // reply to the main thread); the sync is posted through the fragment's handler. It gets
        // the serials exactly as they were split from the reply.
        adapter.notifyDataSetChanged();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // sync
                apiApplication.getUserDeviceManager().syncUserDevice(getSpActivity(), serialNos);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built here because it needs the inflated view's context; listView was
        // already assigned in onCreateView, which runs first.
        adapter = new DeviceListAdapter(getView().getContext(), deviceItems);
        listView.setAdapter(adapter);
        // The listener keeps the activity, cast to BaseActivity, for the logout after removing the
        // current device or all devices.
        listView.setOnItemClickListener(new DeviceItemClickListener((BaseActivity)getActivity()));
        deviceListener = new DeviceListListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_device_management, container, false);
        listView = rootView.findViewById(android.R.id.list);
        currentDeviceHeader = rootView.findViewById(R.id.textViewCurrentDeviceHeader);
        currentDeviceValue = rootView.findViewById(R.id.textViewCurrentDeviceVal);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with addListener in onResume, so the listener is added once per resume and removed
        // once per pause.
        apiProxyWrapper.removeListener(deviceListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        apiApplication.getActivityTracker().setCurrentActivity(getActivity());
        apiProxyWrapper.addListener(deviceListener);

        // The header and the masked current serial are refreshed on every resume, before a fresh
        // device list is requested.
        currentDeviceHeader.setText(TextRegistry.getText(languageId, TextKey.CURRENT_DEVICE_ID));

        currentDeviceValue.setText(maskSerial(apiApplication.getDeviceSerialNo()));

        apiProxyWrapper.requestDeviceList();
    }

    @Override
    public void refreshLabel() {

    }

    /**
     * Handles taps on every row, including the all-devices row. It classifies the target, asks for
     * confirmation and sends the removal.
     */
    class DeviceItemClickListener implements AdapterView.OnItemClickListener {

        private BaseActivity activity;

        DeviceItemClickListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

            String name;
            // Type codes used below: 0 is the current device, 1 is all devices and 2 is another
            // device. Any type other than 2 ends in logout.
            int type;
            boolean isAll;
            String serial;

            // Row data is read from the view holder in the view's tag, not from deviceItems, so it
            // depends on DeviceListAdapter storing that tag.
            DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder) view.getTag();
            DeviceItem data = (DeviceItem) holder.getData();
            if(data == null) {
                // all devices link
                isAll = true;
                type = 1;
                serial = null;
                name = TextRegistry.getText(languageId, TextKey.ALL_DEVICES);
            } else {
                isAll = false;

                if (StringUtils.equals(apiApplication.getDeviceSerialNo(), data.serialNo)) {
                    // current device
                    type = 0;
                    name = TextRegistry.getText(languageId, TextKey.CURRENT_DEVICE);
                } else {
                    // other devices
                    type = 2;
                    name = data.displayText;
                }
                serial = data.serialNo;
            }

            // Every {0} in the question template is replaced with the name in double quotes; for
            // example, a name of Tablet appears as "Tablet".
            String question = StringUtils.replace(TextRegistry.getText(languageId,
                    TextKey.CONFIRM_REMOVE_DEVICE_QUESTION), "{0}", "\"" + name + "\"");
            final String info = TextRegistry.getText(languageId, TextKey.CONFIRM_REMOVE_DEVICE_INFO);

            final String finalSerial = serial;
            // The row object is captured now, so the success handler later removes this exact
            // object rather than whatever sits at this position then.
            final DeviceListItem clickedItem = deviceItems.get(position);

            final boolean finalIsAll = isAll;
            final int finalType = type;
            UiHelper.showCustomDialog(getActivity(), languageId, question, info,
                    TextRegistry.getText(languageId, TextKey.CONFIRM), TextRegistry.getText(languageId, TextKey.CANCEL),
                    UiHelper.colorRed700, 0, new ActionListener() {
                        @Override
                        public void onConfirm() {
                            // finalSerial is null for the all-devices row, where finalIsAll is
                            // true instead.
                            apiApplication.getUserDeviceManager().removeUserDevice(getSpActivity(), finalSerial, finalIsAll,
                                    new RestServiceCallback() {
                                        @Override
                                        public void onRestServiceFailure(Call call, IOException e) {
                                            // A failed call is only logged: there is no logout, no
                                            // throttle reset and no row removal.
                                            SPLog.e(LOG_TAG, "Exception:", e);
                                        }

                                        @Override
                                        public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                                            // The body is read once here. A reply that does not
                                            // parse as CommonResponseMessage is only logged, and
                                            // the throttle reset and removal handling run whatever
                                            // the reply contains.
                                            String responseBody = response.body().string();

                                            try {
                                                CommonResponseMessage commonResponseMessage = apiApplication.getGson().fromJson(responseBody, CommonResponseMessage.class);
                                                SPLog.d(LOG_TAG, ReflectionToStringBuilder.toString(commonResponseMessage));
                                            } catch (Exception e) {
                                                SPLog.e(LOG_TAG, "Exception:", e);
                                            }
                                            apiApplication.getUserDeviceManager().resetThrottleControl();

                                            finishRemoval();
                                        }

                                        private void finishRemoval() {
                                            if (finalType != 2) {
                                                // current device or all devices removed: log out
                                                apiProxyWrapper.notifyDevicesRemoved(finalType);
                                                String deviceToken = apiApplication.getDeviceToken();
                                                apiApplication.getPushManager().updateDeviceToken(deviceToken, "");
                                                // Logout uses the activity captured by the click
                                                // listener.
                                                UiHelper.logout(activity, apiProxyWrapper, "");
                                            } else {
                                                // other devices, remove the entry
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        apiProxyWrapper.notifyDeviceRemoved(finalType, finalSerial);
                                                        // The row that was tapped is removed, if it is
                                                        // still listed.
                                                        deviceItems.remove(clickedItem);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * Per-row data attached through setData: the raw serial, the raw device info string and the
     * plain label built in updateDeviceList.
     */
    class DeviceItem {
        public String serialNo;
        public String deviceInfo;
        public String displayText;
    }
}
