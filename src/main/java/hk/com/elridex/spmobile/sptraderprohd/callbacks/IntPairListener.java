package hk.com.elridex.spmobile.sptraderprohd.callbacks;

/**
 * Gets a pair of ints, such as the source and target positions of a drop.
 */
public interface IntPairListener {
    void onIntPair(int source, int target);
}
