/*
 * Formats dates for display with fresh English formatters on each call, so the output ignores the
 * device locale and no formatter is shared between threads.
 */
package app.emoji;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date text used across the app's pages and saved results.
 */
public abstract class DateFormatter {
    /**
     * The calendar's date as yyyy/MM/dd, the separator, then the English weekday name, e.g.
     * "2024/03/05 Tuesday".
     */
    public static String formatDate(Calendar calendar, String separator) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        // Without these the formatters would use the default zone, and a calendar in another zone
        // near midnight could print the wrong date and weekday.
        date.setTimeZone(calendar.getTimeZone());
        day.setTimeZone(calendar.getTimeZone());
        return date.format(calendar.getTime()) + separator + day.format(calendar.getTime());
    }
}
