package hk.com.elridex.spmobile.sptraderprohd.callbacks;

/**
 * Marks the listener told when a list row is removed.
 */
public interface MarkerListener {
}
