/*
 * Builds and shows a sectioned menu list for the trading app and turns each tap into a navigation,
 * dialog or web-page action. onCreateView finds the ListView. onActivityCreated then calls
 * buildMenu, which asks five builder methods for groups of ValueRange entries. It flattens them
 * into ListItem rows, with a blank header row before each group, and hands the rows and header
 * positions to an ImageTextAdapter. Each row carries an integer action code that
 * MenuItemClickListener switches on. While the fragment is resumed it listens for remote
 * notifications and refreshes the unread-message badge on the inbox row.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.TextInputDialog;
import hk.com.elridex.spmobile.sptraderprohd.common.ValueRange;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ImageTextAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.dialogs.DialogClickListener;
import hk.com.elridex.spmobile.sptraderprohd.notification.NotificationListener;
import hk.com.elridex.spmobile.sptraderprohd.util.BitUtil;
import hk.com.elridex.spmobile.sptraderprohd.util.ProductCodeFormatter;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;

public class GroupedMenuFragment extends BaseFragment {
	/**
	 * Created in onActivityCreated over items and headerPositions; refreshUnreadCount asks it to
	 * redraw after a badge change.
	 */
	private ImageTextAdapter adapter;
	/**
	 * Flat rows in display order, headers included; buildMenu refills it and the adapter draws
	 * from it.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Indexes into items of the blank header rows, kept sorted by the TreeSet; addHeader records
	 * each one as it appends the row.
	 */
	private TreeSet<Integer> headerPositions = new TreeSet<Integer>();
	private ListView menuList;
	/**
	 * One list per menu section. In each ValueRange, min is the icon drawable, label is the text,
	 * max is the action code the click listener switches on, and step is the colour resource.
	 */
	private List<List<ValueRange>> menuGroups = new ArrayList<>();
	/**
	 * The inbox row (code 123), kept so its badge can be rewritten without rebuilding the menu. It
	 * stays null when no message-portal link resolves, which turns refreshUnreadCount into a
	 * no-op.
	 */
	private ListItem messageItem;
	private RemoteNotificationListener remoteNotificationListener;
	/**
	 * Last unread count shown on the badge; it is 0 until the session reports a different value.
	 */
	private int unreadCount;
	/**
	 * The account-login dialog and its handler from action 104 are kept in fields once that action
	 * runs.
	 */
	private TextInputDialog accountInputDialog;
	private DialogClickListener accountLoginHandler;

	/**
	 * Maps the action code in a tapped row's view holder to a screen, dialog or web page. Codes
	 * 100 to 123 each have a case, and any other code shows a coming-soon message.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		private BaseActivity activity;

		MenuItemClickListener(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The row's view holder, read from the view tag, carries the code set on the ListItem;
			// a tap on a row whose holder has no code returns without doing anything.
			ImageTextAdapter.ImageTextHolder tag = (ImageTextAdapter.ImageTextHolder) v.getTag();
			if (tag.getTag() == null) {
				return;
			}
			switch ((int) tag.getTag()) {
			case 100:
				Intent intent = new Intent(this.activity, PreferenceActivity.class);
				// Passes PreferenceActivity a mask built by BitUtil from the listed values, under
				// the PreferenceShowSection extra.
				intent.putExtra("PreferenceShowSection", BitUtil.toBitmask(4, 0, 1, 2, 3));
				GroupedMenuFragment.this.startActivity(intent);

				return;
			case 101:
				UiHelper.openConnectionsStatus(GroupedMenuFragment.this.getActivity());

				return;
			case 102:
				UiHelper.openNewsPage(spActivity, apiProxyWrapper, apiApplication, null);

				return;
			case 103:
				UiHelper.openSwitchSystem(activity);

				return;
			case 113:
				UiHelper.openOptionsMasterDefault(activity);

				return;
			case 112:
				UiHelper.openWatchListDefault(activity, false);

				return;
			case 104:
				// The dialog and its handler are both stored on the fragment. The handler receives
				// the dialog and the proxy and becomes the Login button's action.
				GroupedMenuFragment.this.accountInputDialog = new TextInputDialog(activity, activity.getCurrentFocus(), languageId,
						TextRegistry.getText(languageId, TextKey.ACCOUNT_LOGIN), TextRegistry.getText(languageId, TextKey.ENTER_ACCOUNT_NO));
				GroupedMenuFragment.this.accountLoginHandler = new DialogClickListener(activity, GroupedMenuFragment.this.accountInputDialog, apiProxyWrapper);

				GroupedMenuFragment.this.accountInputDialog.setPositiveButton(TextRegistry.getText(languageId, TextKey.LOGIN), GroupedMenuFragment.this.accountLoginHandler);
				GroupedMenuFragment.this.accountInputDialog.show();

				return;
			case 105:
				UiHelper.openAccountSearch(GroupedMenuFragment.this.getActivity());

				return;
			case 106:
				UiHelper.openAccountInfo(activity);

				return;
			case 107:
				UiHelper.openOrders(activity);

				return;
			case 108:
				UiHelper.openTrades(activity);

				return;
			case 109:
				UiHelper.openPositions(activity);

				return;
			case 110:
				UiHelper.openProductSearch(GroupedMenuFragment.this.getActivity());
				// Product search replaces this screen: the hosting activity is finished right
				// after the search is opened.
				activity.finish();

				return;
			case 111:
				final TextInputDialog inputDialog = new TextInputDialog(activity, activity.getCurrentFocus(), languageId, TextRegistry.getText(languageId, TextKey.QUICK_QUOTE),
						TextRegistry.getText(languageId, TextKey.PRODUCT_ID));
				inputDialog.setPositiveButton(TextRegistry.getText(languageId, TextKey.LABEL_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only when OK is pressed. The raw input is normalised by
						// ProductCodeFormatter and sent as the ProductCode parameter, so the quote
						// screen gets the formatted code.
						String productCode = ProductCodeFormatter.formatProductCode(inputDialog.getInputField().getText().toString());
						Map<String, String> params = new HashMap<String, String>();
						params.put("ProductCode", productCode);
						UiHelper.startQuoteAddOrder(GroupedMenuFragment.this.getActivity(), params);
					}
				});
				inputDialog.show();

				return;
			case 114:
				UiHelper.openChangePassword(activity);

				return;
			case 115:
				UiHelper.openProfile(activity);

				return;
			case 116:
				UiHelper.openHelp(activity, (Map) null);

				return;
			case 117:
				// The report link is resolved again at tap time from the session's profile id. If
				// it comes back empty nothing opens and the tap is silent.
				String reportTraderUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getSessionInfo().getProfileId(), WebId.WEBID_TRADER_REPORT);
				if (StringUtils.isNotEmpty(reportTraderUrl)) {
					HttpUrl.Builder urlBuilder = HttpUrl.parse(reportTraderUrl).newBuilder();
					// Common parameters are appended to the report URL through WebLinkHelper with
					// the flag false.
					WebLinkHelper.addCommonParams(apiProxyWrapper, urlBuilder, false);
					activity.startWebViewActivity(TextRegistry.getText(languageId, TextKey.REPORTS), urlBuilder);
				}

				return;
			case 118:
				GroupedMenuFragment.this.confirmLogout();

				return;
			case 119:
				UiHelper.openTeletext(GroupedMenuFragment.this.getActivity(), null);

				return;
			case 120:
				String customerServiceUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getSessionInfo().getProfileId(), WebId.WEBID_BROKER_PORTAL);
				if (SPLog.debugMode) {
					customerServiceUrl = "http://192.168.0.140/webviewtest.html";
				}

				if (StringUtils.isNotEmpty(customerServiceUrl)) {
					HttpUrl.Builder urlBuilder = HttpUrl.parse(customerServiceUrl).newBuilder();
					// Unlike the report case, this appends common parameters through UiHelper with
					// the flag true, and the web view call takes an extra true argument.
					UiHelper.addCommonParams(GroupedMenuFragment.this.apiProxyWrapper, urlBuilder, true);
					activity.startWebViewActivity(TextRegistry.getText(languageId, TextKey.CUSTOMER_SERVICE), urlBuilder, true);
				}

				return;
			case 121:
				UiHelper.openDeviceManagement(activity);

				return;
			case 122:
				// The disclaimer URL comes back ready-built as a string, so no HttpUrl builder or
				// extra parameters are involved.
				String url = UiHelper.buildDisclaimerUrl(apiApplication, apiProxyWrapper, false);
				activity.startWebViewActivity(TextRegistry.getText(languageId, TextKey.DISCLAIMER), url);

				return;
			case 123:
				UiHelper.openInbox((Activity) activity, false);

				return;
			}
			// Reached only when no case matched and returned, for example a code outside 100 to
			// 123.
			UiHelper.showMessage(activity, languageId, TextRegistry.getText(languageId, TextKey.COMING_SOON));
		}
	}

	/**
	 * Appends a section header row with text size 15 and the light-gray colour resource as its
	 * tag, then records its index. With six rows already in items, the header lands at index 6 and
	 * 6 goes into headerPositions.
	 */
	private void addHeader(final String text) {
		ListItem it = new ListItem();
		it.setText(text);
		it.setTextSize(15);
		it.setTag(Integer.valueOf(R.color.lightGrayColor));
		this.items.add(it);
		this.headerPositions.add(Integer.valueOf(this.items.size() - 1));
	}

	/**
	 * Asks before logging out with a two-button dialog in red. Only Confirm calls UiHelper.logout;
	 * Cancel does nothing.
	 */
	private void confirmLogout() {
		String title = TextRegistry.getText(languageId, TextKey.LOGOUT);
		String content = TextRegistry.getText(languageId, TextKey.CONFIRM_LOGOUT_MESSAGE);
		String btnTitle1 = TextRegistry.getText(languageId, TextKey.CONFIRM);
		String btnTitle2 = TextRegistry.getText(languageId, TextKey.CANCEL);
		UiHelper.showCustomDialog(getActivity(), languageId, title, content, btnTitle1, btnTitle2, UiHelper.colorRed700, 0, new ActionListener() {
			@Override
			public void onConfirm() {
				UiHelper.logout(GroupedMenuFragment.this.getActivity(), apiProxyWrapper, null);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Fills menuGroups and items in display order: general, security, help, account, tools. This
	 * differs from the order the builder methods are declared. Both lists are cleared first, so
	 * this may run again when the view is recreated. It also needs menuList, which onCreateView sets.
	 */
	public void buildMenu() {
		// All three collections are emptied together so rows and header indexes from an earlier
		// build do not linger.
		this.menuGroups.clear();
		this.items.clear();
		this.headerPositions.clear();
		this.menuGroups.add(buildGeneralMenu());
		this.menuGroups.add(buildSecurityMenu());
		this.menuGroups.add(buildHelpMenu());
		this.menuGroups.add(buildAccountMenu());
		this.menuGroups.add(buildToolsMenu());

		// Each group gets a blank header even when it is empty, so an account group with no
		// entries still leaves a lone header row.
		for (List<ValueRange> menuGroup : this.menuGroups) {
			addHeader("");

			for (int i = 0; i < menuGroup.size(); i++) {
				ValueRange menuItem = menuGroup.get(i);
				int imageResourceId = menuItem.getMin();
				String label = menuItem.getLabel();
				// The action code is read back through Number because max was set from an Integer;
				// an entry built with 104 yields tag 104.
				int tag = ((Number) menuItem.getMax()).intValue();
				ListItem it = new ListItem();
				it.setImageResource(imageResourceId);
				it.setText(label);
				it.setTag(Integer.valueOf(tag));
				it.setColorResource(menuItem.getStep());
				// The message inbox entry carries the unread count badge
				if (tag == 123) {
					it.setBadgeResource(R.drawable.item_count);
					it.setBadgeText(String.valueOf(this.unreadCount));
					this.messageItem = it;
				}
				items.add(it);
			}

		}
		// The click listener is attached on every build, bound to the host activity cast to
		// BaseActivity.
		this.menuList.setOnItemClickListener(new MenuItemClickListener((BaseActivity) getActivity()));
	}

	/**
	 * Account section. Login and search (104, 105) appear only for an account executive. The four
	 * account views (106 to 109) appear only when an account number is set. Reports (117) appear
	 * only when a trader-report link resolves. A non-executive with an account and no report link
	 * gets four entries, and the section can be empty.
	 */
	private List<ValueRange> buildAccountMenu() {
		List<ValueRange> menus = new ArrayList<>();
		if (apiProxyWrapper.getUserPermissions().isAccountExecutive()) {
			ValueRange item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_accountlogin_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.ACCOUNT_LOGIN));
			item.setMax(Integer.valueOf(104));
			item.setStep(R.color.menuColorStyle4);
			menus.add(item);
			item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_accountsearch_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.ACCOUNT_SEARCH));
			item.setMax(Integer.valueOf(105));
			item.setStep(R.color.menuColorStyle4);
			menus.add(item);
		}
		if (!StringUtils.isEmpty(apiProxyWrapper.getAccountNo())) {
			ValueRange item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_account_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.ACCOUNT_INFO));
			item.setMax(Integer.valueOf(106));
			item.setStep(R.color.menuColorStyle4);
			menus.add(item);

			item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_orders_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.ACTIVE_ORDERS));
			item.setMax(Integer.valueOf(107));
			item.setStep(R.color.menuColorStyle4);
			menus.add(item);

			item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_trades_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.MENU_DONETRADE));
			item.setMax(Integer.valueOf(108));
			item.setStep(R.color.menuColorStyle4);
			menus.add(item);

			item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_positions_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.POSLIST_CAPTION));
			item.setMax(Integer.valueOf(109));
			item.setStep(R.color.menuColorStyle4);
			menus.add(item);
		}
		String reportTraderUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getSessionInfo().getProfileId(), WebId.WEBID_TRADER_REPORT);
		if (StringUtils.isNotEmpty(reportTraderUrl)) {
			ValueRange item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_report_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.REPORTS));
			item.setMax(Integer.valueOf(117));
			item.setStep(R.color.menuColorStyle4);
			menus.add(item);
		}
		return menus;
	}

	/**
	 * General section. Switch system (103) depends on permission 162 and customer service (120) on
	 * a broker-portal link resolving. Preference, connection status, profile and logout (100, 101,
	 * 115, 118) are always added, giving four to six entries.
	 */
	private List<ValueRange> buildGeneralMenu() {
		List<ValueRange> menus = new ArrayList<>();
		if (apiProxyWrapper.getUserPermissions().hasPermission(162)) {
			ValueRange item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_switch_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.SWITCH_SYSTEM));
			item.setMax(Integer.valueOf(103));
			item.setStep(R.color.menuColorStyle1);
			menus.add(item);
		}
		// Despite its name, this holds the broker-portal URL; only whether it is empty matters
		// here.
		String permissionCheck = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getSessionInfo().getProfileId(), WebId.WEBID_BROKER_PORTAL);
		if (StringUtils.isNotEmpty(permissionCheck)) {
			ValueRange item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_headset_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.CUSTOMER_SERVICE));
			item.setMax(Integer.valueOf(120));
			item.setStep(R.color.menuColorStyle1);
			menus.add(item);
		}

		ValueRange item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_preference_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.PREFERENCE));
		item.setMax(Integer.valueOf(100));
		item.setStep(R.color.menuColorStyle1);
		menus.add(item);

		item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_connection_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.CONSTATUS_CAPTION));
		item.setMax(Integer.valueOf(101));
		item.setStep(R.color.menuColorStyle1);
		menus.add(item);

		item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_profile_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.PROFILE));
		item.setMax(Integer.valueOf(115));
		item.setStep(R.color.menuColorStyle1);
		menus.add(item);

		item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_logout_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.LOGOUT));
		item.setMax(Integer.valueOf(118));
		item.setStep(R.color.menuColorStyle1);

		menus.add(item);
		return menus;
	}

	/**
	 * Help section. The inbox (123) needs a message-portal link and news (102) needs a
	 * price-portal link. Help manual (116) and disclaimer (122) always follow, giving two to four
	 * entries in that order.
	 */
	private List<ValueRange> buildHelpMenu() {
		List<ValueRange> menus = new ArrayList<>();

		String messagePortalUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getSessionInfo().getProfileId(), WebId.WEBID_MESSAGE_PORTAL);
		if (StringUtils.isNotEmpty(messagePortalUrl)) {
			ValueRange item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_message_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.MESSAGE_INBOX));
			item.setMax(Integer.valueOf(123));
			item.setStep(R.color.menuColorStyle3);

			menus.add(item);
		}
		String pricePortalUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getSessionInfo().getProfileId(), WebId.WEBID_PRICE_PORTAL);
		if (StringUtils.isNotEmpty(pricePortalUrl)) {
			ValueRange item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_markets_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.NEWS));
			item.setMax(Integer.valueOf(102));
			item.setStep(R.color.menuColorStyle3);

			menus.add(item);
		}
		ValueRange item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_help_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.HELPMANUAL));
		item.setMax(Integer.valueOf(116));
		item.setStep(R.color.menuColorStyle3);

		menus.add(item);
		item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_info_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.DISCLAIMER));
		item.setMax(Integer.valueOf(122));
		item.setStep(R.color.menuColorStyle3);

		menus.add(item);

		return menus;
	}

	/**
	 * Security section. Change password (114) always comes first; device management (121) is added
	 * when either permission 183 is held or the session enables device management.
	 */
	private List<ValueRange> buildSecurityMenu() {
		List<ValueRange> menus = new ArrayList<ValueRange>();

		ValueRange item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_changepassword_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.CHANGE_PASSWORD));
		item.setMax(Integer.valueOf(114));
		item.setStep(R.color.menuColorStyle2);

		menus.add(item);

		if ((apiProxyWrapper.getUserPermissions().hasPermission(183)) || (apiApplication.getSessionInfo().isDeviceManagementEnabled())) {
			item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_shield_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.DEVICE_MANAGEMENT));
			item.setMax(Integer.valueOf(121));
			item.setStep(R.color.menuColorStyle2);
			menus.add(item);
		}
		return menus;
	}

	/**
	 * Tools section in display order: product search (110) always, teletext (119) with permission
	 * 8, options master (113) with permission 5, then quick quote (111) and watch list (112)
	 * always.
	 */
	private List<ValueRange> buildToolsMenu() {
		List<ValueRange> menus = new ArrayList<ValueRange>();

		ValueRange item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_search_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.SEARCH_PRODUCT));
		item.setMax(Integer.valueOf(110));
		item.setStep(R.color.menuColorStyle5);

		menus.add(item);
		if (apiProxyWrapper.getUserPermissions().hasPermission(8)) {
			item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_teletext_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.TELETEXT));
			item.setMax(Integer.valueOf(119));
			item.setStep(R.color.menuColorStyle5);
			menus.add(item);
		}
		if (apiProxyWrapper.getUserPermissions().hasPermission(5)) {
			item = new ValueRange();
			item.setMin(Integer.valueOf(R.drawable.icon_options_90));
			item.setLabel(TextRegistry.getText(languageId, TextKey.OPTIONS_MASTER));
			item.setMax(Integer.valueOf(113));
			item.setStep(R.color.menuColorStyle5);
			menus.add(item);
		}
		item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_quickquote_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.QUICK_QUOTE));
		item.setMax(Integer.valueOf(111));
		item.setStep(R.color.menuColorStyle5);
		menus.add(item);

		item = new ValueRange();
		item.setMin(Integer.valueOf(R.drawable.icon_watchlist_90));
		item.setLabel(TextRegistry.getText(languageId, TextKey.WATCHLIST));
		item.setMax(Integer.valueOf(112));
		item.setStep(R.color.menuColorStyle5);

		menus.add(item);

		return menus;
	}

	/**
	 * Registered in onResume and removed in onPause, so notification-driven badge refreshes happen
	 * only between those two calls.
	 */
	public class RemoteNotificationListener implements NotificationListener {
		@Override
		public void onRemoteNotificationReceived() {
			GroupedMenuFragment.this.refreshUnreadCount();
		}
	}

	/**
	 * Updates the inbox badge when the session's unread count differs from the one last shown.
	 * Going from 0 to 3, the badge becomes 3 and a redraw is posted; a second call while the count
	 * is still 3 changes nothing.
	 */
	private void refreshUnreadCount() {
		if (this.messageItem == null) {
			return;
		}
		boolean notify = false;
		try {
			if (this.unreadCount != this.apiApplication.getSessionInfo().getUnreadMessageCount()) {
				this.unreadCount = this.apiApplication.getSessionInfo().getUnreadMessageCount();
				this.messageItem.setBadgeText(String.valueOf(this.unreadCount));
				notify = true;
			}
			if (notify) {
				// The adapter redraw is posted through the fragment's handler rather than called
				// in place, whether this runs from onResume or from the notification callback.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception ex) {
			// Any failure reading the count or posting the redraw is logged and swallowed, leaving
			// the old badge text.
			SPLog.e(LOG_TAG, "refreshView", ex);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Relies on menuList from onCreateView. The notification listener is created here, before
		// onResume registers it. The menu is built before the adapter is created and set, so the
		// list first appears with all its rows.
		super.onActivityCreated(savedInstanceState);
		this.remoteNotificationListener = new RemoteNotificationListener();

		buildMenu();

		this.adapter = new ImageTextAdapter(getActivity(), items, headerPositions);
		this.menuList.setAdapter(this.adapter);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		// The layout's list must use the android list id; buildMenu and onActivityCreated use this
		// field.
		this.menuList = (ListView) v.findViewById(android.R.id.list);
		return v;
	}



	@Override
	public void onPause() {
		// Pairs with the addListener call in onResume, so a paused fragment gets no badge
		// refreshes.
		this.apiApplication.getNotificationManager().removeListener(this.remoteNotificationListener);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the host activity as current, registers for notifications, then refreshes at once
		// so messages that arrived while paused show on the badge.
		this.apiApplication.getActivityTracker().setCurrentActivity(getActivity());
		this.apiApplication.getNotificationManager().addListener(this.remoteNotificationListener);
		refreshUnreadCount();
	}
	@Override
	public void refreshLabel() {

	}
}
