/*
 * Lets the user view and change one limit of one account, namely the credit limit, max margin,
 * trading limit or max loan limit, chosen by the TextKeyEnum intent extra for the account in the
 * AccountNo extra. onCreateView wires the views and listeners. onActivityCreated reads both
 * extras, sets the title and shows the Unlimited checkbox only for max margin and max loan limit.
 * onResume registers accountObserver and fills in the current value. The Change button or the
 * keyboard's send action calls submitChange, which sends the request through apiProxyWrapper.
 * showResult then either closes the screen or shows the error message.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiAccMkt;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.DecimalTextWatcher;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class ChangeAccountValueFragment extends BaseFragment {
    private TextView headerAccount;
    private TextView headerCcy;
    private TextView headerCurrentValue;
    private TextView headerNewValue;
    private EditText newValueInput;
    private Button changeButton;
    private Button closeButton;
    /**
     * Attached to newValueInput in onActivityCreated; its allow-zero setting depends on which
     * limit is being edited.
     */
    private DecimalTextWatcher amountWatcher;
    private TextView accountNo;
    private TextView accountName;
    private TextView ccy;
    private TextView currentValue;
    /**
     * Decides which limit every switch in the class works on; the TextKeyEnum extra must be
     * present, because switching on a null enum throws NullPointerException.
     */
    private TextKey textKey;
    private ChangeAccountValueAdminListener accountObserver;
    private String accountNoArg;
    private SPApiAccInfo accInfo;
    private View unlimitedContainer;
    private CheckBox unlimitedCheckBox;
    private TextView headerAccountName;
    /**
     * True for credit and trading limits, false for the two limits that offer Unlimited.
     */
    private boolean valueRequired;

    /**
     * Reads the new value and sends the change request for textKey; nothing is sent if the input
     * doesn't parse.
     */
    private void submitChange()
    {
        hideKeyboard();

        double newValue = 0;

        // When Unlimited is checked the field holds the localized Unlimited text, so parsing is
        // skipped and 0 is sent; loadAccountInfo also shows a stored 0 as Unlimited for these
        // limits.
        if (!this.unlimitedCheckBox.isChecked())
        {
            // Thousands separators are stripped first, so "1,234.5" parses as 1234.5; an empty
            // field throws NumberFormatException and reaches the invalid-input message.
            String newValueStr = this.newValueInput.getText().toString().replaceAll(",", "");

            try
            {
                newValue = Double.parseDouble(newValueStr);
            }
            catch (Exception ex)
            {
                UiHelper.showMessage(getActivity(), this.languageId, TextRegistry.getText(this.languageId, TextKey.INVALID_INPUT));
                return;
            }
        }

        // A textKey outside these four cases sends nothing.
        switch (this.textKey)
        {
            case CREDIT_LIMIT:
                this.apiProxyWrapper.changeCreditLimit(this.accountNoArg, newValue);
                break;
            case MAX_MARGIN:
                this.apiProxyWrapper.changeMaxMargin(this.accountNoArg, newValue);
                break;
            case TRADING_LIMIT:
                this.apiProxyWrapper.changeTradingLimit(this.accountNoArg, newValue);
                break;
            case MAX_LOAN_LIMIT:
                this.apiProxyWrapper.changeMaxLoanLimit(this.accountNoArg, newValue);
                break;
        }
    }

    /**
     * Shows the account number, name, base currency and current limit from the account cache; if
     * either the account info or its AccMkt is missing it returns and leaves the views as they
     * were.
     */
    public void loadAccountInfo()
    {
        this.accInfo = this.apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo(this.accountNoArg);
        if (this.accInfo == null)
        {
            return;
        }

        SPApiAccMkt accMkt = this.accInfo.AccMkt;
        if (accMkt == null)
        {
            return;
        }

        try
        {
            this.accountNo.setText(this.accInfo.AccNo);
            this.accountName.setText(accMkt.AccName);
            this.ccy.setText(accMkt.BaseCcy);

            switch (this.textKey)
            {
                case CREDIT_LIMIT:
                    this.currentValue.setText(CommonUtilsWrapper.getThousandsPriceStr(accMkt.CreditLimit, 2));
                    break;
                case MAX_MARGIN:
                    // A stored max margin of 0 is shown as Unlimited, matching the 0 that
                    // submitChange sends when Unlimited is checked.
                    if (accMkt.MaxMargin == 0)
                    {
                        this.currentValue.setText(TextRegistry.getText(this.languageId, TextKey.UNLIMITED));
                    }
                    else
                    {
                        this.currentValue.setText(CommonUtilsWrapper.getThousandsPriceStr(accMkt.MaxMargin, 2));
                    }
                    break;
                case TRADING_LIMIT:
                    this.currentValue.setText(CommonUtilsWrapper.getThousandsPriceStr(accMkt.TradingLimit, 2));
                    break;
                case MAX_LOAN_LIMIT:
                    if (accMkt.MaxLoanLimit == 0)
                    {
                        this.currentValue.setText(TextRegistry.getText(this.languageId, TextKey.UNLIMITED));
                    }
                    else
                    {
                        this.currentValue.setText(CommonUtilsWrapper.getThousandsPriceStr(accMkt.MaxLoanLimit, 2));
                    }
                    break;
            }

            // Focus is moved to the input only after every field has been filled without an
            // exception.
            this.newValueInput.requestFocus();
        }
        catch (Exception ex)
        {
            SPLog.e(LOG_TAG, "Exception: ", ex);
        }
    }

    /**
     * errCode 0 means success and leaves the screen; any other code shows msg. Both outcomes are
     * posted through getHandler() rather than run on the calling thread.
     */
    public void showResult(final int errCode, final String msg)
    {
        if (errCode == 0)
        {
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ChangeAccountValueFragment.this.getActivity().onBackPressed();
                }
            });
        }
        else
        {
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    UiHelper.showMessage(ChangeAccountValueFragment.this.getActivity(), ChangeAccountValueFragment.this.languageId, msg);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        this.amountWatcher = new DecimalTextWatcher(getContext(), this.languageId, this.newValueInput);
        this.newValueInput.addTextChangedListener(this.amountWatcher);
        this.accountObserver = new ChangeAccountValueAdminListener(this);

        // Fills accountNoArg and textKey, which loadAccountInfo and submitChange later rely on.
        if (getActivity().getIntent().hasExtra("AccountNo")) {
            this.accountNoArg = getActivity().getIntent().getExtras().getString("AccountNo");
        }
        if (getActivity().getIntent().hasExtra("TextKeyEnum")) {
            this.textKey = ((TextKey) getActivity().getIntent().getExtras().get("TextKeyEnum"));
        }

        String title = "";
        switch (this.textKey)
        {
            case CREDIT_LIMIT:
                title = TextRegistry.getText(this.languageId, TextKey.CHANGE_CREDIT_LIMIT);
                break;
            case MAX_MARGIN:
                title = TextRegistry.getText(this.languageId, TextKey.CHANGE_MAX_MARGIN);
                break;
            case TRADING_LIMIT:
                title = TextRegistry.getText(this.languageId, TextKey.CHANGE_TRADING_LIMIT);
                break;
            case MAX_LOAN_LIMIT:
                title = TextRegistry.getText(this.languageId, TextKey.CHANGE_MAX_LOAN_LIMIT);
                break;
        }
        getSpActivity().getSupportActionBar().setTitle(title);

        // Only the limits that accept Unlimited show the checkbox and have valueRequired cleared.
        switch (textKey)
        {
            case MAX_MARGIN:
            case MAX_LOAN_LIMIT:
                this.unlimitedContainer.setVisibility(View.VISIBLE);
                this.valueRequired = false;
                break;
            default:
                this.valueRequired = true;
                this.unlimitedContainer.setVisibility(View.GONE);
                break;
        }

        // Passes valueRequired straight through, so zero is allowed by the watcher for credit and
        // trading limits and not for the two limits whose zero means Unlimited.
        this.amountWatcher.setAllowZero(this.valueRequired);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_change_account_value, container, false);

        this.headerAccount = ((TextView)root.findViewById(R.id.textViewHeaderAccount));
        this.accountNo = ((TextView)root.findViewById(R.id.textViewAccount));
        this.headerAccountName = ((TextView)root.findViewById(R.id.textViewHeaderAccountName));
        this.accountName = ((TextView)root.findViewById(R.id.textViewAccountName));
        this.headerCcy = ((TextView)root.findViewById(R.id.textViewHeaderCcy));
        this.ccy = ((TextView)root.findViewById(R.id.textViewCcy));
        this.headerCurrentValue = ((TextView)root.findViewById(R.id.textViewHeaderCurrentValue));
        this.currentValue = ((TextView)root.findViewById(R.id.textViewCurrentValue));
        this.headerNewValue = ((TextView)root.findViewById(R.id.textViewHeaderNewValue));
        this.newValueInput = ((EditText)root.findViewById(R.id.editTextNewValue));
        // Lets the send action on the keyboard submit without tapping Change.
        this.newValueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false still lets the keyboard handle the action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    ChangeAccountValueFragment.this.submitChange();
                }
                return false;
            }
        });

        this.unlimitedContainer = root.findViewById(R.id.unlimitedContainer);
        this.unlimitedCheckBox = (CheckBox) root.findViewById(R.id.checkboxUnlimited);
        this.changeButton = ((Button)root.findViewById(R.id.buttonChange));
        this.closeButton = ((Button)root.findViewById(R.id.buttonClose));

        this.changeButton.setOnClickListener(new ChangeClickListener());
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeAccountValueFragment.this.getActivity().onBackPressed();
            }
        });
        // Checking the box puts the localized Unlimited text in the field and disables it;
        // unchecking empties the field and enables it again, so a number must be typed again.
        this.unlimitedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String inputStr = "";
                if (isChecked) {
                    inputStr = TextRegistry.getText(ChangeAccountValueFragment.this.languageId, TextKey.UNLIMITED);
                }
                ChangeAccountValueFragment.this.newValueInput.setText(inputStr);
                ChangeAccountValueFragment.this.newValueInput.setEnabled(!isChecked);
            }
        });
        return root;
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, undoing the addListener in onResume so the observer is
        // registered only while the fragment is resumed.
        this.apiProxyWrapper.removeListener(this.accountObserver);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.apiProxyWrapper.addListener(this.accountObserver);
        // Runs after the listener is added and after onActivityCreated has set accountNoArg and
        // textKey.
        loadAccountInfo();
    }

    @Override
    public void refreshLabel()
    {
        this.headerAccount.setText(TextRegistry.getText(this.languageId, TextKey.ACCOUNT_NO));
        this.headerAccountName.setText(TextRegistry.getText(this.languageId, TextKey.ACCOUNT_NAME));
        this.headerCcy.setText(TextRegistry.getText(this.languageId, TextKey.CURRENCY_ABBR));
        this.headerCurrentValue.setText(TextRegistry.getText(this.languageId, TextKey.CURRENT_VALUE));
        this.headerNewValue.setText(TextRegistry.getText(this.languageId, TextKey.CHANGE_AS));

        this.unlimitedCheckBox.setText(TextRegistry.getText(this.languageId, TextKey.UNLIMITED));
        this.changeButton.setText(TextRegistry.getText(this.languageId, TextKey.CHANGE));
        this.closeButton.setText(TextRegistry.getText(this.languageId, TextKey.CLOSE));
    }

    /**
     * Handler for the Change button; it does the same thing as the keyboard's send action.
     */
    class ChangeClickListener implements View.OnClickListener {
        ChangeClickListener() {
        }

        @Override
        public void onClick(View v) {
            ChangeAccountValueFragment.this.submitChange();
        }

    }
}
