/*
 * Holds the result_code field that Gson reads from a JSON response, and QuoteResponse extends it
 * to add a data payload.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @Expose
    @SerializedName("result_code")
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
