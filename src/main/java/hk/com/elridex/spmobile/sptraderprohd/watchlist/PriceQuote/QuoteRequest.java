package hk.com.elridex.spmobile.sptraderprohd.watchlist.PriceQuote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a price API request for one instrument or a comma-joined list of them.
 */
public class QuoteRequest {

    @Expose
    @SerializedName("systemId")
    private String systemId;

    @Expose
    @SerializedName("instmntCode")
    private String instmntCode;

    @Expose
    @SerializedName("instmntCodeList")
    private String instmntCodeList;

    @Expose
    @SerializedName("prcMode")
    private int prcMode;

    @Expose
    @SerializedName("appId")
    private int appId;

    @Expose
    @SerializedName("appRel")
    private double appRel;

    @Expose
    @SerializedName("appVer")
    private int appVer;

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setInstmntCode(String instmntCode) {
        this.instmntCode = instmntCode;
    }

    public void setInstmntCodeList(String instmntCodeList) {
        this.instmntCodeList = instmntCodeList;
    }

    public void setPrcMode(int prcMode) {
        this.prcMode = prcMode;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppRel(double appRel) {
        this.appRel = appRel;
    }

    public void setAppVer(int appVer) {
        this.appVer = appVer;
    }
}
