/*
 * Lists the watch list manager's pages by name. A tap stores the chosen page's id in the session
 * state and finishes spActivity. onCreateView finds the ListView, onActivityCreated binds the
 * adapter and click listener, and onResume rebuilds the rows. loadPages needs the adapter that
 * onActivityCreated creates, so it should run only after that step.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spcore.cache.WatchListPage;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.SimpleTextAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.SimpleTextItem;

import java.util.ArrayList;
import java.util.List;

public class WatchListPagesListFragment extends BaseFragment {

    private ListView listView;
    private SimpleTextAdapter adapter;
    /**
     * The adapter is built over this same list instance, and loadPages refills it in place so the
     * adapter sees the change; assigning a new list would leave the adapter showing the old one.
     */
    private List<SimpleTextItem> items = new ArrayList<SimpleTextItem>();

    public void loadPages() {
        List<WatchListPage> pages = apiApplication.getWatchListManager().getPages();
        // Cleared first so that repeated resumes replace the rows instead of appending duplicates.
        items.clear();
        for (WatchListPage s : pages) {
            SimpleTextItem item = new SimpleTextItem();
            item.setText(s.getName());
            item.setTopMargin(10);
            item.setTextSize(18);
            // The page itself travels with the row, so the click handler can recover it without
            // looking it up again.
            item.setTag(s);
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        adapter = new SimpleTextAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watchlist_pageslist, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up pages added, removed or renamed while the fragment
        // was hidden.
        loadPages();
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        private Context context;

        ItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            SimpleTextAdapter.SimpleTextHolder holder = (SimpleTextAdapter.SimpleTextHolder) view.getTag();
            Object o = holder.getData();
            // Rows whose data is not a WatchListPage are ignored, and nothing changes.
            if (!(o instanceof WatchListPage))
                return;

            WatchListPage page = (WatchListPage) o;
            // The page id is written to the session state before spActivity is finished.
            apiApplication.getSessionState().setWatchListPageId(page.getId());
            spActivity.finish();
        }
    }
}
