package hk.com.elridex.pojo.account;

/**
 * One currency's cash balance of an account, filled by the native library.
 */
public class SPApiAccBal {
    public double CashBf;
    public double NotYetValue;
    public double TodayCash;
    public double TodayOut;
    public double Unpresented;
    public String Ccy;
}
