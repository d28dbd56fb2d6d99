package quotes.of.buddha.dubapps;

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
}
