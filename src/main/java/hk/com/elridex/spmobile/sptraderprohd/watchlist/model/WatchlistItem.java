/*
 * Holds one product's market figures for a watchlist row, plus optional option analytics, all set
 * and read through plain accessors with no checks. WatchlistGroup.addEntry reads the code of each
 * entry's bid and ask items, so code should be set first. A null code is still stored as a key.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.model;

import hk.com.elridex.pojo.analytics.OptionsGreeks;

/**
 * A single product in a watchlist
 */
public class WatchlistItem {

    private String code;
    private String name;
    private double bidPrice;
    private double askPrice;
    private int quantity;
    private int lotSize;

    private double lastPrice;
    /**
     * Volume and open interest are ints, so they cannot hold values above 2147483647.
     */
    private int volume;
    private int openInterest;

    /**
     * An Integer, unlike the other numbers, so it stays null until set, and unboxing a null value
     * into an int throws NullPointerException.
     */
    private Integer strikeRank;
    private double impliedVol;
    /**
     * Null until setGreeks is called, whereas impliedVol reads 0.0 when never set.
     */
    private OptionsGreeks greeks;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }


    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public int getOpenInterest() {
        return openInterest;
    }

    public void setOpenInterest(int openInterest) {
        this.openInterest = openInterest;
    }

    public Integer getStrikeRank() {
        return strikeRank;
    }

    public void setStrikeRank(Integer strikeRank) {
        this.strikeRank = strikeRank;
    }

    public double getImpliedVol() {
        return impliedVol;
    }

    public void setImpliedVol(double impliedVol) {
        this.impliedVol = impliedVol;
    }

    public OptionsGreeks getGreeks() {
        return greeks;
    }

    public void setGreeks(OptionsGreeks greeks) {
        this.greeks = greeks;
    }
}
