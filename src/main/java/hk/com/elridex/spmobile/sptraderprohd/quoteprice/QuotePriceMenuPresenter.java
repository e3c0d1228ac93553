/*
 * Builds and serves the action menu shown in a popup for one quoted product. The owner sets the
 * product code, buildMenuItems fills the shared menuItems list according to what the product and
 * user allow, and onClick2 binds that list to the popup's ListView through a MenuAdapter. Each
 * item carries an integer action id as its data. The click listener switches on that id to
 * bookmark, search, open info, chart, snapshot, markets or teletext, then hides the popup.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TQuoteUser;
import hk.com.elridex.spapi.ProductUtilsWrapper;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseController;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.MenuAdapter;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.ProductSearchActivity;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.RowType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QuotePriceMenuPresenter extends BaseController {

    private QuotePriceViewFragment quotePriceFragment;
    private MenuAdapter menuAdapter;
    /**
     * Single list instance shared with the adapter created in onClick2; buildMenuItems clears and
     * refills it in place, so the adapter sees the new items after notifyDataSetChanged.
     */
    private List<ListItem> menuItems = new ArrayList<>();
    private ListView listView;
    /**
     * Product the menu acts on; set through setProductCode before buildMenuItems so that the
     * product lookup and the bookmark check use the right code.
     */
    private String productCode;

    public QuotePriceMenuPresenter(BaseActivity host, QuotePriceViewFragment quotePriceFragment) {
        super(host);
        this.quotePriceFragment = quotePriceFragment;
    }

    @Override
    public void init() {
        buildMenuItems();
    }

    @Override
    public void onClick2(View v) {
        listView = (ListView) v.findViewById(android.R.id.list);
        // The adapter wraps menuItems itself, so later rebuilds of that list show up in this view.
        menuAdapter = new MenuAdapter(getHost(), menuItems);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The view holder's data holds the action id assigned in buildMenuItems, so the cases
            // below match those ids: 303 search, 306 snapshot, 308 teletext, 302 chart, 304 add
            // bookmark, 305 remove bookmark, 301 info, 307 markets.
            MenuAdapter.ItemViewHolder itemViewHolder = (MenuAdapter.ItemViewHolder) view.getTag();
            // Bookmark changes go to the watch list page currently open in the session.
            int watchListId = application.getSessionState().getWatchListPageId();

            switch ((Integer) itemViewHolder.getData()) {
                case 304:
                    application.getWatchListManager().addItem(watchListId, productCode);
                    // Refreshes the fragment's bookmark icon so it matches the watch list after
                    // the add; the removal case below does the same.
                    quotePriceFragment.updateBookmarkIcon();
                    break;

                case 305:
                    application.getWatchListManager().removeItem(watchListId, productCode);
                    quotePriceFragment.updateBookmarkIcon();
                    break;

                case 303:
                    // Marks product search as active and registers the quote fragment with the
                    // session before launching the search screen, which opens in bookmarkable row
                    // mode with the bookmark icon not focusable.
                    application.getSessionState().setProductSearchActive(true);
                    application.getSessionState().addProduct(quotePriceFragment);
                    Intent intent = new Intent(host, ProductSearchActivity.class);
                    intent.putExtra("ProductSearchViewMode", RowType.BOOKMARKABLE);
                    intent.putExtra("BookmarkIconFocusable", false);
                    host.startActivity(intent);
                    break;

                case 301: // Product Info
                    UiHelper.showProductInfo(getHost(), apiWrapper, application, productCode);
                    break;

                case 302: // Chart
                    UiHelper.openIxveVio(getHost(), productCode);
                    break;

                case 306: // Snapshot Quote
                    apiWrapper.requestSnapshot(productCode, true, quotePriceFragment.getQuoteListener());
                    break;

                case 307:
                    UiHelper.openNewsPage(getHost(), apiWrapper, application, productCode);
                    break;

                case 308:
                    UiHelper.openTeletext(getHost(), null);
                    break;

                default:
                    // Any id without a case gets a localized coming-soon message.
                    UiHelper.showMessage(getHost(), apiProxy, TextRegistry.getText(apiProxy, TextKey.COMING_SOON));
                    break;
            }

            // Runs after every branch, so the popup closes whether or not the action opened
            // another screen.
            getPopup().hide();
        }
    }


    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public void release() {

    }

    public void buildMenuItems() {
        // Rebuilt from scratch each time; the search item is always added first, then the other
        // items in a fixed order only when their conditions hold.
        menuItems.clear();
        ListItem listItem = new ListItem();
        listItem.setTitle(TextRegistry.getText(apiProxy, TextKey.SEARCH_PRODUCT));
        listItem.setData(303);
        listItem.setIconResId(R.drawable.search_2x);
        menuItems.add(listItem);

        TProduct product = apiWrapper.getCacheManager().getProductCache().getProduct(productCode, false);
        // Snapshot and teletext items need a cached product of a supported type that QuoteUtils
        // reports as tradable; a null product fails this check before any call on it.
        boolean isTradable_TQuoteEMId = product != null && ProductUtilsWrapper.isSupportedProdType(product.ProdType)
                && QuoteUtils.isTradable(apiWrapper, product);

        if (isTradable_TQuoteEMId) {
            // Snapshot Quote
            TQuoteUser quoteUser = apiWrapper.getUserData().getQuoteUser(productCode);
            if (quoteUser != null && quoteUser.IsSnapPriceUser) {
                listItem = new ListItem();
                StringBuilder button1 = new StringBuilder();
                button1.append(TextRegistry.getText(apiProxy, TextKey.SNAPSHOT_QUOTE)).append(" ")
                        .append('(').append(TextRegistry.getText(apiProxy, TextKey.QUOTA))
                        .append(':');
                // A negative remaining quota is shown as 0; for example RemainingQuota -1 gives a
                // title ending "(<quota text>:0)", while 5 gives "(<quota text>:5)".
                if (quoteUser.RemainingQuota >= 0) {
                    button1.append(quoteUser.RemainingQuota);
                } else {
                    button1.append("0");
                }
                button1.append(')');
                listItem.setTitle(button1.toString());
                listItem.setData(306);
                listItem.setIconResId(R.drawable.ic_refresh);
                menuItems.add(listItem);
            }

            listItem = new ListItem();
            listItem.setTitle(TextRegistry.getText(apiProxy, TextKey.TELETEXT));
            listItem.setData(308);
            listItem.setIconResId(R.drawable.icon_teletext_90);
            menuItems.add(listItem);
        }

        // Chart
        if (apiWrapper.getUserData().hasFunction(80)
                && UiHelper.supportsOpenGlEs2(getHost())) {
            listItem = new ListItem();
            listItem.setTitle(TextRegistry.getText(apiProxy, TextKey.CHART));
            listItem.setData(302);
            listItem.setIconResId(R.drawable.candle);
            menuItems.add(listItem);
        }

        // Bookmark and Info
        if (StringUtils.isNotEmpty(productCode) && product != null) {
            int watchListId = application.getSessionState().getWatchListPageId();
            // Only one of add or remove is offered, chosen by whether the current watch list page
            // already holds the code.
            if (application.getWatchListManager().containsItem(watchListId, productCode)) {
                listItem = new ListItem();
                listItem.setTitle(TextRegistry.getText(apiProxy, TextKey.REMOVE_BOOKMARK));
                listItem.setData(305);
                listItem.setIconResId(R.drawable.addbookmark);
            } else {
                listItem = new ListItem();
                listItem.setTitle(TextRegistry.getText(apiProxy, TextKey.ADD_BOOKMARK));
                listItem.setData(304);
                listItem.setIconResId(R.drawable.removebookmark);
            }
            menuItems.add(listItem);

            listItem = new ListItem();
            listItem.setTitle(TextRegistry.getText(apiProxy, TextKey.PRODUCT_INFO));
            listItem.setData(301);
            listItem.setIconResId(R.drawable.info);
            menuItems.add(listItem);
        }

        // Markets
        if (StringUtils.isNotEmpty(WebLinkHelper.resolveUrl(apiWrapper, application.getSessionState().getConnectionProfile(), WebId.WEBID_PRICE_PORTAL))) {
            listItem = new ListItem();
            listItem.setTitle(TextRegistry.getText(apiProxy, TextKey.MARKETS));
            listItem.setData(307);
            listItem.setIconResId(R.drawable.icon_markets_90);
            menuItems.add(listItem);
        }

        // Tells the adapter created in onClick2 that menuItems changed.
        menuAdapter.notifyDataSetChanged();
    }
}
