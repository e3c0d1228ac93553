package hk.com.elridex.spmobile.sptraderprohd.util;

/**
 * Int bit masks, such as the preference sections to show: bit n stands for section n.
 */
public class BitUtil {

    /**
     * Throws IllegalArgumentException for a bit outside 0..31.
     */
    public static boolean isBitSet(int mask, int bit) {
        checkBit(bit);
        return (mask & (1 << bit)) != 0;
    }

    /**
     * The mask with each given bit set, for example toBitmask(0, 3) is 9.
     */
    public static int toBitmask(int... bits) {
        int mask = 0;
        for (int bit : bits) {
            checkBit(bit);
            mask |= 1 << bit;
        }
        return mask;
    }

    private static void checkBit(int bit) {
        if (bit < 0 || bit > 31) {
            throw new IllegalArgumentException("bit out of range: " + bit);
        }
    }
}
