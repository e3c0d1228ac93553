package hk.com.elridex.pojo.common;

/**
 * A server address handed to and from the native library.
 */
public class TServerHost {

    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
