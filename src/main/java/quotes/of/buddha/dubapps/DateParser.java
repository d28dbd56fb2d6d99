package quotes.of.buddha.dubapps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The dates of feeds. The app stores dates as "yyyy-MM-dd HH:mm:ss" in UTC, which sorts as text
 * in time order; it reads that form and the dates of RSS (RFC 822) and Atom (RFC 3339) feeds.
 */
public final class DateParser {
    private static final String STORED = "yyyy-MM-dd HH:mm:ss";
    private static final String[] FEED_FORMATS = {
            STORED,
            "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss zzz",
            "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd"
    };

    private DateParser() {
    }

    /** The time now, in the stored form. */
    public static String now() {
        return format(new Date());
    }

    /** The date in the stored form. */
    public static String format(Date date) {
        return formatter(STORED).format(date);
    }

    /** The date of a stored or feed date string; null when it is none of them. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : FEED_FORMATS) {
            try {
                SimpleDateFormat formatter = formatter(pattern);
                formatter.setLenient(false);
                return formatter.parse(trimmed);
            } catch (ParseException | IllegalArgumentException e) {
                // Not this form; the next one is tried.
            }
        }
        return null;
    }

    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }
}
