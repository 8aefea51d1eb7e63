/*
 * Formats dates as day/month/year strings, either by reparsing a "yyyy-MM-dd HH:mm:ss" string or
 * from a Date. It also computes a date offset from now. Each call creates new SimpleDateFormat
 * objects, which use the default locale and time zone.
 */
package com.ixvoro.weatherforecast.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String convertToTurkishOnlyDate(String dateString) {
        return convertDate(dateString, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
    }

    public static String convertDate(String dateString, String oldFormat, String newFormat) {
        SimpleDateFormat oldDateFormat = new SimpleDateFormat(oldFormat);
        SimpleDateFormat newDateFormat = new SimpleDateFormat(newFormat);
        try {
            return newDateFormat.format(oldDateFormat.parse(dateString));
        } catch (ParseException ex) {
            // Text that cannot be parsed is returned unchanged, so callers get the raw string
            // instead of an exception.
            return dateString;
        }
    }

    public static String convertToTurkishOnlyDate(Date value) {
        return convertDate(value, "dd/MM/yyyy");
    }

    public static String convertDate(Date value, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(value);
    }

    public static Date addDays(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // A negative days value moves back in time; the current time of day is kept.
        c.add(Calendar.DATE, days);
        return c.getTime();
    }
}
