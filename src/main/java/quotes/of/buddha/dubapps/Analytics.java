package quotes.of.buddha.dubapps;

import android.util.Log;

/**
 * The app's analytics. Events go to two sinks, always called as a pair: {@link #logEvent} with
 * the detailed label, then {@link #logInfoEvent} with the summary one. Both write to the log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /** The detailed event sink. */
    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + (label != null ? " / " + label : ""));
    }

    /** The summary event sink. */
    public static void logInfoEvent(String category, String action, String label) {
        Log.i(TAG, "info: " + category + " / " + action + (label != null ? " / " + label : ""));
    }

    /** A screen view. */
    public static void trackScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    /** Sends what the sinks hold back; they write each event at once, so nothing waits. */
    public static void flush() {
    }
}
