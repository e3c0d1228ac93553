/*
 * Shows one order as a read-only list of title/value rows. onCreateView finds the list view.
 * onActivityCreated reads the "AccOrderNo" intent extra, attaches a TitleValueAdapter over the
 * rows list and creates the API event listener. Each onResume rebuilds the labels, reloads the
 * order from the order cache, fills in the values and registers the listener, and onPause removes
 * the listener. Rows, labels and the values built in bindOrder are matched by index, so all three
 * must list the same eleven fields in the same order.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextCategory;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderDetailFragment extends BaseFragment {

	private ListView listView;
	private TitleValueAdapter adapter;
	private OrderDetailEventListener listener;
	
	/**
	 * This is the list handed to the adapter. It is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<TitleValueItem> rows = new ArrayList<TitleValueItem>();
	private List<String> labels = new ArrayList<String>();
	
	/**
	 * Stays null when the intent has no "AccOrderNo" extra, and loadOrder then shows labels with
	 * empty values.
	 */
	private Integer accOrderNo;

	private SPApiOrder order;
	
	/**
	 * Rebuilds both lists from localized text: eleven labels, each becoming a row with a title and
	 * no value. Because loadOrder calls this first, values from an earlier load are cleared even
	 * when the order is no longer found.
	 */
	private void populateLabels() {
		rows.clear();
		// add labels
		labels.clear();
		labels.add(TextRegistry.getText(languageId, TextKey.PRODUCT_ID));
		// This single label covers the combined value built in bindOrder as quantity, "@", then
		// price.
		labels.add(TextRegistry.getText(languageId, TextKey.QTY) + " & " + TextRegistry.getText(languageId, TextKey.PRICE));
		labels.add(TextRegistry.getText(languageId, TextKey.COND_ABBR));
		labels.add(TextRegistry.getText(languageId, TextKey.STATUS));
		labels.add(TextRegistry.getText(languageId, TextKey.TRADED));
		labels.add(TextRegistry.getText(languageId, TextKey.VALID));
		labels.add(TextRegistry.getText(languageId, TextKey.ORDER_NO));
		labels.add(TextRegistry.getText(languageId, TextKey.INITIATOR));
		labels.add(TextRegistry.getText(languageId, TextKey.REF));
		labels.add(TextRegistry.getText(languageId, TextKey.TIMESTAMP_ABBR));
		labels.add(TextRegistry.getText(languageId, TextKey.EXT_ORDER_NO));
		// populate labels into rows
		for (String label: labels) {
			TitleValueItem item = new TitleValueItem();
			item.setTitle(label);
			rows.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void loadOrder() {

		populateLabels();
		
		if (accOrderNo == null) {
			return;
		}

		// The order is fetched fresh from the cache on every resume, so the rows reflect the cache
		// at that moment.
		order = apiProxyWrapper.getCacheManager().getOrderCache().findByAccOrderNo(apiProxyWrapper.getAccNo(), accOrderNo);
		if (order == null) {
			return;
		}
		
		bindOrder(order);
		// The action bar title becomes the order summary from OrderTextUtils.
		StringBuilder sb = new StringBuilder();
		sb.append((this.order != null) ? OrderTextUtils.getOrderSummary(this.apiProxyWrapper, this.order) : 
			TextRegistry.getText(this.languageId, TextKey.ORDER_DETAIL));
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(sb.toString());
		
	}
	
	/**
	 * Builds the eleven values in label order, then copies label i and value i into row i. If the
	 * number of values ever differs from the number of labels, values.get or rows.get throws.
	 */
	public void bindOrder(SPApiOrder order) {
		List<String> values = new ArrayList<String>();
		
		String prodCode = order.ProdCode;
		values.add(OrderTextUtils.getSideText(languageId, order.BuySell) + " " + prodCode);		
		// Formats the price with the order's own decimal places, order type and product code.
		values.add(CommonUtilsWrapper.getBigQtyStrFromInt(order.Qty, false) + "@" + UiHelper.formatPrice(apiProxyWrapper, order.Price, order.DecInPrice, order.OrderType, order.ProdCode));
		values.add(OrderTextUtils.getConditionText(apiProxyWrapper, order));		
		values.add(TextRegistry.getCategoryText(TextCategory.ORDER, languageId, order.Status));
		values.add(CommonUtilsWrapper.getBigQtyStrFromLong(order.TradedQty, false));		
		values.add(OrderTextUtils.getValidityText(apiProxyWrapper, order.ValidType, order.ValidTime, order.OrderOptions));		
		values.add(String.valueOf(order.IntOrderNo));
		values.add(order.Initiator);
		// Joins the two references with ", " only when both are non-empty. For example, Ref "A"
		// and Ref2 "B" give "A, B", Ref2 "B" alone gives "B", and both empty give "".
		StringBuilder refBuilder = new StringBuilder();
		refBuilder.append(StringUtils.defaultIfEmpty(order.Ref, ""));
		if (StringUtils.isNotEmpty(order.Ref) && StringUtils.isNotEmpty(order.Ref2)) {
			refBuilder.append(", ");
		}
		refBuilder.append(StringUtils.defaultIfEmpty(order.Ref2, ""));
		values.add(refBuilder.toString());		
		values.add(CommonUtilsWrapper.getFullDateTimeStr(order.TimeStamp));
		values.add(order.ExtOrderNoStr);
		
		// Every row gets the same colour from the side: 'B' blue, 'S' red, anything else black.
		int valueColor = Color.BLACK;
		char side = order.BuySell;
		switch (side) {
			case 'B': valueColor = UiHelper.colorBlue700; break;
			case 'S': valueColor = UiHelper.colorRed700; break;
		}
		for (int i = 0 ; i < labels.size() ; i++) {
			String label = labels.get(i);
			String value = values.get(i);
			TitleValueItem row = rows.get(i);
			row.setTitle(label);
			row.setValue(value);
			row.setTextColor(valueColor);
		}

		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// get order
		if (getActivity().getIntent().hasExtra("AccOrderNo")) {
			accOrderNo = (Integer) getActivity().getIntent().getExtras().get("AccOrderNo");
		}
		
		// The adapter is created here, which is before onResume calls loadOrder, so the
		// notifyDataSetChanged calls there have an adapter to notify.
		adapter = new TitleValueAdapter(getActivity(), rows);
		listView.setAdapter(adapter);
		
		listener = new OrderDetailEventListener(this);
	}
	
	@Override
	public void refreshLabel() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
		// The inflated layout must contain a ListView with android.R.id.list.
		listView = (ListView) view.findViewById(android.R.id.list);
		return view;
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the listener that onResume added, so events stop arriving while the fragment is
		// paused.
		apiProxyWrapper.removeApiListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadOrder();
		// The listener is added after loadOrder has filled the rows.
		apiProxyWrapper.addApiListener(listener);
	}
	
}
