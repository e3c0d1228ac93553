package hk.com.elridex.pojo.account;

/**
 * The account's master record and limits, held in SPApiAccInfo.AccMkt.
 */
public class SPApiAccMkt {
    public double CreditLimit;
    public double MaxLoanLimit;
    public double MaxMargin;
    public double TradingLimit;
    public String AEId;
    public String AccName;
    public String BaseCcy;
    public String MarginClass;
    public char AccType;
    public char CtrlLevel;
}
