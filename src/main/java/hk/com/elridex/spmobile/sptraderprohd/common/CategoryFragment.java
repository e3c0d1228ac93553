/*
 * Shows a horizontal strip of category tabs and keeps the chosen one highlighted and scrolled to
 * the middle of the screen. onActivityCreated reads the screen width and creates a touch listener
 * bound to categoryGroupScrollViewData, and each resume calls the subclass's initCategory.
 * buildCategoryButtons turns a TabStrip's keys into tab views. A tap on a tab updates the strip's
 * selection, recentres it with autoCenter and hands the strip to refreshView. The inherited
 * loading flag blocks taps until buildCategoryButtons clears it.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListCache2;

public abstract class CategoryFragment extends BaseFragment {

	protected WatchListCache2 productCategoryCacheData;
    protected TabStrip categoryGroupScrollViewData = new TabStrip();
    protected CategoryTouchListener categoryGroupButtonOnTouchListener;
	/**
	 * Screen width in pixels. Half of it is the margin at each end of the strip and the offset
	 * used for centring.
	 */
	protected int screenWidth;

	/**
	 * Highlights the tab at selectedIndex and scrolls its centre to mid-screen. Example:
	 * screenWidth 1000, first tab 100 wide, second 120, second selected. Once laid out, its left
	 * is 500 margin + 100 = 600, its centre 660, and the target 660 - 500 = 160. Before layout
	 * getLeft is 0, so the fallback sums the earlier widths (100) and adds half of 120, giving 160
	 * as well, because the first tab's half-screen margin cancels the half-screen offset.
	 */
	protected void autoCenter(final TabStrip suggestionGroupData){
		// reset the previously selected button style;
		if (suggestionGroupData.selectedView != null) {
			// The old tab is reset before the index checks, so an out-of-range index or -1 leaves
			// no tab visibly highlighted.
			suggestionGroupData.selectedView.setBackground(null);
			suggestionGroupData.selectedView.setTextColor(UiHelper.colorGrey600);
		}

		if(suggestionGroupData.selectedIndex >= suggestionGroupData.views.size()){
			// out of index
			return;
		}

		if(suggestionGroupData.selectedIndex == -1){
			return;
		}

		suggestionGroupData.selectedView = suggestionGroupData.views.get(suggestionGroupData.selectedIndex);
		// measure(0, 0) uses an unspecified spec, giving the natural width even before the view
		// has been laid out.
		suggestionGroupData.selectedView.measure(0, 0);
		suggestionGroupData.selectedView.setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.dashboardBlueColor));
		suggestionGroupData.selectedView.setTextColor(Color.WHITE);

		int selectedButtonLeftPosX = suggestionGroupData.selectedView.getLeft();
		int selectedButtonMiddlePosX = suggestionGroupData.selectedView.getMeasuredWidth();
        SPLog.d(LOG_TAG, "autoCenter Button Left: " + selectedButtonLeftPosX);
        SPLog.d(LOG_TAG, "autoCenter Button Width: " + selectedButtonMiddlePosX);
        SPLog.d(LOG_TAG, "autoCenter Screen Width: " + screenWidth);
		int scrollMidPosX = 0;

		// A left of 0 means the strip is not laid out yet, because a laid-out first tab sits after
		// its half-screen margin.
		if(selectedButtonLeftPosX == 0){
			int totalMeasureWidth = 0;
			// sum the widths of the buttons before the selected one;
			for(int i=0; i<suggestionGroupData.views.size() && i<suggestionGroupData.selectedIndex; ++i){
				TextView view = suggestionGroupData.views.get(i);
				view.measure(0, 0);
				int w = view.getMeasuredWidth();
				totalMeasureWidth = totalMeasureWidth + w;
			}
			// set to middle position;
			if(totalMeasureWidth == 0){
				// Both branches give the same value; with no earlier tabs the sum is just zero.
				scrollMidPosX = (selectedButtonMiddlePosX/2);
			} else {
				scrollMidPosX = totalMeasureWidth + (selectedButtonMiddlePosX/2);
			}
		} else {
			selectedButtonLeftPosX = (selectedButtonLeftPosX + (selectedButtonMiddlePosX /2));
			scrollMidPosX = (selectedButtonLeftPosX - (screenWidth/2));
		}

		int currentX = suggestionGroupData.scrollView.getScrollX();

        SPLog.d(LOG_TAG, "autoCenter MidPosX:" + scrollMidPosX);
        SPLog.d(LOG_TAG, "autoCenter CurrentX:" + currentX);

        final int target = scrollMidPosX;
		// The scroll is posted, so it runs later on the handler's thread.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				suggestionGroupData.scrollView.smoothScrollTo(target, 0);
			}
		});

	}

	protected void buildCategoryButtons(TabStrip suggestionGroupData, View.OnTouchListener touchListener) {
		// Appends one tab per key and clears neither views nor container first. Each tab's tag is
		// its index, which CategoryTouchListener reads back.
		if(suggestionGroupData.container == null) return;

		int autoCenterPadding = UiHelper.dpToPx(getSpActivity(),10);
		int autoCenterRightPadding = UiHelper.dpToPx(getSpActivity(),15);

		for (int i = 0; i < suggestionGroupData.keys.size(); ++i) {
			String label = suggestionGroupData.keys.get(i);

			TextView button = (TextView) View.inflate(getSpActivity(), R.layout.textview_category, null);
			button.setText(label);
            int leftMargin = 0;
            if (i == 0) {
                // The half-screen left margin on the first tab, together with the trailing
                // spacer's half-screen right margin, lets the first and last tabs scroll to the
                // centre.
                leftMargin += screenWidth/2;
            }
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(leftMargin, 0, 0, 0);
			button.setPadding(autoCenterPadding, 0, autoCenterRightPadding, 0);
			button.setLayoutParams(params);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setTag(i);

			if(touchListener != null){
				button.setOnTouchListener(touchListener);
			}

			button.setFocusableInTouchMode(true);
			button.setFocusable(true);
			button.setClickable(true);

			suggestionGroupData.views.add(button);
			suggestionGroupData.container.addView(button);
		}

		// add auto center margin;
		TextView bottom = (TextView) View.inflate(getSpActivity(), R.layout.textview_category, null);
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// A non-clickable spacer whose only job is this right margin, which gives the last tab
		// room to reach the centre.
		bottomParams.setMargins(0, 0, screenWidth / 2, 0);
		bottom.setPadding(autoCenterPadding, 0, autoCenterRightPadding, 0);
		bottom.setLayoutParams(bottomParams);
		bottom.setGravity(Gravity.CENTER);
		bottom.setFocusableInTouchMode(false);
		bottom.setFocusable(false);
		bottom.setClickable(false);
		suggestionGroupData.container.addView(bottom);

		// Centres the current selection straight away; loading is then cleared, so taps are
		// accepted again.
		autoCenter(suggestionGroupData);

		// reset the flag;
		loading = false;

	}

	protected boolean isLoadingRestData() {
		return loading;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// apiApplication is set by initFragment inside super, so this must come after
		// super.onActivityCreated.
		productCategoryCacheData = apiApplication.getSessionState().getWatchlistController();
		categoryGroupButtonOnTouchListener = new CategoryTouchListener(this,  categoryGroupScrollViewData);
		screenWidth = UiHelper.getScreenWidth(getSpActivity());
	}

	public abstract void initCategory();

	@Override
	public void onResume() {
		super.onResume();
		initCategory();
	}

	public abstract void refreshView(TabStrip suggestionGroupData);

	public class CategoryTouchListener implements View.OnTouchListener {

		private TabStrip scrollData;
		private BaseFragment fragment;

		public CategoryTouchListener(final BaseFragment fragment,  final TabStrip scrollData){
			this.fragment = fragment;
			this.scrollData = scrollData;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();

			// Down, move and cancel return false, so the scroll view still gets the gesture and
			// can scroll; only lifting a finger on a tab selects it.
			switch(action){
				case MotionEvent.ACTION_DOWN:
					return false;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_MOVE:
					return false;
				case MotionEvent.ACTION_UP:{
					// Taps are ignored while loading is set, that is, until buildCategoryButtons
					// has finished.
					if(isLoadingRestData()){
						return false;
					}

					// The tag set in buildCategoryButtons is the tab's index.
					int clickedIndex = (Integer) view.getTag();
					if(clickedIndex == scrollData.selectedIndex){
						// same tab, no need to switch;
						return false;
					}
					scrollData.selectedIndex = clickedIndex;
					if(scrollData.selectedIndex > scrollData.views.size()){
						return true;
					}

					// The key comes from the strip's labels list and is kept only when non-null;
					// otherwise the previous selectedKey stays.
					final String selectedKey = scrollData.labels.get(scrollData.selectedIndex);
					if(selectedKey != null){
						scrollData.selectedKey = selectedKey;
					}

					// The highlight and scroll move first, then the subclass redraws its content
					// for the new selection; returning true consumes the lift.
					autoCenter(scrollData);
					refreshView(scrollData);

					return true;
				}
			}

			return false;
		}

	}
	
}
