package hk.com.elridex.dto.account;

/**
 * A position netted to one side by PositionNetter: net_long_short is 'B' or 'S', net_qty the
 * quantity on that side and net_total_amt its amount.
 */
public class SPApiPosInfo {
    public char net_long_short;
    public int net_qty;
    public double net_total_amt;
}
