package hk.com.elridex.spmobile.sptraderprohd.callbacks;

/**
 * Something that can be put back to its start state.
 */
public interface Resettable {
    void reset();
}
