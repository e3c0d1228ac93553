/*
 * Wraps the list array of a product-list response, keeping each product as an untyped map of its
 * JSON keys.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ProductList {

    @Expose
    @SerializedName("list")
    private List<Map<String, Object>> list;

    public List<Map<String, Object>> getList() {
        return list;
    }
}
