/*
 * Shows the detail screen for one position and offers a close-position action in the toolbar menu.
 * onResume reads the product code from the launching intent's ProductCode extra. The menu item's
 * visibility and the close action both look that product up in the current account's cached
 * positions. Closing is refused with an error when a pending close order, or any pending order for
 * the product, already exists. Otherwise the quote order screen opens with the position's absolute
 * quantity and its last price.
 */
package hk.com.elridex.spmobile.sptraderprohd.positions;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PositionsDetailActivity extends BaseActivity {
	private String productCode;
	private MenuItem closeMenuItem;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView( R.layout.activity_positions_detail);

		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.setSupportActionBar(this.toolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_position_detail, menu);
		this.closeMenuItem = menu.findItem(R.id.action_close_pos);
		this.updateCloseMenuItem();

		return true;
	}

	/**
	 * Returns without change when the account or position is missing, so the item keeps the state
	 * the menu resource gives it; a zero net quantity hides it.
	 */
	private void updateCloseMenuItem() {
		SPApiAccInfo accInfo = this.apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(this.apiProxyWrapper.getCurrentAccount());
		if (accInfo == null) {
			return;
		}

		SPApiPos pos = accInfo.get(productCode);
		if (pos == null) {
			return;
		}

		if (pos.NetQty == 0) {
			this.closeMenuItem.setVisible(false);
		}
		else {
			this.closeMenuItem.setTitle(TextRegistry.getText(this.languageId, TextKey.CLOSE_POSITION));
			this.closeMenuItem.setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_close_pos: {
				// A missing code, account or position each returns false with no message.
				if (StringUtils.isEmpty(productCode)) {
					return false;
				}

				SPApiAccInfo accInfo = this.apiProxyWrapper.getCacheHolder().getAccountCache().getAccInfo(this.apiProxyWrapper.getCurrentAccount());
				if (accInfo == null) {
					return false;
				}

				SPApiPos pos = accInfo.get(productCode);
				if (pos == null) {
					return false;
				}

				// A pending close order is checked first, so when both kinds exist only the
				// duplicate-close error is shown.
				if( this.apiProxyWrapper.getCacheHolder().getOrderCache().pendingClosePositionOrderExists(this.apiProxyWrapper.getCurrentAccount(), this.productCode)) {
					UiHelper.showError(this, languageId, TextRegistry.getText(languageId, TextKey.CLOSE_POS_DUPLICATED_QUESTION) );
				}
				else if(this.apiProxyWrapper.getCacheHolder().getOrderCache().pendingProductOrderExists(this.apiProxyWrapper.getCurrentAccount(), this.productCode)) {
					UiHelper.showError(this, languageId, TextRegistry.getText(languageId, TextKey.CLOSE_POS_WORKING_ORDER_EXIST_QUESTION) );
				}
				else {
					// The order quantity is the absolute net quantity, so a position of -5 sends
					// OrderQty 5 and its sign is not passed in these extras.
					int qty = Math.abs(pos.NetQty);
					TProduct product = this.apiProxyWrapper.getCacheHolder().getProductCache().getProduct(productCode, false);
					// With no cached product the price text is the raw double, such as 123.0; with
					// one it is formatted using the product's decimals and tick size.
					double price = QuoteUtils.getLastPrice(apiProxyWrapper, product);
					String priceStr = String.valueOf(price);
					if (product != null) {
						priceStr = CommonUtilsWrapper.getBidAskPriceFromLong(price, product.DecInPrice, product.TickSize);
					}

					Map<String, String> extraParams = new HashMap<String, String>();
					extraParams.put("IntentAction", "ClosePosition");
					extraParams.put("ProductCode", this.productCode);
					extraParams.put("OrderQty", String.valueOf(qty));
					extraParams.put("OrderPrice", String.valueOf(priceStr));
					UiHelper.startQuoteAddOrder(this, extraParams);
					return true;
				}
				return false;
			}
		}
		// Any other menu id is reported as handled.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.toolbar.setTitle(TextRegistry.getText(this.languageId, TextKey.POSDETAIL_CAPTION)); // Title: Position Detail

		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras that include ProductCode, and the code is read
		// again on every resume.
		productCode = bundle.getString("ProductCode");
	}

	@Override
	public void refreshLabel() {
	}
}
