/*
 * Shows a compact list of the current account's orders, built from the API order cache and
 * optionally filtered to one product code. SimpleOrderListEventListener posts API events to the
 * fragment's handler, where they call saveOrder, reloadOrders, clearOrders or scrollToLastOrder.
 * Each reload rebuilds orderRows, the list that backs the adapter, and recalculates the header
 * counts. onResume registers the listener and reloads; onPause unsubscribes the product prices
 * and, unless listeners are retained, removes it again. Delayed tasks warn when an order still has
 * Status 0 after 30 seconds, and tapping a row opens ChangeOrderActivity for that order.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.order.OrderInfo;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.common.ChangeAction;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spapi.util.OrderCacheUtils;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ProductListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ItemAction;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SimpleOrderListFragment extends BaseFragment implements ProductListener {


    /**
     * Product used for filtering when the ShowMainProductOrders preference is on; set from the
     * activity's ProductCode extra or from onProductCode.
     */
    private String productCode;

    private LinearLayout listContainer;
    private ListView listView;
    private TextView headerText;
    private TextView subHeaderText;
    private View subHeaderView;
    private View moreButtonContainer;

    /**
     * Built in onActivityCreated over orderRows; every method that changes orderRows must call
     * notifyDataSetChanged afterwards.
     */
    private DeviceListAdapter orderAdapter;

    /**
     * Backing list of the adapter; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same list.
     */
    private List<DeviceListItem> orderRows = new ArrayList<DeviceListItem>();
    /**
     * Every product code subscribed for prices. It grows across reloads and is never cleared, so
     * onPause unsubscribes each code ever added.
     */
    private Set<String> productCodes = new HashSet<String>();
    /**
     * Replaced by the cache's list on each reload; saveOrder merges single orders into it in
     * between.
     */
    private List<SPApiOrder> orders = new ArrayList<SPApiOrder>();

    private SimpleOrderListEventListener listener;

    private void openChangeOrder(final int accOrderNo) {
        // A zero order number means no order to open, so the lookup is skipped.
        if(accOrderNo == 0)
            return;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The order is looked up again when the task runs, so the screen opens with its
                // current cache state rather than the state at tap time.
                SPApiOrder order = apiProxyWrapper.getCacheManager().getOrderCache().findByAccOrderNo(apiProxyWrapper.getAccNo(), accOrderNo);
                if(order == null)
                    return;

                // order is still being sent
                if(order.Status == 0)
                    return;

                Intent orderIntent  = new Intent(getActivity(), ChangeOrderActivity.class);
                // ChangeOrderActivity receives the order number and the product code from the
                // cached order as extras.
                orderIntent.putExtra("AccOrderNo", accOrderNo);
                orderIntent.putExtra("ProductCode", order.ProdCode);
                startActivity(orderIntent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Builds the header as a label, a colon and "(count/total)". With the main-product preference
     * on, productCode "ABC", 3 matching and 10 total orders, the label is "ABC" plus the ORDER
     * text and the counts show (3/10); with it off, the ALL_ORDERS text is followed by (10/10).
     */
    private void showOrderCount(int count, int total) {
        boolean main = apiApplication.getPreferences().getBoolean("ShowMainProductOrders", false);
        StringBuilder sb = new StringBuilder();
        if(main) {
            sb.append(productCode).append(" ");
            sb.append(TextRegistry.getText(languageId, TextKey.ORDER));
        } else
        {
            sb.append(TextRegistry.getText(languageId, TextKey.ALL_ORDERS));
        }
        sb.append(":").append(" ");
        sb.append("(").append(count).append("/").append(total).append(")");
        headerText.setText(sb.toString());

    }


    private void openOrderList() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Records the menu index the order list screen belongs to before opening it.
                apiApplication.getAppState().setSelectedMenuIndex(7);
                Intent openOrdersIntent = new Intent(getActivity(), OrderListActivity.class);
                startActivity(openOrdersIntent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    public void scrollToLastOrder() {
        // Skips scrolling when no rows exist, since the last index would be -1.
        if(orderRows.size() == 0)
            return;
        // The 100 ms delay lets the list lay out after notifyDataSetChanged; the size is read
        // again when the task runs, so rows added meanwhile are included.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(orderRows.size()-1);
            }
        }, 100);
    }

    @Override
    public void onPriceUpdate(double buyPrice, double sellPrice, double lastPrice) {

    }

    @Override
    public void onProductCode(String productCode) {
        // Changing product changes which orders pass the filter, so the rows are rebuilt at once.
        this.productCode = productCode;
        reloadOrders();
    }

    @Override
    public void onProductClear() {

    }

    @Override
    public void onProductPrice(TProduct product, double productPoint) {

    }

    /**
     * Merges one order pushed by the API into the local list and then refreshes the rows; a null
     * order is ignored.
     */
    public void saveOrder(SPApiOrder order) {
        if(order == null)
            return;
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrder(order);
        boolean showMainOrders = apiApplication.getPreferences().getBoolean("ShowMainProductOrders", false);
        // With the main-product preference on, the filter product code is passed with the order to
        // OrderCacheUtils.saveOrUpdateOrder.
        if(showMainOrders)
            orderInfo.setFilterProductCode(productCode);
        ChangeAction action = OrderCacheUtils.saveOrUpdateOrder(orders, orderInfo);
        reloadOrders();
        // Scrolls only when the order was added, not when an existing entry was updated, so status
        // updates leave the scroll position alone.
        if(action == ChangeAction.kNew)
            scrollToLastOrder();

        // Each saved order schedules its own 30 second check against its client order id.
        checkSendTimeout(order.ClOrderId);
    }


    /**
     * Thirty seconds after the call, scans the orders for one still at Status 0 whose TimeStamp is
     * at least 30 seconds old, treating TimeStamp as seconds. A null or empty clOrderId matches
     * every order; otherwise only that id. For example, an order stamped at 1000 with the current
     * time 1031 is 31 seconds old and triggers the message. At most one message is shown per
     * check, however many orders match.
     */
    public void checkSendTimeout(final String clOrderId) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasStatusZero = false;
                long currentDate = System.currentTimeMillis() / 1000;
                // The orders field is read when the task runs, so the check sees the list as it
                // stands then, which may have been replaced by a reload since the call.
                for(SPApiOrder order : orders) {
                    if(order.Status == 0 && (StringUtils.equals(order.ClOrderId, clOrderId) || StringUtils.isEmpty(clOrderId))) {
                        if(currentDate - order.TimeStamp >= 30) {
                            hasStatusZero = true;
                            break;
                        }
                    }
                }
                if(hasStatusZero) {
                    UiHelper.showMessage(getContext(), languageId, TextRegistry.getText(languageId, TextKey.SENDING_ORDER_TIMEOUT));
                }
            }
        }, 30000);

    }

    public void updateAccountHeader() {
        StringBuilder sb = new StringBuilder();
        sb.append(TextRegistry.getText(languageId, TextKey.ACCOUNT_ABBR)).append(": ");
        // An empty or null account number shows the NOT_LOGIN text instead of a number.
        sb.append(StringUtils.isEmpty(apiProxyWrapper.getAccNo()) ?
                TextRegistry.getText(languageId, TextKey.NOT_LOGIN)
                : apiProxyWrapper.getAccNo());
        subHeaderText.setText(sb.toString());
    }

    /**
     * Runs at most once per resume: the flag is set only after subscribing. With no orders it
     * returns before setting the flag, so a later reload can still subscribe. productCodes is a
     * set, so each product is subscribed once.
     */
    public void subscribeOrderProducts() {

        if(apiApplication.getAppState().isOrderProductsSubscribed())
            return;

        // Stops before the flag is set, so a reload after orders arrive can still subscribe.
        if(CollectionUtils.isEmpty(orders))
            return;
        for(SPApiOrder order : orders) {
            productCodes.add(order.ProdCode);
        }

        for(String prodCode : productCodes) {
            // The event listener doubles as the price listener, and onPause later unsubscribes it
            // for each code in productCodes.
            apiProxyWrapper.getSnapPrice(prodCode, false, listener);
        }


        apiApplication.getAppState().setOrderProductsSubscribed(true);


    }

    public void reloadOrders() {
        // Rebuilds the account header, the rows and the counts from the order cache for the
        // current account number.
        updateAccountHeader();
        orderRows.clear();
        orders = apiProxyWrapper.getCacheManager().getOrderCache().getAll(apiProxyWrapper.getAccNo());
        // Runs after orders is replaced so product codes come from the fresh list; it returns at
        // once if already subscribed.
        subscribeOrderProducts();
        boolean showMainOrders = apiApplication.getPreferences().getBoolean("ShowMainProductOrders", false);
        int totalOrders = 0;
        int productOrders = 0;
        // totalOrders counts every order, while productOrders counts only orders of productCode.
        // With the preference on, 5 orders and 2 for the product give 2 rows and a header of
        // (2/5); with it off, all 5 become rows and the header reads (5/5).
        for(SPApiOrder order : orders) {
            boolean include = true;
            if(showMainOrders) {
                if(!StringUtils.equals(order.ProdCode, productCode))
                    include = false;
                else
                    productOrders++;
            }

            if(include) {
                DeviceListItem info =  new DeviceListItem();
                info.setTitle(OrderTextUtils.getOrderSummary(apiProxyWrapper, order));
                info.setSubtitle(OrderTextUtils.getOrderStatusLabel(apiProxyWrapper, order));
                info.setIcon(OrderTextUtils.getStatusIcon(order));
                info.setHeightDp(35);
                info.setValue(0);
                // The row's tag holds the order's IntOrderNo, which both click listeners pass to
                // openChangeOrder.
                info.setTag(order.IntOrderNo);
                ItemAction itemAction = new ItemAction();
                itemAction.setIconRes(R.drawable.direction202);
                // The row action is hidden, so its click listener fires only if the action is made
                // visible.
                itemAction.setVisible(false);
                itemAction.setTextSize(14);
                itemAction.setColorRes(R.color.lightGrayColor);
                itemAction.setClickListener(new OrderNoClickListener(order.IntOrderNo));
                info.setAction(itemAction);

                orderRows.add(info);
            }

            totalOrders++;

        }
        orderAdapter.notifyDataSetChanged();
        showOrderCount(showMainOrders ? productOrders : totalOrders, totalOrders);
    }

    /**
     * Clears only the rows, not the orders field or subscriptions, so the header shows (0/0) until
     * the next reload.
     */
    public void clearOrders() {
        orderRows.clear();
        orderAdapter.notifyDataSetChanged();
        showOrderCount(orderRows.size(), orderRows.size());
    }

    @Override
    public void refreshLabel() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listView is assigned in onCreateView, which runs before this method, so it exists here.
        orderAdapter = new DeviceListAdapter(getActivity(), orderRows);
        listView.setAdapter(orderAdapter);

        listView.setOnItemClickListener(new OrderItemClickListener());

        moreButtonContainer.setOnClickListener(new MoreClickListener());

        // The ProductCode extra sets the initial filter product before the first reload in
        // onResume.
        if(getActivity().getIntent().hasExtra("ProductCode"))
            productCode = getActivity().getIntent().getExtras().getString("ProductCode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);

        listView = (ListView)view.findViewById(android.R.id.list);
        listContainer = (LinearLayout)view.findViewById(R.id.listViewContainer);
        headerText = (TextView)view.findViewById(R.id.textViewHeader);
        subHeaderText = (TextView)view.findViewById(R.id.textViewSubHeader);
        subHeaderView = view.findViewById(R.id.subHeaderView);
        moreButtonContainer = view.findViewById(R.id.imageViewMoreContainer);
        subHeaderView.setVisibility(View.VISIBLE);

        // One listener per view, used by onResume, onPause and onDestroyView for adding and
        // removing it.
        listener = new SimpleOrderListEventListener(this);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also removes the listener when onPause kept it because listeners were retained, so no
        // callbacks reach a destroyed view.
        apiProxyWrapper.removeAccountDataListener((AccountDataListener)listener);
        apiProxyWrapper.removeOrderEventListener((OrderEventListener)listener);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Each product subscribed by subscribeOrderProducts is unsubscribed, then the flag is
        // reset so the next resume subscribes again.
        for(String prodCode : productCodes) {
            apiProxyWrapper.unsubscribePrice(prodCode, listener);
        }
        apiApplication.getAppState().setOrderProductsSubscribed(false);
        // When the app state asks to retain listeners, account and order events keep reaching this
        // fragment while paused.
        if(apiApplication.getAppState().isRetainListeners())
            return;
        apiProxyWrapper.removeAccountDataListener((AccountDataListener)listener);
        apiProxyWrapper.removeOrderEventListener((OrderEventListener)listener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The account sub-header is hidden for client users who are not AE users and shown for
        // everyone else.
        if(apiProxyWrapper.getUserProfile().isClientUser() && !apiProxyWrapper.getUserProfile().isAeUser())
            subHeaderView.setVisibility(View.GONE);
        else
            subHeaderView.setVisibility(View.VISIBLE);

        // Listeners are added before the reload, so events arriving after it still update the
        // list.
        apiProxyWrapper.addAccountDataListener((AccountDataListener)listener);
        apiProxyWrapper.addOrderEventListener((OrderEventListener)listener);

        reloadOrders();
        scrollToLastOrder();

        // A null id checks every order left at Status 0 once 30 seconds have passed.
        checkSendTimeout(null);
    }

    class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openOrderList();
        }
    }

    class OrderItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

            // The row view's tag is the adapter's view holder; the Integer held by that holder is
            // passed on as the order number.
            DeviceListAdapter.ItemViewHolder holder = (DeviceListAdapter.ItemViewHolder)itemView.getTag();
            Integer value = (Integer)holder.getTag();
            openChangeOrder(value);

        }
    }

    /**
     * Created per row in reloadOrders with that row's IntOrderNo, so each row opens its own order.
     */
    class OrderNoClickListener implements View.OnClickListener {
        private int orderNo;
        public OrderNoClickListener(int orderNo) {
            this.orderNo = orderNo;
        }
        @Override
        public void onClick(View v) {
            openChangeOrder(orderNo);
        }
    }
}
