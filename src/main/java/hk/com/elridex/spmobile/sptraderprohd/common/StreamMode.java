/*
 * Two delivery modes: STREAMING or SNAPSHOT.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public enum StreamMode {
    STREAMING,
    SNAPSHOT,
}
