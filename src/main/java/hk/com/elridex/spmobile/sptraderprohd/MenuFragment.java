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
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.TextInputDialog;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.MenuAdapter;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.dialogs.DialogClickListener;
import hk.com.elridex.spmobile.sptraderprohd.util.BitUtil;
import hk.com.elridex.spmobile.sptraderprohd.util.ProductCodeFormatter;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.notification.NotificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;

public class MenuFragment extends BaseFragment {

	private List<ListItem> menuItems = new ArrayList<ListItem>();
	private MenuAdapter adapter;
	
	private TextInputDialog loginDialog;
	private DialogClickListener loginHandler;
	
	private RemoteNotificationListener notificationListener;
	
	private ListView menuList;
	
	// Unread count
	private int unreadCount;
	private ListItem messageItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		menuList = (ListView) view.findViewById(android.R.id.list);

		return view;
	}

	public void buildMenu() {
		this.menuItems.clear();
		boolean allowSwitchSystem = apiProxyWrapper.getLoginInfo().hasFeature(162);

		List<Integer> menuImages = new ArrayList<Integer>();
		List<String> menuText = new ArrayList<String>();
		List<Integer> menuTags = new ArrayList<Integer>();

		// Preference
		menuImages.add(R.drawable.icon_preference_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.PREFERENCE));
		menuTags.add(100);

		// Connection
		menuImages.add(R.drawable.icon_connection_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.CONSTATUS_CAPTION));
		menuTags.add(101);
		
		// Switch System
		if (allowSwitchSystem) {
			menuImages.add(R.drawable.icon_switch_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.SWITCH_SYSTEM));
			menuTags.add(103);
		}

		String customerServiceUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getUserSession().getUserProfile(),
				WebId.WEBID_BROKER_PORTAL);
		if (StringUtils.isNotEmpty(customerServiceUrl)) {
			menuImages.add(R.drawable.icon_headset_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.CUSTOMER_SERVICE));
			menuTags.add(120);
		}
		
		// Message Inbox
		String inboxUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getUserSession().getUserProfile(), WebId.WEBID_MESSAGE_PORTAL);
		if (StringUtils.isNotEmpty(inboxUrl)) {
			menuImages.add(R.drawable.icon_message_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.MESSAGE_INBOX));
			menuTags.add(123);
		}
		
		// Quick Quote
		menuImages.add(R.drawable.icon_quickquote_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.QUICK_QUOTE));
		menuTags.add(111);


		// News
		String newsUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getUserSession().getUserProfile(), WebId.WEBID_PRICE_PORTAL);
		if (StringUtils.isNotEmpty(newsUrl)) {
			menuImages.add(R.drawable.icon_markets_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.NEWS));
			menuTags.add(102);
		}
		
		// Account Login
		// Account Search
		if (apiProxyWrapper.getLoginInfo().isAccountExecutive()) {
			menuImages.add(R.drawable.icon_accountlogin_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.ACCOUNT_LOGIN));
			menuTags.add(104);

			menuImages.add(R.drawable.icon_accountsearch_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.ACCOUNT_SEARCH));
			menuTags.add(105);
		}

		// Account
		if (!StringUtils.isEmpty(apiProxyWrapper.getAccountNo())) {
			menuImages.add(R.drawable.icon_account_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.ACCOUNT_INFO));
			menuTags.add(106);
			
			menuImages.add(R.drawable.icon_orders_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.ACTIVE_ORDERS));
			menuTags.add(107);

			menuImages.add(R.drawable.icon_trades_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.MENU_DONETRADE));
			menuTags.add(108);

			menuImages.add(R.drawable.icon_positions_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.POSLIST_CAPTION));
			menuTags.add(109);
		}

		// Teletext
		if (apiProxyWrapper.getLoginInfo().hasFeature(8)) {
			menuImages.add(R.drawable.icon_teletext_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.TELETEXT));
			menuTags.add(119);
		}
		
		// Product Search
		menuImages.add(R.drawable.icon_search_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.SEARCH_PRODUCT));
		menuTags.add(110);

		// Watchlist
		menuImages.add(R.drawable.icon_watchlist_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.WATCHLIST));
		menuTags.add(112);

		// Options Master
		if (apiProxyWrapper.getLoginInfo().hasFeature(5)) {
			menuImages.add(R.drawable.icon_options_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.OPTIONS_MASTER));
			menuTags.add(113);
		}

		// Change Password
		menuImages.add(R.drawable.icon_changepassword_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.CHANGE_PASSWORD));
		menuTags.add(114);


		// Profile
		menuImages.add(R.drawable.icon_profile_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.PROFILE));
		menuTags.add(115);

		// Help Manual
		menuImages.add(R.drawable.icon_help_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.HELPMANUAL));
		menuTags.add(116);

		// Report
		String reportUrl = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getUserSession().getUserProfile(), WebId.WEBID_TRADER_REPORT);
		if (StringUtils.isNotEmpty(reportUrl)) {
			menuImages.add(R.drawable.icon_report_60);
			menuText.add(TextRegistry.getText(languageId, TextKey.REPORTS));
			menuTags.add(117);
		}
		
		// Disclaimer
		menuImages.add(R.drawable.info12);
		menuText.add(TextRegistry.getText(languageId, TextKey.DISCLAIMER));
		menuTags.add(122);

		// Device Management
		if ((apiProxyWrapper.getLoginInfo().hasFeature(183)) || (apiApplication.getUserSession().isDeviceManagementEnabled())) {
			menuImages.add(R.drawable.shield);
			menuText.add(TextRegistry.getText(languageId, TextKey.DEVICE_MANAGEMENT));
			menuTags.add(121);
		}

		// Logout
		menuImages.add(R.drawable.icon_logout_60);
		menuText.add(TextRegistry.getText(languageId, TextKey.LOGOUT));
		menuTags.add(118);

		for (int i = 0; i < menuImages.size(); i++) {
			int image = menuImages.get(i);
			String text = menuText.get(i);
			Integer tag = menuTags.get(i);

			ListItem item = new ListItem();
			item.setImageResource(image);
			item.setText(text);
			item.setTag((Object) tag);
			
			if (tag.intValue() == 123) {
				item.setBadgeResource(R.drawable.item_count);
				item.setBadgeText(String.valueOf(unreadCount));
				messageItem = item;
			}
			
			this.menuItems.add(item);
		}

		this.menuList.setOnItemClickListener(new MenuItemClickListener((BaseActivity)getActivity()));
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		private BaseActivity activity;
		
		MenuItemClickListener(BaseActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
					
			int tag = (Integer) ((MenuAdapter.ItemViewHolder) view.getTag()).getTag();
			switch (tag) {
				case 100: {
					Intent intent = new Intent(activity, PreferenceActivity.class);
					// Bitmask of the preference sections to show
					intent.putExtra("PreferenceShowSection", BitUtil.toBitmask(0, 1, 2, 3));
					startActivity(intent);
					break;
				}
				case 101: {
					UiHelper.openConnectionsStatus(getActivity());
					break;
				}
				case 103: {
					UiHelper.openSwitchSystem(activity);
					break;
				}
				case 102: {
					UiHelper.openNewsPage(spActivity, apiProxyWrapper, apiApplication, null);
					break;
				}
				case 111: {
					TextInputDialog dialog = new TextInputDialog(activity,
							activity.getCurrentFocus(),
							languageId,
							TextRegistry.getText(languageId, TextKey.QUICK_QUOTE),
							TextRegistry.getText(languageId, TextKey.PRODUCT_ID));
					
					final TextInputDialog currentDialog = dialog;
					dialog.setPositiveButton(TextRegistry.getText(languageId, TextKey.LABEL_OK),
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							String productCode = ProductCodeFormatter.formatProductCode(
									currentDialog.getInputField().getText().toString());
							
							Map<String, String> productInfoMap = new HashMap<String, String>();
							productInfoMap.put("ProductCode", productCode);
							
							UiHelper.startQuoteAddOrder(getActivity(), productInfoMap);
						}
					});
					
					dialog.show();
					
					break;
				}
				case 120: {
					String url = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getUserSession().getUserProfile(), WebId.WEBID_BROKER_PORTAL);

					if (SPLog.debugMode) {
						url = "http://203.0.113.10/url.html";
					}

					if (StringUtils.isNotEmpty(url)) {
						HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

						// Add common parameters
						UiHelper.addCommonParams(apiProxyWrapper, builder, true);

						activity.startWebViewActivity(
								TextRegistry.getText(languageId, TextKey.CUSTOMER_SERVICE), builder, true);
					}
					
					break;
				}
				case 123: {
					UiHelper.openInbox((Activity) activity, false);
					break;
				}
				case 104: {
					loginDialog = new TextInputDialog(activity,
							activity.getCurrentFocus(),
							languageId,
							TextRegistry.getText(languageId, TextKey.ACCOUNT_LOGIN),
							TextRegistry.getText(languageId, TextKey.ENTER_ACCOUNT_NO));

					loginHandler = new DialogClickListener(activity, loginDialog, apiProxyWrapper);

					loginDialog.setPositiveButton(TextRegistry.getText(languageId, TextKey.LOGIN), loginHandler);
					loginDialog.show();
					break;
				}
				case 105: {
					UiHelper.openAccountSearch(getActivity());
					break;
				}
				case 106: {
					UiHelper.openAccountInfo(activity);
					break;
				}
				case 107: {
					UiHelper.openOrders(activity);
					break;
				}
				case 108: {
					UiHelper.openTrades(activity);
					break;
				}
				case 109: {
					UiHelper.openPositions(activity);
					break;
				}
				case 119: {
					UiHelper.openTeletext(getActivity(), null);
					break;
				}
				case 110: {
					UiHelper.openProductSearch(getActivity());
					activity.finish();
					break;
				}
				case 112: {
					UiHelper.openWatchListDefault(activity, false);
					break;
				}
				case 113: {
					UiHelper.openOptionsMasterDefault(activity);
					break;
				}
				case 114: {
					UiHelper.openChangePassword(activity);
					break;
				}
				case 115: {
					UiHelper.openProfile(activity);
					break;
				}
				case 116: {
					UiHelper.openHelp(activity, (Map) null);
					break;
				}
				case 122: {
					String url = UiHelper.buildDisclaimerUrl(
							apiApplication, apiProxyWrapper, false);

					activity.startWebViewActivity(
							TextRegistry.getText(languageId, TextKey.DISCLAIMER), url);
					break;
				}
				case 118: {
					UiHelper.logout(activity, apiProxyWrapper, null);
					break;
				}
				case 117: {
					String url = WebLinkHelper.resolveUrl(apiProxyWrapper, apiApplication.getUserSession().getUserProfile(), WebId.WEBID_TRADER_REPORT);
					if (StringUtils.isNotEmpty(url)) {
						HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

						// Add common parameter
						WebLinkHelper.addCommonParams(apiProxyWrapper, builder, false);

						activity.startWebViewActivity(
								TextRegistry.getText(languageId, TextKey.REPORTS), builder);
					}
					break;
				}
				case 121: {
					UiHelper.openDeviceManagement(activity);
					break;
				}
				default: {
					UiHelper.showMessage(activity, languageId,
							TextRegistry.getText(languageId, TextKey.COMING_SOON));
					break;
				}
			}
		}
	}


	@Override
	public void refreshLabel() {
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Listener for remote notification
		notificationListener = new RemoteNotificationListener();
		
		buildMenu();

		this.adapter = new MenuAdapter(
				getView().getContext(), 
				menuItems);
		
		this.menuList.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		apiApplication.getActivityTracker().setCurrentActivity(getActivity());
		
		apiApplication.getNotificationManager().addListener(notificationListener);
		
		updateUnreadBadge();
	}

	@Override
	public void onPause() {
		apiApplication.getNotificationManager().removeListener(notificationListener);
		
		super.onPause();
	}
	
	// Update unread badge if any new incoming message
	private void updateUnreadBadge() {
		
		boolean unreadCountChanged = false;
		
		if (this.unreadCount != apiApplication.getUserSession().getUnreadMessageCount()) {
			this.unreadCount = apiApplication.getUserSession().getUnreadMessageCount();
			if (messageItem != null) {
				messageItem.setBadgeText(String.valueOf(this.unreadCount));
			}
			
			unreadCountChanged = true;
		}
		
		if (unreadCountChanged) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	public class RemoteNotificationListener implements NotificationListener {
		@Override
		public void onRemoteNotificationReceived() {
			updateUnreadBadge();
		}
	}
	
}
