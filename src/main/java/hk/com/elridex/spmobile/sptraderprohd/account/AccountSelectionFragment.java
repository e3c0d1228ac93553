/*
 * Shows a spinner of the login's accounts so the user can switch between them. onResume registers
 * the account listener and rebuilds the list from the account cache, selecting the proxy's current
 * account; onPause removes the listener. accountItems is shared with the spinner adapter and is
 * changed in place. SpinnerListener uses a touch flag to tell picks made by the user apart from
 * setSelection calls made in code.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AccountSelectionFragment extends BaseFragment {
    private Spinner accountSpinner;
    private TextView accountLabel;
    private AccountSelectionDataListener accountObserver;

    private SpinnerListener spinnerListener;
    private ArrayAdapter<NamedValue<String>> spinnerAdapter;

    private String selectedAccount;
    private List<NamedValue<String>> accountItems = new ArrayList<>();

    /**
     * Scans the list and stops at the first value that matches, or uses index 0 when the value is
     * empty, null or absent. Example: values [A, B, C] with "B" give 1, while "" or "Z" give 0.
     */
    private void selectItem(Spinner spinner, List<NamedValue<String>> items, String selectedValue) {
        int index = 0;
        int selection = 0;
        for (NamedValue<String> item : items) {
            if (StringUtils.equals(item.getValue(), selectedValue) && StringUtils.isNotEmpty(selectedValue)) {
                selection = index;
                break;
            }
            index++;
        }
        spinner.setSelection(selection);
    }

    private void setupSpinner() {
        // Wraps accountItems directly, so refreshAccounts can change that list and just call
        // notifyDataSetChanged.
        spinnerAdapter = new ArrayAdapter<NamedValue<String>>(getActivity(), R.layout.custom_spinner_item, accountItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(spinnerAdapter);
    }

    public void refreshAccounts() {
        accountItems.clear();

        for (String item: apiProxyWrapper.getAccountDataManager().getAccountCache().getMultiAccountList()) {
            // Each entry uses the account number as both its label and its value.
            AccountLabeledValue accountNo = new AccountLabeledValue(item, item);
            accountItems.add(accountNo);
        }
        spinnerAdapter.notifyDataSetChanged();

        // Read after the list is rebuilt, so the selection points at an entry that is present in
        // the new list.
        selectedAccount = apiProxyWrapper.getAccountNo();
        selectItem(accountSpinner, accountItems, selectedAccount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_selection, container, false);
        accountSpinner = (Spinner)view.findViewById(R.id.spinnerAccounts);
        accountLabel = (TextView)view.findViewById(R.id.textViewAccount);

        spinnerListener = new SpinnerListener();
        setupSpinner();
        accountSpinner.setOnItemSelectedListener(spinnerListener);
        accountSpinner.setOnTouchListener(spinnerListener);
        // Given this fragment when created; it is registered with the proxy only between onResume
        // and onPause.
        accountObserver = new AccountSelectionDataListener(this);
        return view;
    }

    @Override
    public void onPause() {
        // The listener is removed before the base pause logic runs, so account updates stop once
        // the fragment is no longer in the foreground.
        apiProxyWrapper.removeAccountListener(accountObserver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        apiProxyWrapper.addAccountListener(accountObserver);
        refreshAccounts();
    }

    @Override
    public void refreshLabel() {
        accountLabel.setText(TextRegistry.getText(languageId, TextKey.ACCOUNT_NO));
    }

    // Only reacts to selections that follow a user touch, not programmatic ones.
    class SpinnerListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
        private boolean userTouched = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false lets the touch go on to the spinner, so the spinner still opens its
            // dropdown.
            userTouched = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selections from setSelection in refreshAccounts or selectItem arrive without a touch
            // first, so they do not switch the account.
            if (userTouched) {
                try {
                    String account = accountItems.get(position).getValue();
                    apiProxyWrapper.selectAccount(account);
                } catch (Exception e) {
                    SPLog.e(LOG_TAG, "Exception:", e);
                    // If switching fails, the spinner goes back to whatever account the proxy
                    // still reports.
                    selectItem(accountSpinner, accountItems, apiProxyWrapper.getAccountNo());
                }
                // The flag is cleared after each selection that is acted on, so later changes made
                // in code are ignored until the user touches the spinner again.
                userTouched = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


}
