/*
 * Nets one position record into a single direction, quantity and total amount. The record holds
 * four sources: the held long and short amounts, today's trade on the side named by LongShort, and
 * a signed deposit. Long and short are summed separately, and the smaller side is subtracted from
 * the larger.
 */
package hk.com.elridex.spapi;

import hk.com.elridex.dto.account.SPApiPosInfo;
import hk.com.elridex.pojo.account.SPApiPos;

public class PositionNetter {

    /**
     * Worked example: LongQty 5 with amount 500, ShortQty 2 with amount 210, a 'B' trade of 3 for
     * 310, and DepQty -4 for -400. That gives long 8 for 810 and short 6 for 610, so the result is
     * 'B' 2 for 200. Equal sides give 'B' with quantity 0. A LongShort that is neither 'B' nor 'S'
     * leaves Qty out.
     */
    public static SPApiPosInfo netPosition(SPApiPos spApiPos) {

        SPApiPosInfo spApiPosInfo = new SPApiPosInfo();
        int netLongQty = spApiPos.LongQty;
        double netLongTotalAmt = spApiPos.LongTotalAmt;

        int netShortQty = spApiPos.ShortQty;
        double netShortTotalAmt = spApiPos.ShortTotalAmt;

        if (spApiPos.LongShort == 'B') {
            netLongQty += spApiPos.Qty;
            netLongTotalAmt += spApiPos.TotalAmt;
        }

        if (spApiPos.LongShort == 'S') {
            netShortQty += spApiPos.Qty;
            netShortTotalAmt += spApiPos.TotalAmt;
        }

        if (spApiPos.DepQty >= 0) {
            netLongQty += spApiPos.DepQty;
            netLongTotalAmt += spApiPos.DepTotalAmt;
        }

        if (spApiPos.DepQty < 0) {
            netShortQty += 0 - spApiPos.DepQty;
            netShortTotalAmt += 0 - spApiPos.DepTotalAmt;
        }

        if (netLongQty >= netShortQty) {
            spApiPosInfo.net_long_short = 'B';
            spApiPosInfo.net_qty = netLongQty - netShortQty;
            spApiPosInfo.net_total_amt = netLongTotalAmt - netShortTotalAmt;
        } else {
            spApiPosInfo.net_long_short = 'S';
            spApiPosInfo.net_qty = netShortQty - netLongQty;
            spApiPosInfo.net_total_amt = netShortTotalAmt - netLongTotalAmt;
        }

        return spApiPosInfo;
    }

    public static SPApiPosInfo getPosInfo(SPApiPos spApiPos) {
        return netPosition(spApiPos);
    }
}
