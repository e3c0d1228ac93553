/*
 * Lists each currency balance of the current account, sorted by currency code, with the amount
 * shown as brought-forward cash plus today's cash. onActivityCreated binds the adapter and click
 * listener, and onResume sets the title, registers ccyObserver and calls loadCcyList. onPause
 * unregisters the observer. Tapping a row opens CashDetailActivity with the Ccy and BaseCcy extras
 * that CashDetailFragment reads.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MultiCcyListFragment extends ApiListFragment {
    private TitleValueAdapter adapter;
    /**
     * The same list instance is given to the adapter, so loadCcyList refreshes the view by
     * refilling it in place and calling notifyDataSetChanged.
     */
    private List<TitleValueItem> items = new ArrayList();
    private ListView listView;
    private MultiCcyListDataListener ccyObserver;
    /**
     * Saved by loadCcyList so that the click handler can read the base currency later.
     */
    private SPApiAccInfo accInfo;

    @Override
    public void onDataChanged() {
    }

    public void loadCcyList() {
        this.items.clear();

        // With no cached info for the current account the list is cleared and shown empty, and
        // accInfo is left null.
        this.accInfo = this.apiWrapper.getCacheManager().getAccountCache().getAccInfo(this.apiWrapper.getCurrentAccNo());
        if (this.accInfo == null) {
            this.adapter.notifyDataSetChanged();
            return;
        }
        // Sorting a copy leaves the cache's own collection untouched.
        List balances = new ArrayList(this.accInfo.getBalMap().getCacheMap().values());
        Collections.sort(balances, new Comparator<SPApiAccBal>() {
            @Override
            public int compare(SPApiAccBal a, SPApiAccBal b) {
                // Plain String order, case-sensitive, so "EUR" comes before "HKD" and "USD".
                return a.Ccy.compareTo(b.Ccy);
            }
        });


        for (SPApiAccBal bal : (List<SPApiAccBal>) balances) {
            TitleValueItem item = new TitleValueItem(bal.Ccy);

            // Example: CashBf 1000 and TodayCash -250 give 750, shown in the balance's currency
            // with two decimals and colored by its sign.
            double balance = bal.CashBf + bal.TodayCash;
            item.setValue((CharSequence) CommonUtilsWrapper.getPriceWithUnit(balance,2, bal.Ccy));
            item.setGravity(Gravity.RIGHT);
            item.setTextColor(UiHelper.profitColor(balance));
            item.setTextSize(18);
            item.setPaddingVertical(10);
            // The currency code is stored on the item so that the click handler can get it back
            // from the row's view holder.
            item.setData(bal.Ccy);
            this.items.add(item);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.adapter = new TitleValueAdapter(getView().getContext(), this.items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ItemClickListener());

        this.ccyObserver = new MultiCcyListDataListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_multiccy_list, container, false);
        this.listView = ((ListView) root.findViewById(android.R.id.list));
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.apiWrapper.removeListener(this.ccyObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(TextRegistry.getText(this.apiData, TextKey.CASHINFORMATION_ABBR));
        this.apiWrapper.addListener(this.ccyObserver);
        loadCcyList();
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TitleValueAdapter.TitleValueHolder viewHolder= (TitleValueAdapter.TitleValueHolder)view.getTag();
            final String ccy = (String)viewHolder.getData();
            // isNotEmpty skips null and empty codes, so such rows open nothing.
            if (StringUtils.isNotEmpty(ccy)) {
                MultiCcyListFragment.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MultiCcyListFragment.this.getActivity(), CashDetailActivity.class);

                        intent.putExtra("Ccy", ccy);
                        // BaseCcy comes from the account info loaded at the last refresh, not the
                        // one current at the time of the tap.
                        intent.putExtra("BaseCcy", MultiCcyListFragment.this.accInfo.AccMkt.BaseCcy);
                        MultiCcyListFragment.this.startActivity(intent);
                    }
                });
            }
        }
    }
}
