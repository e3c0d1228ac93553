/*
 * Pairs a bid-side and an ask-side WatchlistItem at one price, along with the quantity on each
 * side and an int status. The constructor starts status at UiHelper.colorGrey100 rather than 0.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.model;

import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

/**
 * A row in a watchlist
 */
public class WatchlistEntry {

    private double price;
    private int bidQty;
    private int askQty;

    /**
     * Both items may be null here, but WatchlistGroup.addEntry reads the code of each one, so both
     * must be set before the entry is added.
     */
    private WatchlistItem bidItem;
    private WatchlistItem askItem;

    private int status;

    public WatchlistEntry() {
        status = UiHelper.colorGrey100;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setBidQty(int bidQty) {
        this.bidQty = bidQty;
    }

    public void setBidItem(WatchlistItem bidItem) {
        this.bidItem = bidItem;
    }

    public WatchlistItem getBidItem() {
        return bidItem;
    }

    public void setAskItem(WatchlistItem askItem) {
        this.askItem = askItem;
    }

    public void setAskQty(int askQty) {
        this.askQty = askQty;
    }

    public WatchlistItem getAskItem() {
        return askItem;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBidQty() {
        return bidQty;
    }

    public int getAskQty() {
        return askQty;
    }

    public int getStatus() {
        return status;
    }
}
