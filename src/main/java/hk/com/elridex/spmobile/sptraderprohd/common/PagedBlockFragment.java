/*
 * Shows a list of items as a fixed grid of blocks, one page at a time, and keeps market-data
 * listeners attached to the codes on screen. onCreateView builds rows × columns block holders
 * once. showPage then reloads items, works out the page count, binds the page's items to slots
 * counting from 0, blanks the unused slots and subscribes the shown codes. Tapping the page label
 * calls nextPage, which wraps from the last page to the first. Lifecycle hooks keep subscriptions
 * in step: resuming or showing renders a page, while pausing, hiding or destroying the view
 * unsubscribes.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spmobile.sptraderprohd.common.block.BlockViewHolder;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class PagedBlockFragment<T> extends BaseFragment{

    protected LinearLayout blockContainer;
    protected LinearLayout headerContainer;
    protected GestureDetector gestureDetector;

    protected TextView headerView;
    protected TextView pageView;
    protected TableLayout tableLayout;
    protected View moreContainer;
    protected ImageView backButton;
    protected ImageView forwardButton;

    protected int pageCount;
    protected int strokeWidth;
    protected int itemsPerPage;
    protected int blockPadding;

    /**
     * Replaced by getRowCount() in onCreateView before the grid is built; columnCount stays 4
     * unless a subclass changes it first.
     */
    protected int rowCount = 1;
    protected int columnCount = 4;

    protected BlockViewHolder selectedBlock;
    protected List<T> items;
    /**
     * Block holders in row-major order, so slot n sits at row n / columnCount and column n %
     * columnCount.
     */
    protected List<BlockViewHolder> blocks = new ArrayList<BlockViewHolder>();
    /**
     * Filled by subclasses through cacheIndex and cleared on every showPage, so entries from a
     * previous page never linger.
     */
    protected Map<String, Integer> keyIndexCache = new HashMap<String, Integer>();

    protected int currentPage = 1;

    protected View createBlockView(LayoutInflater inflater, ViewGroup container, TableRow.LayoutParams params){
        View block = inflater.inflate(R.layout.rectangle_block, container, false);
        block.setLayoutParams(params);
        block.setPadding(blockPadding, blockPadding, blockPadding, blockPadding);
        // A width of 0 combined with a column weight lets the row split its width evenly among the
        // blocks; with four columns each gets 0.25.
        block.getLayoutParams().width = 0;
        return block;
    }

    protected abstract void onPageChanged(int pageNum);

    protected void buildBlockGrid(LayoutInflater inflater, ViewGroup container){
        float columnWeight = 1f/columnCount;
        TableRow.LayoutParams tRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, columnWeight);
        int blockSize = UiHelper.dpToPx(getActivity(),getBlockSize());

        for(int i=0; i<rowCount; ++i){
            TableRow tRow = new TableRow(getActivity());
            TableRow.LayoutParams rParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            tRow.setLayoutParams(rParams);

            for(int j=0; j<columnCount; ++j){
                View blockView = createBlockView(inflater, container, tRowParams);
                BlockViewHolder block = new BlockViewHolder();
                block.frameLayout = (FrameLayout) blockView.findViewById(R.id.frameLayout);
                block.textView1 = (TextView) blockView.findViewById(R.id.textView1);
                block.textView2 = (TextView) blockView.findViewById(R.id.textView2);
                block.textView3 = (TextView) blockView.findViewById(R.id.textView3);
                // Aliases over the three text views. Frame and container share the frame layout,
                // and the code view is the first text. Price and qty share the second, and change
                // and pl share the third.
                block.container = block.frame = block.frameLayout;
                block.codeView = block.textView1;
                block.priceView = block.qtyView = block.textView2;
                block.changeView = block.plView = block.textView3;
                block.frameLayout.setOnTouchListener(new BlockTouchListener(block));

                block.textView1.setText("");
                block.textView2.setText("");
                block.textView3.setText("");

                // Each block is getBlockSize() dp tall, converted to pixels.
                blockView.getLayoutParams().height = blockSize;
                blockView.requestLayout();

                blocks.add(block);
                tRow.addView(blockView);
            }

            tableLayout.addView(tRow, rParams);
        }

        // The container is sized to exactly the rows: a block size of 80 dp and 2 rows gives 160
        // dp, in pixels.
        blockContainer.getLayoutParams().height = UiHelper.dpToPx(getActivity(),getBlockSize()) * getRowCount();
        blockContainer.requestLayout();
    }

    protected abstract void bindItemAt(T item, int slot);

    protected abstract void bindItem(T item);

    protected void cacheIndex(String index, int slot){
        keyIndexCache.put(index, slot);
    }

    protected abstract GestureDetector createGestureDetector();

    protected abstract View.OnClickListener createHeaderClickListener();

    protected abstract View.OnClickListener createMoreClickListener();

    protected abstract MarketDataListener createDataListener();

    protected void nextPage(){
        // The count is refreshed first because the item list may have changed since the last
        // render.
        updatePageCount();
        currentPage++;
        boolean reset = false;

        // Example: 10 items at 4 per page give 3 pages; from page 3 the counter reaches 4 and
        // wraps to 1.
        if (currentPage > pageCount) {
            reset = true;
            currentPage = 1;
        }

        // showPage replaces currentPage with getInitialPage(), so the page reached here is shown
        // only if getInitialPage returns the number passed to onPageChanged.
        onPageChanged(currentPage);

        // With a single page, a wrap would redraw the same page, so rendering and resubscription
        // are skipped.
        if(currentPage == pageCount && pageCount == 1 && reset) return;

        unsubscribeMarketData();
        showPage();
    }

    protected void onBeforePageRender(){

    }

    public void updatePageCount(){
        final int itemSize = items.size();
        itemsPerPage = columnCount * rowCount;
        // Example: 10 items and 1 row of 4 columns give ceil(10 / 4.0) = 3. No items give 0 pages,
        // which showPage displays as -/-.
        pageCount = ((int) Math.ceil((double)itemSize / itemsPerPage));
    }

    public void showPage(){
        // Unsubscribing comes first, while the blocks still show the old codes, because it finds
        // the codes by reading textView1.
        unsubscribeMarketData();
        keyIndexCache.clear();
        items = loadItems();
        updatePageCount();

        currentPage = getInitialPage();
        headerView.setText(getHeaderTitle());

        StringBuilder sb = new StringBuilder();
        sb.append(TextRegistry.getText(languageId, TextKey.PAGE));
        sb.append(":");
        sb.append(" ");

        if(pageCount == 0){
            sb.append("-/-");
        } else {
            sb.append(currentPage);
            sb.append("/");
            sb.append(pageCount);
        }

        pageView.setText(sb.toString());

        // Pages count from 1: page 3 at 4 per page covers indices 8 to 11, stopping early at the
        // end of the list.
        int start = (currentPage - 1) * itemsPerPage;
        int end = (start + itemsPerPage);
        int c = 0;

        onBeforePageRender();

        for(int i=start; i < items.size() && i < end; ++i){
            T item = items.get(i);
            // Both bind hooks run for each item: bindItemAt with its slot on this page, then
            // bindItem with the item alone.
            bindItemAt(item, c);
            bindItem(item);
            c++;
        }

        // clear the remaining blocks
        for(int i=start; i < end && c < blocks.size(); ++i){
            // Carries on from the first unbound slot, so with 2 items on the last page slots 2 and
            // 3 are blanked. The cast needs the block background to be a GradientDrawable.
            BlockViewHolder block = blocks.get(c);
            block.textView1.setText("");
            block.textView2.setText("");
            block.textView3.setText("");
            final GradientDrawable gd = (GradientDrawable) block.frameLayout.getBackground();
            gd.setStroke(strokeWidth, UiHelper.colorGrey500);
            c++;
        }

        // Subscribing after binding makes the listeners follow the codes just written.
        subscribeMarketData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // BaseFragment's initFragment has already run inside super, so both hooks can use the API
        // objects; gestureDetector stays null until this point.
        onInitData();
        gestureDetector = createGestureDetector();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View viewRoot = inflater.inflate(R.layout.fragment_data_block, container, false);

        backButton = viewRoot.findViewById(R.id.imageViewBack);
        forwardButton = viewRoot.findViewById(R.id.imageViewForward);
        tableLayout = viewRoot.findViewById(R.id.tableDatas);
        blockContainer = viewRoot.findViewById(R.id.blockContainer);
        headerContainer = viewRoot.findViewById(R.id.headerContainer);
        headerView = viewRoot.findViewById(R.id.textViewHeader);
        pageView = viewRoot.findViewById(R.id.textViewPage);
        moreContainer = viewRoot.findViewById(R.id.imageViewMoreContainer);
        // The view references are taken before the grid is built, because buildBlockGrid adds rows
        // to tableLayout and resizes blockContainer.
        moreContainer.setOnClickListener(createMoreClickListener());

        tableLayout.setWeightSum(1f);
        strokeWidth = UiHelper.dpToPx(getActivity(), 1);
        blockPadding = UiHelper.dpToPx(getActivity(), 1);
        rowCount = getRowCount();
        buildBlockGrid(inflater, container);

        pageView.setOnClickListener(new NextPageClickListener());

        final View.OnClickListener headerClickListener = createHeaderClickListener();
        if(headerClickListener != null){
            headerView.setOnClickListener(headerClickListener);
        }

        onViewReady();
        return viewRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsubscribeMarketData();
    }

    @Override
    public void onHide() {
        super.onHide();
        unsubscribeMarketData();
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeMarketData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Renders after BaseFragment.onResume has reloaded the proxy wrapper and language, which
        // the page label and subscriptions use.
        showPage();
    }

    @Override
    public void onShow() {
        super.onShow();
        showPage();
    }

    protected abstract void onViewReady();

    protected abstract void onInitData();

    protected abstract int getBlockSize();

    protected abstract int getRowCount();

    protected abstract int getInitialPage();

    protected abstract String getHeaderTitle();

    protected abstract List<T> loadItems();

    public void subscribeMarketData(){
        final MarketDataListener dataListener = createDataListener();

        // Stops at the first block with an empty code: slots fill from 0 upward and blanks follow,
        // so bound blocks come first. Each subscription is posted to the handler, and the listener
        // comes from one createDataListener call per pass.
        for(BlockViewHolder block : blocks){
            final String code = block.textView1.getText().toString();
            if(StringUtils.isEmpty(code)){
                break;
            }
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    apiProxyWrapper.addMarketDataListener(code, dataListener);
                }
            });
        }
    }

    public void unsubscribeMarketData() {
        final MarketDataListener dataListener = createDataListener();

        // The same walk as subscribeMarketData, removing the listener for each shown code up to
        // the first blank block.
        for(BlockViewHolder block : blocks){
            String code = block.textView1.getText().toString();

            if(StringUtils.isEmpty(code)){
                break;
            }

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    apiProxyWrapper.removeMarketDataListener(code, dataListener);
                }
            });

        }
    }

    class BlockTouchListener implements View.OnTouchListener{

        private BlockViewHolder block;

        public BlockTouchListener(BlockViewHolder block) {
            this.block = block;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records the touched block before the detector sees the event, so its gesture
            // callbacks can read selectedBlock.
            selectedBlock = block;
            return gestureDetector.onTouchEvent(event);
        }

    }

    class NextPageClickListener implements View.OnClickListener{

        /**
         * Any tap on the page label moves to the next page.
         */
        @Override
        public void onClick(View view) {
            // next page;
            nextPage();
        }

    }

}
