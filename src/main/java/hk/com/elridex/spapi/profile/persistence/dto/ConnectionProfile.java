package hk.com.elridex.spapi.profile.persistence.dto;

/**
 * A login profile paired with the system profile it connects to, and the host and port in use.
 */
public class ConnectionProfile {
	private LoginProfile loginProfile = new LoginProfile();
	private SystemProfile linkedSystemProfile = new SystemProfile();
	private String host;
	private int port;

	public String getHost() {
		return host;
	}

	public SystemProfile getLinkedSystemProfile() {
		return linkedSystemProfile;
	}

	public LoginProfile getLoginProfile() {
		return loginProfile;
	}

	/**
	 * The system id of the login profile.
	 */
	public String getSystemId() {
		return loginProfile.getSystemId();
	}

	public int getPort() {
		return port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setLinkedSystemProfile(SystemProfile linkedSystemProfile) {
		this.linkedSystemProfile = linkedSystemProfile;
	}

	public void setLoginProfile(LoginProfile loginProfile) {
		this.loginProfile = loginProfile;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
