/*
 * Builds the body of a quote request: callers fill the fields through setters, and Gson serializes
 * them under the keys named in @SerializedName. There are no getters, so nothing here reads the
 * object back.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuoteRequest {

    @Expose
    @SerializedName("systemId")
    private String systemId;
    @Expose
    @SerializedName("prodCode")
    private String prodCode;
    /**
     * Held as one String rather than a list, so any set of codes arrives already combined into a
     * single value.
     */
    @Expose
    @SerializedName("prodCodeList")
    private String prodCodeList;
    /**
     * Primitive fields left unset serialize as 0, while unset Strings are left out by Gson's
     * default settings.
     */
    @Expose
    @SerializedName("mode")
    private int mode;
    @Expose
    @SerializedName("appId")
    private int appId;
    @Expose
    @SerializedName("appRel")
    private double appRel;
    @Expose
    @SerializedName("appVer")
    private int appVer;

    public void setAppRel(double appRel) {
        this.appRel = appRel;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public void setAppVer(int appVer) {
        this.appVer = appVer;
    }

    public void setProdCodeList(String prodCodeList) {
        this.prodCodeList = prodCodeList;
    }
}
