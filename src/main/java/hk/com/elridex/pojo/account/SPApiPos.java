/*
 * A plain holder of public fields with no methods or checks, so each value is whatever was last
 * written to it, and any code holding the reference can change it.
 */
package hk.com.elridex.pojo.account;

/**
 * One product's position of an account, filled by the native library. The *TotalAmt amounts are
 * scaled by 10^DecInPrice.
 */
public class SPApiPos {
    /**
     * SPApiPosMap stores the position under this code when it is saved, so changing it afterwards
     * leaves the map entry under the old key.
     */
    public String ProdCode;
    public char LongShort;
    public int Qty;
    public double TotalAmt;
    public int DepQty;
    public double DepTotalAmt;
    public double DepAvgPrice;
    public int LongQty;
    public double LongTotalAmt;
    public double LongAvgPrice;
    public int ShortQty;
    public double ShortTotalAmt;
    public double ShortAvgPrice;
    public int PrevQty;
    public double PrevAvgPrice;
    public int NetQty;
    public double NetAvgPrice;
    public int TodayNetQty;
    public double TodayNetAvgPrice;
    public double FloatingNetQty;
    public double FloatingAvgPrice;
    public double FloatingPL;
    public double FloatingPLBaseCcy;
    public double PL;
    public double PLBaseCcy;
    public double AssetPL;
    public double RealizedPL;
    public double RealizedPLBaseCcy;
    public double ExchangeRate;
    public double MarginRatio;
    public int Covered;
    public int DecInPrice;
}
