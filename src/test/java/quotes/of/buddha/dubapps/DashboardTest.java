/*
 * Tests the app's launch screen and supplies two helpers that the other screen tests reuse:
 * launchDashboard starts whatever activity the package's launch intent names, and tapTile clicks a
 * grid tile and returns the intent it started. The grid must hold one tile per entry of the titles
 * array, with the first tile showing the first title, and the e-mail tile must start an
 * ACTION_SENDTO intent. The share item must send the app name followed by a store link through a
 * chooser. In landscape the grid must have more than four columns.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    static Activity launchDashboard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package's launch intent rather than being named, so
        // the helper follows whichever activity the manifest marks as the entry point.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
        // Idling the main looper lets posted work fill the grid before callers look up tiles.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView tiles(Activity dashboard) {
        return (RecyclerView) dashboard.findViewById(R.id.recycler);
    }

    /** Taps tile i and returns the intent that the tap started. */
    static Intent tapTile(Activity dashboard, int i) {
        RecyclerView grid = tiles(dashboard);
        // Scrolling first makes RecyclerView bind a holder at i; for a position that was never
        // laid out, findViewHolderForAdapterPosition gives null.
        grid.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        // A second idle runs the click's posted work; the result is the next intent the shadow
        // activity recorded, or null if the tap started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void showsOneTilePerTitleAndOpensTheTappedScreen() throws Exception {
        Activity dashboard = launchDashboard();
        assertEquals(dashboard.getString(R.string.Dashboard_000_activity_title), dashboard.getTitle().toString());

        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        RecyclerView grid = tiles(dashboard);
        assertEquals(titles.length, grid.getAdapter().getItemCount());
        TextView firstTitle = (TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_title);
        assertEquals(titles[0], firstTitle.getText().toString());

        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        int email = java.util.Arrays.asList(classes).indexOf(Email27566.class.getName());
        Intent started = tapTile(dashboard, email);
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
    }

    @Test
    public void shareActionSendsTheAppNameAndStoreLink() throws Exception {
        Activity dashboard = launchDashboard();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.share));

        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent itself travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(dashboard.getString(R.string.app_name)));
        assertTrue(text, text.endsWith("details?id=quotes.of.buddha.dubapps"));
    }

    @Test
    @Config(qualifiers = "land")
    public void gridGainsColumnsOnAWiderScreen() throws Exception {
        Activity dashboard = launchDashboard();
        GridLayoutManager layout = (GridLayoutManager) tiles(dashboard).getLayoutManager();
        assertTrue("spans: " + layout.getSpanCount(), layout.getSpanCount() > 4);
        assertNotNull(tiles(dashboard).findViewHolderForAdapterPosition(0));
    }
}
