/*
 * Gson binds the JSON keys acc_no and acc_name to these fields through @SerializedName, and
 * @Expose keeps both when Gson is set to skip fields that lack it.
 */
package hk.com.elridex.spapi.account.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One account of the account search response.
 */
public class AccountResult {

    @SerializedName("acc_no")
    @Expose
    private String accNo;
    @SerializedName("acc_name")
    @Expose
    private String accName;

    public String getAccName() {
        return accName;
    }

    public String getAccNo() {
        return accNo;
    }
}
