/*
 * Parses ISO-like date-time strings into Date objects and formats match start dates for display.
 * parsePossibleDate first tries a pattern without milliseconds, then one with milliseconds, then a
 * hand-written parser; each step runs only when the previous one fails. The formatters are static
 * fields, created on first use and reused by every later call.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper {
    private static final String possibleFormatMiliseconds = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String programDateFormat = "dd.MM.yyyy";
    private static final String possibleFormatNonMiliseconds = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static SimpleDateFormat nonMiliFormat;
    private static SimpleDateFormat miliFormat;
    private static SimpleDateFormat programDateFormatter;
    private static SimpleDateFormat formatHumanReadable;

    /**
     * Creates only the formatters that are still null, so repeated calls are cheap.
     * formatHumanReadable is created separately in getHumanReadbleMatchStartDate.
     */
    private static synchronized void init() {
        if (nonMiliFormat == null) {
            nonMiliFormat = new SimpleDateFormat(possibleFormatNonMiliseconds, Locale.getDefault());
        }
        if (miliFormat == null) {
            miliFormat = new SimpleDateFormat(possibleFormatMiliseconds, Locale.getDefault());
        }
        if (programDateFormatter == null) {
            programDateFormatter = new SimpleDateFormat(programDateFormat, Locale.getDefault());
        }
    }


    /**
     * init must run first because the formatters start as null. A string like
     * 2020-05-01T10:00:00.123+0300 fails the first pattern and parses with the second. A string
     * that neither pattern accepts goes to the manual parser, which returns null on failure.
     */
    public static Date parsePossibleDate(String str) throws ParseException {
        init();
        try {
            return nonMiliFormat.parse(str);
        } catch (ParseException px) {
            return parseMiliFormat(str);
        }
    }

    private static Date parseMiliFormat(String str) {
        try {
            return miliFormat.parse(str);
        } catch (ParseException px) {
            return tryParseDateFromString(str);
        }
    }

    /**
     * Formats the date as day.month.year and appends the hour, so 1 May 2020 with "20:45" gives
     * "01.05.2020 20:45". If formatting throws, only the hour is returned.
     */
    public static String getHumanReadbleMatchStartDate(Date startDate, String hour) {
        try {
            if (formatHumanReadable == null) {
                formatHumanReadable = new SimpleDateFormat(programDateFormat, Locale.getDefault());
            }

            return formatHumanReadable.format(startDate) + " " + hour;
        } catch (Exception px) {
            px.printStackTrace();
        }
        return hour;
    }


    // Manual fallback parser for "yyyy-MM-ddTHH:mm:ss[.fff][+zone]" strings
    private static Date tryParseDateFromString(String str) {
        try {

            // A trailing Z marks UTC; without it the fields are read in the device's time zone.
            TimeZone zone = TimeZone.getDefault();
            if (str.endsWith("z") || str.endsWith("Z")) {
                str = str.substring(0, str.length() - 1);
                zone = TimeZone.getTimeZone("UTC");
            }

            // After any trailing Z is removed, the all-zero date 0001-01-01T00:00:00 yields null
            // instead of a Date.
            if (str.equalsIgnoreCase("0001-01-01T00:00:00")) {
                return null;
            }

            // Drops any +offset. A -offset is cut from the time part further down, because
            // splitting the whole string on '-' would also break the date.
            String[] parts = str.split("\\+");

            parts = parts[0].split("T");

            String strDatePart = parts[0];
            String strTimePart = parts[1];
            String[] dateParts = strDatePart.split("-");

            String strTimeWithoutOffset = strTimePart.split("-")[0];
            String[] timeParts = strTimeWithoutOffset.split(":");


            Integer year = Integer.parseInt(dateParts[0]);
            Integer month = Integer.parseInt(dateParts[1]);
            Integer day = Integer.parseInt(dateParts[2]);

            Integer hour = Integer.parseInt(timeParts[0]);
            Integer minute = Integer.parseInt(timeParts[1]);

            // Fractional seconds are dropped, so "15.250" gives 15. Example:
            // "2020-05-01T10:30:15.250+03:00" becomes 2020, 05, 01 and 10, 30, 15, read in the
            // chosen zone with the offset ignored.
            parts = timeParts[2].split("\\.");
            int second = Integer.parseInt(parts[0]);

            Calendar calendar = Calendar.getInstance(zone);
            // Calendar.getInstance starts at the current time, so milliseconds are zeroed and
            // every other field is set explicitly.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.YEAR, year);
            // Calendar months count from zero, so May (5) is stored as 4.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);

            return calendar.getTime();

        } catch (Exception hx) {
            // A missing 'T', too few fields or non-numeric text throws inside the try and ends in
            // null.
            hx.printStackTrace();
        }
        return null;
    }
}
