/*
 * Formats millisecond timestamps as short strings: a day-month-year date, a 24-hour hours:minutes
 * time, a bare seconds count, or any SimpleDateFormat pattern. The date and time helpers work on a
 * clone of the per-locale RHCalendar, so Russian locales get its month table. The Local and Utc
 * variants differ only in the time zone they pass on.
 */
package ru.welvilio.utils.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    public static String getHumanReadableDate(long statusSetTimeMs, Locale locale, TimeZone timeZone) {
        // The calendar is a copy of the per-locale instance cached in RHCalendar, so Russian short
        // month names use its own table.
        Calendar calendar = (Calendar) RHCalendar.getInstance(locale).clone();
        // The instant is set first and the zone after; the calendar keeps the instant and
        // recomputes its day, month, hour and minute fields for the new zone.
        calendar.setTimeInMillis(statusSetTimeMs);
        calendar.setTimeZone(timeZone);

        // Numbers use Locale.ENGLISH so the digits stay ASCII, and only the month name follows the
        // locale. Example: 0 ms in UTC gives "01 Jan 1970" for English and "01 янв 1970" for
        // Russian.
        return String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.DAY_OF_MONTH)) + " " +
                calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale) + " " +
                String.format(Locale.ENGLISH, "%04d", calendar.get(Calendar.YEAR));
    }

    public static String getHumanReadableTime(long statusSetTimeMs, Locale locale, TimeZone tzUTC) {
        Calendar calendar = (Calendar) RHCalendar.getInstance(locale).clone();
        calendar.setTimeInMillis(statusSetTimeMs);
        calendar.setTimeZone(tzUTC);

        return String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MINUTE));
    }

    public static String getHumanReadableTimeSeconds(long statusSetTimeMs) {
        // Keeps only the seconds within the minute, unpadded: 61500 ms is 61 whole seconds, which
        // gives "1".
        return String.valueOf((statusSetTimeMs / 1000) % 60);
    }

    public static String getHumanReadableTimeLocal(long statusSetTimeMs, Locale locale) {
        return getHumanReadableTime(statusSetTimeMs, locale, TimeZone.getDefault());
    }

    public static String getHumanReadableTimeUtc(long statusSetTimeMs, Locale locale) {
        return getHumanReadableTime(statusSetTimeMs, locale, TimeZone.getTimeZone("UTC"));
    }

    public static String getHumanReadableDateLocal(long statusSetTimeMs, Locale locale) {
        return getHumanReadableDate(statusSetTimeMs, locale, TimeZone.getDefault());
    }

    public static String getHumanReadableDateUtc(long statusSetTimeMs, Locale locale) {
        return getHumanReadableDate(statusSetTimeMs, locale, TimeZone.getTimeZone("UTC"));
    }

    public static String getDateTimeStringFromMs(long milliSecond, String format) {
        // Uses a plain default-zone Calendar, not RHCalendar, and English names for any text
        // fields in the pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSecond);
        return sdf.format(calendar.getTime());
    }

}
