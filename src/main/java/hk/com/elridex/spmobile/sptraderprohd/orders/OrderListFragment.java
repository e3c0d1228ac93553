/*
 * Shows the current account's orders, read from the order cache, as a list in one of three
 * layouts: flat, grouped by product code, or grouped by product code and then buy/sell side. Each
 * group header carries activate, inactivate and delete buttons for that group's orders, while a
 * bottom bar offers the same three actions for the whole account. Any batch button only records a
 * PendingAction and opens a confirmation block; Confirm sends the requests through apiWrapper, and
 * Confirm, Cancel or a layout change return the state to NIL. The loaders refill the rows and
 * headerPositions objects that the adapter holds, then notify it. Order and account listeners are
 * attached in onResume and detached in onPause.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.ApiListFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.FilterType;
import hk.com.elridex.spmobile.sptraderprohd.common.ItemLayout;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ImageSummaryAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ItemAction;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;

public class OrderListFragment extends ApiListFragment
{
    /**
     * Which batch action is waiting for Confirm. NIL means none, the first three act on every
     * order of the account, and the SECTION_ values act only on the orders of one group header,
     * held in sectionOrders.
     */
    enum PendingAction
    {
        NIL,
        ACTIVATE_ALL,
        INACTIVATE_ALL,
        DELETE_ALL,
        SECTION_ACTIVATE_ALL,
        SECTION_INACTIVATE_ALL,
        SECTION_DELETE_ALL
    }

    /**
     * Created in onActivityCreated and registered with apiWrapper as both an order and an account
     * listener while the fragment is resumed.
     */
    private OrderListEventListener orderEventHandler;

    private ImageSummaryAdapter adapter;

    private ListView listView;
    private TextView sectionTitle;
    private LinearLayout confirmationBlock;
    private View sectionBatchContainer;
    private View batchContainer;
    private TextView sectionConfirmationText;
    private View activateAllContainer;
    private View inactivateAllContainer;
    private View deleteAllContainer;
    private TextView activateAllText;
    private TextView inactivateAllText;
    private TextView deleteAllText;
    private Button confirmButton;
    private Button cancelButton;
    private TextView emptyView;
    private RadioButton defaultButton;
    private RadioButton productButton;
    private RadioButton orderSideButton;

    /**
     * Orders from the most recent load. updateTitle counts this list, so the title gives the
     * account total in every layout, not the size of any group.
     */
    private List<SPApiOrder> orders;
    /**
     * The group list captured when a header button was clicked. It is the same list object given
     * to addSection, so a reload before Confirm does not change it, and Confirm acts on the orders
     * of that earlier snapshot.
     */
    private List<SPApiOrder> sectionOrders;
    /**
     * The adapter keeps references to this list and to headerPositions, so the loaders clear and
     * refill these two objects rather than assigning new ones.
     */
    private List<DeviceListItem> rows = new ArrayList<>();
    private TreeSet<Integer> headerPositions = new TreeSet<>();

    /**
     * Stays null until onCreateView calls resetSelection, which sets NIL; switches on this field
     * would fail if it were still null.
     */
    private PendingAction pendingAction;

    /**
     * Appends a coloured header row whose primary, secondary and tertiary actions open the section
     * activate, inactivate and delete confirmations. The header's index is recorded in
     * headerPositions. For example, with two groups of 2 and 1 orders the rows are header, order,
     * order, header, order, which gives header positions {0, 3}.
     */
    private DeviceListItem addSection(String header, List<SPApiOrder> orders)
    {
        DeviceListItem h = new DeviceListItem(header);

        h.setColor(UiHelper.getColorCompat(getActivity(),
                                           R.color.teletextBarBid));

        {
            ItemAction action = new ItemAction();
            action.setIconResource(android.R.drawable.ic_media_play);
            action.setOnClickListener(new SectionActivateListener());
            h.setPrimaryAction(action);
        }

        {
            ItemAction action = new ItemAction();
            action.setIconResource(android.R.drawable.ic_media_pause);
            action.setOnClickListener(new SectionInactivateListener());
            h.setSecondaryAction(action);
        }

        {
            ItemAction action = new ItemAction();
            action.setIconResource(R.drawable.ic_delete_black_24dp);
            action.setOnClickListener(new SectionDeleteListener());
            h.setTertiaryAction(action);
        }

        // the section's orders travel with the header so its action buttons can reach them
        h.setTag(orders);

        rows.add(h);

        headerPositions.add(rows.size() - 1);

        return h;
    }

    /**
     * Builds the confirmation text from the first order of a group. Every order in a group shares
     * its ProdCode, and in ORDER_SIDE mode also its side, so one order is enough. With
     * SECTION_DELETE_ALL, code ABC and a buy group in ORDER_SIDE mode, the result is the
     * DELETE_ALL text, then ": ABC", then a space and the BUY text. For an account-wide pending
     * action, the text begins with ": ".
     */
    private String buildActionLabel(SPApiOrder order)
    {
        StringBuilder sb = new StringBuilder();

        switch(pendingAction)
        {
            case SECTION_ACTIVATE_ALL:
                sb.append(TextRegistry.getText(apiData,
                                               TextKey.ACTIVATE_ALL));
                break;

            case SECTION_INACTIVATE_ALL:
                sb.append(TextRegistry.getText(apiData,
                                               TextKey.INACTIVATE_ALL));
                break;

            case SECTION_DELETE_ALL:
                sb.append(TextRegistry.getText(apiData,
                                               TextKey.DELETE_ALL));
                break;

            default:
                ;
        }

        sb.append(":");
        sb.append(" ");

        sb.append(order.ProdCode);

        // The side is added only in ORDER_SIDE mode, because only that layout splits a product's
        // orders by side. A BuySell value other than 'B' or 'S' leaves a trailing space.
        if(app.getSessionState().getPrimaryOrder() == FilterType.ORDER_SIDE)
        {
            sb.append(" ");

            switch(order.BuySell)
            {
                case 'B':
                    sb.append(TextRegistry.getText(apiData,
                                                   TextKey.BUY));
                    break;

                case 'S':
                    sb.append(TextRegistry.getText(apiData,
                                                   TextKey.SELL));
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * The three section listeners differ only in the action they record. The confirmation panel is
     * shown before the tag is read. If the tag is not a list, or the list is empty so get(0)
     * throws, the exception is logged and the panel stays open with its previous text until Cancel
     * is pressed.
     */
    class SectionDeleteListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                pendingAction = PendingAction.SECTION_DELETE_ALL;

                updateSectionVisibility();

                sectionOrders = (List<SPApiOrder>) v.getTag();

                SPApiOrder order = sectionOrders.get(0);

                sectionConfirmationText.setText(buildActionLabel(order));
            }
            catch(Exception ex)
            {
                SPLog.e(className,
                        "Exception:",
                        ex);
            }
        }
    }

    class SectionInactivateListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                pendingAction = PendingAction.SECTION_INACTIVATE_ALL;

                updateSectionVisibility();

                sectionOrders = (List<SPApiOrder>) v.getTag();

                SPApiOrder order = sectionOrders.get(0);

                sectionConfirmationText.setText(buildActionLabel(order));
            }
            catch(Exception ex)
            {
                SPLog.e(className,
                        "Exception:",
                        ex);
            }
        }
    }

    class SectionActivateListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                pendingAction = PendingAction.SECTION_ACTIVATE_ALL;

                updateSectionVisibility();

                sectionOrders = (List<SPApiOrder>) v.getTag();

                SPApiOrder order = sectionOrders.get(0);

                sectionConfirmationText.setText(buildActionLabel(order));
            }
            catch(Exception ex)
            {
                SPLog.e(className,
                        "Exception:",
                        ex);
            }
        }
    }

    /**
     * Opens the change-order screen for a tapped order row. The loaders tag order rows with
     * IntOrderNo and headers with a List, so the Integer check lets only order rows through, and a
     * number of 0 is ignored as well.
     */
    class OrderItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view,
                                int position,
                                long id)
        {
            ImageSummaryAdapter.ImageSummaryHolder holder = (ImageSummaryAdapter.ImageSummaryHolder) view.getTag();

            Object tag = holder.getTag();

            if(tag == null)
                return;

            if(!(tag instanceof Integer))
                return;

            final Integer accOrderNo = (Integer) tag;

            if(accOrderNo == null || accOrderNo == 0)
                return;

            // The lookup runs later through the handler, against the live cache. If the order has
            // left the cache since the row was built, the tap does nothing.
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    SPApiOrder order = apiWrapper.getCacheManager().getOrderCache().findByAccOrderNo(apiWrapper.getAccountNo(),
                                                                                                     accOrderNo);

                    if(order == null)
                        return;

                    Intent intent = new Intent(getActivity(),
                            ChangeOrderActivity.class);

                    intent.putExtra("AccOrderNo",
                                    accOrderNo);

                    intent.putExtra("ProductCode",
                                    order.ProdCode);

                    startActivity(intent);

                    // The slide transition must be set right after startActivity to apply to that
                    // launch.
                    getActivity().overridePendingTransition(R.anim.right_in,
                                                            R.anim.left_out);
                }
            });
        }
    }

    /**
     * The three account-wide buttons only record their action and open the confirmation block.
     * Nothing is sent to the server until Confirm is pressed.
     */
    class ActivateAllClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            pendingAction = PendingAction.ACTIVATE_ALL;

            showBatchActions();
        }
    }

    class InactivateAllClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            pendingAction = PendingAction.INACTIVATE_ALL;

            showBatchActions();
        }
    }

    class DeleteAllClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            pendingAction = PendingAction.DELETE_ALL;

            showBatchActions();
        }
    }

    /**
     * Account-wide actions make one apiWrapper call with the account number. Section actions go
     * through applyBatchAction, which makes one call per order in sectionOrders. With NIL the
     * switch does nothing and only the selection is reset.
     */
    class ConfirmClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch(pendingAction)
            {
                case ACTIVATE_ALL:
                    apiWrapper.activateAllOrders(apiWrapper.getAccountNo());
                    break;

                case INACTIVATE_ALL:
                    apiWrapper.inactivateAllOrders(apiWrapper.getAccountNo());
                    break;

                case DELETE_ALL:
                    apiWrapper.deleteAllOrders(apiWrapper.getAccountNo());
                    break;

                case SECTION_ACTIVATE_ALL:
                case SECTION_INACTIVATE_ALL:
                case SECTION_DELETE_ALL:
                    applyBatchAction();
                    break;
            }

            resetSelection();
        }
    }

    class CancelClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            pendingAction = PendingAction.NIL;

            resetSelection();
        }
    }

    /**
     * Each radio button's tag holds its FilterType, which onCreateView sets. Pressing the mode
     * that is already active returns early, so it neither reloads nor cancels a pending
     * confirmation. Exceptions are swallowed here without logging.
     */
    class ModeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                FilterType mode = (FilterType) view.getTag();

                if(mode == app.getSessionState().getPrimaryOrder())
                    return;

                setFilterType(mode);

                pendingAction = PendingAction.NIL;

                resetSelection();
            }
            catch(Exception ignore)
            {
            }
        }
    }

    /**
     * Saves the layout in the session state so it survives recreation; onResume reads it back. The
     * grouped layouts also scroll to the top. The flat layout keeps its scroll position.
     */
    private void setFilterType(FilterType filterType)
    {
        app.getSessionState().setPrimaryOrder(filterType);

        switch(filterType)
        {
            case DEFAULT:
                defaultButton.setChecked(true);
                loadAll();
                break;

            case PRODUCT:
                productButton.setChecked(true);
                loadByProduct();
                scrollToTop();
                break;

            case ORDER_SIDE:
                orderSideButton.setChecked(true);
                loadByOrderSide();
                scrollToTop();
                break;
        }
    }

    /**
     * With true, all three batch buttons are enabled and shown again; the method reaches the final
     * line, which shows delete. With false, the buttons are disabled and only the chosen
     * account-wide button stays visible. For a section action the default branch returns without
     * changing visibility, so the buttons are disabled but stay as they were.
     */
    private void setButtonsEnabled(boolean value)
    {
        activateAllContainer.setEnabled(value);
        inactivateAllContainer.setEnabled(value);
        deleteAllContainer.setEnabled(value);

        if(value)
        {
            activateAllContainer.setVisibility(View.VISIBLE);
            inactivateAllContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            if(pendingAction == null)
                return;

            switch(pendingAction)
            {
                case ACTIVATE_ALL:
                    activateAllContainer.setVisibility(View.VISIBLE);
                    inactivateAllContainer.setVisibility(View.INVISIBLE);
                    deleteAllContainer.setVisibility(View.INVISIBLE);
                    return;

                case INACTIVATE_ALL:
                    activateAllContainer.setVisibility(View.INVISIBLE);
                    inactivateAllContainer.setVisibility(View.VISIBLE);
                    deleteAllContainer.setVisibility(View.INVISIBLE);
                    return;

                case DELETE_ALL:
                    activateAllContainer.setVisibility(View.INVISIBLE);
                    inactivateAllContainer.setVisibility(View.INVISIBLE);
                    // break rather than return so that the shared line below makes the delete
                    // button visible.
                    break;

                default:
                    return;
            }
        }

        deleteAllContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Groups the orders by ProdCode in a TreeMap, so the groups come in ascending code order.
     * Within a group, the orders keep the order in which the cache returned them. Three orders for
     * code ABC give the header "ABC (3)". If the product cache has an entry, its name is added on
     * a second line.
     */
    private void loadByProduct()
    {
        rows.clear();
        headerPositions.clear();

        orders = apiWrapper.getCacheManager().getOrderCache().getAll(apiWrapper.getAccountNo());

        TreeMap<String, List<SPApiOrder>> sorted = new TreeMap<>();

        for(SPApiOrder order : orders)
        {
            List<SPApiOrder> v = sorted.get(order.ProdCode);

            if(v == null)
            {
                v = new ArrayList<>();

                sorted.put(order.ProdCode,
                           v);
            }

            v.add(order);
        }

        Set<Map.Entry<String, List<SPApiOrder>>> s = sorted.entrySet();

        Iterator<Map.Entry<String, List<SPApiOrder>>> itr = s.iterator();

        while(itr.hasNext())
        {
            Map.Entry<String, List<SPApiOrder>> m = itr.next();

            String code = m.getKey();

            StringBuilder sb = new StringBuilder();

            sb.append(code);
            sb.append(" ");
            sb.append("(");
            sb.append(m.getValue().size());
            sb.append(")");

            // The second argument is passed as false; whatever it controls, a missing product only
            // drops the name line.
            TProduct product = apiWrapper.getCacheManager().getProductCache().getProduct(code,
                                                                                         false);

            if(product != null)
            {
                sb.append('\n');
                sb.append(product.ProdName);
            }

            List<SPApiOrder> v = m.getValue();

            addSection(sb.toString(),
                       v);

            for(SPApiOrder order : v)
            {
                DeviceListItem row = new DeviceListItem();

                row.setTitle(OrderTextUtils.getOrderSummary(apiWrapper,
                                                            order));

                row.setDescription(OrderTextUtils.getOrderStatusLabel(apiWrapper,
                                                                      order));

                row.setIcon(OrderTextUtils.getStatusIcon(order));
                row.setIndicator(0);
                row.setTag(order.IntOrderNo);

                rows.add(row);
            }
        }

        adapter.notifyDataSetChanged();

        updateTitle();
    }

    /**
     * Nests a TreeMap keyed by side inside the per-product TreeMap. Because 'B' sorts before 'S',
     * a product's buy group is listed before its sell group. Two buy orders for ABC give a header
     * of the code, the BUY text and "(2)". A side other than 'B' or 'S' gets no label, which
     * leaves two spaces before the count.
     */
    private void loadByOrderSide()
    {
        rows.clear();
        headerPositions.clear();

        orders = apiWrapper.getCacheManager().getOrderCache().getAll(apiWrapper.getAccountNo());

        TreeMap<String, Map<Character, List<SPApiOrder>>> sorted = new TreeMap<>();

        for(SPApiOrder order : orders)
        {
            Map<Character, List<SPApiOrder>> m = sorted.get(order.ProdCode);

            if(m == null)
            {
                m = new TreeMap<>();
                sorted.put(order.ProdCode, m);
            }

            List<SPApiOrder> v = m.get(order.BuySell);

            if(v == null)
            {
                v = new ArrayList<>();
                m.put(order.BuySell, v);
            }

            v.add(order);
        }

        Set<Map.Entry<String, Map<Character, List<SPApiOrder>>>> s = sorted.entrySet();

        Iterator<Map.Entry<String, Map<Character, List<SPApiOrder>>>> itr = s.iterator();

        while(itr.hasNext())
        {
            Map.Entry<String, Map<Character, List<SPApiOrder>>> e = itr.next();

            String code = e.getKey();

            Map<Character, List<SPApiOrder>> m = e.getValue();

            Iterator<Map.Entry<Character, List<SPApiOrder>>> orderSideItr = m.entrySet().iterator();

            while(orderSideItr.hasNext())
            {
                Map.Entry<Character, List<SPApiOrder>> m2 = orderSideItr.next();

                char sideCode = m2.getKey();

                List<SPApiOrder> v = m2.getValue();

                {
                    StringBuilder sb = new StringBuilder();

                    sb.append(code);
                    sb.append(" ");

                    switch(sideCode)
                    {
                        case 'B':
                            sb.append(TextRegistry.getText(apiData,
                                                           TextKey.BUY));
                            break;

                        case 'S':
                            sb.append(TextRegistry.getText(apiData,
                                                           TextKey.SELL));
                            break;
                    }

                    sb.append(" ");
                    sb.append("(");
                    sb.append(v.size());
                    sb.append(")");

                    TProduct product = apiWrapper.getCacheManager().getProductCache().getProduct(code,
                                                                                                 false);

                    if(product != null)
                    {
                        sb.append('\n');
                        sb.append(product.ProdName);
                    }

                    addSection(sb.toString(),
                               v);

                    for(SPApiOrder order : v)
                    {
                        DeviceListItem row = new DeviceListItem();

                        row.setTitle(OrderTextUtils.getOrderSummary(apiWrapper,
                                                                    order));

                        row.setDescription(OrderTextUtils.getOrderStatusLabel(apiWrapper,
                                                                              order));

                        row.setIcon(OrderTextUtils.getStatusIcon(order));
                        row.setIndicator(0);
                        row.setTag(order.IntOrderNo);

                        rows.add(row);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();

        updateTitle();
    }

    /**
     * Shows the ALL_ORDERS text followed by the account's total, for example "(5)" when the cache
     * returned five orders, whatever the layout.
     */
    private void updateTitle()
    {
        String title = TextRegistry.getText(apiData,
                                            TextKey.ALL_ORDERS);

        int count = orders.size();

        sectionTitle.setText(title +
                                     " " +
                                     "(" + count + ")");
    }

    /**
     * Opens the confirmation block and disables the batch buttons so that no second action can be
     * started while one is pending.
     */
    private void showBatchActions()
    {
        confirmationBlock.setVisibility(View.VISIBLE);

        setButtonsEnabled(false);
    }

    /**
     * Returns the screen to its idle state. pendingAction must be NIL before setButtonsEnabled and
     * updateSectionVisibility run, so that they take their idle branches and the section panel is
     * hidden.
     */
    private void resetSelection()
    {
        pendingAction = PendingAction.NIL;

        confirmationBlock.setVisibility(View.GONE);

        setButtonsEnabled(true);

        updateSectionVisibility();
    }

    /**
     * For section actions, opens the confirmation block, colours it by action and swaps the
     * account-wide bar for the section panel. The other states show the account-wide bar and hide
     * the section panel. A null pendingAction would throw at the switch.
     */
    private void updateSectionVisibility()
    {
        switch(pendingAction)
        {
            case ACTIVATE_ALL:
            case INACTIVATE_ALL:
            case DELETE_ALL:
            case NIL:
                batchContainer.setVisibility(View.VISIBLE);
                sectionBatchContainer.setVisibility(View.GONE);
                break;

            case SECTION_ACTIVATE_ALL:
            case SECTION_INACTIVATE_ALL:
            case SECTION_DELETE_ALL:
                showBatchActions();
                applySectionColors();
                batchContainer.setVisibility(View.GONE);
                sectionBatchContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Colours the section panel by action: green with white text to activate, light grey with
     * black text to inactivate, red with white text to delete.
     */
    private void applySectionColors()
    {
        switch(pendingAction)
        {
            case SECTION_ACTIVATE_ALL:
                sectionBatchContainer.setBackgroundColor(UiHelper.colorGreen700);
                sectionConfirmationText.setTextColor(Color.WHITE);
                break;

            case SECTION_INACTIVATE_ALL:
                sectionBatchContainer.setBackgroundColor(UiHelper.colorGrey100);
                sectionConfirmationText.setTextColor(Color.BLACK);
                break;

            case SECTION_DELETE_ALL:
                sectionBatchContainer.setBackgroundColor(UiHelper.colorRed700);
                sectionConfirmationText.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Sends one request per order of the captured group, using the current account number. Delete
     * also passes the product code and ClOrderId. Nothing is sent for an empty or null list, or
     * for a pending action that is not a section action.
     */
    private void applyBatchAction()
    {
        final String account = apiWrapper.getAccountNo();

        if(CollectionUtils.isNotEmpty(sectionOrders))
        {
            switch(pendingAction)
            {
                case SECTION_ACTIVATE_ALL:
                    for(SPApiOrder order : sectionOrders)
                    {
                        apiWrapper.activateOrder(account,
                                                 order.IntOrderNo);
                    }
                    break;

                case SECTION_INACTIVATE_ALL:
                    for(SPApiOrder order : sectionOrders)
                    {
                        apiWrapper.inactivateOrder(account,
                                                   order.IntOrderNo);
                    }
                    break;

                case SECTION_DELETE_ALL:
                    for(SPApiOrder order : sectionOrders)
                    {
                        apiWrapper.deleteOrder(account,
                                               order.IntOrderNo,
                                               order.ProdCode,
                                               order.ClOrderId);
                    }
                    break;
            }
        }
    }

    /**
     * Sets every fixed label from TextRegistry for the current apiData, so each label follows the
     * loaded text set.
     */
    @Override
    public void onDataChanged()
    {
        activateAllText.setText(TextRegistry.getText(apiData,
                                               TextKey.ACTIVATE_ALL));

        inactivateAllText.setText(TextRegistry.getText(apiData,
                                                 TextKey.INACTIVATE_ALL));

        deleteAllText.setText(TextRegistry.getText(apiData,
                                             TextKey.DELETE_ALL));

        confirmButton.setText(TextRegistry.getText(apiData,
                                                 TextKey.CONFIRM));

        cancelButton.setText(TextRegistry.getText(apiData,
                                            TextKey.CANCEL));

        defaultButton.setText(TextRegistry.getText(apiData,
                                            TextKey.DEFAULT));

        productButton.setText(TextRegistry.getText(apiData,
                                           TextKey.PRODUCT));

        orderSideButton.setText(TextRegistry.getText(apiData,
                                              TextKey.ORDER_SIDE));

        emptyView.setText(TextRegistry.getText(apiData,
                                                   TextKey.EMPTY_ORDERS));
    }

    /**
     * Rebuilds the rows for the saved layout from the cache. Unlike setFilterType, it does not
     * check a radio button, scroll, or clear a pending confirmation.
     */
    public void refresh()
    {
        switch(app.getSessionState().getPrimaryOrder())
        {
            case DEFAULT:
                loadAll();
                break;

            case PRODUCT:
                loadByProduct();
                break;

            case ORDER_SIDE:
                loadByOrderSide();
                break;
        }
    }

    /**
     * The selection change is posted to the handler rather than run during the load. Any exception
     * is logged rather than thrown.
     */
    public void scrollToTop()
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    listView.setSelection(0);
                }
                catch(Exception ex)
                {
                    SPLog.e(className,
                            "Exception:",
                            ex);
                }
            }
        });
    }

    /**
     * Builds the flat layout: one row per cached order, in cache order, with no headers.
     * headerPositions is left empty, so the adapter shows no header rows.
     */
    public void loadAll()
    {
        rows.clear();
        headerPositions.clear();

        orders = apiWrapper.getCacheManager().getOrderCache().getAll(apiWrapper.getAccountNo());

        for(SPApiOrder order : orders)
        {
            DeviceListItem row = new DeviceListItem();

            row.setTitle(OrderTextUtils.getOrderSummary(apiWrapper,
                                                        order));

            row.setDescription(OrderTextUtils.getOrderStatusLabel(apiWrapper,
                                                                  order));

            row.setIcon(OrderTextUtils.getStatusIcon(order));

            row.setIndicator(0);
            // The order number stored as the row tag is what OrderItemClickListener reads back to
            // find the order.
            row.setTag(order.IntOrderNo);

            rows.add(row);
        }

        adapter.notifyDataSetChanged();

        updateTitle();
    }

    /**
     * The adapter is built here rather than in onCreateView, and the loaders call
     * notifyDataSetChanged on it. This is why the first load happens in onResume, which runs after
     * this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // rows and headerPositions are passed by reference, which is why the loaders mutate them
        // in place.
        adapter = new ImageSummaryAdapter(getView().getContext(),
                                          ItemLayout.WITH_ACTION_BUTTON,
                                          rows, headerPositions);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OrderItemClickListener());

        orderEventHandler = new OrderListEventListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_orders_list,
                                     container,
                                     false);

        listView = (ListView) root.findViewById(android.R.id.list);

        emptyView = (TextView) root.findViewById(android.R.id.empty);

        // The empty view appears when the list has no rows, such as an account with no orders in
        // the flat layout.
        listView.setEmptyView(emptyView);

        sectionTitle = (TextView) root.findViewById(R.id.sectionTitleView);

        confirmationBlock = (LinearLayout) root.findViewById(R.id.confirmationBlock);

        sectionBatchContainer = root.findViewById(R.id.sectionBatchActionContainer);

        batchContainer = root.findViewById(R.id.batchActionContainer);

        sectionConfirmationText = (TextView) root.findViewById(R.id.textViewSectionConfirmation);

        activateAllContainer = root.findViewById(R.id.buttonActivateAllContainer);
        inactivateAllContainer = root.findViewById(R.id.buttonInactivateAllContainer);
        deleteAllContainer = root.findViewById(R.id.buttonDeleteAllContainer);

        activateAllText = (TextView) root.findViewById(R.id.textViewActivateAll);
        inactivateAllText = (TextView) root.findViewById(R.id.textViewInactivateAll);
        deleteAllText = (TextView) root.findViewById(R.id.textViewDeleteAll);

        confirmButton = (Button) root.findViewById(R.id.buttonConfirm);
        cancelButton = (Button) root.findViewById(R.id.buttonCancel);

        activateAllContainer.setOnClickListener(new ActivateAllClickListener());
        inactivateAllContainer.setOnClickListener(new InactivateAllClickListener());
        deleteAllContainer.setOnClickListener(new DeleteAllClickListener());

        confirmButton.setOnClickListener(new ConfirmClickListener());
        cancelButton.setOnClickListener(new CancelClickListener());

        confirmButton.setTextColor(Color.BLACK);
        confirmButton.setBackgroundColor(UiHelper.colorGreen200);

        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setBackgroundColor(UiHelper.colorGrey100);

        // Each radio button stores its FilterType as the view tag, which ModeClickListener reads
        // to choose the layout.
        defaultButton = (RadioButton) root.findViewById(R.id.buttonDefault);

        defaultButton.setTag(FilterType.DEFAULT);
        defaultButton.setOnClickListener(new ModeClickListener());

        productButton = (RadioButton) root.findViewById(R.id.buttonProduct);

        productButton.setTag(FilterType.PRODUCT);

        productButton.setOnClickListener(new ModeClickListener());

        orderSideButton = (RadioButton) root.findViewById(R.id.buttonOrderSide);

        orderSideButton.setTag(FilterType.ORDER_SIDE);

        orderSideButton.setOnClickListener(new ModeClickListener());

        // Sets pendingAction to NIL and sets up the idle button and panel state before the view is
        // first shown. This touches only views found above, not the adapter, which does not exist
        // yet.
        resetSelection();

        return root;
    }

    /**
     * Detaches the same handler object that onResume attached, so order and account events stop
     * reaching the fragment while it is not in the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        apiWrapper.removeOrderEventListener((OrderEventListener) orderEventHandler);
        apiWrapper.removeAccountDataListener((AccountDataListener) orderEventHandler);
    }

    /**
     * Re-registers the listeners, then reapplies the saved layout. Each resume therefore reloads
     * every row from the cache and checks the matching radio button.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        apiWrapper.addOrderEventListener((OrderEventListener) orderEventHandler);
        apiWrapper.addAccountDataListener((AccountDataListener) orderEventHandler);

        setFilterType(app.getSessionState().getPrimaryOrder());
    }
}
