package quotes.of.buddha.dubapps;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/** Times as the audio screens show them. */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** A time in ms as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatMillis(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /** A length in seconds, as {@link #formatMillis} writes it. */
    public static String formatSeconds(int seconds) {
        return formatMillis(seconds * 1000);
    }

    /** A download's progress in the format (two %s: the bytes so far and the whole size). */
    public static String formatProgress(Context context, long bytes, long totalBytes, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, bytes), Formatter.formatShortFileSize(context, totalBytes));
    }

    /** A download's progress in the format (one %s: the bytes so far), for an unknown size. */
    public static String formatProgress(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, bytes));
    }

    /** A byte count in the kilobytes that progress bars count in. */
    public static int toProgressUnits(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, bytes) / 1024);
    }
}
