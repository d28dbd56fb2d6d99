package quotes.of.buddha.dubapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

/** Reads the app's themes and the display settings that depend on them. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The theme that the activity of the given class runs in, as its manifest entry sets it. A
     * class that is no activity of the app (an action such as sending an e-mail) gets the
     * application's theme.
     */
    public static Resources.Theme getActivityTheme(Context context, String className) {
        int themeId = context.getApplicationInfo().theme;
        try {
            int activityTheme = context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
            if (activityTheme != 0) {
                themeId = activityTheme;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not an activity: the application's theme.
        }
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(themeId, true);
        return theme;
    }

    /** The resource id that the theme gives the attribute, or 0 when it gives none. */
    public static int resolveAttribute(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** Whether grids add columns on screens wider than the reference width. */
    public static boolean usesAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    /**
     * The width, in pixels, for which a grid's column count is set: the device's narrowest screen
     * width, so a grid keeps its columns in portrait and widens in landscape.
     */
    public static int getReferenceWidth(Context context) {
        Resources resources = context.getResources();
        return Math.round(resources.getConfiguration().smallestScreenWidthDp * resources.getDisplayMetrics().density);
    }
}
