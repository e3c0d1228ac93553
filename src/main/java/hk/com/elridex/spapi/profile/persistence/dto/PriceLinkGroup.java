package hk.com.elridex.spapi.profile.persistence.dto;

/**
 * A site group of price servers: its quote price, info and long depth links, and the measured
 * latency of the quote price link (null until measured).
 */
public class PriceLinkGroup {
	private String groupName;
	private LinkDef quotePriceLinkDef;
	private LinkDef infoLinkDef;
	private LinkDef longPriceLinkDef;
	private Double latency;

	public String getGroupName() {
		return groupName;
	}

	public LinkDef getInfoLinkDef() {
		return infoLinkDef;
	}

	public LinkDef getLongPriceLinkDef() {
		return longPriceLinkDef;
	}

	public LinkDef getQuotePriceLinkDef() {
		return quotePriceLinkDef;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setInfoLinkDef(LinkDef infoLinkDef) {
		this.infoLinkDef = infoLinkDef;
	}

	public void setLatency(Double latency) {
		this.latency = latency;
	}

	public void setLongPriceLinkDef(LinkDef longPriceLinkDef) {
		this.longPriceLinkDef = longPriceLinkDef;
	}

	public void setQuotePriceLinkDef(LinkDef quotePriceLinkDef) {
		this.quotePriceLinkDef = quotePriceLinkDef;
	}
}
