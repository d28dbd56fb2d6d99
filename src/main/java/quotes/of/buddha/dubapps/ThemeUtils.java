package quotes.of.buddha.dubapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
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

    /** The colour that the context's theme gives the attribute; 0 when it gives none. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /** The resource that the context's theme gives the attribute; 0 when it gives none. */
    public static int getAttrResourceId(Context context, int attr) {
        return resolveAttribute(context.getTheme(), attr);
    }

    /** The style of the resource id, when it is one; 0 otherwise. */
    public static int getStyle(Context context, int resourceId) {
        try {
            return "style".equals(context.getResources().getResourceTypeName(resourceId)) ? resourceId : 0;
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /** The main text colour of the style; -1 when it sets none. */
    public static int getTextColor(int style) {
        return styleColor(style, android.R.attr.textColorPrimary, -1);
    }

    /** The secondary text colour of the style, for what is off; the colour given when it sets none. */
    public static int getInactiveColor(int style, int color) {
        return styleColor(style, android.R.attr.textColorSecondary, color);
    }

    private static int styleColor(int style, int attr, int fallback) {
        if (style == 0) {
            return fallback;
        }
        TypedArray values = AndromoApplication.getInstance().obtainStyledAttributes(style, new int[]{attr});
        try {
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }
}
