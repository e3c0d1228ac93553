/*
 * Adds a Gson-mapped data field holding a ProdListData payload to the result code and message
 * inherited from BaseResponse.
 */
package hk.com.elridex.spmobile.sptraderprohd.service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProdListResponse extends BaseResponse
{

  @Expose
  @SerializedName("data")
  private ProdListData data;

  public ProdListData getData()
  {
    return this.data;
  }

}
