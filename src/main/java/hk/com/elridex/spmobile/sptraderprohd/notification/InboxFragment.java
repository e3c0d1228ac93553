/*
 * Lists stored inbox messages in a RecyclerView, with category tabs, scroll-driven paging,
 * swipe-to-delete and a tap that opens a detail screen. onCreateView binds the views and attaches
 * the paging scroll listener. onActivityCreated then takes the shared item registry and builds the
 * adapter over it, so it must run after the views exist. onResume registers for remote
 * notifications and reloads everything; scrolling near the end posts refreshView(false) to append
 * rows. Incoming notifications post a full reload. The registry and the paging counters are shared
 * by the scroll listener, the handler tasks and the swipe callbacks.
 */
package hk.com.elridex.spmobile.sptraderprohd.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.swipe.dismiss.OnItemClickListener;
import com.swipe.dismiss.SwipeDismissTouchListener;
import com.swipe.dismiss.SwipeItemClickListener;
import com.swipe.dismiss.adapter.RecyclerViewSwipeAdapter;
import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.gson.Gson;

import hk.com.elridex.spapi.profile.persistence.dto.CategoryEnum;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.ObservableScrollView;
import hk.com.elridex.spmobile.sptraderprohd.common.CategoryFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.ShouldShowCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.TabStrip;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ItemRegistry;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.MessageAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.RecyclerViewHelper;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives onRemoteNotificationReceived only while registered with the notification handler, which
 * happens in onResume and is undone in onPause.
 */
public class InboxFragment extends CategoryFragment implements NotificationListener {
    /**
     * Drives endless paging from scroll events and tells registered ShouldShowCallback listeners
     * whether the list has scrolled away from its first row.
     */
    public class InboxOnScrollListener extends RecyclerView.OnScrollListener {
        public InboxOnScrollListener() {
        }

        /**
         * The page number is not used here; loading more always means appending the next batch
         * after the rows the adapter already holds.
         */
        public void onLoadMore(int page) {
            InboxFragment.this.loadMoreData();
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The helper is rebuilt from the view on every scroll event, so it always reflects the
            // current layout manager and adapter.
            InboxFragment.this.recyclerViewHelper = RecyclerViewHelper.from(recyclerView);
            InboxFragment.this.visibleItemCount = recyclerView.getChildCount();
            InboxFragment.this.totalItemCount = InboxFragment.this.recyclerViewHelper.getItemCount();
            InboxFragment.this.firstVisibleItem = InboxFragment.this.recyclerViewHelper.findFirstVisibleItemPosition();
            // loading acts as a latch. It is cleared only once the item count grows past the count
            // seen at the last load, so one load is requested per growth in size. If an append
            // adds nothing, the count never grows and no further loads are requested.
            if (InboxFragment.this.loading && InboxFragment.this.totalItemCount > InboxFragment.this.previousTotal) {
                InboxFragment.this.loading = false;
                InboxFragment.this.previousTotal = InboxFragment.this.totalItemCount;
            }
            // Loads when at most visibleThreshold rows remain below the visible window. Example:
            // 100 items, 10 visible, first visible 86 gives 100 - 10 = 90 <= 86 + 5 = 91, so the
            // next page is requested.
            if (!InboxFragment.this.loading && InboxFragment.this.totalItemCount - InboxFragment.this.visibleItemCount <= InboxFragment.this.firstVisibleItem + InboxFragment.this.visibleThreshold) {
                InboxFragment.this.currentPage++;
                onLoadMore(InboxFragment.this.currentPage);
                InboxFragment.this.loading = true;
            }
            // Listeners get true as soon as the first visible row is past index 0, and false when
            // row 0 is visible again.
            Boolean show = Boolean.valueOf(false);
            if (InboxFragment.this.firstVisibleItem > 0) {
                show = Boolean.valueOf(true);
            }
            for (ShouldShowCallback shouldShow : InboxFragment.this.listenerList) {
                shouldShow.shouldShow(show.booleanValue());
            }
        }
    }

    class CategoryScrollViewChangeListener implements ObservableScrollView.OnScrollListener {
        public void onEndScroll(ObservableScrollView observableScrollView) {
        }

        public void onScrollChanged(ObservableScrollView observableScrollView, int l, int t, int oldl, int oldt) {
        }

        CategoryScrollViewChangeListener() {
        }
    }

    private MessageAdapter adapter;
    /**
     * Set from the "InboxBeforeLogin" activity extra. It restricts both the tabs shown and the
     * messages loaded to what may be read before login.
     */
    private boolean beforeLogin;
    int firstVisibleItem;
    private List<ShouldShowCallback> listenerList = new ArrayList();
    /**
     * Starts true so the first scroll event cannot request a page before the initial load has
     * grown the item count past previousTotal.
     */
    private boolean loading = true;
    private View noMessageContainer;
    /**
     * Row to scroll to after a full refresh, read from the activity's "page" extra in onResume; 0
     * means scroll to the top instead.
     */
    private int position;
    /**
     * Item count recorded when the last load was seen to complete; reset to 0 by a full refresh.
     */
    private int previousTotal = 0;
    private RecyclerView recyclerView;
    private RecyclerViewHelper recyclerViewHelper;
    /**
     * Shared inbox registry from the session context that the adapter displays; refreshView clears
     * it and appends to it.
     */
    private ItemRegistry simpleItemContent;
    /**
     * Only incremented, reset and logged; message offsets come from the adapter's item count
     * instead.
     */
    private int currentPage = 0;
    int totalItemCount;
    private TextView textViewNoMessage;
    int visibleItemCount;
    /**
     * Number of rows left below the visible window at which the next page is requested.
     */
    private int visibleThreshold = 5;

    /**
     * Needs recyclerView from onCreateView and simpleItemContent from onActivityCreated to be set
     * first. Divider orientation 1 is the vertical orientation.
     */
    private void initRecyclerView() {
        this.adapter = new MessageAdapter(this.spActivity, this.simpleItemContent.getAll());
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getSpActivity(), 1));
        this.recyclerView.setAdapter(this.adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getSpActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Swiping a row only marks it pending. The actual delete runs in onDismiss once a click
        // settles the pending dismiss, and the undo control can still cancel it before then.
        final SwipeDismissTouchListener touchListener = new SwipeDismissTouchListener(new RecyclerViewSwipeAdapter(this.recyclerView), new SwipeDismissTouchListener.DismissCallbacks<RecyclerViewSwipeAdapter>() {
            // Every row may be swiped away, regardless of category or read state.
            public boolean canDismiss(int position) {
                return true;
            }

            public void onDismiss(RecyclerViewSwipeAdapter swipeAdapter, int position)  {
                try {
                    // Deletes the stored message by the registry item's key. When the item's
                    // enabled flag is false, it also lowers the session's pending count so the
                    // badge total stays in step.
                    ItemRegistry.RegistryItem item = InboxFragment.this.adapter.getItem(position);
                    InboxFragment.this.apiApplication.getProfilePersistence().getInboxDao().deleteMessage(item.key);
                    if (!item.enabled) {
                        InboxFragment.this.apiApplication.getSessionContext().decrementPendingCount();
                    }
                } catch (Exception e) {
                    SPLog.e(InboxFragment.this.LOG_TAG, "Exception:", e);
                }
                // The row is removed from the adapter even when the stored delete threw, so the
                // list shrinks either way. An empty list swaps to the no-message view.
                InboxFragment.this.adapter.removeItem(position);
                if (InboxFragment.this.adapter.getItemCount() == 0) {
                    InboxFragment.this.recyclerView.setVisibility(View.INVISIBLE);
                    InboxFragment.this.noMessageContainer.setVisibility(View.VISIBLE);
                }
            }

            public void onPendingDismiss(RecyclerViewSwipeAdapter swipeAdapter, int position) {
            }
        });
        // With a delay of 600000, pending dismisses are in practice settled by the click handling
        // below rather than by the delay running out.
        touchListener.setDismissDelay(600000L);
        this.recyclerView.setOnTouchListener(touchListener);
        this.recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.createScrollListener());
        // Clicks on the delete control commit a pending swipe, and clicks on the undo control
        // restore it. Any other click first commits pending swipes and then opens the tapped
        // message.
        this.recyclerView.addOnItemTouchListener(new SwipeItemClickListener(getSpActivity(), new OnItemClickListener() {
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.textViewDeleted) {
                    touchListener.processPendingDismisses();
                } else if (view.getId() == R.id.textViewUndo) {
                    touchListener.undoPendingDismiss();
                } else {
                    touchListener.processPendingDismisses();
                    Context context = view.getContext();
                    try {
                        // The registry item's tag holds the InboxMessage. A wrong type or a bad
                        // position throws and is only logged, so nothing opens.
                        InboxMessage inboxMessage = (InboxMessage) InboxFragment.this.adapter.getItem(position).tag;
                        InboxFragment.this.apiApplication.getNotificationHandler().markInboxMessageRead(InboxFragment.this.spActivity, inboxMessage);
                        SPLog.d(InboxFragment.this.LOG_TAG, "InboxFragment recyclerView onClick");
                        SPLog.d(InboxFragment.this.LOG_TAG, "InboxFragment, view.getId(): " + view.getId());
                        Intent intent = new Intent(context, InboxDetailActivity.class);
                        // An existing detail activity is brought forward rather than stacked again.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Passes the row index as "page". onResume reads an extra of the same name
                        // from the hosting activity's intent to restore the scroll position.
                        intent.putExtra("page", position);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        SPLog.e(InboxFragment.this.LOG_TAG, "Exception:", e);
                    }
                }
            }
        }));
    }

    /**
     * Shows a tab only if its category has stored messages, or is category 0, and is readable in
     * the current login state. Any other tab is hidden.
     */
    private void refreshCategory() {
        List<Integer> categories = this.apiApplication.getProfilePersistence().getInboxDao().getCategoryList();
        // Category 0 is always added so the all-messages tab stays visible even with an empty
        // inbox.
        categories.add(Integer.valueOf(0));
        HashMap hashMap = new HashMap();
        for (Integer intValue : categories) {
            int intValue2 = intValue.intValue();
            // After login every listed category is allowed. Before login a category is kept only
            // if the notification handler permits reading it then.
            if (!this.beforeLogin || this.apiApplication.getNotificationHandler().canReadBeforeLogin(intValue2)) {
                hashMap.put(Integer.valueOf(intValue2), Boolean.valueOf(true));
            }
        }
        for (TextView textView : this.categoryGroupScrollViewData.views) {
            try {
                // Maps the tab's tag through labels to a category id string and parses it. A
                // missing label or a non-numeric value throws, and the tab is then hidden.
                if (hashMap.containsKey(Integer.valueOf(this.categoryGroupScrollViewData.labels.get(textView.getTag())))) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                textView.setVisibility(View.GONE);
            }
        }
        // Hiding or showing tabs changes the strip's width, so the container is redrawn and laid
        // out again.
        this.categoryGroupScrollViewData.container.invalidate();
        this.categoryGroupScrollViewData.container.requestLayout();
    }

    /**
     * Replaces every stored message with 100 generated ones for the logged-in user and system,
     * then sets the pending count to match.
     */
    private void resetDummyData() {
        this.apiApplication.getProfilePersistence().getInboxDao().deleteAllMessages();
        long currentTimeMillis = System.currentTimeMillis();
        List<InboxMessage> arrayList = new ArrayList();
        String userId = this.apiProxyWrapper.getLoginInfo().getUserId();
        String systemId = this.apiProxyWrapper.getLoginInfo().getSystemId();
        int i = 0;
        while (i < 100) {
            InboxMessage inboxMessage = new InboxMessage();
            inboxMessage.setMessageId(UUID.randomUUID().toString());
            inboxMessage.setSubject("\u6ed9\u8c50\u5835PayMe\u6f0f\u6d1e \u589e\u503c\u4e0a\u9650\u964d\u81f35000\u5143" + i);
            inboxMessage.setContent("https://www.google.com.hk\u3010\u661f\u5cf6\u65e5\u5831\u5831\u9053\u3011\u6ed9\u8c50\u500b\u4eba\u5c0d\u500b\u4eba\u8f49\u5e33\uff08P2P\uff09\u96fb\u5b50\u9322\u5305PayMe\u51fa\u73fe\u6f0f\u6d1e\uff0c\u7528\u6236\u96d9\u91cd\u7740\u6578\u300c\u651e\u5230\u76e1\u300d\u3002\u6709\u7528\u6236\u901a\u904e\u4fe1\u7528\u5361\u589e\u503c\uff0c\u8cfa\u53d6\u7a4d\u5206\u53ca\u73fe\u91d1\u56de\u8d08\u3002\u66f4\u6709\u7528\u6236\u7528\u4f5c\u73fe\u91d1\u900f\u652f\uff0c\u8b8a\u76f8\u6210\u70ba\u5154\u606f\u4e14\u514d\u624b\u7e8c\u8cbb\u7684\u5957\u73fe\u5e73\u53f0\u3002\u6ed9\u8c50\u6307\uff0c\u6b64\u4e26\u975ePayMe\u7684\u9810\u671f\u7528\u9014\uff0c\u56e0\u6b64\u9700\u8981\u6539\u8b8aPayMe\u7684\u589e\u503c\u4e0a\u9650\uff0c\u5ba3\u5e03\u4e0b\u6708\u8d77\uff0c\u6bcf\u6708\u589e\u503c\u4e0a\u9650\u5c07\u7531\u4e00\u842c\u5143\u4e0b\u8abf\u81f35000\u5143\uff0c\u610f\u5473\u8981\u8cfa\u76e1\u512a\u60e0\u7684\u96e3\u5ea6\u6703\u589e\u52a0\u3002\n\u6ed9\u8c50\u56de\u61c9\u6307\uff0c\u6703\u7e7c\u7e8c\u5be9\u8996PayMe\u7684\u589e\u503c\u9650\u984d\uff0c\u4e26\u6703\u56e0\u61c9\u7528\u6236\u7684\u9700\u8981\u624d\u51fa\u9069\u7576\u7684\u6539\u8b8a\u3002\u70ba\u4e86\u8b93\u7528\u6236\u7e7c\u7e8c\u514d\u8cbb\u4f7f\u7528\u9019\u500b\u5373\u6642\u8f49\u5e33\u670d\u52d9\uff0c\u9700\u8981\u4f5c\u51fa\u6539\u8b8a\u4ee5\u4fdd\u969c\u5176\u7684\u5ba2\u6236\u53ca\u7522\u54c1\u3002\n\u8981\u6578\u5728PayMe\u300c\u8cfa\u5230\u76e1\u300d\u7684\u4fe1\u7528\u5361\uff0c\u975e\u661f\u5c55\u9280\u884c\u7684\u300cEminent Card\u300d\u83ab\u5c6c\u3002\u4ee5\u820a\u6709\u589e\u503c\u4e0a\u96501\u842c\u5143\uff0c\u6bcf\u6b21\u53ef\u8cfa1%\u73fe\u91d1\u56de\u8d08\uff0c\u5373\u6bcf\u6708\u53ef\u7a69\u8cfa100\u5143\uff0c\u60df\u661f\u5c55\u672a\u6709\u56de\u61c9\u65e5\u5f8c\u6703\u5426\u7981\u7d55\u8a72\u4fe1\u7528\u5361\u589e\u503c\u96fb\u5b50\u9322\u5305\u3002\n\u6ed9\u8c50\u3001\u6052\u751f\u53ca\u6e23\u6253\u7b49\u5927\u884c\u7684\u4fe1\u7528\u5361\u65e9\u524d\u5df2\u8868\u660e\uff0c\u534a\u73fe\u91d1\u4ea4\u6613\uff08\u5305\u62ec\u8cfc\u8cb7\u9280\u884c\u7522\u54c1\u53ca\u670d\u52d9\u3001 \u96fb\u532f\u53ca\u8cfc\u8cb7\u53ca/\u6216\u5145\u503c\u5132\u503c\u5361\u6216\u96fb\u5b50\u9322\u5305\u7b49\uff09\u4e0d\u80fd\u8cfa\u53d6\u73fe\u91d1\u56de\u8d08\uff0c\u7981\u6b62\u7c3d\u5e33\u4f5c\u589e\u503c\u96fb\u5b50\u9322\u5305\u53ca\u5132\u503c\u5361\u7528\u9014\u3002\n\u60df\u4e2d\u9280\u4fe1\u7528\u5361\u4ecd\u53ef\u8cfa\u53d6\u7c3d\u5e33\u7a4d\u5206\uff0c\u6bcf1\u5143\u7c3d\u5e33\u53ef\u73721\u7a4d\u5206\u3002\u73fe\u4ee5\u4e2d\u9280\u4fe1\u7528\u5361\u70ba\u96fb\u5b50\u9322\u5305\u589e\u503c\u4e0d\u8a2d\u4e0a\u9650\u3002\u60df\u4f7f\u7528\u4fe1\u7528\u5361\u589e\u503c\u96fb\u5b50\u9322\u5305\u7684\u4e0a\u9650\uff0c\u662f\u53d7\u8a72\u9322\u5305\u670d\u52d9\u5546\u7684\u589e\u503c\u9650\u5236\u800c\u5b9a\u3002\n\u73fe\u6642\u82b1\u65d7\u3001\u5927\u65b0\u3001\u5efa\u9280\u3001\u5bcc\u90a6\u7b49\u4fe1\u7528\u5361\uff0c\u4ea6\u53ef\u4ee5\u7528\u4f86\u589e\u503cPayMe\u4ee5\u8cfa\u53d6\u7a4d\u5206\u3002\n\u53e6\u5916\uff0c\u6709PayMe\u7528\u6236\u5229\u7528\u4fe1\u7528\u5361\u70ba\u96fb\u5b50\u9322\u5305\u589e\u503c\uff0c\u7136\u5f8c\u5c07\u8a72\u7b46\u8cc7\u91d1\u53c8\u64a5\u56de\u672c\u8eab\u9280\u884c\u6236\u53e3\u3002\u6b64\u8209\u5be6\u969b\u5c31\u662f\u5373\u514d\u606f\u3001\u514d\u624b\u7e8c\u8cbb\u7684\u73fe\u91d1\u900f\u652f\uff0c\u540c\u6642\u8cfa\u53d6\u4fe1\u7528\u5361\u7c3d\u5e33\u734e\u8cde\u3002\n\u6709\u7dca\u6025\u8ca1\u653f\u56f0\u96e3\u7684\u5ba2\u6236\u56e0\u800c\u7372\u53d61\u500b\u6708\u514d\u8cbb\u8cb8\u6b3e\uff0cPayMe\u8b8a\u76f8\u6210\u70ba\u300c\u651e\u7740\u6578\u300d\u7684\u5e73\u53f0\u3002\n\u6709\u50b3\u805e\u6307\uff0c\u662f\u7531\u65bc\u6709\u95dc\u767c\u5361\u6a5f\u69cb\u5982Visa\u53caMaster\u7b49\uff0c\u5c0dPayMe\u6b64\u6f0f\u6d1e\u6709\u5fae\u8a00\uff0c\u56e0\u800c\u5411\u6ed9\u8c50\u65b9\u9762\u65bd\u58d3\uff0c\u5c0e\u81f4\u6ed9\u8c50\u4e0b\u8abf\u589e\u503c\u4e0a\u984d\u3002\n\u6709\u5e02\u5834\u4eba\u58eb\u8a8d\u70ba\uff0c\u9999\u6e2f\u7684\u81ea\u52d5\u6ac3\u54e1\u6a5f\uff08ATM\uff09\u8f03\u666e\u904d\uff0c\u8f49\u5e33\u65b9\u4fbf\uff0cP2P\u8f49\u5e33\u670d\u52d9\u5728\u9999\u6e2f\u59cb\u7d42\u4e0d\u88ab\u5ee3\u6cdb\u4f7f\u7528\u3002\u800c\u6ed9\u8c50\u8abf\u6574\u589e\u503c\u4e0a\u9650\uff0c\u53ea\u662f\u6e1b\u6162\u300c\u651e\u7740\u6578\u300d\u7684\u60c5\u6cc1\uff0c\u8a8d\u70ba\u96e3\u4ee5\u675c\u7d55\u554f\u984c\u3002" + i);
            inboxMessage.setUserId(userId);
            inboxMessage.setSystemId(systemId);
            inboxMessage.setCreatedDate(currentTimeMillis);
            // Each message is stamped 1 ms after the previous one, so created dates are strictly
            // increasing in loop order.
            long nextTimeMillis = currentTimeMillis + 1;
            // Local dates step back by (i % 60) * 86400 from the stamp, so the offset pattern
            // repeats every 60 messages. Example: i = 61 gives 61 % 60 = 1, so 86400 is
            // subtracted.
            inboxMessage.setLocalCreatedDate(nextTimeMillis - ((long) ((i % 60) * 86400)));
            // Categories cycle through 1 to 5. Example: i = 7 gives 7 % 5 + 1 = 3.
            inboxMessage.setCategory((i % 5) + 1);
            arrayList.add(inboxMessage);
            i++;
            currentTimeMillis = nextTimeMillis;
        }
        this.apiApplication.getProfilePersistence().getInboxDao().saveMessages(arrayList);
        // Every generated message counts as pending, so the count is the list size of 100.
        this.apiApplication.getSessionContext().setPendingCount(arrayList.size());
    }

    /**
     * Duplicate registrations are ignored, so each callback is notified at most once per scroll
     * event.
     */
    public void addListener(ShouldShowCallback shouldShowCallback) {
        if (!this.listenerList.contains(shouldShowCallback)) {
            this.listenerList.add(shouldShowCallback);
        }
    }

    /**
     * Defines nine tabs in display order. keys holds each localized caption, and labels maps the
     * tab index 0 to 8 to the category id as a string. This is the mapping refreshCategory uses to
     * decide visibility.
     */
    public void initCategory() {
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_ALL));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(0), String.valueOf(CategoryEnum.ALL.intValue()));
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_SECURITY_ALERT));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(1), String.valueOf(CategoryEnum.SECURITY_ALERT.intValue()));
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_MARKET_ALERT));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(2), String.valueOf(CategoryEnum.MARKET_ALERT.intValue()));
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_DONE_TRADE));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(3), String.valueOf(CategoryEnum.DONE_TRADE.intValue()));
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_MARGIN_CALL));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(4), String.valueOf(CategoryEnum.MARGIN_CALL.intValue()));
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_ANNC));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(5), String.valueOf(CategoryEnum.ANNOUNCEMENT.intValue()));
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_AD));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(6), String.valueOf(CategoryEnum.ADVERTISEMENT.intValue()));
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_NEWS));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(7), String.valueOf(CategoryEnum.NEWS.intValue()));
        this.categoryGroupScrollViewData.keys.add(TextRegistry.getText(this.languageId, TextKey.INBOX_GENERAL));
        this.categoryGroupScrollViewData.labels.put(Integer.valueOf(8), String.valueOf(CategoryEnum.GENERAL.intValue()));
        // Index 0 is the all-categories tab, so a fresh strip starts unfiltered.
        this.categoryGroupScrollViewData.selectedIndex = 0;
        buildCategoryButtons(this.categoryGroupScrollViewData, this.categoryGroupButtonOnTouchListener);
    }

    /**
     * Posted to the handler instead of run inline, so the append happens after the current scroll
     * callback returns.
     */
    public void loadMoreData() {
        getHandler().post(new Runnable() {
            public void run() {
                InboxFragment.this.refreshView(false);
            }
        });
    }

    /**
     * The registry and the before-login flag must be set before initRecyclerView, because the
     * adapter is built over the registry contents.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Boolean debugMode = Boolean.valueOf(SPLog.debugMode);
        this.simpleItemContent = this.apiApplication.getSessionContext().getInboxRegistry();
        // The flag keeps its default of false when the activity was started without the extra.
        if (getActivity().getIntent().hasExtra("InboxBeforeLogin")) {
            this.beforeLogin = getActivity().getIntent().getExtras().getBoolean("InboxBeforeLogin");
        }
        initRecyclerView();
    }

    /**
     * Only the paging scroll listener is attached here. The swipe listeners are attached later in
     * initRecyclerView, once the adapter exists.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_inbox, viewGroup, false);
        this.noMessageContainer = inflate.findViewById(R.id.noMessageContainer);
        this.textViewNoMessage = (TextView) inflate.findViewById(R.id.textViewNoMessage);
        this.categoryGroupScrollViewData.scrollView = (HorizontalScrollView) inflate.findViewById(com.google.android.material.R.id.scrollView);
        this.categoryGroupScrollViewData.container = (LinearLayout) inflate.findViewById(R.id.scrollViewContainer);
        this.categoryGroupScrollViewData.scrollView.setSmoothScrollingEnabled(true);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.inboxView);
        this.recyclerView.addOnScrollListener(new InboxOnScrollListener());
        return inflate;
    }

    /**
     * Unregistering before the superclass pause stops notification-driven refreshes while the
     * fragment is not in front.
     */
    public void onPause() {
        this.apiApplication.getNotificationHandler().removeListener(this);
        super.onPause();
    }

    /**
     * Clears all status-bar notifications from this app, since the inbox now shows them, then
     * reloads the list and the tab visibility through the fragment's handler.
     */
    public void onRemoteNotificationReceived() {
        getHandler().post(new Runnable() {
            public void run() {
                ((NotificationManager) InboxFragment.this.getSpActivity().getSystemService("notification")).cancelAll();
                InboxFragment.this.refreshView(true);
                InboxFragment.this.refreshCategory();
            }
        });
    }

    /**
     * Registers for notifications before the first reload so a message arriving during the refresh
     * still triggers another one.
     */
    public void onResume() {
        super.onResume();
        if (getActivity().getIntent().hasExtra("page")) {
            this.position = getActivity().getIntent().getExtras().getInt("page");
            SPLog.d(this.LOG_TAG, "onResume, position: " + this.position);
        }
        this.apiApplication.getNotificationHandler().addListener(this);
        refreshView(true);
        refreshCategory();
        // A pending message from the session opens its detail screen by message id and is then
        // cleared, so it opens only once. This path returns early and skips the expiry cleanup
        // below.
        if (this.apiApplication.getSessionContext().getPendingInboxMessage() != null) {
            try {
                Intent intent = new Intent(getContext(), InboxDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("MessageId", this.apiApplication.getSessionContext().getPendingInboxMessage().getMessageId());
                getContext().startActivity(intent);
                this.apiApplication.getSessionContext().setPendingInboxMessage((InboxMessage) null);
                return;
            } catch (Exception e) {
                SPLog.e(this.LOG_TAG, "Exception:", e);
                return;
            }
        }
        // Deletes messages older than the "KeepInboxPeriod" preference, with 14 days as the
        // default, then reloads again so expired rows disappear from the list already shown.
        getHandler().post(new Runnable() {
            public void run() {
                int keepDays = InboxFragment.this.apiApplication.getPreferences().getInt("KeepInboxPeriod", 14);
                InboxFragment.this.apiApplication.getProfilePersistence().getInboxDao().deleteExpiredMessages(keepDays);
                InboxFragment.this.refreshView(true);
            }
        });
    }

    public void refreshLabel() {
        this.textViewNoMessage.setText(TextRegistry.getText(this.languageId, TextKey.EMPTY_INBOX));
    }

    /**
     * The tab strip argument is ignored; any tab change triggers a full reload.
     */
    public void refreshView(TabStrip tabStrip) {
        refreshView(true);
    }

    /**
     * Passing true starts over from page 0 and clears the registry. Passing false appends up to 100
     * stored messages after the rows already shown. Synchronized because both the scroll listener and the handler tasks
     * call it.
     */
    public synchronized void refreshView(boolean fullRefresh) {
        if (fullRefresh) {
            this.previousTotal = 0;
            this.simpleItemContent.clear();
            this.currentPage = 0;
        }
        // Messages are loaded for the login's system id, or the application's active system when
        // the login has none. The separate login system id falls back to an empty string instead.
        String systemId = StringUtils.defaultIfEmpty(this.apiProxyWrapper.getLoginInfo().getSystemId(), this.apiApplication.getActiveSystemId());
        String loginSystemId = StringUtils.defaultIfEmpty(this.apiProxyWrapper.getLoginInfo().getSystemId(), "");
        String userId = this.apiProxyWrapper.getLoginInfo().getUserId();
        int category;
        // The selected tab key is parsed as a category id. A missing or non-numeric key falls back
        // to 0, the all-categories tab.
        try {
            category = Integer.valueOf(this.categoryGroupScrollViewData.selectedKey);
        } catch (Exception e) {
            category = 0;
        }
        // Example of an append: with 100 rows shown, up to 200 rows are loaded and the first 100
        // are dropped by the subList below, leaving rows 100 to 199.
        int offset = fullRefresh ? 0 : this.adapter.getItemCount();
        List<InboxMessage> messages = this.apiApplication.getProfilePersistence().getInboxDao().loadMessages(systemId, loginSystemId, userId, category, offset + 100, 0, this.beforeLogin);
        // Math.min keeps the start index within range when the store returns no more than the rows
        // already shown; the result is then an empty list.
        messages = messages.subList(Math.min(offset, messages.size()), messages.size());
        // Only a full refresh can switch to the empty view. An append that finds nothing leaves
        // the list visible.
        if (fullRefresh && messages.size() == 0) {
            this.recyclerView.setVisibility(View.INVISIBLE);
            this.noMessageContainer.setVisibility(View.VISIBLE);
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.noMessageContainer.setVisibility(View.INVISIBLE);
        }
        SPLog.d(this.LOG_TAG, "Load Page: " + this.currentPage + ", size: " + messages.size());
        Gson gson = new Gson();
        for (InboxMessage inboxMessage : messages) {
            ItemRegistry.RegistryItem registryItem = new ItemRegistry.RegistryItem();
            // Each message becomes a registry item built by the notification handler. One Gson
            // instance is shared across the batch.
            this.apiApplication.getNotificationHandler().buildInboxItem(registryItem, inboxMessage, gson);
            this.simpleItemContent.add(registryItem);
        }
        this.adapter.notifyDataSetChanged();
        // Only full refreshes move the scroll position, so appends keep the user where they are.
        if (fullRefresh) {
            if (this.position > 0) {
                scrollToPosition(this.position);
            } else {
                scrollToTop();
            }
        }
    }

    /**
     * Removing a callback that was never added has no effect.
     */
    public void removeListener(ShouldShowCallback shouldShowCallback) {
        this.listenerList.remove(shouldShowCallback);
    }

    public void scrollToPosition(int position) {
        this.recyclerView.scrollToPosition(position);
    }

    /**
     * Uses a smooth scroll, so a long list animates back to row 0 rather than jumping.
     */
    public void scrollToTop() {
        this.recyclerView.smoothScrollToPosition(0);
    }
}
