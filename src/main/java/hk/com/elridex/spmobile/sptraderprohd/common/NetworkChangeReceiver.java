/*
 * Base receiver for connectivity broadcasts. onReceive classifies the active network through
 * getConnectionType and calls the subclass hook onNetworkChanged only when a mobile or Wi-Fi
 * connection is up, so a loss of connectivity is logged but never passed on.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hk.com.elridex.spapi.util.SPLog;

public abstract class NetworkChangeReceiver extends BroadcastReceiver {
    public final String logTag = getClass().getName();

    // 0 = mobile, 1 = wifi, 2 = disconnected or other
    public int getConnectionType(Context paramContext) {
        NetworkInfo networkInfo = ((ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A missing active network or one that is not yet connected counts as disconnected, and
        // its type is never read.
        if ((networkInfo == null) || (!networkInfo.isConnected())) {
            return 2;
        }
        if (networkInfo.getType() == 1) {
            return 1;
        }
        if (networkInfo.getType() == 0) {
            return 0;
        }
        // Connected networks of any type other than mobile or Wi-Fi also return 2, so subclasses
        // are not told about them.
        return 2;
    }

    /**
     * Called on each broadcast that finds a mobile or Wi-Fi link, including repeats for the same
     * network.
     */
    public abstract void onNetworkChanged();

    @Override
    public void onReceive(Context context, Intent intent) {
        SPLog.d(this.logTag, "Network connectivity change");
        switch (getConnectionType(context)) {
            case 0:
                SPLog.d(this.logTag, "Mobile");
                this.onNetworkChanged();
                break;
            case 1:
                SPLog.d(this.logTag, "Wifi");
                this.onNetworkChanged();
                break;
            default:
                SPLog.d(this.logTag, "Disconnected");
        }
    }
}
