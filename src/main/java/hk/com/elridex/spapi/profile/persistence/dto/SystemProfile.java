/*
 * Plain holder for a system profile and its links; it reads and writes no storage itself. The two
 * lists and the ServiceLink start out as empty objects, so their getters return non-null values
 * until a setter stores null. Getters hand out the live objects, not copies, so a caller that
 * changes a returned list changes this profile.
 */
package hk.com.elridex.spapi.profile.persistence.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored system profile (SYSTEM_PROFILES) with its trading servers, price link groups and
 * service links.
 */
public class SystemProfile {
	private String brokerId;
	private String systemId;
	private String profileNameEN;
	private String profileNameZHHK;
	private String profileNameZHCN;
	private long lastUpdateTime;
	/**
	 * Starts empty. It is filled through settServerLinkList or through the list that
	 * gettServerLinkList returns.
	 */
	private List<TServerLink> tServerLinkList = new ArrayList<TServerLink>();
	private List<PriceLinkGroup> priceLinkGroupList = new ArrayList<PriceLinkGroup>();
	/**
	 * ServiceLink synchronizes its own methods, so the shared instance can be read and written
	 * from several threads.
	 */
	private ServiceLink serviceLink = new ServiceLink();

	public String getBrokerId() {
		return brokerId;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * Returns the stored list itself. Adding to it or sorting it changes this profile.
	 */
	public List<PriceLinkGroup> getPriceLinkGroupList() {
		return priceLinkGroupList;
	}

	public String getProfileNameEN() {
		return profileNameEN;
	}

	public String getProfileNameZHCN() {
		return profileNameZHCN;
	}

	public String getProfileNameZHHK() {
		return profileNameZHHK;
	}

	public ServiceLink getServiceLink() {
		return serviceLink;
	}

	public String getSystemId() {
		return systemId;
	}

	public List<TServerLink> gettServerLinkList() {
		return tServerLinkList;
	}

	public void setBrokerId(String brokerId) {
		this.brokerId = brokerId;
	}

	/**
	 * Keeps the caller's list reference as given, so later changes the caller makes to that list
	 * show up here.
	 */
	public void setPriceLinkGroupList(List<PriceLinkGroup> priceLinkGroupList) {
		this.priceLinkGroupList = priceLinkGroupList;
	}

	public void setProfileNameEN(String profileNameEN) {
		this.profileNameEN = profileNameEN;
	}

	public void setProfileNameZHCN(String profileNameZHCN) {
		this.profileNameZHCN = profileNameZHCN;
	}

	public void setProfileNameZHHK(String profileNameZHHK) {
		this.profileNameZHHK = profileNameZHHK;
	}

	public void setServiceLink(ServiceLink serviceLink) {
		this.serviceLink = serviceLink;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	/**
	 * Replaces the list reference; a list obtained earlier from the getter no longer belongs to
	 * this profile.
	 */
	public void settServerLinkList(List<TServerLink> tServerLinkList) {
		this.tServerLinkList = tServerLinkList;
	}
}
