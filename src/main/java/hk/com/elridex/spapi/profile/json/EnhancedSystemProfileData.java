package hk.com.elridex.spapi.profile.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The extra profile data of one system: its service links, account mapping rules and SP token
 * support flag.
 */
public class EnhancedSystemProfileData {
	private String systemId;
	private List<ServiceLinks> serviceLinks = new ArrayList<ServiceLinks>();
	private HashMap<String, String> accountMappingRules;
	private String supportSPToken;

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
}
