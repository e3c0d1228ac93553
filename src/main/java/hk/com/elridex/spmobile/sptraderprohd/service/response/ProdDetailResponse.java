/*
 * Adds a Gson-mapped data field holding a ProdDetailData payload to the result code and message
 * inherited from BaseResponse.
 */
package hk.com.elridex.spmobile.sptraderprohd.service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProdDetailResponse extends BaseResponse
{

  @Expose
  @SerializedName("data")
  private ProdDetailData data;

  public ProdDetailData getData()
  {
    return this.data;
  }

}
