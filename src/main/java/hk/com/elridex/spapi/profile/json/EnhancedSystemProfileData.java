package hk.com.elridex.spapi.profile.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The extra profile data of one system: its service links, account mapping rules, SP token
 * support flag and whether it shows the market overview.
 */
public class EnhancedSystemProfileData {
	private String systemId;
	private List<ServiceLinks> serviceLinks = new ArrayList<ServiceLinks>();
	private HashMap<String, String> accountMappingRules;
	private String supportSPToken;
	private boolean marketOverview;

	public String getSystemId() {
		return systemId;
	}

	public List<ServiceLinks> getServiceLinks() {
		return serviceLinks;
	}

	public HashMap<String, String> getAccountMappingRules() {
		return accountMappingRules;
	}

	public String getSupportSPToken() {
		return supportSPToken;
	}

	public boolean isMarketOverview() {
		return marketOverview;
	}
}
