package hk.com.elridex.spcore.spmessage.tserver;

import hk.com.elridex.pojo.common.TServerHost;

import java.util.List;

/**
 * The trading server's list of hosts to connect to. Filled by the native library.
 */
public class HostResponseMessage {

    private int returnCode;
    private List<TServerHost> serverHostList;

    public int getReturnCode() {
        return returnCode;
    }

    public List<TServerHost> getServerHostList() {
        return serverHostList;
    }
}
