/*
 * A plain holder of one row's display values: the fragments fill it through setters and the
 * adapters read it back; it does no formatting of its own. Many values have two getter and setter
 * pairs that share one field. A value set under one name is therefore read back under the other,
 * and whichever setter runs last wins. Colours start as black text on transparent backgrounds, and
 * every show flag starts false. A row therefore shows no bid/ask, position, P/L or edit controls
 * until a fragment turns them on.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.graphics.Color;
import android.view.View;

import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2;

/**
 * The display state of one product row of a watchlist: the texts and colours that the fragments
 * work out from each quote and position, and that the adapters show. The two generations of
 * watchlist fragments name some of the same values differently (priceText and lastPrice,
 * rangeText and dayRange, ...); both names reach the same value.
 */
public class WatchListItemUpdate extends ListItem2 {
    private String productCode;
    private String productName;
    /**
     * Read by both getDecInPrice and getDecimalPlaces; only setDecimalPlaces writes it.
     */
    private int decimalPlaces;
    /**
     * Written by both setTag and setData. WatchlistAdapter copies it into the row holder and
     * compares it against the holder's tag to tell whether a recycled row still shows the same
     * product.
     */
    private Object tag;

    /**
     * Each of these text fields is sent straight to a TextView by the adapter, so a null here
     * gives an empty text on the row.
     */
    private String price;
    private String range;
    private String change;
    private String changePercent;
    /**
     * Black text and no change highlight until the fragment sets colours from a quote.
     */
    private int priceColor = Color.BLACK;
    private int changeTextColor = Color.BLACK;
    private int changeBackgroundColor = Color.TRANSPARENT;

    private String bidPrice;
    private String askPrice;
    private String bidQty;
    private String askQty;
    /**
     * Background of the whole bid/ask block; the adapter applies it on every bind, so a
     * transparent value clears a highlight left on a recycled row.
     */
    private int bidAskBackgroundColor = Color.TRANSPARENT;

    private String positionText;
    private String plText;
    /**
     * Only used when showPosition is set, though the adapter writes the position texts and colours
     * to the row regardless.
     */
    private int positionColor = Color.BLACK;
    private int plColor = Color.BLACK;

    /**
     * Shared by isDelay and isDelayed; a boolean, so it is false until one of the setters is
     * called.
     */
    private boolean delay;
    private String delayDesc;
    private String lastUpdateTime;
    private String priceSource;

    /**
     * All four flags default to false; showPosition is set through setPositionMode, since there is
     * no setShowPosition.
     */
    private boolean showPosition;
    private boolean showBidAsk;
    private boolean showPL;
    private boolean editMode;
    private View.OnClickListener deleteListener;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Same field as getDecimalPlaces, under the name one set of callers uses.
     */
    public int getDecInPrice() {
        return decimalPlaces;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    /**
     * What the row's click listeners read back: the product code.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Writes the same field as setTag, so a later call to either replaces what the other stored.
     */
    public void setData(Object data) {
        this.tag = data;
    }

    public String getPriceText() {
        return price;
    }

    public void setPriceText(String price) {
        this.price = price;
    }

    /**
     * Same field as getPriceText; WatchlistAdapter reads the price through this name.
     */
    public String getLastPrice() {
        return price;
    }

    public void setLastPrice(String price) {
        this.price = price;
    }

    public String getRangeText() {
        return range;
    }

    public void setRangeText(String range) {
        this.range = range;
    }

    public String getDayRange() {
        return range;
    }

    public void setDayRange(String range) {
        this.range = range;
    }

    public String getChangeText() {
        return change;
    }

    public void setChangeText(String change) {
        this.change = change;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getChangePercentText() {
        return changePercent;
    }

    public void setChangePercentText(String changePercent) {
        this.changePercent = changePercent;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public int getPriceColor() {
        return priceColor;
    }

    public void setPriceColor(int color) {
        this.priceColor = color;
    }

    /**
     * Same field as getPriceColor; the adapter reads it through this name to colour the last price
     * text.
     */
    public int getLastPriceColor() {
        return priceColor;
    }

    public void setLastPriceColor(int color) {
        this.priceColor = color;
    }

    public int getChangeTextColor() {
        return changeTextColor;
    }

    public void setChangeTextColor(int color) {
        this.changeTextColor = color;
    }

    /**
     * Despite its plain name, this is the change area's background, the same field as
     * getChangeBackgroundColor; no separate row background is kept.
     */
    public int getBackgroundColor() {
        return changeBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.changeBackgroundColor = color;
    }

    public int getChangeBackgroundColor() {
        return changeBackgroundColor;
    }

    public void setChangeBackgroundColor(int color) {
        this.changeBackgroundColor = color;
    }

    public String getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public String getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public String getBidQty() {
        return bidQty;
    }

    public void setBidQty(String bidQty) {
        this.bidQty = bidQty;
    }

    public String getAskQty() {
        return askQty;
    }

    public void setAskQty(String askQty) {
        this.askQty = askQty;
    }

    public int getBidAskBackgroundColor() {
        return bidAskBackgroundColor;
    }

    public void setBidAskBackgroundColor(int color) {
        this.bidAskBackgroundColor = color;
    }

    public String getPositionText() {
        return positionText;
    }

    public void setPositionText(String positionText) {
        this.positionText = positionText;
    }

    /**
     * Same field as getPositionText; the adapter shows it as the position quantity.
     */
    public String getPositionLabel() {
        return positionText;
    }

    public void setPositionLabel(String positionText) {
        this.positionText = positionText;
    }

    public String getPlText() {
        return plText;
    }

    public void setPlText(String plText) {
        this.plText = plText;
    }

    /**
     * Same field as getPlText.
     */
    public String getPositionPL() {
        return plText;
    }

    public void setPositionPL(String plText) {
        this.plText = plText;
    }

    public int getPositionColor() {
        return positionColor;
    }

    public void setPositionColor(int color) {
        this.positionColor = color;
    }

    /**
     * Same field as getPositionColor, read by the adapter for the position quantity text.
     */
    public int getPositionQtyColor() {
        return positionColor;
    }

    public void setPositionQtyColor(int color) {
        this.positionColor = color;
    }

    public int getPlColor() {
        return plColor;
    }

    public void setPlColor(int color) {
        this.plColor = color;
    }

    /**
     * Same field as getPlColor; note the different capitalisation of the two names.
     */
    public int getPLColor() {
        return plColor;
    }

    public void setPLColor(int color) {
        this.plColor = color;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    /**
     * Same field as isDelay.
     */
    public boolean isDelayed() {
        return delay;
    }

    public void setDelayed(boolean delay) {
        this.delay = delay;
    }

    public String getDelayPriceDesc() {
        return delayDesc;
    }

    public void setDelayPriceDesc(String delayDesc) {
        this.delayDesc = delayDesc;
    }

    /**
     * Same field as getDelayPriceDesc.
     */
    public String getDelayDesc() {
        return delayDesc;
    }

    public void setDelayDesc(String delayDesc) {
        this.delayDesc = delayDesc;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getPriceSourceDesc() {
        return priceSource;
    }

    public void setPriceSourceDesc(String priceSource) {
        this.priceSource = priceSource;
    }

    /**
     * Same field as getPriceSourceDesc.
     */
    public String getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(String priceSource) {
        this.priceSource = priceSource;
    }

    /**
     * Whether the row shows the account's position and P/L in the product.
     */
    public boolean isShowPosition() {
        return showPosition;
    }

    /**
     * The only setter for showPosition; the adapter shows or hides the position block by
     * isShowPosition on each bind.
     */
    public void setPositionMode(boolean showPosition) {
        this.showPosition = showPosition;
    }

    public boolean isShowBidAsk() {
        return showBidAsk;
    }

    public void setShowBidAsk(boolean showBidAsk) {
        this.showBidAsk = showBidAsk;
    }

    public boolean isShowPL() {
        return showPL;
    }

    public void setShowPL(boolean showPL) {
        this.showPL = showPL;
    }

    /**
     * The adapter shows both the move and the delete icon only while this is true.
     */
    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * The adapter installs this on the delete icon on every bind, so a null here leaves a recycled
     * row's icon with no click listener.
     */
    public View.OnClickListener getDeleteListener() {
        return deleteListener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
