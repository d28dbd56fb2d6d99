package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/** How the gallery sets a photo as the wallpaper. */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** Whether a photo goes through the "set as" chooser even where the app could set it itself. */
    public static boolean prefersChooser() {
        return true;
    }

    /**
     * Whether the system's wallpaper picker stands in when no app takes the "set as" chooser. It
     * doesn't: the app then sets the photo itself.
     */
    public static boolean hasFallback() {
        return false;
    }

    /** Opens the system's wallpaper picker; a toast says when there is none. */
    public static void showFallback(Activity activity) {
        try {
            activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                    activity.getString(R.string.set_as_chooser_title)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }
}
