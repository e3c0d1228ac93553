/*
 * Shows the product codes of the active watch list page, pages between them, and edits pages and
 * their items. The active page id lives in session data, and the page list comes from the watch
 * list cache. reloadItems refreshes the rows and then the page controls. In view mode, visible
 * rows subscribe to market data through one shared listener. Entering edit mode first asks to
 * unsubscribe and then switches mode; Done switches back, saves the row order to the cache and
 * resubscribes the visible rows. Search and delete results come back through the MessageListener
 * callbacks, which reload the list.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spcore.cache.WatchListItem;
import hk.com.elridex.spcore.cache.WatchListPage;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.IntPairListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ListViewListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MarkerListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MessageListener;
import hk.com.elridex.spmobile.sptraderprohd.common.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.common.DialogInputWatcher;
import hk.com.elridex.spmobile.sptraderprohd.common.DragNDropListView;
import hk.com.elridex.spmobile.sptraderprohd.common.EditMode;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.SwipeDirection;
import hk.com.elridex.spmobile.sptraderprohd.common.TextInputDialog;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.trades.TradeListActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.RowType;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItem2;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItemUpdate;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchlistViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class WatchListFragment extends BaseWatchlistFragment2 implements MessageListener {

    /**
     * Snapshot of the cache's pages, refreshed in updatePageControls. switchPage, NewPageListener
     * and PagesListClickListener read it, so it is only as current as the last reloadItems.
     */
    private List<WatchListPage> watchListPages;
    private View listContainer;
    private View headerView;
    private View editHeaderView;
    private ImageButton searchButton;
    private ImageView newButton;
    private ImageView editButton;
    private ImageView doneButton;
    private ImageView clearButton;
    private ImageView deleteButton;
    private ImageView renameButton;
    private ImageView backButton;
    private ImageView forwardButton;
    private TextView editHeaderText;
    /**
     * One listener shared by every market data subscribe and unsubscribe call and by account data
     * registration. It is created in onActivityCreated, so subscriptions need that step to have
     * run.
     */
    private WatchListDataListener dataListener;
    /**
     * Shared by both touch listeners so that swipes and double taps are detected on the list and
     * on its container alike.
     */
    private GestureDetector gestureDetector;
    /**
     * Width in pixels of the right-hand strip that ListTouchListener keeps away from the gesture
     * detector in edit mode. It is set from 40dp in onActivityCreated.
     */
    private int touchEdgeWidth;

    /**
     * Turns horizontal swipes into page changes. A left swipe goes to the previous page in list
     * order and a right swipe to the next, both wrapping around.
     */
    class PageGestureListener extends HorizontalSwipeListener {
        @Override
        public void onSwipeLeft() {
            switchPage(SwipeDirection.LEFT_TO_RIGHT);
        }

        @Override
        public void onSwipeRight() {
            switchPage(SwipeDirection.RIGHT_TO_LEFT);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            apiApplication.getSessionData().setServerIndex(8);
            Intent intent = new Intent(getActivity(), TradeListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
            return super.onDoubleTap(e);
        }
    }

    class ListTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (viewMode == EditMode.EDIT) {
                int action = event.getAction();
                int positionX = (int)event.getX();
                int positionY = (int)event.getY();
                int listWidth = v.getWidth();
                // Example: a 1080px wide list with a 120px strip gives a border of 960, so a down
                // event at x=1000 is not handled here.
                int listBorderRight = listWidth - touchEdgeWidth;
                // Touches on the right edge in edit mode are left to the list itself
                if (action == MotionEvent.ACTION_DOWN && positionX > listBorderRight) {
                    // Returning false leaves the down event unconsumed by this listener, and the
                    // gesture detector never sees it.
                    return false;
                }
            }
            return gestureDetector.onTouchEvent(event);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchPage(SwipeDirection.LEFT_TO_RIGHT);
        }
    }

    class ForwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchPage(SwipeDirection.RIGHT_TO_LEFT);
        }
    }

    /**
     * Looks up the active page by id in watchListPages, then stores the neighbouring page's id as
     * active and reloads. If the id is not found, the loop ends with the index equal to the list
     * size.
     */
    private void switchPage(SwipeDirection switchTo) {
        int currentPageId = apiApplication.getSessionData().getWatchListPageId();
        int currentPageIndex = 0;
        for (WatchListPage page : watchListPages) {
            if (page.getId() == currentPageId) {
                break;
            }
            ++currentPageIndex;
        }
        int newPageIndex = 0;
        switch (switchTo) {
            case RIGHT_TO_LEFT:
                // Example: with 3 pages and the current one at index 2, index 3 exceeds 2, so the
                // first page is chosen. An id that was not found also lands here and wraps to 0.
                int pageToRightIndex = currentPageIndex + 1;
                if (pageToRightIndex > watchListPages.size() - 1) {
                    // wrap around to the first page
                    newPageIndex = 0;
                } else {
                    newPageIndex = pageToRightIndex;
                }
                break;
            case LEFT_TO_RIGHT:
                int pageToLeftIndex = currentPageIndex - 1;
                // Moving before index 0 wraps to the last page. An id that was not found (index =
                // size) gives size-1, which is also the last page.
                if (pageToLeftIndex < 0) {
                    pageToLeftIndex = watchListPages.size() - 1;
                }
                newPageIndex = pageToLeftIndex;
                break;
            default:
                newPageIndex = currentPageIndex;
                break;
        }
        WatchListPage newPage = watchListPages.get(newPageIndex);
        int newPageId = newPage.getId();
        apiApplication.getSessionData().setWatchListPageId(newPageId);
        // reloadItems also calls updatePageControls, so the title and the delete button follow the
        // new page.
        reloadItems();
    }

    /**
     * Subscription happens only in view mode. DoneClickListener therefore has to switch to view
     * mode before it calls this.
     */
    private void refreshIfViewing() {
        if (viewMode == EditMode.EDIT) {
            return;
        }
        subscribeVisibleItems();
    }

    private void updatePageControls() {
        // Refreshes the page snapshot from the cache before deciding whether the back and forward
        // arrows appear.
        watchListPages = apiApplication.getWatchListCache().getPages();
        boolean visible = apiApplication.getWatchListCache().hasMultiplePages(watchListPages);
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the delete button's layout space while it is hidden on
        // page id 1.
        if (apiApplication.getSessionData().getWatchListPageId() == 1) {
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        refreshLabel();
    }

    @Override
    protected WatchListItemUpdate addItem(String code, int position) {
        WatchListItemUpdate item = super.addItem(code, position);
        switch (viewMode) {
            case VIEW:
                item.setEditMode(false);
                break;
            case EDIT:
                item.setEditMode(true);
                break;
            default:
                break;
        }
        item.setDeleteListener(new ProductClickListener(item));
        return item;
    }

    @Override
    protected void configureItem(WatchListItemUpdate item) {

    }

    @Override
    protected void subscribeVisibleItems() {
        if (viewMode == EditMode.EDIT) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int firstPosition = listView.getFirstVisiblePosition();
                // Plus one makes the upper bound exclusive, so the last visible row is included.
                // The count check stops the loop at the end of the data.
                int lastPosition = listView.getLastVisiblePosition() + 1;
                int count = listView.getCount();
                for (int position = firstPosition; position < lastPosition; ++position) {
                    if (position >= count) {
                        break;
                    }
                    ListItem2 listItem = items.get(position);
                    // Rows already subscribed are skipped, so repeated scrolls do not subscribe
                    // the same product twice.
                    if (!listItem.isSubscribed()) {
                        WatchListItem2 watchListItem = (WatchListItem2)listItem;
                        String productCode = watchListItem.getProductCode();
                        SPLog.d(LOG_TAG, "Custom subscribe, ProductCode: " + watchListItem.getProductCode());
                        apiProxyWrapper.subscribeProduct(productCode, dataListener);
                    }
                }
            }
        });
    }

    @Override
    public void unsubscribeItem(int position) {
        super.unsubscribeItem(position);
    }

    @Override
    public void subscribeItem(int position) {
        if (viewMode == EditMode.EDIT) {
            return;
        }
        super.subscribeItem(position);
    }

    @Override
    protected void unsubscribeAllItems() {
        if (viewMode == EditMode.EDIT) {
            return;
        }
        // Outside edit mode, this only calls fetchRootCategories.
        fetchRootCategories();
    }

    @Override
    public void showProducts(List<ProductCategoryData> categoryDataList) {
    }

    @Override
    public void onCategoriesUnavailable() {
        super.onCategoriesUnavailable();
    }

    @Override
    public void initCategory() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: at a density of 3, 40dp gives 120px.
        touchEdgeWidth = UiHelper.dpToPx(getActivity(), 40);
        listView.setOnTouchListener(new ListTouchListener());
        listContainer.setOnTouchListener(new ListTouchListener());
        gestureDetector = new GestureDetector(getActivity(), new PageGestureListener());
        dataListener = new WatchListDataListener(this);
    }

    @Override
    public void onDestroyView() {
        // Clearing the prompt flag lets handleActivityResult open the search prompt again the next
        // time the view is built.
        apiApplication.getSessionData().setSearchPromptShown(false);
        super.onDestroyView();
    }

    @Override
    public void onHide() {
        super.onHide();
        apiApplication.getSessionData().setSearchPromptShown(false);
        // Paired with the registration in onShow, so the shared listener receives account data
        // only while the fragment is shown.
        apiProxyWrapper.removeAccountDataListener((AccountDataListener) dataListener);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Records in session data that the watch list is the list in front before the items are
        // reloaded.
        ListKind listKind = ListKind.WATCHLIST;
        apiApplication.getSessionData().setListKind(listKind);
        apiProxyWrapper.addAccountDataListener((AccountDataListener) dataListener);
        reloadItems();
    }

    @Override
    public void refreshLabel() {
        int activePageId = apiApplication.getSessionData().getWatchListPageId();
        WatchListPage page = apiApplication.getWatchListCache().getPage(activePageId);
        sectionTitleView.setText(page.getName());
        editHeaderText.setText(page.getName());
        if (emptyView != null) {
            emptyView.setText(TextRegistry.getText(languageId, TextKey.EMPTY_WATCHLIST));
        }
    }

    class RemoveListener implements MarkerListener {
    }

    /**
     * Marks the row being dragged. The row is hidden and given a highlight background, and its
     * move handle is hidden while attached; all of this is restored on detach.
     */
    class DragListener implements ListViewListener {
        /**
         * Holds the background of the row being dragged, captured on attach and put back on
         * detach. Only one drag at a time can be restored correctly.
         */
        private int savedBackgroundColor;
        private int highlightColor = UiHelper.getColorCompat(getActivity(), R.color.lightGrayColor);

        @Override
        public void onListItemSelected(int position, int height, ListView listView) {
        }

        @Override
        public void onViewAttached(View view) {
            view.setVisibility(View.INVISIBLE);
            // The colour saved is the view's drawing cache background colour, which is what
            // onViewDetached puts back.
            savedBackgroundColor = view.getDrawingCacheBackgroundColor();
            view.setBackgroundColor(highlightColor);
            ImageView dragButton = (ImageView) view.findViewById(R.id.imageViewMove);
            if (dragButton != null) {
                dragButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewDetached(View view) {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundColor(savedBackgroundColor);
            ImageView dragButton = (ImageView) view.findViewById(R.id.imageViewMove);
            if (dragButton != null) {
                dragButton.setVisibility(View.VISIBLE);
            }
        }
    }

    class DropListener implements IntPairListener {

        @Override
        public void onIntPair(int source, int target) {
            adapter.moveItem(source, target);
            listView.invalidateViews();
        }
    }

    class ProductClickListener implements View.OnClickListener {
        private WatchListItemUpdate item;

        public ProductClickListener(WatchListItemUpdate item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            int activePageId = apiApplication.getSessionData().getWatchListPageId();
            apiApplication.getWatchListCache().removeItem(activePageId, item.getProductCode());
            WatchListFragment.this.onMessageUpdate(activePageId, item.getProductCode());
        }
    }

    class ClearAllListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String message = TextRegistry.getText(languageId, TextKey.MSG_CONFIRM_CLEAR_ALL_PRODUCTS);
            UiHelper.showConfirmDialog(getActivity(), languageId, message, new ActionListener() {
                @Override
                public void onConfirm() {
                    int activePageId = apiApplication.getSessionData().getWatchListPageId();
                    apiApplication.getWatchListCache().removePage(activePageId);
                    WatchListFragment.this.reloadItems();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    class RenamePageListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final String oldName = WatchListFragment.this.editHeaderText.getText().toString();
            final TextInputDialog dialog = new TextInputDialog(getActivity(), getActivity().getCurrentFocus(),
                    languageId,
                    TextRegistry.getText(languageId, TextKey.RENAME_WATCHLIST),
                    TextRegistry.getText(languageId, TextKey.NEW_WATCHLIST_NAME));
            dialog.getInputField().setText(oldName);
            dialog.getInputField().setSelection(oldName.length());
            dialog.getInputField().addTextChangedListener(new DialogInputWatcher(dialog));
            String okText = TextRegistry.getText(languageId, TextKey.LABEL_OK);
            dialog.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface interfaceDialog, int which) {
                    String newName = dialog.getInputField().getText().toString();
                    // An unchanged name returns before anything is saved.
                    if (StringUtils.equals(oldName, newName)) {
                        return;
                    }
                    int activePageId = apiApplication.getSessionData().getWatchListPageId();
                    // A fresh page object with the same id and the new name is handed to savePage.
                    // The headers are then set directly, without a reload.
                    WatchListPage page = new WatchListPage();
                    page.setId(activePageId);
                    page.setName(newName);
                    apiApplication.getWatchListCache().savePage(page);
                    sectionTitleView.setText(newName);
                    editHeaderText.setText(newName);
                }
            });
            dialog.show();
        }
    }

    class DeletePageListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String titleTemplate = TextRegistry.getText(languageId, TextKey.MSG_CONFIRM_DELETE_WATCHLIST_PAGE);
            String titleText = sectionTitleView.getText().toString();
            // Substitutes the shown page title for the {0} placeholder in the localized
            // confirmation text.
            String message = StringUtils.replace(titleTemplate, "{0}", titleText);
            UiHelper.showConfirmDialog(getActivity(), languageId, message, new ActionListener() {
                @Override
                public void onConfirm() {
                    int activePageId = apiApplication.getSessionData().getWatchListPageId();
                    // Runs the cache's clearPage for the active page id and then moves to the
                    // previous page. switchPage works from the page list loaded before this change
                    // and reloads afterwards.
                    apiApplication.getWatchListCache().clearPage(activePageId);
                    switchPage(SwipeDirection.LEFT_TO_RIGHT);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    class NewPageListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final TextInputDialog dialog = new TextInputDialog(getActivity(), getActivity().getCurrentFocus(),
                    languageId,
                    TextRegistry.getText(languageId, TextKey.ADD_WATCHLIST),
                    TextRegistry.getText(languageId, TextKey.WATCHLIST_NAME));
            StringBuilder newPageName = new StringBuilder(TextRegistry.getText(languageId, TextKey.WATCHLIST));
            // A new page id is one more than the id of the last page in the list, or 2 when the
            // list is empty. Example: pages with ids 1 and 3 give 4. The default name is the
            // localized watch list label, a space and that id.
            int pageId = 2;
            if (!CollectionUtils.isEmpty(watchListPages)) {
                WatchListPage lastPage = watchListPages.get(watchListPages.size() - 1);
                pageId = lastPage.getId() + 1;
            }
            newPageName.append(" ");
            newPageName.append(pageId);
            dialog.getInputField().setText(newPageName.toString());
            dialog.getInputField().setSelection(newPageName.length());
            dialog.getInputField().addTextChangedListener(new DialogInputWatcher(dialog));
            // Copied into a final local so that the dialog callback can use it.
            final int newPageId = pageId;
            String okText = TextRegistry.getText(languageId, TextKey.LABEL_OK);
            dialog.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface interfaceDialog, int which) {
                    String newName = dialog.getInputField().getText().toString();
                    WatchListPage page = new WatchListPage();
                    page.setId(newPageId);
                    page.setName(newName);
                    // Saves the new page, makes it active and reloads, so the list then shows the
                    // new empty page.
                    apiApplication.getWatchListCache().savePage(page);
                    apiApplication.getSessionData().setWatchListPageId(newPageId);
                    WatchListFragment.this.reloadItems();
                }
            });
            dialog.show();
        }
    }

    class PagesListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the page list only when there are at least two pages; with zero or one page, a
            // tap on the title does nothing.
            if (CollectionUtils.isEmpty(watchListPages) || watchListPages.size() == 1) {
                return;
            }
            Intent intent = new Intent(spActivity, WatchListPagesListActivity.class);
            spActivity.startActivity(intent);
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setListMode(EditMode.VIEW);
            saveWatchListOrder();
            WatchListFragment.this.refreshIfViewing();
        }
    }

    class EditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            WatchListFragment.this.unsubscribeAllItems();
            setListMode(EditMode.EDIT);
        }
    }

    class SearchClickListener implements View.OnClickListener {
        /**
         * Registered with session data, so that this fragment's MessageListener callbacks receive
         * the search results.
         */
        private MessageListener listener;

        public SearchClickListener(MessageListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            apiApplication.getSessionData().setProductSearchActive(true);
            apiApplication.getSessionData().addProduct(listener);
            Intent intent = new Intent(spActivity, ProductSearchActivity.class);
            // Passes BOOKMARKABLE as the row type under the key ProductSearchViewMode in the
            // search activity's intent.
            intent.putExtra("ProductSearchViewMode", RowType.BOOKMARKABLE);
            spActivity.startActivity(intent);
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (viewMode == EditMode.EDIT) {
                return;
            }
            WatchlistViewHolder holder = (WatchlistViewHolder)view.getTag();

            if(selectedHolder != null) {
                if(holder != selectedHolder) {
                    adapter.collapseRow(selectedHolder);
                    selectedHolder = null;
                }
            }

            if (holder.data == null) {
                return;
            }
            if (!(holder.data instanceof String)) {
                return;
            }
            String code = (String) holder.data;
            if (code == null) {
                return;
            }
            selectedCode = code;

            String PROPERTY_EXPAND_IN_WATCHLIST = "ChartExpandInWatchList";
            // The preference is read with false as its default. When true, the row expands with a
            // chart if its holder is not subscribed, and collapses otherwise; when false, the
            // product detail opens.
            if(apiApplication.getPreferences().getBoolean(PROPERTY_EXPAND_IN_WATCHLIST, false)) {
                if(!holder.isSubscribed()) {
                    adapter.expandRow(holder);
                    adapter.showChart(holder, code);
                } else {
                    adapter.collapseRow(holder);
                }
            } else {
                openProductDetail(code);
            }

            // Recorded even when the row was just collapsed, so the next tap on another row
            // collapses this one again.
            selectedHolder = holder;
        }
    }

    @Override
    public void onMessage(int messageCode, String message) {
        reloadItems();
        scrollToLastItem();
    }

    @Override
    public void onMessageList(int messageCode, List<String> messageList) {
        reloadItems();
        scrollToLastItem();
    }

    @Override
    public void onMessageUpdate(int messageCode, String message) {
        //remove the product from market data subscription
        apiProxyWrapper.unsubscribeProduct(message, dataListener);
        reloadItems();
    }

    @Override
    public void onMessageListUpdate(int messageCode, List<String> messageList) {
        for (String productCode : messageList) {
            apiProxyWrapper.unsubscribeProduct(productCode, dataListener);
        }
        reloadItems();
    }

    @Override
    public void onMessageRemove(String message) {}

    @Override
    public MarketDataListener buildTreeKey() {
        return dataListener;
    }

    //Override methods
    @Override
    public void onShow2() {
    }

    @Override
    protected int resetCategorySelection() {
        return R.layout.fragment_watchlist_editable;
    }

    @Override
    public AdapterView.OnItemClickListener resetSubCategorySelection() {
        return new ItemClickListener();
    }

    @Override
    protected void initSubViews(View rootView) {
        listContainer = rootView.findViewById(R.id.watchListViewContainer);
        backButton = (ImageView)rootView.findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new BackClickListener());
        forwardButton = (ImageView)rootView.findViewById(R.id.imageViewForward);
        forwardButton.setOnClickListener(new ForwardClickListener());
        searchButton = (ImageButton) rootView.findViewById(R.id.imageButtonSearch);
        searchButton.setOnClickListener(new SearchClickListener(this));
        newButton = (ImageView) rootView.findViewById(R.id.buttonNew);
        editButton = (ImageView) rootView.findViewById(R.id.buttonEdit);
        clearButton = (ImageView) rootView.findViewById(R.id.buttonClear);
        deleteButton = (ImageView) rootView.findViewById(R.id.buttonDelete);
        renameButton = (ImageView) rootView.findViewById(R.id.buttonRename);
        doneButton = (ImageView) rootView.findViewById(R.id.buttonDone);
        headerView = rootView.findViewById(R.id.watchListHeaderView);
        editHeaderView = rootView.findViewById(R.id.watchListEditHeaderView);
        sectionTitleView.setOnClickListener(new PagesListClickListener());
        editHeaderText = (TextView) rootView.findViewById(R.id.textViewEditHeader);
        newButton.setOnClickListener(new NewPageListener());
        editButton.setOnClickListener(new EditClickListener());
        clearButton.setOnClickListener(new ClearAllListener());
        deleteButton.setOnClickListener(new DeletePageListener());
        renameButton.setOnClickListener(new RenamePageListener());
        doneButton.setOnClickListener(new DoneClickListener());
        // The drop, remove and drag listeners are wired only when the list is a DragNDropListView.
        if (listView instanceof DragNDropListView) {
            final DragNDropListView listView = (DragNDropListView) this.listView;
            listView.setDropListener(new DropListener());
            listView.setRemoveListener(new RemoveListener());
            listView.setDragListener(new DragListener());
        }
    }

    @Override
    public void reloadItems() {
        super.reloadItems();
        updatePageControls();
    }

    /**
     * Stores the mode, passes it on to a DragNDropListView, and shows the header that belongs to
     * the mode. Every row is then given a fresh delete handler and the edit flag, and the adapter
     * is notified.
     */
    public void setListMode(EditMode viewMode) {
        this.viewMode = viewMode;
        if (listView instanceof DragNDropListView) {
            ((DragNDropListView) listView).setListViewMode(viewMode);
        }
        boolean isEditEnabled = false;
        switch (viewMode) {
            case VIEW:
                headerView.setVisibility(View.VISIBLE);
                editHeaderView.setVisibility(View.GONE);
                isEditEnabled = false;
                break;
            case EDIT:
                headerView.setVisibility(View.GONE);
                editHeaderView.setVisibility(View.VISIBLE);
                isEditEnabled = true;
                break;
            // Any other mode leaves both headers as they are and turns editing off for every row.
            default:
                break;
        }
        for (ListItem2 item : items) {
            WatchListItem2 watchListItem2 = (WatchListItem2) item;
            watchListItem2.setDeleteListener(new ProductClickListener(watchListItem2));
            watchListItem2.setEditMode(isEditEnabled);
        }
        adapter.notifyDataSetChanged();
    }

    private void saveWatchListOrder() {
        // Collects the product codes in the adapter's current order, which includes any moves made
        // by dragging. The list is passed to setProductCodes and written to the cache for the
        // active page.
        List<String> codes = new ArrayList<>();
        for (ListItem2 item : items) {
            WatchListItemUpdate watchlistItem = (WatchListItemUpdate) item;
            codes.add(watchlistItem.getProductCode());
        }
        setProductCodes(codes);
        int pageId = apiApplication.getSessionData().getWatchListPageId();
        apiApplication.getWatchListCache().setItems(pageId, codes);
    }

    public void handleActivityResult(int resultCode) {
        // onShow runs first and reloads the items, so the empty check below sees the current list.
        onShow();
        if (spActivity instanceof WatchListContainerActivity) {
            switch (resultCode) {
                case 101:
                    // For result code 101, the search is opened automatically only when the user
                    // is logged in, the prompt has not been shown yet, and the list is empty. The
                    // flag set here keeps it to once until onHide or onDestroyView clears it.
                    if (!apiApplication.getSessionState().isLoggedIn()) {
                        return;
                    }
                    if (apiApplication.getSessionData().isSearchPromptShown() || !CollectionUtils.isEmpty(items)) {
                        return;
                    }
                    apiApplication.getSessionData().setSearchPromptShown(true);
                    searchButton.performClick();
                    break;
                default:
            }
        }
    }

    @Override
    public void onRefresh() {
        // Opens the detail view for the code stored by the last row tap.
        openProductDetail(selectedCode);
    }

    @Override
    public void onHide2() {}

    @Override
    public List<String> resetGroupSelection() {
        int torderCodes = apiApplication.getSessionData().getWatchListPageId();
        List<WatchListItem> items = apiApplication.getWatchListCache().getItems(torderCodes);
        List<String> codes = new ArrayList<>();
        for (WatchListItem item : items) {
            codes.add(item.getProductCode());
        }
        return codes;
    }

}
