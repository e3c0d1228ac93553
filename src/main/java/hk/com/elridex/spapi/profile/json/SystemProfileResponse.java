package hk.com.elridex.spapi.profile.json;

/**
 * Answer of the profile service to downloadNewProfile, parsed by Gson.
 */
public class SystemProfileResponse {
	private int resultCode;
	private String clientIP;
	private EnhancedSystemProfileData[] data;

	public int getResultCode() {
		return resultCode;
	}

	public String getClientIP() {
		return clientIP;
	}

	public EnhancedSystemProfileData[] getData() {
		return data;
	}
}
