/*
 * Holds the steps the podcast tests share: starting the audio host, opening a list through its
 * dashboard tile, reading row titles and statuses, picking context-menu entries, opening and
 * pressing on the episode screen, finishing downloads and setting the play mode. After they act on
 * a screen, the steps run AudioHost.runStartedServices. Pick, press and finishDownloads then also
 * play 10 ms, so callers can assert on playback right away.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives a podcast's screens as a user would, for the four podcasts' tests. */
final class PodcastScreens {
    /**
     * Group ids of a row's context-menu entries, and pick matches an entry by these.
     */
    static final int PLAY_GROUP = 15;
    static final int STREAM_GROUP = 14;

    private PodcastScreens() {
    }

    static void startHost() {
        AudioHost.start();
        // Robolectric's environment shadow reports external storage as mounted from here on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the podcast's list from its dashboard tile and lets its manager expand its feed. */
    static Activity openList(Class<? extends Activity> listClass) throws Exception {
        return listScreen(listClass).get();
    }

    /** Opens the list as {@link #openList} does, and gives the controller of its life cycle. */
    static ActivityController<? extends Activity> listScreen(Class<? extends Activity> listClass) throws Exception {
        Activity dashboard = DashboardTest.launchDashboard();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        // The tile to tap is the list class's index in the dashboard's class array, and indexOf
        // gives -1 if the class is not listed there.
        Intent opened = DashboardTest.tapTile(dashboard, Arrays.asList(classes).indexOf(listClass.getName()));
        // setup takes the activity through create, start and resume, and then the services it
        // started are run.
        ActivityController<? extends Activity> list = Robolectric.buildActivity(listClass, opened).setup();
        AudioHost.runStartedServices();
        return list;
    }

    static RecyclerView rows(Activity list) {
        return (RecyclerView) list.findViewById(R.id.recycler);
    }

    static List<String> rowTitles(Activity list) {
        RecyclerView rows = rows(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling to a position and idling the looper makes the RecyclerView lay out that
            // row, because findViewHolderForAdapterPosition returns null for rows it has not laid
            // out.
            rows.scrollToPosition(i);
            AudioHost.idle();
            titles.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    static String rowStatus(Activity list, int position) {
        RecyclerView rows = rows(list);
        // Rebinding all rows and idling first makes the status text reflect the current playback,
        // not the state at the last bind.
        rows.getAdapter().notifyDataSetChanged();
        AudioHost.idle();
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_status)).getText().toString();
    }

    /** The context menu of a row, as its long press builds it. */
    static ContextMenu rowMenu(Activity list, int position) {
        ContextMenu menu = new ContextMenuBuilder(list);
        // The row's view fills a fresh menu builder through its context-menu listener, just as a
        // long press would.
        rows(list).findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    /** Picks the entry of the group in the row's context menu. */
    static void pick(Activity list, int position, int group) throws Exception {
        ContextMenu menu = rowMenu(list, position);
        MenuItem chosen = null;
        // When several entries share the group, the last one is chosen, and when none does, the
        // assert fails.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                chosen = menu.getItem(i);
            }
        }
        assertNotNull("no entry of group " + group, chosen);
        list.onContextItemSelected(chosen);
        AudioHost.runStartedServices();
        AudioHost.play(10);
    }

    /** Taps the row and opens the episode screen that the tap starts. */
    static Activity openEpisode(Activity list, Class<? extends Activity> episodeClass, int position) throws Exception {
        // The click's started activity is only recorded by the shadow, so it is checked and then
        // built for real from that intent.
        rows(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(episodeClass.getName(), started.getComponent().getClassName());
        Activity episode = Robolectric.buildActivity(episodeClass, started).setup().get();
        AudioHost.runStartedServices();
        return episode;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void press(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AudioHost.runStartedServices();
        AudioHost.play(10);
    }

    /** Lets a download that the cache service started run to its end. */
    static void finishDownloads() throws Exception {
        // The first service run starts the download, the background work completes it, and the
        // second run handles what its end sends, before 10 ms of playback.
        AudioHost.runStartedServices();
        AudioCacheTest.finishBackgroundWork();
        AudioHost.runStartedServices();
        AudioHost.play(10);
    }

    static void setPlayMode(PlayMode mode) {
        // Stream mode stores true under STREAM_KEY and every other mode stores false, and commit
        // writes the preference before returning.
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(PodcastPreferences.STREAM_KEY, mode == PlayMode.STREAM).commit();
    }
}
