/*
 * Adds the quote payload to BaseResponse, so one parse yields both result_code and the
 * PriceSnapshot under data.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuoteResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private PriceSnapshot data;

    public PriceSnapshot getData() {
        return data;
    }
}
