package hk.com.elridex.spmobile.sptraderprohd.baidupush;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the push service's log text, which the login screen loads into its cache.
 */
public class Utils {

    public static String logStringCache = "";

    public static String getLogText(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
    }
}
