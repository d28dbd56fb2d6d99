package quotes.of.buddha.dubapps;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/** Finds a screen's place among the dashboard's screens. */
public final class ColorResolver {

    private ColorResolver() {
    }

    /** The index of the screen in {@code activity_000_classes}, or -1 when it isn't there. */
    public static int resolve(Context context) {
        return getIndex(context, context.getClass().getName());
    }

    /** The index of the screen of the class in {@code activity_000_classes}; -1 when it isn't there. */
    public static int getIndex(Context context, String className) {
        return Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes)).indexOf(className);
    }

    /** The dashboard's title of the screen at the index; the app's name for -1. */
    public static String getTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    /** The intent that goes back up to the screen of the class, as it stands in the task. */
    public static Intent buildIntent(Context context, Class<?> screenClass) {
        return new Intent(context, screenClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
