/*
 * Static helpers that parse and format date strings with SimpleDateFormat, format the current
 * time, and shift a parsed time by a number of hours. Each call creates its own formatter, using
 * the default time zone and locale except where a Locale or UTC is given. Parse failures are
 * handled differently: formattedDate falls back to the current time, changeHour returns an empty
 * string and addHour returns null.
 */
package com.callalin.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NXDateUtil {

    public static final String           DATE_FORMAT_YYYY_MM_DD       = "yyyy-MM-dd";       // format 에 사용되는 날짜 기호
    public static final String           DATE_RESOURCES_FORMAT               = "{%DATE}";

    /**
     * Parses with sourceFormat and reformats with formatString; for example, "14:05" read with
     * "HH:mm" and written with "hh:mm a" gives "02:05 PM" in an English locale, and unparsable
     * input yields the current time instead.
     */
    public static String formattedDate(String sourceDate, String sourceFormat, String formatString) {

        SimpleDateFormat _formatSrc = new SimpleDateFormat(sourceFormat);
        SimpleDateFormat _formatDest = new SimpleDateFormat(formatString);
        String result = "";

        Date _date;
        try {
            _date = _formatSrc.parse(sourceDate);
        } catch (ParseException e) {
            _date = new Date();
        }

        result = _formatDest.format(_date);

        return result;
    }

    /**
     * The locale applies only to the output, so month or day names are written in that locale
     * while sourceDate is still parsed with the default locale.
     */
    public static String formattedDate(String sourceDate, String sourceFormat, String formatString, Locale locale) {

        SimpleDateFormat _formatSrc = new SimpleDateFormat(sourceFormat);
        SimpleDateFormat _formatDest = new SimpleDateFormat(formatString, locale);
        String result = "";

        Date _date;
        try {
            _date = _formatSrc.parse(sourceDate);
        } catch (ParseException e) {
            _date = new Date();
        }

        result = _formatDest.format(_date);

        return result;
    }

    public static String formattedDate(Date sourceDate, String formatString) {

        // Returns an empty string for a null date or when NXStringUtil.isNull rejects the format.
        if (sourceDate == null || NXStringUtil.isNull(formatString)) {
            return "";
        }

        SimpleDateFormat _formatDest = new SimpleDateFormat(formatString);
        String result = _formatDest.format(sourceDate);

        return result;
    }

    public static String getTodayDateString(String aFormat)
    {
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(aFormat);
        String current = formatter.format(today);

        return current;
    }

    /**
     * Gives the same result as getTodayDateString: the current moment formatted in the default
     * time zone.
     */
    public static String getCurrentTimeFormat(String aFormat)
    {
        long time = System.currentTimeMillis();

        Date date = new Date(time);

        SimpleDateFormat sdfNow = new SimpleDateFormat(aFormat);
        String strNow = sdfNow.format(date);

        return strNow;
    }

    public static String changeHour(String date, String fromFormatString, int add) {

        String newDate = "";

        // When NXStringUtil.isNull accepts the date, it is replaced by the current time formatted
        // in UTC, and parsing then uses UTC as well; a given date is parsed and reformatted in the
        // default zone.
        TimeZone tzUTC = TimeZone.getTimeZone("UTC");
        Calendar currentDate = Calendar.getInstance(tzUTC);
        SimpleDateFormat sdf = new SimpleDateFormat(fromFormatString);
        if(NXStringUtil.isNull(date)) {
            sdf.setTimeZone(tzUTC);
            date = sdf.format(currentDate.getTime());
        }

        try {
            currentDate.setTime(sdf.parse(date));
            // Hours roll over into the next day: "10:00" with "HH:mm" and add 15 gives "01:00"; a
            // parse failure leaves the result as an empty string.
            currentDate.add(Calendar.HOUR_OF_DAY, add);
            newDate = sdf.format(currentDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Like changeHour, but returns the Date itself, or null when strDate cannot be parsed; the
     * English locale on the calendar does not affect parsing.
     */
    public static Date addHour(String strDate, String formatString, int add) {

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat format_from = null;
        Date date = null;

        try {
            format_from = new SimpleDateFormat(formatString);
            calendar.setTime(format_from.parse(strDate));
            calendar.add(Calendar.HOUR_OF_DAY, add);
            date = calendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
