/*
 * Gson fills these fields by reflection, with each field name as its JSON key, and there are no
 * setters, so the values are read only through the getters. Each list starts as an empty
 * ArrayList, so a key missing from the JSON leaves an empty list rather than null, while a missing
 * String link or id stays null. The getters return the held lists themselves, not copies, so a
 * caller that changes one changes this profile.
 */
package hk.com.elridex.spapi.profile.json;

import java.util.ArrayList;
import java.util.List;

/**
 * One system profile of the list that SystemProfileManager.downloadSystemProfile downloads, parsed by
 * Gson. The host and link lists are parallel: index i of each belongs to the same server or site group.
 */
public class SystemProfileData {
	private String brokerId;
	private String systemId;
	private String profileName;
	private String profileName1;
	private String profileName2;
	private long lastupdate;
	private List<String> loginhost = new ArrayList<String>();
	private List<String> loginhostName = new ArrayList<String>();
	private List<String> sitegroup = new ArrayList<String>();
	/**
	 * plinkId, plink and plinkPort make up one table of links by index. Ports are held as Strings,
	 * so a reader must parse them and handle text that is not a number.
	 */
	private List<Integer> plinkId = new ArrayList<Integer>();
	private List<String> plink = new ArrayList<String>();
	private List<String> plinkPort = new ArrayList<String>();
	/**
	 * Same three-list shape as the plink lists, for the infolink entries.
	 */
	private List<Integer> infolinkId = new ArrayList<Integer>();
	private List<String> infolink = new ArrayList<String>();
	private List<String> infolinkPort = new ArrayList<String>();
	/**
	 * Same three-list shape again, for the longdepthlink entries.
	 */
	private List<Integer> longdepthlinkId = new ArrayList<Integer>();
	private List<String> longdepthlink = new ArrayList<String>();
	private List<String> longdepthlinkPort = new ArrayList<String>();
	private String chartLink;
	private String accsrchLink;
	private String prodsrchLink;
	private String categoryLink;
	private String prodinfoLink;
	private String helpLink;
	private String disclaimerLink;
	private String pricePortalLink;
	private String brokerPortalLink;
	private String traderReportLink;
	private String searchPortalLink;
	/**
	 * The field is spelled notificationRegiter, and Gson matches the JSON key to that exact
	 * spelling, so renaming the field would leave it null.
	 */
	private String notificationRegiter;
	private String messagePortalLink;

	public String getBrokerId() {
		return brokerId;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getProfileName1() {
		return profileName1;
	}

	public String getProfileName2() {
		return profileName2;
	}

	public long getLastupdate() {
		return lastupdate;
	}

	public List<String> getLoginhost() {
		return loginhost;
	}

	public List<String> getLoginhostName() {
		return loginhostName;
	}

	public List<String> getSitegroup() {
		return sitegroup;
	}

	public List<Integer> getPlinkId() {
		return plinkId;
	}

	public List<String> getPlink() {
		return plink;
	}

	public List<String> getPlinkPort() {
		return plinkPort;
	}

	public List<Integer> getInfolinkId() {
		return infolinkId;
	}

	public List<String> getInfolink() {
		return infolink;
	}

	public List<String> getInfolinkPort() {
		return infolinkPort;
	}

	public List<Integer> getLongdepthlinkId() {
		return longdepthlinkId;
	}

	public List<String> getLongdepthlink() {
		return longdepthlink;
	}

	public List<String> getLongdepthlinkPort() {
		return longdepthlinkPort;
	}

	public String getChartLink() {
		return chartLink;
	}

	public String getAccsrchLink() {
		return accsrchLink;
	}

	public String getProdsrchLink() {
		return prodsrchLink;
	}

	public String getCategoryLink() {
		return categoryLink;
	}

	public String getProdinfoLink() {
		return prodinfoLink;
	}

	public String getHelpLink() {
		return helpLink;
	}

	public String getDisclaimerLink() {
		return disclaimerLink;
	}

	public String getPricePortalLink() {
		return pricePortalLink;
	}

	public String getBrokerPortalLink() {
		return brokerPortalLink;
	}

	public String getTraderReportLink() {
		return traderReportLink;
	}

	public String getSearchPortalLink() {
		return searchPortalLink;
	}

	public String getNotificationRegiter() {
		return notificationRegiter;
	}

	public String getMessagePortalLink() {
		return messagePortalLink;
	}
}
