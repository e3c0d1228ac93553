/*
 * Shows a live quote for one product: a code entry box, the day's high, low, open, previous close,
 * volume and open interest, a bid/ask/last depth table, the price change, and the account's
 * position in that product. Entering a code runs submitProductCode, then loadProduct, which swaps
 * the price subscription and calls updateQuote; updateQuote formats the cached product on the
 * calling thread and posts the view changes to the fragment's handler. The shared state is
 * productCode, queueRows and the per-row cell arrays. Registered ProductListeners get the product
 * code, price updates, tapped prices and clear events. onResume registers the price listener and
 * restores the last product, and onPause undoes both.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TQuoteUser;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.common.ProductType;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MessageListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ProductListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.StringListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.PopupPanel;
import hk.com.elridex.spmobile.sptraderprohd.dialogs.ViewActionListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.positions.PositionsDetailActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.PositionUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.ProductCodeFormatter;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.ProductSearchActivity;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.RowType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * StringListener, MessageListener and ViewActionListener are the routes other screens use to drive
 * this view: onString and onMessageRemove load a product code, and onViewAction reloads the
 * current one.
 */
public class QuotePriceViewFragment extends BaseFragment implements StringListener, MessageListener, ViewActionListener{
	
	/**
	 * Tags placed on queue cells so the gesture callbacks can tell which column a touch began in.
	 * Bid and ask quantity cells get no tag and no touch listener, so gestures on them do nothing.
	 */
	enum CellTag{
		BID_ASK_PRICE,
		BID_ASK_QTY,
		LAST_PRICE,
		LAST_QTY
	}
	
	/**
	 * When true and no product is set yet, restoreLastProduct loads the code saved in preferences.
	 * onResume may overwrite it from the "AutoLoadLastProduct" intent extra through
	 * Boolean.valueOf, so any text other than "true" (in any case) turns it off.
	 */
	private boolean autoLoadLast = true;
	
	private QuotePriceViewListener quoteListener;
	/**
	 * Written by QueueTouchListener before each event reaches the gesture detector. The table
	 * itself also uses that listener, so this can hold the TableLayout; the gesture handlers
	 * ignore it because it is not a TextView.
	 */
	private View lastTouchedView;
	/**
	 * One density-independent pixel converted to pixels in onCreateView; used for the borders of
	 * the product info and position boxes.
	 */
	private int strokeWidth;
	private FrameLayout bidAskQueueContainer;
	
	/**
	 * Turns gestures on the depth table into actions: a swipe in either direction clears the
	 * product for every queue listener, a long press can open an order screen, and a tap forwards
	 * a price.
	 */
	class GestureListener extends HorizontalSwipeListener{
		@Override
		public void onSwipeRight() {
			for(ProductListener queueListener: queueListeners){
				queueListener.onProductClear();
			}
		}
		
		@Override
		public void onSwipeLeft() {
			for(ProductListener queueListener: queueListeners){
				queueListener.onProductClear();
			}

		}
		 
		@Override
		public void onLongPress(MotionEvent e) {
			// Only the last-price and last-quantity cells react to a long press. The order screen
			// is opened for the product currently shown.
			if(lastTouchedView == null) return;
			
			if(lastTouchedView instanceof TextView){
				Object tag = ((TextView)lastTouchedView).getTag();
				if(tag == null) return;
				
				if(tag == CellTag.LAST_QTY || tag == CellTag.LAST_PRICE){
					UiHelper.startQuoteAddOrder(getSpActivity(), productCode, false);
				}
			}
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (lastTouchedView != null && lastTouchedView instanceof TextView) {
				TextView priceView = (TextView)lastTouchedView;
				Object tag = priceView.getTag();
				if (tag != null && (tag == CellTag.BID_ASK_PRICE || tag == CellTag.LAST_PRICE)) {
					TProduct product = apiProxyWrapper.getDataCache().getProductCache().getProduct(productCode, false);
					if (product != null) {
						double price = UiHelper.parsePrice(priceView.getText().toString());
						for(ProductListener queueListener: queueListeners){
							queueListener.onProductPrice(product, price);
						}
					}
				}
			}
			
			return super.onSingleTapUp(e);
		}
	}

	private GestureDetector gestureDetector;
	private QueueTouchListener touchListener;

	private LinearLayout headerView;

	private LinearLayout infoView;

	private View productInfoView;

	private FrameLayout priceChangeView;

	private View positionView;
	
	private EditText productCodeInput;

	private TextView productName;

	private View lastUpdateContainer;
	private TextView lastUpdateTime;
		
	private TextView highVal;
	private TextView lowVal;
	private TextView openVal;
	private TextView prevCloseVal;
	private TextView volVal;
	private TextView oiVal;
	
	private TextView priceChangeText;
	
	private TextView netPosText;
	private TextView positionPLText;
	
	private TextView highLabel;
	private TextView lowLabel;
	private TextView openLabel;
	private TextView prevCloseLabel;
	private TextView volLabel;
	private TextView oiLabel;
	
	private TextView priceRemark;
	private TextView delayDesc;
	private TextView poweredBy;
	
	private TableLayout bidAskQueue;
	
	/**
	 * Fixed at ten slots, indexed by row number, so queueRows must never exceed 10 or
	 * createQueueRow fails with an index out of bounds.
	 */
	private TextView[] bidQtyViews = new TextView[10];
	private TextView[] bidPriceViews = new TextView[10];
	private TextView[] askPriceViews = new TextView[10];
	private TextView[] askQtyViews = new TextView[10];
	private TextView[] lastPriceViews = new TextView[10];
	private TextView[] lastQtyViews = new TextView[10];
	
	/**
	 * Number of depth rows built. onCreateView sets it to 5 unless queueRowsHint is nonzero, and
	 * setQueueSize can change it later.
	 */
	private int queueRows;
	private int queueRowsHint;
	/**
	 * Makes the global layout listener in onCreateView fix the table height only once.
	 */
	private boolean queueHeightSet;
	
	/**
	 * Listeners that follow this view's product. addQueueListener skips duplicates, and the list
	 * is emptied in onDestroyView and onDestroy.
	 */
	private List<ProductListener> queueListeners = new ArrayList<ProductListener>();
	
	/**
	 * Underlying product of an option, subscribed by updateQuote. underlyingLoaded makes that
	 * check happen once per product and is reset when the product is unsubscribed.
	 */
	private String underlyingCode;
	private boolean underlyingLoaded;
	
	/**
	 * Current product code: null before anything is loaded and "" after clearProduct.
	 * subscribeProduct stores it formatted, but onActivityCreated and restoreLastProduct assign
	 * the raw value from the intent or from preferences.
	 */
	private String productCode;
	
	private boolean showPositionPL;
	
	private boolean inputLoading;
	
	private LinearLayout priceRemarkContainer;
	
	private ImageView moreButton;
	private PopupPanel contextMenu;
	private QuotePriceMenuPresenter quotePresenter;
	private ImageView snapshotImage;
	private View snapshotContainer;

	/**
	 * Builds one depth row with four cells (bid qty, bid, ask, ask qty), or six when showLast adds
	 * last price and last qty. The weight of 1/4 or 1/6 gives every column an equal share of the
	 * width. Row 0 holds the best prices and gets the bold main text size. Every cell is stored at
	 * index row in its array, which later updates rely on.
	 */
	private TableRow createQueueRow(int row, boolean showLast, int quoteBigTextSize, int quoteMainTextSize){
		// For example, with showLast each of the six cells gets weight 0.1667, so on a 600px wide
		// row each cell takes 100px.
		float weightVal = showLast ? 1.0f/6.0f: 1.0f/4.0f;
		TableRow.LayoutParams cellLayout = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, weightVal);
		cellLayout.setMargins(0, 0, 0, 0);
		
		TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rowLayout.setMargins(0, 0, 0, 0);
		
		TableRow tableRow = new TableRow(getActivity());
		tableRow.setLayoutParams(rowLayout);
		
		TextView bidQtyView = new TextView(getActivity());
		bidQtyView.setText("");
		bidQtyView.setTextColor(UiHelper.colorBlue700);
		if (row == 0){
			UiHelper.setBoldTextSize(bidQtyView, quoteMainTextSize);
		}
		bidQtyView.setLayoutParams(cellLayout);
		bidQtyView.setPadding(5, 0, 5, 0);
		bidQtyView.setGravity(Gravity.CENTER);
		bidQtyView.setTextSize(quoteBigTextSize);
		bidQtyView.setMaxLines(1);
		bidQtyView.setSingleLine();
		tableRow.addView(bidQtyView, cellLayout);
		bidQtyViews[row] = bidQtyView;

		TextView bidPriceView = new TextView(getActivity());
		bidPriceView.setText("");
		bidPriceView.setTextColor(UiHelper.colorBlue700);
		bidPriceView.setLayoutParams(cellLayout);
		bidPriceView.setPadding(5, 0, 5, 0);
		bidPriceView.setGravity(Gravity.RIGHT);
		bidPriceView.setTextSize(quoteBigTextSize);
		bidPriceView.setMaxLines(1);
		
		if (row == 0){
			UiHelper.setBoldTextSize(bidPriceView, quoteMainTextSize);
		}
		
		bidPriceView.setSingleLine();
		bidPriceView.setTag(CellTag.BID_ASK_PRICE);
		bidPriceView.setOnTouchListener(touchListener);
		tableRow.addView(bidPriceView, cellLayout);
		bidPriceViews[row] = bidPriceView;

		TextView askPriceView = new TextView(getActivity());
		askPriceView.setText("");
		askPriceView.setTextColor(UiHelper.colorRed700);
		askPriceView.setLayoutParams(cellLayout);
		askPriceView.setPadding(5, 0, 5, 0);
		askPriceView.setTextSize(quoteBigTextSize);
		askPriceView.setMaxLines(1);
		if (row == 0){
			UiHelper.setBoldTextSize(askPriceView, quoteMainTextSize);
		}
		
		askPriceView.setTag(CellTag.BID_ASK_PRICE);
		askPriceView.setOnTouchListener(touchListener);		
		askPriceView.setSingleLine();
		tableRow.addView(askPriceView, cellLayout);
		askPriceViews[row] = askPriceView;

		TextView askQtyView = new TextView(getActivity());
		askQtyView.setText("");
		askQtyView.setTextColor(UiHelper.colorRed700);
		askQtyView.setLayoutParams(cellLayout);
		askQtyView.setPadding(5, 0, 5, 0);
		askQtyView.setTextSize(quoteBigTextSize);
		askQtyView.setMaxLines(1);
		askQtyView.setSingleLine();
		if (row == 0){
			UiHelper.setBoldTextSize(askQtyView, quoteMainTextSize);
		}
		
		askQtyView.setGravity(Gravity.CENTER);
		tableRow.addView(askQtyView, cellLayout);
		askQtyViews[row] = askQtyView;
		
		// When showLast is false, the last-price and last-qty slots for this row stay unset.
		// clearQuoteViews and updateQuote write to those slots, and every caller in this class
		// passes true.
		if (showLast){
			TextView lastPriceView = new TextView(getActivity());
			lastPriceView.setText("");
			lastPriceView.setLayoutParams(cellLayout);
			lastPriceView.setPadding(5, 0, 5, 0);
			lastPriceView.setGravity(Gravity.CENTER);
			lastPriceView.setTextColor(Color.BLACK);
			lastPriceView.setTextSize(quoteBigTextSize);
			lastPriceView.setSingleLine();
			lastPriceView.setMaxLines(1);
			
			if (row == 0){
				UiHelper.setBoldTextSize(lastPriceView, quoteMainTextSize);
			}
			
			lastPriceView.setTag(CellTag.LAST_PRICE);
			lastPriceView.setOnTouchListener(touchListener);
			tableRow.addView(lastPriceView, cellLayout);
			lastPriceViews[row] = lastPriceView;

			TextView lastQtyView = new TextView(getActivity());
			lastQtyView.setText("");
			lastQtyView.setLayoutParams(cellLayout);
			lastQtyView.setPadding(5, 0, 5, 0);
			lastQtyView.setTextColor(Color.BLACK);
			lastQtyView.setTextSize(quoteBigTextSize);
			lastQtyView.setTag(CellTag.LAST_QTY);
			lastQtyView.setOnTouchListener(touchListener);
			lastQtyView.setMaxLines(1);
			if (row == 0){
				UiHelper.setBoldTextSize(lastQtyView, quoteMainTextSize);
			}
			
			lastQtyView.setGravity(Gravity.CENTER);
			tableRow.addView(lastQtyView, cellLayout);
			lastQtyViews[row] = lastQtyView;
		}
		
		return tableRow;
	}
	
	/**
	 * Appends queueRows fresh rows to bidAskQueue. Rows are not removed first, so a caller that
	 * rebuilds the table must clear it beforehand, as setQueueSize does.
	 */
	private void addQueueRows(boolean showLast, int quoteBigTextSize, int quoteMainTextSize){
		for (int i = 0 ; i < queueRows ; i++){
			TableRow tr = createQueueRow(i, showLast, quoteBigTextSize, quoteMainTextSize);
			
			TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rowLayout.setMargins(0, 0, 0, 0);			
			bidAskQueue.addView(tr, rowLayout);
		}	
	}
	
	/**
	 * Stores the code under a key that UiHelper.productCodeKey derives from the API wrapper.
	 * restoreLastProduct reads that key back when the screen reopens with no product.
	 */
	private void saveLastProduct(String productCode){
		String codeKey = UiHelper.productCodeKey(apiProxyWrapper);
		apiApplication.getPreferences().putString(codeKey, productCode);
	}

	/**
	 * Runs when the user presses Enter or the keyboard's Done action in the code box. The typed
	 * code is normalised by ProductCodeFormatter and written back into the box. It is then loaded
	 * with forceQuote and isActivate both true, and saved as the last product.
	 */
	private void submitProductCode() {
		SPLog.d(LOG_TAG, "Product code: " + productCodeInput.getText().toString());

		hideKeyboard();
		
		String formatCode = ProductCodeFormatter.formatProductCode(productCodeInput.getText().toString());
		productCodeInput.setText(formatCode);
		productCodeInput.clearFocus();
		
		loadProduct(formatCode, true, true);
		saveLastProduct(formatCode);
	}
	
	/**
	 * Drops the price subscription for the current product and, if one was set, for its option
	 * underlying. Callers must invoke it before productCode changes, since it unsubscribes by the
	 * field's current value.
	 */
	private void unsubscribeProduct(){
		apiProxyWrapper.unsubscribePrice(productCode, quoteListener);
		
		if(underlyingCode != null){
			apiProxyWrapper.unsubscribePrice(underlyingCode, quoteListener);
			underlyingLoaded = false;
		}	
	}
	
	/**
	 * Keeps the popup menu's target product and the bookmark background in step with productCode.
	 */
	private void updateContextMenu(){
		quotePresenter.setProductCode(productCode);
		updateBookmarkIcon();
	}
	
	/**
	 * Blanks every value field and every built queue cell. It relies on all six arrays being
	 * filled for indices 0 to queueRows-1.
	 */
	private void clearQuoteViews(){
		productName.setText("");
		
		highVal.setText("");
		lowVal.setText("");
		openVal.setText("");
		prevCloseVal.setText("");
		volVal.setText("");
		oiVal.setText("");
		
		for (int i = 0 ; i < queueRows ; i++){
			bidQtyViews[i].setText("");
			bidPriceViews[i].setText("");
			askPriceViews[i].setText("");
			askQtyViews[i].setText("");
			lastPriceViews[i].setText("");
			lastQtyViews[i].setText("");
		}
		
		priceChangeText.setText("");
		
		netPosText.setText("");
		positionPLText.setText("");
	}
	
	@Override
	public void onStringReset() {
		
	}
	
	/**
	 * Rebuilds the depth table with the new row count (which must be 10 or fewer) using the same
	 * text sizes as onCreateView. The new cells stay empty until the next updateQuote.
	 * queueHeightSet is not reset, so the table height set after the first layout stays in place.
	 */
	public void setQueueSize(int size) {
		queueRows = size;
		bidAskQueue.removeAllViews();
		addQueueRows(true, 14, 16);
	}
	
	@Override
	public void onMessage(int flag, String handle) {

	}

	@Override
	public void onMessageList(int flag, List<String> messageList) {

	}
	
	/**
	 * When the product code box is the view acted on and a product is loaded, puts the code back
	 * into the box and reloads it without forcing a quote or activating.
	 */
	@Override
	public void onViewAction(View view) {
		if( view instanceof EditText ){
			EditText editText = (EditText) view;
			if( editText.getTag() instanceof String && StringUtils.equals((String)editText.getTag(), "ProductCode") && !StringUtils.isEmpty(productCode)){
				editText.setText(productCode);
				loadProduct(productCode, false, false);
			}
			
		}
	}

	/**
	 * Synchronized so that concurrent pushes format one at a time. Updates for any product other
	 * than productCode are dropped. All text is computed here on the calling thread; only the
	 * posted runnable touches views.
	 */
	public synchronized void updateQuote(final TProduct product, boolean forceQuote){
		if (product == null) return;
		if (!StringUtils.equals(product.ProdCode, productCode)){
			return;
		}
		
		// options also subscribe to their underlying product
		if (!underlyingLoaded){
			// underlyingLoaded becomes true even for non-options, so the product type is checked
			// only once per loaded product, not on every push.
			if (product.ProdType == ProductType.PT_OOP.getCode() || product.ProdType == ProductType.PT_OOF.getCode()){
				underlyingCode = product.ULCode;
				apiProxyWrapper.subscribePrice(underlyingCode, quoteListener);
			}
			underlyingLoaded = true;
		}
		
		// Prices are formatted from their raw values using the product's decimal places and tick
		// size; volume and open interest use the big-quantity format.
		final String highStr = CommonUtilsWrapper.getBidAskPriceFromLong(product.High, product.DecInPrice, product.TickSize);
		final String lowStr = CommonUtilsWrapper.getBidAskPriceFromLong(product.Low, product.DecInPrice, product.TickSize);
		final String openStr = CommonUtilsWrapper.getBidAskPriceFromLong(product.Open, product.DecInPrice, product.TickSize);
		final String prevCloseStr = CommonUtilsWrapper.getBidAskPriceFromLong(product.Close, product.DecInPrice, product.TickSize);
		final String turnVolStr = CommonUtilsWrapper.getBigQtyStrFromLong(product.TurnoverVol, true);
		final String oiStr = CommonUtilsWrapper.getBigQtyStrFromLong(product.OpenInterest, true);
		
		// lastQtyD holds Last[1], the second entry of the last-price array, not a quantity. The
		// runnable uses it as the comparison base for row 0's last cells: with Last[0]=101 and
		// Last[1]=100, the latest trade is compared against the one before it.
		final double lastPriceD = ArrayUtils.isEmpty(product.Last) ? 0 : product.Last[0];
		final double lastQtyD = ArrayUtils.isEmpty(product.Last) ? 0 : product.Last[1];
		
		final double highD = product.High;
		final double lowD = product.Low;
		final double openD = product.Open;
		
		// Sized to queueRows at this moment. The loop reads product arrays at index i, so any
		// non-empty Bid, Ask, BidQty, AskQty, Last or LastQty array must hold at least queueRows
		// entries. An empty or null array leaves that column blank.
		final String[] bidQty = new String[queueRows], 
				bidPrice = new String[queueRows],
				askPrice = new String[queueRows],
				askQty = new String[queueRows],
				lastPrice = new String[queueRows],
				lastQty = new String[queueRows];
		
		for (int i = 0 ; i < queueRows ; i++){
			
			if (ArrayUtils.isNotEmpty(product.BidQty)) {
				bidQty[i] = CommonUtilsWrapper.getBigQtyStrFromLong(product.BidQty[i], true);
			} else {
				bidQty[i] = "";
			}
			
			if (ArrayUtils.isNotEmpty(product.Bid)) {
				bidPrice[i] = CommonUtilsWrapper.getBidAskPriceFromLong(product.Bid[i], product.DecInPrice, product.TickSize);
			} else {
				bidPrice[i] = "";
			}
			
			if (ArrayUtils.isNotEmpty(product.Ask)) {
				askPrice[i] = CommonUtilsWrapper.getBidAskPriceFromLong(product.Ask[i], product.DecInPrice, product.TickSize);
			} else {
				askPrice[i] = "";
			}
			
			if (ArrayUtils.isNotEmpty(product.AskQty)) {
				askQty[i] = CommonUtilsWrapper.getBigQtyStrFromLong(product.AskQty[i], true);
			} else {
				askQty[i] = "";
			}

			if (ArrayUtils.isNotEmpty(product.Last)) {
				lastPrice[i] = CommonUtilsWrapper.getBidAskPriceFromLong(product.Last[i], product.DecInPrice, product.TickSize);
			} else {
				lastPrice[i] = "";
			}
			
			if (ArrayUtils.isNotEmpty(product.LastQty)) {
				lastQty[i] = CommonUtilsWrapper.getBigQtyStrFromLong(product.LastQty[i], true);
			} else {
				lastQty[i] = "";
			}
		}
		
		// These three values are passed to queue listeners after the views update, so they see the
		// same prices the screen shows.
		final double bidPriceD = QuoteUtils.getBidPrice(product);
		final double askPriceD = QuoteUtils.getAskPrice(product);
		final double prevCloseD = product.Close;
		
		final double lastPriceCompare = QuoteUtils.getLastPrice(apiProxyWrapper, product);
		
		StringBuilder bpc = new StringBuilder();
		StringBuilder tpc = new StringBuilder();
		// appendChange fills the two builders and returns the absolute change at index 0. The two
		// builders are shown as two lines in the price change box.
		double[] priceChange = QuoteUtils.appendChange(bpc, tpc, lastPriceCompare, prevCloseD, product.DecInPrice, product.TickSize);
		
		final double priceChangeD = priceChange[0];
		final double priceChangePercentD = priceChange[1];
		
		final String priceChangeStr = bpc.toString() + "\n" + tpc.toString();		
		
		// Read now into final locals so the posted runnable does not read the product cache or
		// quote user cache again when it runs.
		final String lastUpdateTimeStr = QuoteUtils.formatLastUpdate(product, languageId);
		final boolean isDelayed = product.IsDelay > 0;
		final TQuoteUser quoteUser = apiProxyWrapper.getQuoteUserCache().getQuoteUser(product.ProdCode);
		final String priceSourceDesc = product.PriceSourceDesc;
		final String delayPriceDesc = product.DelayPriceDesc;
		final char decInPriceTmp = product.DecInPrice;
		
		// The runnable loops over queueRows when it runs, while the arrays above were sized when
		// it was created, so the row count must not change in between.
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				productName.setText(product.ProdName);
				highVal.setText(highStr);
				lowVal.setText(lowStr);
				openVal.setText(openStr);
				prevCloseVal.setText(prevCloseStr);
				volVal.setText(turnVolStr);
				oiVal.setText(oiStr);

				priceChangeText.setText(priceChangeStr);
				
				for (int i = 0 ; i < queueRows ; i++){
					bidQtyViews[i].setText(bidQty[i]);
					bidPriceViews[i].setText(bidPrice[i]);
					askPriceViews[i].setText(askPrice[i]);
					askQtyViews[i].setText(askQty[i]);
					lastPriceViews[i].setText(lastPrice[i]);
					lastQtyViews[i].setText(lastQty[i]);
				}
				
				// The box colour follows the sign of the change: for example, +0.5 gives the up
				// colour with white text, -0.5 the down colour, and exactly 0 grey with black
				// text.
				if (priceChangeD > 0) {
					priceChangeView.setBackgroundColor(apiApplication.getUpColor());
					priceChangeText.setTextColor(Color.WHITE);
				} else if (priceChangeD < 0) {
					priceChangeView.setBackgroundColor(apiApplication.getDownColor());
					priceChangeText.setTextColor(Color.WHITE);
				} else {
					priceChangeView.setBackgroundColor(UiHelper.colorGrey100);
					priceChangeText.setTextColor(Color.BLACK);
				}
				
				// High, low and open are coloured against the previous close the same way the
				// change box is.
				QuoteUtils.setChangeColor(apiApplication, highD, prevCloseD, highVal);
				QuoteUtils.setChangeColor(apiApplication, lowD, prevCloseD, lowVal);
				QuoteUtils.setChangeColor(apiApplication, openD, prevCloseD, openVal);
				
				QuoteUtils.setChangeColor(apiApplication, lastPriceD, lastQtyD, lastPriceViews[0]);
				QuoteUtils.setChangeColor(apiApplication, lastPriceD, lastQtyD, lastQtyViews[0]);
				
				// Snapshot-priced users see the update time, the snapshot button and a remark with
				// their remaining quota. A negative quota is shown as 0, so RemainingQuota -1
				// gives "(0)". Other users get all three hidden.
				if (quoteUser != null && quoteUser.IsSnapPriceUser) {
					lastUpdateContainer.setVisibility(View.VISIBLE);
					snapshotContainer.setVisibility(View.VISIBLE);
					priceRemarkContainer.setVisibility(View.VISIBLE);
					// update last update time label
					lastUpdateTime.setText(lastUpdateTimeStr);
					
					delayDesc.setText(isDelayed ? delayPriceDesc : "");
					priceRemark.setText(TextRegistry.getText(languageId, TextKey.SNAPSHOT) + "(" 
							+ (quoteUser.RemainingQuota >= 0 ? quoteUser.RemainingQuota : 0 ) + ")");

					poweredBy.setText(priceSourceDesc);
				} else {
					lastUpdateContainer.setVisibility(View.GONE);
					priceRemarkContainer.setVisibility(View.GONE);
					snapshotContainer.setVisibility(View.GONE);
					
				}

				// Position figures are refreshed with every quote so that the shown profit tracks
				// the latest price.
				updatePositionViews();
				 
				for(ProductListener queueListener: queueListeners){
					queueListener.onPriceUpdate(lastPriceCompare, bidPriceD, askPriceD);
				}
				
			}
		});
	}
	
	/**
	 * Push entry point; the pushed product goes through the same filter and formatting as a manual
	 * load.
	 */
	public void onPricePush(UpdatedPricePushMessage resp){
		updateQuote(resp.ProductRef, false);
	}
	
	public void addQueueListener(ProductListener listener){
		if(queueListeners.contains(listener)) return;
		
		queueListeners.add(listener);
	}
	
	/**
	 * Ignores a code equal to the current one, so repeated input does not resubscribe.
	 */
	@Override
	public void onString(String input) {
		if(StringUtils.equals(input, productCode)) return;
		loadProduct(input, true, true);
	}
	
	/**
	 * With an empty code, the box and views are cleared and the method returns; productCode and
	 * any existing subscription are left as they were. With the current code, it resubscribes and
	 * refreshes without unsubscribing or saving. This is the path restoreLastProduct takes after
	 * onPause dropped the subscription. With a new code, the old subscription is dropped first,
	 * then the new one is made and the code is saved.
	 */
	public void loadProduct(final String productCode, boolean forceQuote, boolean isActivate){
		inputLoading = true;

		productCodeInput.setText(productCode);
		clearQuoteViews();
		
		if (StringUtils.isEmpty(productCode)) return;
		
		// The parameter is compared unformatted against the stored code, which subscribeProduct
		// formatted.
		if(productCode.equals(this.productCode)) {
			subscribeProduct(productCode, forceQuote, isActivate);
			updateQuote(apiProxyWrapper.getDataCache().getProductCache().getProduct(productCode), true);
			refreshListeners();
			updateContextMenu();
			return;
		}

		if (!StringUtils.isEmpty(this.productCode)) {
			unsubscribeProduct();
			// The reset lets updateQuote check the new product's type for an underlying.
			underlyingLoaded = false;
		}
		
		subscribeProduct(productCode, forceQuote, isActivate);
		// The cache may not hold the product yet, in which case updateQuote returns at once and
		// the views stay empty until a push arrives.
		updateQuote(apiProxyWrapper.getDataCache().getProductCache().getProduct(productCode), true);
		refreshListeners();
		updateContextMenu();
		
		// Posted so the preference write runs after the current call. It saves the code exactly as
		// passed in, before formatting.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				saveLastProduct(productCode);
			}
		});
	}
	
	/**
	 * Unsubscribes only when a product is set, then empties the views, the box and productCode. A
	 * later onString with "" is then ignored as unchanged.
	 */
	public void clearProduct(){
		if(StringUtils.isNotEmpty(productCode)){
			unsubscribeProduct();
		}
		
		clearQuoteViews();
		productCodeInput.setText("");
		productCode = "";
	}
	

	@Override
	public void onMessageUpdate(int flag, String model) {
		
	}

	@Override
	public void onMessageListUpdate(int flag, List<String> messageList) {
		
	}

	public void removeQueueListener(ProductListener listener) {
		queueListeners.remove(listener);
	}

	/**
	 * The removed handle is treated as a product code and loaded with forceQuote and isActivate
	 * set.
	 */
	@Override
	public void onMessageRemove(String handle) {
		loadProduct(handle, true, true);
	}
	
	/**
	 * This is where productCode is assigned, so every load path stores the formatted code. The
	 * "AutoRealtimeSnapshot" preference defaults to true and is passed to the quote subscription.
	 */
	public void subscribeProduct(String productCode, boolean forceQuote, boolean isActivate){
		this.productCode = ProductCodeFormatter.formatProductCode(productCode);

		boolean isAutoSnapshot = apiApplication.getPreferences().getBoolean("AutoRealtimeSnapshot", true);
		
		apiProxyWrapper.subscribeQuote(this.productCode, quoteListener, forceQuote, isAutoSnapshot, isActivate);
	}
	
	/**
	 * Called from onResume. It rereads the position P/L preference and the input-enabled flag each
	 * time the screen returns.
	 */
	public void restoreLastProduct(){
		showPositionPL = apiApplication.getPreferences().getBoolean("ShowOpenPositionPL", false);
		
		productCodeInput.setEnabled(apiApplication.isProductInputEnabled());
		
		// A code restored from preferences is stored before loadProduct runs, so the load takes
		// the same-code path: it subscribes and refreshes but neither unsubscribes nor saves
		// again.
		if (StringUtils.isEmpty(productCode) && autoLoadLast){
			String codeKey = UiHelper.productCodeKey(apiProxyWrapper);
			String prevProduct = apiApplication.getPreferences().getString(codeKey, null);
			if (StringUtils.isEmpty(prevProduct)){
				
				// With nothing saved, the code box is focused and the soft keyboard is forced open
				// on the next handler pass. It is skipped if the fragment has lost its activity or
				// input is disabled.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						if(getActivity() == null) return;
						if(!apiApplication.isProductInputEnabled()) return;
						
						productCodeInput.requestFocus();
			            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
			                InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				});
				
			} else {
				productCode = prevProduct;
			}
		} else {
			productCodeInput.clearFocus();
		}
		
		// With productCode still empty, this only clears the views and the box.
		loadProduct(productCode, false, false);
	}
	
	@Override
	public void onActionShow() {
		updateBookmarkIcon();
	}
	
	@Override
	public void onActionHide() {

	}
	
	/**
	 * Sends the current code and cached bid, ask and last prices to every queue listener. It does
	 * nothing while the product is not cached.
	 */
	public void refreshListeners(){
		TProduct product = apiProxyWrapper.getDataCache().getProductCache().getProduct(productCode);
		if (product == null) return;
		
		double bidPrice = QuoteUtils.getBidPrice(product);
		double askPrice = QuoteUtils.getAskPrice(product);
		double lastPrice = QuoteUtils.getLastPrice(apiProxyWrapper, product);
		
		for(ProductListener queueListener: queueListeners){
			queueListener.onProductCode(productCode);
			queueListener.onPriceUpdate(lastPrice, bidPrice, askPrice);
		}
	}
	
	public String getProductCode(){
		return productCode;
	}
	
	/**
	 * A gold background marks a product that is in the current watch list page, yellow one that is
	 * not. Both drawables must load as GradientDrawable, or the cast below throws; the stroke adds
	 * a grey 1dp border.
	 */
	public void updateBookmarkIcon() {
		if(apiApplication.getWatchListManager().containsItem(apiApplication.getSessionState().getWatchListPageId(), productCode)) {
			productInfoView.setBackgroundResource(R.drawable.gold_rectangle);
		} else {
			productInfoView.setBackgroundResource(R.drawable.yellow_rectangle);
		}
		
		GradientDrawable infoBackground = (GradientDrawable)productInfoView.getBackground();
		infoBackground.setStroke(strokeWidth, UiHelper.colorGrey500);
	}
	
	/**
	 * Builds the position line for the account currently in use. If there is no account info or no
	 * position, it shows the label with 0.0 and no P/L text.
	 */
	public void updatePositionViews(){
		SPApiAccInfo accInfo = apiProxyWrapper.getDataCache().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo());
		SPApiPos position = accInfo != null ? accInfo.get(productCode) : null;
		
		double netPos = 0;
		double netPL = 0;
		
		StringBuilder netStr = new StringBuilder();
		netStr.append(UiHelper.getPositionLabel(showPositionPL, languageId)).append(":").append(" ");
		
		if(position != null){
			StringBuilder summaryQty = new StringBuilder();
			StringBuilder summaryPL = new StringBuilder();
			
			// appendPositionSummary fills the quantity text into netStr and the P/L text into
			// summaryPL; the base currency is then appended to the P/L text.
			PositionUtils.appendPositionSummary(apiProxyWrapper, position, summaryQty, summaryPL, netStr, showPositionPL);
			//position summary
			
			summaryPL.append(" ").append(accInfo.AccMkt.BaseCcy);
			netPosText.setText(netStr.toString());
			positionPLText.setText(summaryPL.toString());
					
			// showPositionPL switches between the floating and the regular figures, and both the
			// text and the colours below use the chosen pair.
			if (showPositionPL){
				netPos = position.FloatingNetQty;
				netPL = position.FloatingPLBaseCcy;
			} else {
				netPos = position.NetQty;
				netPL = position.PLBaseCcy;
			}
		} else {
			netStr.append(0.0);
			netPosText.setText(netStr.toString());
			positionPLText.setText("");
		}
		
		GradientDrawable positionBackground = (GradientDrawable) positionView.getBackground();
		
		// NaN counts as zero so the colour choice falls to black instead of matching neither
		// comparison.
		if (Double.isNaN(netPL)){
			netPL = 0.0;
		}
		
		// For example, a P/L of -120.5 gives a red border and red P/L text; 0 gives black.
		if (netPL > 0){
			positionBackground.setStroke(strokeWidth, UiHelper.colorGreen700);
			positionPLText.setTextColor(UiHelper.colorGreen700);
		} else if (netPL < 0){
			positionBackground.setStroke(strokeWidth, UiHelper.colorRed700);
			positionPLText.setTextColor(UiHelper.colorRed700);
		} else {
			positionBackground.setStroke(strokeWidth, Color.BLACK);
			positionPLText.setTextColor(Color.BLACK);
		}
		
		if (Double.isNaN(netPos)){
			netPos = 0;
		}
		
		// Long positions are blue, short red and flat black. For example, a net quantity of -3 is
		// shown in red.
		if (netPos > 0){
			netPosText.setTextColor(UiHelper.colorBlue700);
		} else if (netPos < 0){
			netPosText.setTextColor(UiHelper.colorRed700);
		} else {
			netPosText.setTextColor(Color.BLACK);
		}
	}
	
	public QuotePriceViewListener getQuoteListener(){
		return quoteListener;
	}
	
	/**
	 * Tints the depth table red while any link is down. For example, 1 valid link out of 2 turns
	 * it red, and 2 out of 2 makes it transparent again.
	 */
	public void updateConnectionStatus(){
		if (apiProxyWrapper == null) return;
		
		ConnectionStatusInfo status = apiProxyWrapper.getConnectionStatusInfo();
		if (status.getValidLinks() != status.getTotalLinks()){
			bidAskQueue.setBackgroundColor(UiHelper.colorRed700);
		} else {
			bidAskQueue.setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.transparent));
		}
	}
	
	public void hideMoreButton(){
		moreButton.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike restoreLastProduct, which only toggles enabled, this also stops the box from taking
	 * focus.
	 */
	public void disableProductInput(){
		productCodeInput.setFocusable(false);
		productCodeInput.setEnabled(false);
	}
	
	/**
	 * Runs after onCreateView, so all views exist here. A non-empty "ProductCode" intent extra
	 * becomes the current product before onResume. restoreLastProduct then sees it and skips the
	 * saved code. The gesture detector is created here, and QueueTouchListener reads it on each
	 * touch.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		if (getActivity().getIntent().hasExtra("ProductCode")){
			String intentProductCode = getActivity().getIntent().getExtras().getString("ProductCode");
			
			if (StringUtils.isNotEmpty(intentProductCode)){
				this.productCode = intentProductCode;
				
				getHandler().post(new Runnable() {					
					@Override
					public void run() {
						saveLastProduct(productCode);						
					}
				});
			}
		}

		quotePresenter = new QuotePriceMenuPresenter((BaseActivity) getActivity(), this);
		// The popup panel and its presenter point at each other, and the presenter follows
		// productCode through updateContextMenu.
		contextMenu = new PopupPanel(getActivity(), R.layout.popup_quoteprice_contextual_menu, quotePresenter, 200, 300);
		quotePresenter.setPopup(contextMenu);
		quotePresenter.setProductCode(productCode);
		
		productCodeInput.setHint(TextRegistry.getText(languageId, TextKey.INPUT_SYMBOL));

		gestureDetector = new GestureDetector(getActivity(), new GestureListener());
		// Paired with removeTouchEventListener in onDestroyView.
		addTouchEventListener(this);
	}
	
	/**
	 * The touch listener is created first because createQueueRow attaches it to price cells while
	 * the table is built below. quoteListener is created last, and onResume relies on it being
	 * set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		touchListener = new QueueTouchListener();
		
		View view = inflater.inflate(R.layout.fragment_quoteprice, container, false);
		
		headerView = (LinearLayout) view.findViewById(R.id.quotePriceHeaderView);
		infoView = (LinearLayout) view.findViewById(R.id.quotePriceInfoView);
		productInfoView = view.findViewById(R.id.productInfoView);
		
		headerView.setBackgroundColor(UiHelper.colorWhite);
		infoView.setBackgroundColor(UiHelper.colorWhite);
		
		priceChangeView = (FrameLayout) view.findViewById(R.id.priceChangeView);
		positionView = view.findViewById(R.id.positionView);
	
		productCodeInput = (EditText) view.findViewById(R.id.editTextProductCode);
		productCodeInput.setTag("ProductCode");
		
		
		productName = (TextView) view.findViewById(R.id.textViewProductName);
		lastUpdateContainer = view.findViewById(R.id.lastUpdateTimeContainer);

		lastUpdateTime = (TextView) view.findViewById(R.id.textViewLastUpdateTime);
		
		highVal = (TextView) view.findViewById(R.id.textViewHighVal);
		lowVal = (TextView) view.findViewById(R.id.textViewLowVal);
		openVal = (TextView) view.findViewById(R.id.textViewOpenVal);
		prevCloseVal = (TextView) view.findViewById(R.id.textViewPrevCloseVal);
		volVal = (TextView) view.findViewById(R.id.textViewVolVal);
		oiVal = (TextView) view.findViewById(R.id.textViewOIVal);
		
		highLabel = (TextView) view.findViewById(R.id.textViewHigh);
		lowLabel = (TextView) view.findViewById(R.id.textViewLow);
		openLabel = (TextView) view.findViewById(R.id.textViewOpen);
		prevCloseLabel = (TextView) view.findViewById(R.id.textViewPrevClose);
		volLabel = (TextView) view.findViewById(R.id.textViewVol);
		oiLabel = (TextView) view.findViewById(R.id.textViewOI);
		
		priceChangeText = (TextView) view.findViewById(R.id.textViewPriceChange);
		
		netPosText = (TextView) view.findViewById(R.id.textViewNetPos);
		positionPLText = (TextView) view.findViewById(R.id.textViewPositionPL);
		
		moreButton = (ImageView) view.findViewById(R.id.imageViewMore);
		moreButton.setOnClickListener(new MoreClickListener());

		snapshotContainer = view.findViewById(R.id.imageViewSnapshotContainer);
		snapshotImage = (ImageView) view.findViewById(R.id.imageViewSnapshot);
		snapshotContainer.setOnClickListener(new SnapshotClickListener());
		
		priceRemarkContainer = (LinearLayout) view.findViewById(R.id.priceRemarkContainer);
		priceRemark = (TextView) view.findViewById(R.id.textViewPriceRemark);
		
		delayDesc = (TextView) view.findViewById(R.id.textViewDelayDesc);
		poweredBy = (TextView) view.findViewById(R.id.textViewPoweredBy);

		bidAskQueueContainer = (FrameLayout) view.findViewById(R.id.bidAskQueueContainer);
		// Must be set before addQueueRows, which builds exactly this many rows; a hint above 10
		// would overflow the cell arrays.
		queueRows = 5;
		if (queueRowsHint != 0){
			queueRows = queueRowsHint;
		}
		bidAskQueue = (TableLayout) view.findViewById(R.id.tableBidAskQueue);
		addQueueRows(true, 14, 16);
		
		bidAskQueue.setOnTouchListener(touchListener);
		

		// Turns off suggestions, and the AllCaps filter upper-cases every typed character, so
		// codes reach the formatter in capitals.
		productCodeInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		productCodeInput.setSelectAllOnFocus(true);
		
		productCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

		// Both this and the key listener below return false, so the box still gets its default
		// handling after a code is submitted.
		productCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		if (actionId == EditorInfo.IME_ACTION_DONE){
        			submitProductCode();
        		}
        		return false;
        	}
        });
		
		productCodeInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						submitProductCode();
						break;
					}
				}
				return false;
			}
		});
		
		productCodeInput.setText("");
		productCodeInput.clearFocus();
		
		// fix the queue height to the sum of its row heights after the first layout
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout, but the flag limits the work to the first pass after rows
                // are measured. For example, 5 rows of 40px each fix both the table and its
                // container at 200px, so later content changes do not resize the depth area.
                if (!queueHeightSet) {
                	int tableHeight = 0;
            		for (int i = 0 ; i < bidAskQueue.getChildCount() ; i++){
            			if (!(bidAskQueue.getChildAt(i) instanceof TableRow)) continue;
            			TableRow tr = (TableRow) bidAskQueue.getChildAt(i);
            			tableHeight += tr.getHeight();
            		}
            		
            		bidAskQueue.getLayoutParams().height = tableHeight;
            		bidAskQueueContainer.getLayoutParams().height = tableHeight;
                    queueHeightSet = true;
                }
            }
        });
		
		// Opens position details only when a position exists; see PositionClickListener.
		positionView.setOnClickListener(new PositionClickListener());

		// The listener holds this fragment. The casts in onResume and onPause require it to also
		// be an AccountDataListener and an SPNativeApiProxyEventListener.
		quoteListener = new QuotePriceViewListener(this);
		
		strokeWidth = UiHelper.dpToPx(getActivity(), 1);
		
		return view;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		queueListeners.clear();
	}

	/**
	 * Listeners are cleared here as well as in onDestroy, so listeners added by views that die
	 * with this view are dropped.
	 */
	@Override
	public void onDestroyView() {
		removeTouchEventListener(this);
		queueListeners.clear();
		super.onDestroyView();
	}

	/**
	 * While the product search screen is open, subscriptions and listeners are kept, so that a
	 * product picked there can reach this fragment. Otherwise both API listeners are removed and
	 * the product is unsubscribed, and onResume restores them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (apiApplication.getSessionState().isProductSearchActive()){
			return;
		}
		apiProxyWrapper.removeAccountDataListener((AccountDataListener) quoteListener);
		apiProxyWrapper.removeNativeApiProxyEventListener((SPNativeApiProxyEventListener) quoteListener);
		if(StringUtils.isNotEmpty(productCode)){
			unsubscribeProduct();
		}
		
	}

	/**
	 * Re-registers the listeners removed in onPause; if onPause returned early, they are added
	 * again here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		apiProxyWrapper.addAccountDataListener((AccountDataListener) this.quoteListener);
		apiProxyWrapper.addNativeApiProxyEventListener((SPNativeApiProxyEventListener) this.quoteListener);
		
		// The extra is removed after reading, so a later resume keeps the current autoLoadLast
		// value.
		if (getActivity().getIntent().hasExtra("AutoLoadLastProduct")){
			this.autoLoadLast = Boolean.valueOf(getActivity().getIntent().getStringExtra("AutoLoadLastProduct"));
			getActivity().getIntent().removeExtra("AutoLoadLastProduct");
		}
		
		restoreLastProduct();
		updateConnectionStatus();
		updateBookmarkIcon();

		// After 100 ms the search flag is set, this fragment is registered with the session, and
		// product search opens in bookmarkable mode. Removing the extra ensures the search opens
		// only once per intent.
		if (getActivity().getIntent().hasExtra("ShowProductSearch")) {
			final QuotePriceViewFragment fragment = this;
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					apiApplication.getSessionState().setProductSearchActive(true);
					apiApplication.getSessionState().addProduct(fragment);
					Intent psIntent = new Intent(spActivity, ProductSearchActivity.class);
					psIntent.putExtra("ProductSearchViewMode", RowType.BOOKMARKABLE);
					psIntent.putExtra("BookmarkIconFocusable", false);
					spActivity.startActivity(psIntent);
				}
			}, 100L);

			getActivity().getIntent().removeExtra("ShowProductSearch");
		}
	}

	/**
	 * Reloads the six stat labels in the current language; the values are set by updateQuote.
	 */
	@Override
	public void refreshLabel() {
		openLabel.setText(TextRegistry.getText(languageId, TextKey.OPEN));
		prevCloseLabel.setText(TextRegistry.getText(languageId, TextKey.PREV_CLOSE_ABBR));
		highLabel.setText(TextRegistry.getText(languageId, TextKey.HIGH));
		lowLabel.setText(TextRegistry.getText(languageId, TextKey.LOW));
		volLabel.setText(TextRegistry.getText(languageId, TextKey.VOL_ABBR));
		oiLabel.setText(TextRegistry.getText(languageId, TextKey.OI_ABBR));
	}
	
	/**
	 * Shared by the price cells and the table: it records the touched view and passes the event to
	 * gestureDetector, returning whether it was consumed.
	 */
	class QueueTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			lastTouchedView = v;
			return gestureDetector.onTouchEvent(event);
		}
	}
	
	/**
	 * The more button toggles the popup, anchored to the button itself.
	 */
	class MoreClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			
			if (!contextMenu.isShowing()){

				contextMenu.show(moreButton, Gravity.NO_GRAVITY, false);
			} else {
				contextMenu.hide();
			}
		}
	}
	
	/**
	 * Asks for a price snapshot of the current product; the result comes back through
	 * quoteListener.
	 */
	class SnapshotClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			apiProxyWrapper.requestSnapshot(productCode, true, quoteListener);
		}	
	}
	
	/**
	 * Opens position details for the current product, but only when the account info and a
	 * position for that code are both present.
	 */
	class PositionClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			SPApiAccInfo accInfo = apiProxyWrapper.getDataCache().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo());

			if (accInfo == null) return;
			
			SPApiPos position = accInfo.get(productCode);
			
			if (position == null) return;
			
			Intent positionsIntent = new Intent(getActivity(), PositionsDetailActivity.class);
			positionsIntent.putExtra("ProductCode", productCode);
			startActivity(positionsIntent);

		}
		
	}

	
	
}
