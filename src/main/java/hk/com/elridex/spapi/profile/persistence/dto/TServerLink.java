package hk.com.elridex.spapi.profile.persistence.dto;

/**
 * A trading server of a system profile. The host may carry its port as "host:port"; port 0 means
 * none is known. The latency is null until it is measured.
 */
public class TServerLink {
	private String host;
	private String hostDesc;
	private int port;
	private Double latency;

	public String getHost() {
		return host;
	}

	public String getHostDesc() {
		return hostDesc;
	}

	public Double getLatency() {
		return latency;
	}

	public int getPort() {
		return port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setHostDesc(String hostDesc) {
		this.hostDesc = hostDesc;
	}

	public void setLatency(Double latency) {
		this.latency = latency;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
