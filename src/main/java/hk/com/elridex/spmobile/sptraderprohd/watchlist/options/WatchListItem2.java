package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

/**
 * A product row of the category and custom watchlists, which can also show the account's net
 * quantity and buying power for the product.
 */
public class WatchListItem2 extends WatchListItemUpdate {
    private boolean showBuyingPower;
    private boolean showNetQty;

    public void setShowBuyingPower(boolean showBuyingPower) {
        this.showBuyingPower = showBuyingPower;
    }

    public boolean isShowNetQty() {
        return showNetQty;
    }

    public void setShowNetQty(boolean showNetQty) {
        this.showNetQty = showNetQty;
    }
}
