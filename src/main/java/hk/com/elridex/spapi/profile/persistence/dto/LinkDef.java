package hk.com.elridex.spapi.profile.persistence.dto;

/**
 * One price server link of a site group: host, port and host type ('S', 'X' or 'W').
 */
public class LinkDef {
	public String Host;
	public int Port;
	public int HostType;
}
