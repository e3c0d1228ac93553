package hk.com.elridex.spapi.profile.json;

/**
 * One service link of an EnhancedSystemProfileData: a link id and its URL.
 */
public class ServiceLinks {
	private int id;
	private String url;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
