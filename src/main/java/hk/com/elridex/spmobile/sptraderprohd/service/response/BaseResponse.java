/*
 * Gson-mapped base for service replies: the result code and message come from the JSON fields
 * resultCode and resultMsg and are read back through getters only.
 */
package hk.com.elridex.spmobile.sptraderprohd.service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse
{

  @Expose
  @SerializedName("resultCode")
  private int    resultCode;

  @Expose
  @SerializedName("resultMsg")
  private String resultMsg;

  public int getResultCode()
  {
    return this.resultCode;
  }

  public String getResultMsg()
  {
    return this.resultMsg;
  }

}
