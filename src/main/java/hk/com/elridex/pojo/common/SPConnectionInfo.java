package hk.com.elridex.pojo.common;

/**
 * The state of one server link, an entry of ConnectionStatusInfo's map keyed by HostType.
 */
public class SPConnectionInfo {
    public int HostType;
    public String Host;
    public int Port;
    public boolean IsConnected;
    public boolean SecureConnection;
    public int LoginStatus;
}
