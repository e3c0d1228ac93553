/*
 * Gson-mapped payload of a product list reply, holding a lastTimestamp long and a prodList array
 * of PriceSnapshot entries; a field missing from the JSON keeps its Java default of 0 or null.
 */
package hk.com.elridex.spmobile.sptraderprohd.service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hk.com.elridex.spmobile.sptraderprohd.watchlist.dto.PriceSnapshot;

public class ProdListData
{

  @Expose
  @SerializedName("lastTimestamp")
  private long lastTimestamp;

  @Expose
  @SerializedName("prodList")
  private PriceSnapshot[] prodList;

  public long getLastTimestamp()
  {
    return lastTimestamp;
  }

  public PriceSnapshot[] getProdList()
  {
    return prodList;
  }

}
