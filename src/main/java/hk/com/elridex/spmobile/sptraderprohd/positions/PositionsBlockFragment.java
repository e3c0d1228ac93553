/*
 * Shows the current account's positions as a paged block grid, one block per product sorted by
 * product code, with the page number kept in session state between visits. onInitData creates
 * PositionsBlockListener and hands it to the base class as the data listener. The same listener is
 * registered with the API proxy on resume and removed on pause, unless the session retains
 * listeners. Updates reach bindItem, which fills and colours a block only for products that
 * bindItemAt has given an index. Swipes change the page or send a reset, and taps highlight a
 * block and pass its product code to every registered StringListener.
 */
package hk.com.elridex.spmobile.sptraderprohd.positions;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.StringListener;
import hk.com.elridex.spmobile.sptraderprohd.common.FourWaySwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.PagedBlockFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.block.BlockViewHolder;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.PositionUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PositionsBlockFragment extends PagedBlockFragment<SPApiPos> {
	/**
	 * Set in onInitData, and createDataListener returns this field, so it is null until onInitData
	 * has run.
	 */
	private PositionsBlockListener marketListener;
	private boolean showPl;

	/**
	 * Receivers of tap and swipe events, which addListener keeps free of duplicates.
	 */
	private List<StringListener> listeners = new ArrayList<StringListener>();

	@Override
	protected int getInitialPage() {
		return this.apiApplication.getSessionState().getPositionBlockPage();
	}

	@Override
	protected void onPageChanged(int page) {
		this.apiApplication.getSessionState().setPositionBlockPage(page);
	}

	@Override
	protected int getRowCount() {
		return 1;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-read on every resume. It chooses floating P/L and quantity instead of realized ones
		// in bindItem.
		this.showPl = apiApplication.getAppSettings().getBoolean("ShowOpenPositionPL", false);
		// The same object is registered under both listener interfaces, and onPause removes it
		// through the matching calls.
		this.apiProxyWrapper.addSPNativeApiProxyEventListener((SPNativeApiProxyEventListener) this.marketListener);
		this.apiProxyWrapper.addAccountDataListener((AccountDataListener) this.marketListener);
	}

	@Override
	public void onPause() {
		super.onPause();

		// When isRetainListeners() is true, the listener stays registered across the pause.
		if( apiApplication.getSessionState().isRetainListeners() )
			return;

		this.apiProxyWrapper.removeSPNativeApiProxyEventListener((SPNativeApiProxyEventListener)marketListener);
		this.apiProxyWrapper.removeAccountDataEventListener((AccountDataListener)marketListener);
	}

	@Override
	public void onDestroyView() {
		// Clearing here means any receiver must call addListener again once the view is recreated.
		this.listeners.clear();
		super.onDestroyView();
	}

	@Override
	protected void onViewReady() {
	}

	@Override
	protected View.OnClickListener createHeaderClickListener() {
		return null;
	}

	@Override
	protected GestureDetector createGestureDetector() {
		return new GestureDetector(this.getActivity(), new PositionsGestureListener());
	}

	class PositionsGestureListener extends FourWaySwipeListener {
		@Override
		public void onSwipeUp() {
			// Both vertical directions call nextPage.
			PositionsBlockFragment.this.nextPage();
		}

		@Override
		public void onSwipeDown() {
			PositionsBlockFragment.this.nextPage();
		}

		@Override
		public void onSwipeRight() {
			// Horizontal swipes in either direction send onStringReset to each listener.
			for (StringListener listener : listeners) {
				listener.onStringReset();
			}
		}

		@Override
		public void onSwipeLeft() {
			for (StringListener listener : listeners) {
				listener.onStringReset();
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// While the order ticket is locked, the tap is consumed with no highlight and no notification.
			if( PositionsBlockFragment.this.apiApplication.getTicketState().isLocked() ) {
				return true;
			}
			// The code is read from the block held in selectedBlock. An empty code still goes to
			// highlightProduct, which ignores it, but no listener is notified.
			String prodCode = PositionsBlockFragment.this.selectedBlock.codeView.getText().toString();
			PositionsBlockFragment.this.highlightProduct(prodCode);

			if (!StringUtils.isEmpty(prodCode)) {
				for (StringListener listener : listeners) {
					listener.onString(prodCode);
				}
			}

			return super.onSingleTapUp(e);
		}
	}

	public void refreshProduct(String prodCode) {
		// Passes false for checkInProgress to the per-product throttle.
		refreshProductThrottled(prodCode, false);
	}

	public void refreshProductThrottled(String prodCode, boolean checkInProgress) {
		// Refreshes per product are gated by tryAcquire(); when it returns false the block is left as it
		// is.
		if( ! getRefreshUIThrottle(prodCode).tryAcquire( 100L, checkInProgress))
			return;

		// Account data is requested, and then the cache is read right away. A product with no
		// position in the account is skipped and its block is left unchanged.
		requestAccountData();
		SPApiAccInfo accInfo = this.apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(this.apiProxyWrapper.getCurrentAccount());
		SPApiPos pos = accInfo.get(prodCode);
		if (pos == null) {
			return;
		}
		this.bindItem(pos);
	}

	public void selectProduct(String prodCode) {
		highlightProduct(prodCode);
	}

	/**
	 * With a non-empty code every block is repainted: matching blocks get the selected background
	 * and all others the white one, so a code not on the page clears every highlight. An empty
	 * code changes nothing.
	 */
	public void highlightProduct(String prodCode) {
		if (StringUtils.isNotEmpty(prodCode)) {
			for (BlockViewHolder block : blocks) {
				if (StringUtils.equals(block.codeView.getText(), prodCode)) {
					block.frame.setBackgroundResource(R.drawable.spselectedregion_rectangle);
				}
				else {
					block.frame.setBackgroundResource(R.drawable.white_rectangle);
				}
			}
		}
	}

	@Override
	protected View.OnClickListener createMoreClickListener() {
		return new OpenListClickListener();
	}

	class OpenListClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			PositionsBlockFragment.this.openPositionsList();
		}
	}

	/**
	 * Records the menu index in session state, then opens PositionsListActivity. REORDER_TO_FRONT
	 * brings an instance already in the task to the front, and the slide transition replaces the
	 * default one.
	 */
	private void openPositionsList() {
		this.apiApplication.getSessionState().setSelectedMenuIndex(6);
		Intent intent = new Intent(this.getActivity(), PositionsListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);	// removes the animation on Activity launch
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
		this.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	protected MarketDataListener createDataListener() {
		return this.marketListener;
	}

	@Override
	protected void onInitData() {
		this.marketListener = new PositionsBlockListener(this);
	}

	@Override
	protected void onBeforePageRender() {
		// Every page render first asks the proxy to load the current account.
		requestAccountData();
	}

	@Override
	protected String getHeaderTitle() {
		SPApiAccInfo accInfo = this.apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(this.apiProxyWrapper.getCurrentAccount());
		// With three loaded items and base currency HKD, the localized title is followed by " (3)
		// , HKD". A null or empty currency leaves the title ending in " , ".
		return TextRegistry.getText(this.languageId, TextKey.YOUR_POSITIONS) + " (" + this.items.size() + ") , " 
				+ StringUtils.defaultIfEmpty(accInfo.AccMkt.BaseCcy, "");
	}

	@Override
	protected List<SPApiPos> loadItems() {
		SPApiAccInfo accInfo = this.apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(this.apiProxyWrapper.getCurrentAccount());
		// The cache values are copied into a new list before sorting, so the cache map itself is
		// not reordered. String.compareTo compares codes character by character, so "B10" sorts
		// before "B2".
		List<SPApiPos> positions = new ArrayList(accInfo.getPosMap().getCacheMap().values());
		Collections.sort(positions, new Comparator<SPApiPos>() {
			public int compare(SPApiPos pos1, SPApiPos pos2) {
				return pos1.ProdCode.compareTo(pos2.ProdCode);
			}
		});
		return positions;
	}

	@Override
	protected int getBlockSize() {
		return 60;
	}

	@Override
	protected void bindItem(SPApiPos pos) {
		// Only products given an index through bindItemAt are drawn. Any other update is
		// ignored.
		if (!keyIndexCache.containsKey(pos.ProdCode)) {
			return;
		}
		int index = this.keyIndexCache.get(pos.ProdCode).intValue();
		BlockViewHolder holder = blocks.get(index);

		holder.codeView.setText(pos.ProdCode);
		StringBuilder qtyText = new StringBuilder();
		StringBuilder plText = new StringBuilder();
		StringBuilder dummy = new StringBuilder();

		// appendPositionSummary fills the quantity and P/L text according to showPl, and the first
		// builder it receives is not read afterward.
		PositionUtils.appendPositionSummary(this.apiProxyWrapper, pos, dummy, plText, qtyText, this.showPl);
		holder.qtyView.setText(qtyText.toString());
		holder.plView.setText(plText.toString());

		// showPl also chooses whether floating or realized figures drive the colours below.
		double pl = 0;
		double qty = 0;
		if (this.showPl ) {
			pl = pos.FloatingPLBaseCcy;
			qty = pos.FloatingNetQty;
		}
		else {
			pl = pos.PLBaseCcy;
			qty = pos.NetQty;
		}
		
		// The border is a stroke on the frame's GradientDrawable background. A NaN P/L counts as
		// zero and is drawn in black, a positive P/L in green and a negative one in red.
		GradientDrawable gd = (GradientDrawable)holder.frame.getBackground();
		pl = Double.isNaN(pl) ? 0 : pl;
		if(pl > 0) {
			gd.setStroke(strokeWidth, UiHelper.colorGreen700);
			holder.plView.setTextColor(UiHelper.colorGreen700);
		}
		else if (pl < 0) {
			gd.setStroke(strokeWidth, UiHelper.colorRed700);
			holder.plView.setTextColor(UiHelper.colorRed700);
		}
		else
		{
			gd.setStroke(strokeWidth, Color.BLACK);
			holder.plView.setTextColor(Color.BLACK);
		}

		// A positive quantity is blue, a negative one red, and zero or NaN black.
		qty = Double.isNaN(qty) ? 0 : qty;
		if(qty > 0)
			holder.qtyView.setTextColor(UiHelper.colorBlue700);
		else if (qty < 0)
			holder.qtyView.setTextColor(UiHelper.colorRed700);
		else
			holder.qtyView.setTextColor(Color.BLACK);
	}

	@Override
	protected void bindItemAt(SPApiPos pos, int index) {
		// Only records which block index holds this product; drawing happens in bindItem, which
		// looks the index up.
		this.cacheIndex(pos.ProdCode, index);
	}

	/**
	 * A listener already present is ignored, so each one is notified once per event.
	 */
	public synchronized void addListener(StringListener listener) {
		if (this.listeners.contains(listener)) {
			return;
		}
		this.listeners.add(listener);
	}

	public synchronized void removeListener(StringListener listener) {
		this.listeners.remove(listener);
	}

	public void requestAccountData() {
		// Asks the proxy to load the current account; onBeforePageRender and
		// refreshProductThrottled both go through here.
		this.apiProxyWrapper.loadAccount(this.apiProxyWrapper.getCurrentAccount());
	}
}
