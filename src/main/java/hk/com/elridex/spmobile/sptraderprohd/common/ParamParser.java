/*
 * Reads key=value pairs from the part of a URL after '#', split on '&', into a map and hands the
 * map to the listener. Any exception is logged rather than thrown.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.util.Log;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MapListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ParamParser {
    private final String className = getClass().getName();

    private MapListener listener;

    public ParamParser(MapListener listener) {
        this.listener = listener;
    }

    public void parseParams(String url) {
        try {
            // A URL without '#' produces no listener call at all, not even with an empty map.
            if (StringUtils.indexOf(url, '#') ==-1) {
                return;
            }

            String[] temp = StringUtils.split(url, '#');
            // StringUtils.split drops empty tokens, so both "a#b#c" (three parts) and "page#" (one
            // part) are ignored.
            if (temp.length !=2) {
                return;
            }

            String[] paramsString = StringUtils.split(temp[1], '&');

            Map<String, String> paramsMap = new HashMap<String,String>();
            for (String kv : paramsString) {
                // splitPreserveAllTokens keeps empty parts, so "k=" becomes ["k", ""] and is
                // stored with an empty value, while "k" or "k=v=w" is skipped.
                String[] keyValue = StringUtils.splitPreserveAllTokens(kv, '=');
                if (keyValue.length != 2) {
                    continue;
                }
                SPLog.d(className, "key=" + keyValue[0] + ", value=" + keyValue[1]);
                // A repeated key keeps its last value.
                paramsMap.put(keyValue[0], keyValue[1]);
            }

            // Runs even when no pair was valid, passing an empty map.
            if (listener !=null) {
                listener.onMapChanged(paramsMap);
            }
        } catch (Exception e) {
            SPLog.e(className, "Error: " + Log.getStackTraceString(e));
        }
     }
}
