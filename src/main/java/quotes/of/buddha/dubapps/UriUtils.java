package quotes.of.buddha.dubapps;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Tells the pages' links apart and turns them into text for the user. */
public final class UriUtils {
    /** The scheme of the app's own links: {@code andromo://<screen class>[/<page>]}. */
    static final String APP_LINK_SCHEME = "andromo";

    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "file", "about", "data", "javascript");
    private static final int MAX_DISPLAY_LENGTH = 50;

    private UriUtils() {
    }

    /** Whether the link is one of the app's own, to one of its screens. */
    public static boolean isAppLink(Uri uri) {
        return APP_LINK_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /** Whether the WebView itself can show the link: a web page, an asset page or an inline one. */
    public static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return scheme != null && WEB_SCHEMES.contains(scheme.toLowerCase(Locale.US));
    }

    /** The {@code tel:} link for the dialer, with the number's separators taken out. */
    public static Uri toDialUri(Uri uri) {
        String number = PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart());
        return Uri.parse("tel:" + (number != null ? number : ""));
    }

    /** The link as the user reads it, with its escapes decoded. */
    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** A short form of a link's text: without the web scheme, "www." and a last "/", cut to 50. */
    public static String formatForDisplay(String text) {
        String shortened = text.replaceFirst("^(?i)https?://", "").replaceFirst("^(?i)www\\.", "");
        if (shortened.endsWith("/")) {
            shortened = shortened.substring(0, shortened.length() - 1);
        }
        if (shortened.length() > MAX_DISPLAY_LENGTH) {
            shortened = shortened.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
        }
        return shortened;
    }
}
