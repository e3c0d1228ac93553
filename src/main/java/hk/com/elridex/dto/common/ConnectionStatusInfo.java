package hk.com.elridex.dto.common;

import hk.com.elridex.pojo.common.SPConnectionInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of every server link, keyed by host type, as the native library reports it;
 * validLinks of totalLinks are up.
 */
public class ConnectionStatusInfo {

    private Map<Integer, SPConnectionInfo> connectionStatusMap = new HashMap<Integer, SPConnectionInfo>();
    private int totalLinks;
    private int validLinks;

    public Map<Integer, SPConnectionInfo> getConnectionStatusMap() {
        return connectionStatusMap;
    }

    public int getTotalLinks() {
        return totalLinks;
    }

    public int getValidLinks() {
        return validLinks;
    }
}
