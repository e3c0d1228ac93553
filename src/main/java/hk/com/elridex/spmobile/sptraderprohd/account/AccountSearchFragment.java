/*
 * Searches accounts through the REST service and lists the matches. Selecting a match makes it the
 * session account and opens the quote and add-order screen. search shows the progress bar and
 * sends the request. The callback reads and parses the JSON array with Gson, then posts to the
 * fragment's handler so showResults rebuilds the list there. onCreateView must bind listView and
 * messageView before onActivityCreated creates the adapter that uses them.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.account.json.AccountResult;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class AccountSearchFragment extends BaseFragment {

    private TextView messageView;
    private ListView listView;
    private DeviceListAdapter adapter;
    /**
     * The adapter is handed this same list instance, so results are cleared and refilled in place;
     * swapping in a new list would leave the adapter showing the old rows.
     */
    private List<DeviceListItem> results = new ArrayList();

    private void showResults(AccountResult[] list) {
        results.clear();
        // A null or empty array leaves the list cleared and shows the empty-result message
        // instead.
        if (ArrayUtils.isNotEmpty(list)) {
            for (AccountResult item: list) {
                DeviceListItem deviceItem = new DeviceListItem();
                deviceItem.setTitle(item.getAccNo());
                deviceItem.setTitleTextSize(15);
                deviceItem.setSubtitle(item.getAccName());
                deviceItem.setSubtitleTextSize(14);
                deviceItem.setCheckable(false);
                deviceItem.setShowIndicator(false);
                deviceItem.setDataType(3);
                // The AccountResult travels with the row so the click listener can get it back
                // through the view tag.
                deviceItem.setData(item);
                results.add(deviceItem);
            }
        }
        else {
            UiHelper.showMessage(getActivity(), languageId, TextRegistry.getText(languageId, TextKey.EMPTY_SEARCH_RESULT));
        }
        // Called in both branches, so an empty search also clears any rows that were shown before.
        adapter.notifyDataSetChanged();
    }

    public void search(final String accountNo) {
        showProgressBar();
        apiApplication.getApiRequestService().searchSigned(accountNo, new RestServiceCallback(this) {
            @Override
            public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
                // OkHttp's string() consumes the response body, so it can be read only once, here
                // on the callback thread before the hand-off.
                String json = response.body().string();
                try {
                    final AccountResult[] list = AccountSearchFragment.this.apiApplication.getGson().fromJson(json, AccountResult[].class);
                    // Only the adapter update is posted to the handler; parsing stays on the
                    // callback thread.
                    AccountSearchFragment.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showResults(list);
                        }
                    });
                } catch (Exception ex) {
                    // parse errors are ignored
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreateView because it needs the inflated view's context,
        // and listView has already been bound by then.
        adapter = new DeviceListAdapter(getView().getContext(), results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AccountClickListener());

        messageView.setText(TextRegistry.getText(languageId, TextKey.MSG_ACCOUNTSEARCH_ATLEAST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_search, container, false);
        listView = (ListView)view.findViewById(android.R.id.list);
        messageView = (TextView)view.findViewById(R.id.sectionTitleView);

        progressBarContainer = view.findViewById(R.id.progressBarContainer);
        return view;
    }

    class AccountClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The row's tag is the adapter's ItemViewHolder, and its data is the AccountResult
            // stored by showResults.
            AccountResult account = (AccountResult)((DeviceListAdapter.ItemViewHolder)view.getTag()).getData();
            String selectedDevice = account.getAccNo();
            String currentDevice = apiProxyWrapper.getAccountNo();
            // Example: current "A1" and selected "A2" take the else branch, which sets "A2" and
            // then calls replaceAccount("A1"). An empty value on either side, or current "A1" with
            // selected "A1", calls selectAccount with the selected number instead.
            if (StringUtils.isEmpty(selectedDevice)
                    || StringUtils.isEmpty(currentDevice)
                    || currentDevice.equals(selectedDevice)) {
                apiProxyWrapper.setAccountNo(selectedDevice);
                apiProxyWrapper.selectAccount(selectedDevice);
            }
            else {
                apiProxyWrapper.setAccountNo(selectedDevice);
                apiProxyWrapper.replaceAccount(currentDevice);
            }

            // Runs after either branch, so every click leads on to the quote and add-order screen.
            UiHelper.startQuoteAddOrder(getActivity(), true);

        }
    }
}
