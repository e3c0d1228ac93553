/*
 * Checks PositionNetter.netPosition, which folds a position's long, short, Qty and DepQty parts
 * into one net side, quantity and total amount, including the case where both sides are equal.
 */
package hk.com.elridex.spapi;

import static org.junit.Assert.assertEquals;

import hk.com.elridex.dto.account.SPApiPosInfo;
import hk.com.elridex.pojo.account.SPApiPos;

import org.junit.Test;

public class PositionNetterTest {

    /**
     * Every amount is its quantity times a fixed unit price: 100 for long and short, 110 for Qty
     * and 90 for DepQty. This lets the expected totals be written as sums of those products.
     */
    private static SPApiPos pos(int longQty, int shortQty, char longShort, int qty, int depQty) {
        SPApiPos pos = new SPApiPos();
        pos.LongQty = longQty;
        pos.LongTotalAmt = longQty * 100;
        pos.ShortQty = shortQty;
        pos.ShortTotalAmt = shortQty * 100;
        pos.LongShort = longShort;
        pos.Qty = qty;
        pos.TotalAmt = qty * 110;
        pos.DepQty = depQty;
        pos.DepTotalAmt = depQty * 90;
        return pos;
    }

    @Test
    public void todaysTradesAndDepositNetToOneSide() {
        // Net quantity: 5 long − 2 short − 4 sold + (−1) deposit = −2, expected as side S with
        // quantity 2. Net amount: short 200, plus 4×110, minus the deposit amount −90, minus long
        // 500.
        SPApiPosInfo info = PositionNetter.netPosition(pos(5, 2, 'S', 4, -1));
        assertEquals('S', info.net_long_short);
        assertEquals(2, info.net_qty);
        assertEquals(200 + 440 + 90 - 500, info.net_total_amt, 1e-9);

        // Bought side: 1 − 3 + 2 + 1 = 1, so side B, quantity 1. The amount is long 100, plus
        // 2×110, plus deposit 90, minus short 300.
        info = PositionNetter.netPosition(pos(1, 3, 'B', 2, 1));
        assertEquals('B', info.net_long_short);
        assertEquals(1, info.net_qty);
        assertEquals(100 + 220 + 90 - 300, info.net_total_amt, 1e-9);
    }

    @Test
    public void equalSidesNetToFlatLong() {
        // Equal sides with nothing else net to zero, and zero is expected to be reported as side
        // B.
        SPApiPosInfo info = PositionNetter.netPosition(pos(3, 3, ' ', 0, 0));
        assertEquals('B', info.net_long_short);
        assertEquals(0, info.net_qty);
    }
}
