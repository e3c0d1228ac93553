/*
 * Fills and handles the product-code list inside the trade-list filter popup. The owning
 * TradeListFragment calls setFilter with the product codes of its trades and the session's
 * selected category before showing the popup. populateItems, run from init, turns that set into
 * one row per code and bolds the selected one. onClick2 binds the ListView and adapter from the
 * popup view. A row tap stores its code as the session's selected category, asks the owner to
 * reload for its current mode, and hides the popup.
 */
package hk.com.elridex.spmobile.sptraderprohd.trades;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseController;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.SimpleTextAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.SimpleTextItem;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class is designed for the product filter on tradelist.
 */
public class TradeListController extends BaseController {
    private ListView listView;
    private TradeListFragment owner;
    /**
     * The same list instance is handed to rowAdapter in onClick2 and refilled in place, so it must
     * never be replaced.
     */
    private List<SimpleTextItem> items = new ArrayList<>();
    private SimpleTextAdapter rowAdapter;
    /**
     * Set only through setFilter; the fragment passes a TreeSet, so rows appear in sorted code
     * order.
     */
    private Set<String> selectedProducts;
    private String selectedCode;

    public TradeListController(BaseActivity activity, TradeListFragment owner) {
        super(activity);
        this.owner = owner;
    }

    @Override
    public void init() {
        populateItems();
    }

    @Override
    public void release() {
    }

    public void populateItems() {
        // The list is cleared before the empty check, so a null or empty product set leaves no
        // rows, and notifyDataSetChanged is skipped on that path.
        items.clear();

        if (CollectionUtils.isEmpty(selectedProducts)) {
            return;
        }

        for (String code : selectedProducts) {
            SimpleTextItem row = new SimpleTextItem();
            row.setText(code);
            row.setTopMargin(10);
            row.setTextSize(18);
            row.setTag(code);

            int color;

            // StringUtils.equals is null-safe, so when selectedCode is null no row is bolded and
            // every row uses the secondary colour.
            if (StringUtils.equals(code, selectedCode)) {
                row.setTextStyle(Typeface.BOLD);
                color = Color.BLACK;
            } else {
                row.setTextStyle(Typeface.NORMAL);
                color = UiHelper.getColorCompat(host, android.R.color.secondary_text_light);
            }

            row.setTextColor(color);
            items.add(row);
        }

        // rowAdapter is created in onClick2, so onClick2 must have run before this line is reached
        // with a non-empty product set.
        rowAdapter.notifyDataSetChanged();
    }

    public void setFilter(Set<String> products, String code) {
        this.selectedProducts = products;
        this.selectedCode = code;
    }

    @Override
    public void onClick2(View view) {
        listView = (ListView) view.findViewById(android.R.id.list);
        rowAdapter = new SimpleTextAdapter(getHost(), items);
        listView.setAdapter(rowAdapter);
        listView.setOnItemClickListener(new SelectionClickListener());
    }

    class SelectionClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's data is the code set through setTag in populateItems, read back via the
            // adapter's holder.
            String code = (String) ((SimpleTextAdapter.SimpleTextHolder) view.getTag()).getData();
            application.getSessionState().setSelectedCategory(code);
            // Passing false for clearProductCache lets DEFAULT mode request missing product
            // details, while the grouped modes ignore the flag.
            owner.reloadForMode(false);
            getPopup().hide();
        }
    }

}
