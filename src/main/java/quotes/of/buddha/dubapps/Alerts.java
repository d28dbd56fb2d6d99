package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/** Simple dialogs. */
public final class Alerts {

    private Alerts() {
    }

    /** Shows a message with a title and an OK button, unless the screen is going away. */
    public static void showSimpleAlert(Activity activity, String title, String message) {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
