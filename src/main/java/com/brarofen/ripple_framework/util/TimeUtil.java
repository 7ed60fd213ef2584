/*
 * Turns epoch-millisecond timestamps into short, relative labels and compares timestamps by
 * calendar day. Day indices from toDay always use the fixed GMT+8 zone. getPublishedString uses
 * them to choose a just-now, minutes, hours, yesterday, month-day or year-month label, read from
 * string resources through the shared application context.
 */
package com.brarofen.ripple_framework.util;

import android.content.Context;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    public static final TimeZone TIME_ZONE_DEFAULT = TimeZone.getTimeZone("GMT+8:00");

    public static final long MILLIS_IN_DAY = 24 * 3600 * 1000;
    public static final long MILLIS_IN_SECOND = 1000;
    public static final int SECONDS_IN_DAY = 24 * 3600;

    public static final long ONE_MINUTE = 60L * 1000L;
    public static final long TEN_MINUTE = ONE_MINUTE * 10L;
    public static final long ONE_HOUR = ONE_MINUTE * 60L;
    public static final long ONE_DAY = ONE_HOUR * 24L;
    /**
     * A fixed 365 days, with no allowance for leap years.
     */
    public static final long ONE_YEAR = ONE_DAY * 365L;

    private TimeUtil() {
    }

    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        return toDay(ms1) == toDay(ms2);
    }

    public static String getPublishedString(Long published) {
        Context context = CommonDataContext.getInstance().getContext();
        long currentTime = System.currentTimeMillis();
        // A future timestamp gives a negative interval, which lands in the just-now branch when it
        // falls on the same day.
        long intervalTime = currentTime - published;
        // The calendar uses the device's default zone, while the day comparisons use the fixed
        // zone of toDay.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(published));
        String dateValue="";
        if (TimeUtil.isSameDayOfMillis(currentTime, published)) {
            if (intervalTime < TEN_MINUTE) {
                dateValue = context.getString(R.string.just_now);
            } else if (intervalTime < ONE_HOUR) {
                // Integer division truncates, so 25.9 minutes (1,554,000 ms / 60,000) shows as 25.
                dateValue = String.format(context.getString(R.string.minutes_ago), intervalTime / ONE_MINUTE);
            } else if (intervalTime < ONE_DAY) {
                dateValue = String.format(context.getString(R.string.hours_ago), intervalTime / ONE_HOUR);
            }
        } else if (toDay(currentTime) - toDay(published) == 1) {
            dateValue = context.getString(R.string.last_day);
        } else if (intervalTime < ONE_YEAR) {
            dateValue = String.format(context.getString(R.string.month_day),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            dateValue = String.format(context.getString(R.string.year_month),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1);
        }
        return dateValue;
    }

    public static long toDay(final long millis) {
        // Adding the zone offset before dividing makes each quotient count days from local
        // midnight in GMT+8; 16:00 UTC plus 8 hours already falls in the next day index.
        return (millis + TimeUtil.TIME_ZONE_DEFAULT.getOffset(millis)) / MILLIS_IN_DAY;
    }

    /**
     * Hour 0 to 23 in the device's default zone.
     */
    public static int currentHours() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
