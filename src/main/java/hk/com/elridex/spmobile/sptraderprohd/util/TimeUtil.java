package hk.com.elridex.spmobile.sptraderprohd.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time of the trading servers, which keep Hong Kong time whatever the device's time zone.
 */
public class TimeUtil {

    public static final TimeZone MARKET_TIME_ZONE = TimeZone.getTimeZone("Asia/Hong_Kong");

    /**
     * A new calendar set to now, in the market's time zone.
     */
    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance(MARKET_TIME_ZONE);
        calendar.setTimeInMillis(now());
        return calendar;
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
