/*
 * Every public method goes through the same two steps: parse cuts the input to its first 19
 * characters and reads them with a US-locale pattern, then format prints the result with a
 * Turkish-locale pattern. Both steps use the device's default time zone, so the hour is never
 * shifted between input and output. A new SimpleDateFormat is made on each call.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the API's dates ("yyyy-MM-dd'T'HH:mm:ss", any fraction of a second ignored) in Turkish.
 * A date that cannot be read is returned as given.
 */
public class DateFormatter
{
    private static final Locale TURKISH = new Locale("tr", "TR");
    private static final String API_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Length of a date written in API_DATE_PATTERN, e.g. "2024-05-04T18:20:00".
     */
    private static final int API_DATE_LENGTH = 19;

    /**
     * Null, too short or unreadable input gives null. For example, "2024-05-04T18:20:00.5+03:00"
     * is cut to "2024-05-04T18:20:00", so fractions and offsets never reach the parser.
     */
    private static Date parse(String date)
    {
        if (date == null || date.length() < API_DATE_LENGTH)
        {
            return null;
        }
        try
        {
            // Locale.US keeps the expected digits and separators ASCII whatever the device locale
            // is.
            return new SimpleDateFormat(API_DATE_PATTERN, Locale.US).parse(date.substring(0, API_DATE_LENGTH));
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    private static String format(String date, String pattern)
    {
        Date parsed = parse(date);
        // Unreadable input, null included, comes back unchanged, so callers may get the raw API
        // text or null back.
        if (parsed == null)
        {
            return date;
        }
        return new SimpleDateFormat(pattern, TURKISH).format(parsed);
    }

    /**
     * e.g. "4 Mayıs 2024"
     */
    public static String format(String date)
    {
        return format(date, "d MMMM yyyy");
    }

    /**
     * e.g. "04.05.2024"
     */
    public static String formatDate(String date)
    {
        return format(date, "dd.MM.yyyy");
    }

    /**
     * e.g. "4 Mayıs Cumartesi"
     */
    public static String formatDay(String date)
    {
        return format(date, "d MMMM EEEE");
    }

    /**
     * e.g. "4 Mayıs 2024 18:20"
     */
    public static String formatFeedDate(String date)
    {
        return format(date, "d MMMM yyyy HH:mm");
    }

    /**
     * e.g. "04.05.2024 18:20"
     */
    public static String formatCommentDate(String date)
    {
        return format(date, "dd.MM.yyyy HH:mm");
    }

    /**
     * e.g. "04.05.2024 18:20"
     */
    public static String formatChatDate(String date)
    {
        return format(date, "dd.MM.yyyy HH:mm");
    }

    /**
     * The date in milliseconds; the current time when it cannot be read.
     */
    public static long parseMessageDate(String date)
    {
        Date parsed = parse(date);
        return parsed != null ? parsed.getTime() : System.currentTimeMillis();
    }
}
