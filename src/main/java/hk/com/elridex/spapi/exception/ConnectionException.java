package hk.com.elridex.spapi.exception;

/**
 * A failed or broken server connection, as the native library reports it to
 * SPNativeApiProxyEventListener. For a certificate failure the cert fields describe the server's
 * certificate; its expiry time is in seconds since the epoch.
 */
public class ConnectionException extends Exception {

    private int errorCode;
    private String certCommonName;
    private String certIssuedBy;
    private long certExpiryTime;

    public String getCertCommonName() {
        return certCommonName;
    }

    public long getCertExpiryTime() {
        return certExpiryTime;
    }

    public String getCertIssuedBy() {
        return certIssuedBy;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
