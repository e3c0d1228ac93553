/*
 * Controller behind the language popup: it lists a fixed set of three languages, binds them to a
 * ListView inside the popup and applies the one the user taps. The constructor fills the language
 * list, onClick2 attaches an adapter over the shared rows list, and populateRows refills that list
 * and notifies the adapter. A tap compares the chosen language with the current one on apiWrapper;
 * only on a difference does it set the language and tell the listener, and the popup is hidden
 * either way.
 */
package hk.com.elridex.spmobile.sptraderprohd.markets;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseController;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class LanguageMenu extends BaseController {
    private ListView listView;
    /**
     * Shared with the adapter created in onClick2, so populateRows changes what the list shows
     * without creating a new adapter.
     */
    private List<ListItem> rows = new ArrayList<ListItem>();
    private MenuAdapter adapter;
    private List<LanguageItem> languages = new ArrayList<LanguageItem>();
    private LanguageChangeListener listener;

    public LanguageMenu(BaseActivity activity, LanguageChangeListener listener) {
        super(activity);
        this.listener = listener;

        // The order of these entries is the order of the rows in the popup.
        languages.add(new LanguageItem(Language.ENG, "English"));
        languages.add(new LanguageItem(Language.TCHI, "繁體"));
        languages.add(new LanguageItem(Language.SCHI, "简体"));
    }

    @Override
    public void init() {
        populateRows();
    }

    @Override
    public void onClick2(View v) {
        listView = (ListView) v.findViewById(android.R.id.list);
        adapter = new MenuAdapter(getHost(), rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LanguageItemClickListener());
    }

    @Override
    public void release() {
    }

    public void populateRows() {
        // Clearing first means repeated calls rebuild the three rows instead of appending
        // duplicates; every row starts unselected.
        rows.clear();
        
        for (LanguageItem language : languages) {
            ListItem li = new ListItem();
            li.setLabel(language.getLabel());
            li.setData(language);
            li.setSelected(false);
            rows.add(li);
        }

        adapter.notifyDataSetChanged();
    }

    class LanguageItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuAdapter.ItemViewHolder itemViewHolder = (MenuAdapter.ItemViewHolder) view.getTag();
            LanguageItem language = (LanguageItem) itemViewHolder.getData();

            // Example: with ENG current, tapping the TCHI row sets TCHI and notifies the listener;
            // tapping ENG again only closes the popup.
            if (language.getLanguage() != apiWrapper.getLanguage()) {
                apiWrapper.setLanguage(language.getLanguage());
                listener.onLanguageChanged(language.getLanguage());
            }

            getPopup().hide();
        }
    }
}
