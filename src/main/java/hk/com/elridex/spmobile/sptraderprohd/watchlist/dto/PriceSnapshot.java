/*
 * Carries one product's quote as Gson reads it from the data object of a QuoteResponse, with each
 * field bound to the JSON key named in its @SerializedName. There are no setters, so values arrive
 * only through Gson's reflective field writes. Keys missing from the JSON leave the numbers at 0
 * and prodCode null.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceSnapshot {

    @Expose
    @SerializedName("date")
    private long date;
    @Expose
    @SerializedName("askPrice")
    private double askPrice;
    @Expose
    @SerializedName("bidPrice")
    private double bidPrice;
    /**
     * Quantities are ints, so Gson rejects a JSON value with a fraction or one outside the int
     * range.
     */
    @Expose
    @SerializedName("askQty")
    private int askQty;
    @Expose
    @SerializedName("bidQty")
    private int bidQty;
    @Expose
    @SerializedName("todayHigh")
    private double todayHigh;
    @Expose
    @SerializedName("todayLow")
    private double todayLow;
    @Expose
    @SerializedName("lastPrice")
    private double lastPrice;
    @Expose
    @SerializedName("lastQty")
    private int lastQty;
    @Expose
    @SerializedName("previousClose")
    private double previousClose;
    /**
     * Stored as sent; nothing here rounds the other prices to this step.
     */
    @Expose
    @SerializedName("tickSize")
    private double tickSize;
    @Expose
    @SerializedName("prodCode")
    private String prodCode;

    public long getDate() {
        return date;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public int getAskQty() {
        return askQty;
    }

    public int getBidQty() {
        return bidQty;
    }

    public double getTodayHigh() {
        return todayHigh;
    }

    public double getTodayLow() {
        return todayLow;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public int getLastQty() {
        return lastQty;
    }

    public double getPreviousClose() {
        return previousClose;
    }

    public double getTickSize() {
        return tickSize;
    }

    public String getProdCode() {
        return prodCode;
    }
}
