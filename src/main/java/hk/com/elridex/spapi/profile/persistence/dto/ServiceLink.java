package hk.com.elridex.spapi.profile.persistence.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * The service links of a system profile, by link id (a WebId value).
 */
public class ServiceLink {
	private Map<Integer, String> linkMap = new HashMap<Integer, String>();

	public synchronized void addLink(int linkId, String url) {
		linkMap.put(linkId, url);
	}

	public synchronized String getLink(int linkId) {
		return linkMap.get(linkId);
	}
}
