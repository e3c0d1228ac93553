/*
 * Builds short time-axis labels for charts, choosing the label pattern by how far the date lies
 * from today and by the saved chart interval. The pattern is then applied with DateFormatUtils.
 * Parsing is not supported.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

import hk.com.elridex.spmobile.sptraderprohd.chart.ChartInterval;
import hk.com.elridex.spmobile.sptraderprohd.util.AppSettings;
import hk.com.elridex.spmobile.sptraderprohd.util.TimeUtil;

public class ChartTimeFormat extends DateFormat {
    public static final String LOG_TAG = "hk.com.elridex.spmobile.sptraderprohd.common.e";
    private AppSettings prefs;
    public ChartTimeFormat(AppSettings prefs) {
        this.prefs = prefs;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        // Fallback label; the 60-minute interval keeps it for dates in this week or last week.
        String pattern = "dd/MM";
        // The time of day is zeroed here, but only the year, day-of-year and week fields of this
        // calendar are compared below.
        Calendar now = TimeUtil.getCalendar();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        Calendar cal = TimeUtil.getCalendar();
        cal.setTime(date);
        // Week numbers are compared only within the same year, because a year change takes the
        // older-date branch first.
        int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
        int nowWeekOfYear = now.get(Calendar.WEEK_OF_YEAR);

        // Year and day of year are compared, so only a date on today's calendar day gets HH:mm.
        if(cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))//same day
            pattern = "HH:mm";
        else if(cal.get(Calendar.YEAR) != now.get(Calendar.YEAR) || (weekOfYear != nowWeekOfYear && nowWeekOfYear - weekOfYear != 1)) {//neither this week nor last week
            // Older dates normally get a plain day/month label; only a Friday on a non-60-minute
            // chart keeps a time.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Example: a Friday at 10:00 two weeks back, on a 15-minute chart, gets the weekday
            // plus 10:00, while a Tuesday gets dd/MM.
            if(prefs.getChartInterval("ChartPeriod") == ChartInterval.k60Minute || dayOfWeek != Calendar.FRIDAY) {
                pattern = "dd/MM";
            } else if(hour > 12) {
                pattern = "HH:mm";
            } else {
                pattern = "EEE HH:mm";
            }
        }
        else if(prefs.getChartInterval("ChartPeriod") != ChartInterval.k60Minute){//this week or last week
             if (cal.get(Calendar.HOUR_OF_DAY) > 12)
                pattern = "HH:mm";
             else {
                pattern = "EEE HH:mm";
            }
        }
        // The pattern is formatted afresh for each call; the FieldPosition argument is ignored.
        toAppendTo.append(DateFormatUtils.format(date, pattern));
        return toAppendTo;
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        // Parsing is not supported; this always returns null, so labels cannot be read back into
        // dates.
        return null;
    }
}
