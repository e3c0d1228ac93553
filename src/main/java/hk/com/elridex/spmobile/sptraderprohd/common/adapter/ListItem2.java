package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

/**
 * Base of the watchlist rows. A header row carries no product, and a row that holds its own price
 * subscription says so, so that the list does not subscribe it again.
 */
public class ListItem2 {
    private boolean header;
    private boolean subscribed;

    public boolean isHeader() {
        return header;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
