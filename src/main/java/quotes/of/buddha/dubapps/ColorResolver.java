package quotes.of.buddha.dubapps;

import android.content.Context;

import java.util.Arrays;

/** Finds a screen's place among the dashboard's screens. */
public final class ColorResolver {

    private ColorResolver() {
    }

    /** The index of the screen in {@code activity_000_classes}, or -1 when it isn't there. */
    public static int resolve(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes))
                .indexOf(context.getClass().getName());
    }
}
