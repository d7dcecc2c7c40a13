package app.handlers;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates as the API writes them (ISO-8601). */
public abstract class DateUtils {

    /** Tried in this order; a time without a zone is UTC. */
    public static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /** The date, or null for null or text in none of the patterns. */
    public static Date parse(String iso) {
        if (iso == null) {
            return null;
        }
        // More than three digits of a second are cut to milliseconds.
        String text = iso.trim().replaceFirst("(\\.\\d{3})\\d+", "$1");
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** The local date in the medium style, or "" for null or unreadable text. */
    public static String formatShortDate(String iso) {
        Date date = parse(iso);
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** Time relative to now, past or future ("5 minutes ago", "in 2 hours"), or "" for null or unreadable text. */
    public static String formatRelativeString(Context context, String iso) {
        Date date = parse(iso);
        return date == null ? "" : formatRelativeDate(context, date);
    }

    /** Time relative to now, in minutes at the finest. */
    public static String formatRelativeDate(Context context, Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
