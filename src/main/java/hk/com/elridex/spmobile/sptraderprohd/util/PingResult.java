package hk.com.elridex.spmobile.sptraderprohd.util;

/**
 * Outcome of a ping: the connect time in milliseconds, or null when the host could not be reached.
 */
public class PingResult {
    public Integer connectTime;
}
