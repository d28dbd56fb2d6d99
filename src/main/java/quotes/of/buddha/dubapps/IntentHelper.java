package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.widget.Toast;

/** Builds and starts the intents that hand things over to other apps. */
public final class IntentHelper {

    private IntentHelper() {
    }

    /** Opens an e-mail app with a new message to the address; a toast says when there is none. */
    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_email_clients_configured, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the screen of one of the app's own links, {@code andromo://<screen class>[/<page>]}:
     * the page, when there is one, goes to the screen as its NAVIGATION_PAGE. False when the link
     * names no screen of the app.
     */
    public static boolean openAppLink(Activity activity, Uri uri) {
        String screen = uri.getHost();
        if (screen == null || screen.length() == 0) {
            return false;
        }
        try {
            Class<?> screenClass = Class.forName(activity.getPackageName() + "." + screen);
            if (!Activity.class.isAssignableFrom(screenClass)) {
                return false;
            }
            Intent intent = new Intent(activity, screenClass);
            String page = uri.getPath();
            if (page != null && page.length() > 1) {
                intent.putExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE", page);
            }
            activity.startActivity(intent);
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens the URL in the app that views it, a browser for a web page. Throws when there is none. */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The intent that writes a text message for an {@code sms:} or {@code smsto:} link: to its
     * recipients, with the text of its {@code body} parameter.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        String part = uri.getEncodedSchemeSpecificPart();
        int query = part.indexOf('?');
        String recipients = Uri.decode(query >= 0 ? part.substring(0, query) : part);
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse(scheme + ":" + UrlSanitizers.getUrlAndSpaceLegal().sanitize(recipients)));
        if (query >= 0) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.setUnregisteredParameterValueSanitizer(UrlSanitizers.getAllButNulLegal());
            sanitizer.parseQuery(part.substring(query + 1));
            String body = sanitizer.getValue("body");
            if (body != null) {
                intent.putExtra("sms_body", body);
            }
        }
        return intent;
    }

    /** Whether the device lets no app set the wallpaper. */
    public static boolean isWallpaperDisabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
