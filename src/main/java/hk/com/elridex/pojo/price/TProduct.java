package hk.com.elridex.pojo.price;

import java.util.List;

/**
 * A product with its latest prices, held in ProductCache and updated by the native library. Ask,
 * Bid and Last are depth arrays with the best level at index 0. Times are seconds since the epoch,
 * except Timestamp, which is in milliseconds.
 */
public class TProduct {
    public String ProdCode;
    public String ProdName;
    public char ProdType;
    public char CallPut;
    public String Ccy;
    public String InstCode;
    public String MarketCode;
    public String ULCode;
    public List<String> LinkedCodeList;
    public char DecInPrice;
    public int TickSize;
    public int LotSize;
    public double ContractSize;
    public double Strike;
    public double ConvRatio;
    public int ExpiryDate;
    public int CloseDate;
    public int ExDate;
    public double BonusRatio;
    public double CouponRate;
    public double Dividend;
    public double FaceValue;
    public double PERatio;
    public double Yield;
    public char PriceMode;
    public char IsDelay;
    public boolean Suspend;
    public int TradeStateNo;
    public String DelayPriceDesc;
    public String PriceSourceDesc;
    public double[] Ask;
    public int[] AskQty;
    public int[] AskTicket;
    public short[] AskBroker;
    public double[] Bid;
    public int[] BidQty;
    public int[] BidTicket;
    public short[] BidBroker;
    public double[] Last;
    public int[] LastQty;
    public int[] LastTime;
    public double Nominal;
    public double Open;
    public double High;
    public double Low;
    public double Close;
    public int OpenInterest;
    public long TurnoverVol;
    public long TurnoverAmount;
    public long Timestamp;
}
