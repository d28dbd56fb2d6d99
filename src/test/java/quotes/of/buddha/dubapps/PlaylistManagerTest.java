/*
 * Drives two playlist manager IntentServices through the same sequence with Manager and
 * runActions. The sequence saves the seeded playlist, loads it back, rejects it as stale, reports
 * a missing file, expands track arrays from resources and saves them. Finally a CANCEL sent
 * through onStartCommand turns the next LOAD into an ERROR. Manager calls each service's
 * onHandleIntent reflectively on the test thread, then idles through AudioHost and returns the
 * last recorded broadcast. Each test seeds its manager's static playlist first, after
 * AppState.reset has run, while the web server rule is up.
 */
package quotes.of.buddha.dubapps;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The two audio playlist managers: LOAD, EXPAND, SAVE and CANCEL, each with its status and broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Both managers share this extra prefix, while their actions use their own prefixes.
     */
    static final String EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.";

    @Rule
    public LocalWebServer server = new LocalWebServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppState.reset();
    }

    static Playlist seed() {
        // No tracks are added, so the seed is an empty playlist tied to the audio player class.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("test/playlist", "Test");
        builder.className = Audioplayer_1608658380_661e93bc74.class.getName();
        return builder.build();
    }

    /** Runs the manager's actions; each returns the last word of the broadcast that ended it. */
    static final class Manager {
        final Class<? extends IntentService> type;
        final String prefix;
        final IntentService service;
        final List<Intent> broadcasts;

        Manager(Class<? extends IntentService> type, String prefix) {
            this.type = type;
            this.prefix = prefix;
            this.service = Robolectric.buildIntentService(type).create().get();
            // Registered before any action runs, so the list collects every broadcast of the given
            // prefix for the whole test.
            this.broadcasts = DownloadsTest.record(prefix + "broadcast.PLAYLIST_LOADED", prefix + "broadcast.PLAYLIST_NOT_LOADED",
                    prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.PLAYLIST_SAVED", prefix + "broadcast.ERROR");
        }

        Intent run(String action, Intent extras) throws Exception {
            Intent intent = new Intent(prefix + "action." + action).putExtras(extras);
            // getDeclaredMethod looks only at the given class, so that class must declare
            // onHandleIntent itself.
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            // Lets queued broadcasts arrive before the last one is read.
            AudioHost.idle();
            // If no broadcast arrived, the index is -1 and get throws IndexOutOfBoundsException.
            return broadcasts.get(broadcasts.size() - 1);
        }
    }

    static void runActions(Manager manager, String file) throws Exception {
        Intent saved = manager.run("SAVE", new Intent().putExtra(EXTRA + "FILENAME", file));
        assertTrue(saved.getAction().endsWith("PLAYLIST_SAVED"));

        Intent loaded = manager.run("LOAD", new Intent().putExtra(EXTRA + "FILENAME", file));
        assertTrue(loaded.getAction().endsWith("PLAYLIST_LOADED"));
        assertEquals("test/playlist", loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));

        // Sleeping 20 ms makes the saved file older than the 10 ms maximum age given next, so the
        // load reports STALE.
        Thread.sleep(20);
        Intent stale = manager.run("LOAD", new Intent().putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));
        assertTrue(stale.getAction().endsWith("PLAYLIST_NOT_LOADED"));
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

        // A name that was never saved gives NOT_FOUND instead of an error.
        Intent missing = manager.run("LOAD", new Intent().putExtra(EXTRA + "FILENAME", "missing.json"));
        assertTrue(missing.getAction().endsWith("PLAYLIST_NOT_LOADED"));
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

        // SAVE_AFTER_EXPANDING makes the action end with PLAYLIST_SAVED, with PLAYLIST_EXPANDED
        // the broadcast just before it.
        Intent expanded = manager.run("EXPAND", new Intent()
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1608658380_661e93bc74_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1608658380_661e93bc74_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608658380_661e93bc74_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1608658380_661e93bc74_track_types)
                .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        assertTrue(expanded.getAction().endsWith("PLAYLIST_SAVED"));
        assertTrue(manager.broadcasts.get(manager.broadcasts.size() - 2).getAction().endsWith("PLAYLIST_EXPANDED"));

        // CANCEL goes through onStartCommand, not the handler; the next LOAD is expected to end in
        // ERROR with status CANCELLED_LOADING.
        manager.service.onStartCommand(new Intent(manager.prefix + "action.CANCEL"), 0, 1);
        Intent cancelled = manager.run("LOAD", new Intent().putExtra(EXTRA + "FILENAME", file));
        assertTrue(cancelled.getAction().endsWith("ERROR"));
        assertEquals("CANCELLED_LOADING", cancelled.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void theAudioPlayersManagerDoesItsActions() throws Exception {
        Audioplayer_1608658380_661e93bc74_PlaylistManager.setCurrentPlaylist(seed());
        Manager manager = new Manager(Audioplayer_1608658380_661e93bc74_PlaylistManager.class,
                Audioplayer_1608658380_661e93bc74_PlaylistManager.getIntentPrefix());
        runActions(manager, "audioplayer_test.json");

        Playlist expanded = Audioplayer_1608658380_661e93bc74_PlaylistManager.getCurrentPlaylist();
        // After expansion the current playlist holds four tracks with these titles, in this order.
        assertEquals(Arrays.asList("First chant", "Second chant", "The first talk", "The second talk"), titles(expanded));
        // The cancel leaves CANCELLED_LOADING as the manager's stored status.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audioplayer_1608658380_661e93bc74_PlaylistManager.readStatus(app));
    }

    @Test
    public void theOtherManagerWithoutAScreenDoesItsActions() throws Exception {
        Audioplayer_1586703993_092c433a85_PlaylistManager.setLoadedPlaylist(seed());
        // The prefix is BASE_NAME plus a dot, because run appends "action." and "broadcast."
        // straight after it.
        Manager manager = new Manager(Audioplayer_1586703993_092c433a85_PlaylistManager.class,
                Audioplayer_1586703993_092c433a85_PlaylistManager.BASE_NAME + ".");
        runActions(manager, "other_test.json");
        assertEquals(4, Audioplayer_1586703993_092c433a85_PlaylistManager.getLoadedPlaylist().size());
    }

    static List<String> titles(Playlist playlist) {
        // Titles in index order, one for each item.
        String[] titles = new String[playlist.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = playlist.getItem(i).title;
        }
        return Arrays.asList(titles);
    }
}
