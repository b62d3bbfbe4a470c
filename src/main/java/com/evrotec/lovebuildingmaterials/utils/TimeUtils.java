package com.evrotec.lovebuildingmaterials.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting of millisecond times.
 */
public class TimeUtils {
    /** Year and month first, separated by "-": callers split on it. */
    public static final String FORMAT_yM = "yyyy-MM";

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A message time: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd";
     * "" for no time (0 or less).
     */
    public static String formatDayTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return formatDate(millis, "HH:mm");
            } else if (days == 1) {
                return "昨天";
            }
            return formatDate(millis, "MM-dd");
        }
        return formatDate(millis, "yyyy-MM-dd");
    }
}
