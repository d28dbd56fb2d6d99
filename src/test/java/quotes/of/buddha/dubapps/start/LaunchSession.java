/*
 * Starts the app's launcher activity in Robolectric's emulated Android runtime and reports what it
 * shows. The one test method gets the launch intent from the package manager, builds the activity
 * and runs the main looper until it is idle. It then walks the decor view tree to print the
 * visible texts, draws the same view into a bitmap and saves it as a PNG.
 */
package quotes.of.buddha.dubapps.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the activity of the manifest's launch intent, prints the texts that the screen shows and
 * writes a screenshot (the path in -Dscreenshot, by default target/screenshot.png). Run through
 * {@link AppLauncher}; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSession {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // If the manifest has no launcher activity, this intent is null and the next line throws,
        // which fails the run.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + intent.getComponent().getClassName());

        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out and have sizes.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        for (String text : texts) {
            System.out.println(text);
        }

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        // A bare relative name such as "shot.png" has no parent until it is made absolute.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + file + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    /**
     * Depth-first pre-order walk. A view that is not VISIBLE drops its whole subtree. Buttons are
     * TextViews, so their labels are collected too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
