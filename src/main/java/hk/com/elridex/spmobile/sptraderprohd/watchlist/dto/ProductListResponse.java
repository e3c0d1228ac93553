/*
 * Pairs a result_code with the ProductList found under data. It declares its own result code
 * instead of extending BaseResponse, and getData returns null when data is absent.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductListResponse {
    @Expose
    @SerializedName("result_code")
    private int resultCode;

    @Expose
    @SerializedName("data")
    private ProductList data;

    public int getResultCode() {
        return resultCode;
    }

    public ProductList getData() {
        return data;
    }
}
