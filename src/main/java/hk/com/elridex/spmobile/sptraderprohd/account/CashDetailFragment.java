/*
 * Shows a per-currency cash breakdown for the current account as a list of title/value rows, for
 * the currency and base currency passed in the launching intent's Ccy and BaseCcy extras.
 * onCreateView finds the list, onActivityCreated binds the adapter and reads the extras, and
 * onResume sets the toolbar title, registers balanceObserver with apiWrapper and calls
 * reloadBalances. onPause unregisters the observer. reloadBalances has buildCashRows refill three
 * parallel lists (titles, values, colors) and then turns them into adapter items.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccBal;
import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.ApiListFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class CashDetailFragment extends ApiListFragment {
    private ListView listView;
    private TitleValueAdapter adapter;
    /**
     * items is the same list instance handed to the adapter, so the list view is refreshed by
     * clearing and refilling it and then calling notifyDataSetChanged; replacing it with a new
     * list would detach it from the adapter.
     */
    private List<TitleValueItem> items = new ArrayList();
    /**
     * titles, values and colors are parallel lists: index i of each describes the same row, so
     * buildCashRows must add values and colors in the same order as the titles.
     */
    private List<String> titles = new ArrayList();
    private List<String> values = new ArrayList();
    private List<Integer> colors = new ArrayList();
    private CashDetailDataListener balanceObserver;
    /**
     * ccy selects which of the account's balances is shown, and baseCcy is the currency the last
     * row converts into; both stay null if the matching intent extra is absent.
     */
    private String ccy;
    private String baseCcy;

    @Override
    public void onDataChanged() {
    }

    public void reloadBalances() {
        this.items.clear();

        // Always reads the account currently selected in apiWrapper; with no cached info the rows
        // are cleared and the list is shown empty.
        SPApiAccInfo accInfo = apiWrapper.getCacheManager().getAccountCache().getAccInfo(apiWrapper.getCurrentAccNo());

        if (accInfo == null) {
            this.adapter.notifyDataSetChanged();
            return;
        }

        // Null when the account has no balance in ccy; buildCashRows then fills only the titles.
        SPApiAccBal bal = accInfo.getBalMap().get(this.ccy);

        buildCashRows(accInfo, bal);

        // The loop runs over titles, not values: when values is empty, values.get throws, the
        // catch skips the setters, and each row shows only its title.
        for (int i = 0; i < this.titles.size(); i++) {
            TitleValueItem item = new TitleValueItem(this.titles.get(i));
            try {
                item.setValue((CharSequence) this.values.get(i));
                item.setTextColor(this.colors.get(i).intValue());
            } catch (Exception e) {
            }
            item.setGravity(Gravity.RIGHT);
            item.setTextSize(15);
            item.setPaddingVertical(5);
            this.items.add(item);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The eight titles are added on every call, but values and colors only when bal exists, so the
     * lists have equal length only in that case.
     */
    private void buildCashRows(SPApiAccInfo accInfo, SPApiAccBal bal) {
        this.titles.clear();
        this.titles.add(TextRegistry.getText(apiData, TextKey.CASH_BOUGHTFORWARD));
        this.titles.add(TextRegistry.getText(apiData, TextKey.UNSETTLE));
        this.titles.add(TextRegistry.getText(apiData, TextKey.TODAYINOUT));
        this.titles.add(TextRegistry.getText(apiData, TextKey.WITHDRAWAL_REQ));
        this.titles.add(TextRegistry.getText(apiData, TextKey.CASH));
        this.titles.add(TextRegistry.getText(apiData, TextKey.UNPRESENTED));
        this.titles.add(TextRegistry.getText(apiData, TextKey.FXRATE));
        this.titles.add(TextRegistry.getText(apiData, TextKey.CASH_BASECCY));

        this.values.clear();
        this.colors.clear();

        if (bal == null)
            return;

        // The rate fetched with the flag true is used for positive cash and the one fetched with
        // false for zero or negative cash, both from baseCcy to bal.Ccy.
        double midRate = this.apiWrapper.getCcyRateHelper().getFxRate(this.baseCcy, bal.Ccy, true);
        double cashRate = this.apiWrapper.getCcyRateHelper().getFxRate(this.baseCcy, bal.Ccy, false);
        // The Cash row uses this helper value for the account and currency rather than a field of
        // bal, and the base-currency row converts the same amount.
        double cash = this.apiWrapper.getCcyRateHelper().getCashBalance(accInfo.AccNo, bal.Ccy);
        this.apiWrapper.getCcyRateHelper().getFxRate(this.baseCcy, bal.Ccy, cash > 0.0D);

        // Example: cash 1000 at midRate 7.8 gives 7800; cash -500 at cashRate 7.85 gives -3925.
        // Zero takes the cashRate branch and yields 0.
        double baseCash = cash > 0.0D ? cash * midRate : cash * cashRate;

        this.values.add(CommonUtilsWrapper.getPriceWithUnit(bal.CashBf,2, bal.Ccy));
        this.colors.add(Integer.valueOf(UiHelper.profitColor(bal.CashBf)));

        this.values.add(CommonUtilsWrapper.getPriceWithUnit(bal.NotYetValue,2, bal.Ccy));
        this.colors.add(Integer.valueOf(UiHelper.profitColor(bal.NotYetValue)));

        this.values.add(CommonUtilsWrapper.getPriceWithUnit(bal.TodayCash,2, bal.Ccy));
        this.colors.add(Integer.valueOf(UiHelper.profitColor(bal.TodayCash)));

        this.values.add(CommonUtilsWrapper.getPriceWithUnit(bal.TodayOut,2, bal.Ccy));
        this.colors.add(Integer.valueOf(UiHelper.profitColor(bal.TodayOut)));

        this.values.add(CommonUtilsWrapper.getPriceWithUnit(cash,2, bal.Ccy));
        this.colors.add(Integer.valueOf(UiHelper.profitColor(cash)));

        this.values.add(CommonUtilsWrapper.getPriceWithUnit(bal.Unpresented,2, bal.Ccy));
        this.colors.add(Integer.valueOf(UiHelper.profitColor(bal.Unpresented)));

        String fxRateStr;
        // Equal rates show one figure with four decimals; otherwise both are shown with " / "
        // between them, the true-flag rate first.
        if (midRate == cashRate) {
            fxRateStr = CommonUtilsWrapper.getThousandsPriceStr(midRate, 4);
        } else {
            String midRateStr = CommonUtilsWrapper.getThousandsPriceStr(midRate, 4);
            String cashRateStr = CommonUtilsWrapper.getThousandsPriceStr(cashRate, 4);
            fxRateStr = midRateStr + " / " + cashRateStr;
        }
        this.values.add(fxRateStr);
        // Unlike the amount rows, the rate row gets a fixed color rather than one picked by sign.
        this.colors.add(Integer.valueOf(-16777216));

        // Only this row is labelled with baseCcy; every other amount carries bal.Ccy.
        this.values.add(CommonUtilsWrapper.getPriceWithUnit(baseCash,2, baseCcy));
        this.colors.add(Integer.valueOf(UiHelper.profitColor(baseCash)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run at this point and set listView.
        this.adapter = new TitleValueAdapter(getView().getContext(), this.items);
        this.listView.setAdapter(this.adapter);

        this.balanceObserver = new CashDetailDataListener(this);
        // These extras are put on the intent by MultiCcyListFragment when a currency row is
        // tapped.
        if (getActivity().getIntent().hasExtra("Ccy")) {
            this.ccy = getActivity().getIntent().getExtras().getString("Ccy");
        }
        if (getActivity().getIntent().hasExtra("BaseCcy"))
            this.baseCcy = getActivity().getIntent().getExtras().getString("BaseCcy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cashdetail, container, false);
        this.listView = ((ListView) root.findViewById(android.R.id.list));

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so the observer is registered only while the
        // fragment is resumed.
        this.apiWrapper.removeListener(this.balanceObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        String labelStr = TextRegistry.getText(this.apiData, TextKey.CASHINFORMATION_ABBR);
        // If the Ccy extra was missing, string concatenation turns the null into the text "null".
        String title = labelStr + " - " + this.ccy;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        // Registering before reloadBalances means updates that arrive after the first load are not
        // missed.
        this.apiWrapper.addListener(this.balanceObserver);
        reloadBalances();
    }
}
