/*
 * Wraps Android logging: debug messages are written only when debugMode is set, while error
 * messages are always written.
 */
package hk.com.elridex.spapi.util;

import android.util.Log;

public class SPLog {
	public static boolean debugMode;
	public static boolean upgraded = true;
	
	public static void d(String tag, String message) {
		if (!debugMode) {
			return;
		}
		
		Log.d(tag, message);
	}
	
	public static void e(String tag, String message) {
		Log.e(tag, message);
	}	

	public static void e(String tag, String message, Exception e) {
		Log.e(tag, message, e);
	}
	
	public static void e(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}	
}
