/*
 * Formats a Calendar's moment as a date or as a time, using the formats Android picks for the
 * given context's locale and user settings.
 */
package com.privenex.datacleaner.logic;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DataUtil {
    public static String getReadableDateFromCalendar(Context context, Calendar calendar) {
        Date date = calendar.getTime();

        java.text.DateFormat df = DateFormat.getDateFormat(context);
        return df.format(date);
    }

    public static String getReadableTimeFromCalendar(Context context, Calendar calendar) {
        Date date = calendar.getTime();
        java.text.DateFormat df = DateFormat.getTimeFormat(context);
        return df.format(date);
    }
}
