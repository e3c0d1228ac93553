package hk.com.elridex.spmobile.sptraderprohd.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.TextInputDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * Logs into the account number typed in the account login dialog. An account already logged in
 * is logged out first; its logout reply then logs into the session id kept here.
 */
public class DialogClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private TextInputDialog dialog;
    private SPNativeApiProxyWrapper apiProxyWrapper;

    public DialogClickListener(Context context, TextInputDialog dialog, SPNativeApiProxyWrapper apiProxyWrapper) {
        this.context = context;
        this.dialog = dialog;
        this.apiProxyWrapper = apiProxyWrapper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String accountNo = StringUtils.trim(dialog.getInputField().getText().toString());
        if (StringUtils.isEmpty(accountNo)) {
            return;
        }
        String currentAccount = apiProxyWrapper.getCurrentAccount();
        apiProxyWrapper.setSessionId(accountNo);
        if (StringUtils.isEmpty(currentAccount)) {
            apiProxyWrapper.loginAccount(accountNo);
        } else {
            apiProxyWrapper.logoutAccount(currentAccount);
        }
    }
}
