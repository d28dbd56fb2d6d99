package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Opens the app's screens; an instance starts an activity later, as after an interstitial ad. */
public final class ActivityLauncher implements Runnable {
    private static final String TAG = "ActivityLauncher";

    private final Activity activity;
    private final Intent intent;

    public ActivityLauncher(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /** Starts the activity of the intent, unless the screen that asked has gone. */
    @Override
    public void run() {
        if (!activity.isFinishing()) {
            launch(activity, intent);
        }
    }

    /**
     * Opens the screen of the given class: an activity is started; any other class is an action
     * (such as sending an e-mail), created and run through its {@code runIntent(Context)}.
     */
    public static void open(Activity activity, String className, String title) {
        try {
            Class<?> screenClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(screenClass)) {
                activity.startActivity(new Intent(activity, screenClass));
            } else {
                Object action = screenClass.newInstance();
                screenClass.getMethod("runIntent", Context.class).invoke(action, activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to open " + title + " (" + className + ")", e);
        }
    }

    /** Starts the activity of the intent. Throws when there is none. */
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
