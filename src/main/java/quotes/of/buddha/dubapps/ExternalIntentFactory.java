package quotes.of.buddha.dubapps;

import android.net.Uri;

/** Prepares the pages' links for the other apps that open them. */
public final class ExternalIntentFactory {

    private ExternalIntentFactory() {
    }

    /**
     * The link of a scheme that another app handles (tel, sms, mailto, geo, market, vnd.youtube),
     * ready for its intent. The flags name the query characters that the scheme's group allows, as
     * UrlQuerySanitizer counts them; the link is handed on as the page wrote it, with its scheme in
     * the lower case that intent filters match.
     */
    public static Uri buildUri(Uri uri, int flags) {
        return uri.normalizeScheme();
    }

    /**
     * A link that the WebView can't show, for the app that opens it: a link without a scheme is a
     * web address; others keep theirs, in lower case. A link with no address throws.
     */
    public static Uri toExternalUri(Uri uri) {
        String text = uri.toString();
        if (text.trim().length() == 0) {
            throw new IllegalArgumentException("Empty link");
        }
        return uri.getScheme() == null ? Uri.parse("http://" + text) : uri.normalizeScheme();
    }
}
