/*
 * Runs the same podcast checks under Robolectric for each subclass, which supplies the screen and
 * manager classes, title, feed file and first-episode address through the abstract methods. Before
 * each test the audio host starts and a local web server rule serves the feeds and audio. The
 * tests drive the screens through PodcastScreens and read their results from AudioHost's audio and
 * cache services. After a screen queues service work, the test must call
 * AudioHost.runStartedServices, because Robolectric only records started services until then.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of a podcast's screens, run for each podcast by its own test class: a podcast's
 * list, episode screen and manager are classes of their own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PodcastJobsTest {
    /** The podcast's list screen. */
    abstract Class<? extends Activity> list();

    /** The podcast's episode screen. */
    abstract Class<? extends Activity> episode();

    /** The podcast's title, which its feed's episodes start with. */
    abstract String title();

    /** The file of its feed on the local web server, under stubs/web/podcasts. */
    abstract String feed();

    /** The address of the audio of its first episode. */
    abstract String firstEpisodeUri();

    /** The podcast's playlist manager. */
    abstract Class<? extends android.app.IntentService> manager();

    /**
     * As a JUnit rule, the server is set up and torn down around each test, and answer lets a test
     * change what a path returns.
     */
    @Rule
    public LocalWebServer server = new LocalWebServer();

    @Before
    public void startHost() {
        // Starts the audio host and marks external storage as mounted, before any screen opens.
        PodcastScreens.startHost();
    }

    @Test
    public void theListShowsTheFeedsEpisodesAndPlaysOneFromItsMenuThenTheNext() throws Exception {
        Activity list = PodcastScreens.openList(list());
        assertEquals(Arrays.asList(title() + ": episode one", title() + ": episode two"), PodcastScreens.rowTitles(list));

        // Picking the stream entry of row 0 runs the started services and plays 10 ms, so the
        // first episode is playing and its row reads Streaming.
        PodcastScreens.pick(list, 0, PodcastScreens.STREAM_GROUP);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertEquals(title() + ": episode one", AudioHost.audioService.getCurrentItem().title);
        assertEquals("Streaming", PodcastScreens.rowStatus(list, 0));

        // Playing a whole track's length runs the first episode to its end, so playback moves to
        // the second episode and the Streaming status moves to row 1.
        AudioHost.play(AudioHost.TRACK_MILLIS);
        assertEquals(title() + ": episode two", AudioHost.audioService.getCurrentItem().title);
        assertEquals("Streaming", PodcastScreens.rowStatus(list, 1));
        assertNotEquals("Streaming", PodcastScreens.rowStatus(list, 0));

        // The last episode played to its end starts again from its beginning.
        AudioHost.play(AudioHost.TRACK_MILLIS);
        assertEquals(AudioService.PlaybackState.Stopped, AudioHost.audioService.getState());
        // The check on the restart: after playback stops, the cache holds 0 as the progress of the
        // current item's uri.
        assertEquals(0, AudioHost.cacheService.getProgress(AudioHost.audioService.getCurrentItem().uri));
    }

    @Test
    public void theNotificationOpensTheEpisodeThatPlays() throws Exception {
        Activity list = PodcastScreens.openList(list());
        PodcastScreens.pick(list, 1, PodcastScreens.STREAM_GROUP);
        // The foreground notification's content intent is a PendingIntent, and the intent it saved
        // must name this podcast's episode screen.
        Notification notification = shadowOf(AudioHost.audioService).getLastForegroundNotification();
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(episode().getName(), opened.getComponent().getClassName());

        // The screen is built from that same intent, and after the started services run it shows
        // the second episode with its pause button visible.
        Activity episode = Robolectric.buildActivity(episode(), opened).setup().get();
        AudioHost.runStartedServices();
        assertEquals(title() + ": episode two", PodcastScreens.text(episode, R.id.title_text));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void theOptionsMenuRefreshesStopsSharesAndOpensThePreferences() throws Exception {
        Activity list = PodcastScreens.openList(list());
        // The feed path is now served from the bundled feed file with "episode two" replaced by "a
        // new episode", so only a fresh fetch on refresh can show the new title.
        server.answer("/podcasts/" + feed(), "application/rss+xml",
                new String(java.nio.file.Files.readAllBytes(LocalWebServer.ROOT.resolve("podcasts/" + feed())), "UTF-8")
                        .replace("episode two", "a new episode"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        AudioHost.runStartedServices();
        assertEquals(title() + ": a new episode", PodcastScreens.rowTitles(list).get(1));

        // Row 0 is streamed first, so the stop item has playback to end.
        PodcastScreens.pick(list, 0, PodcastScreens.STREAM_GROUP);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        AudioHost.runStartedServices();
        assertEquals(AudioService.PlaybackState.Stopped, AudioHost.audioService.getState());

        // Share and preferences only start activities, so no services need to run, and
        // getNextStartedActivity returns them in the order they started.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals(Intent.ACTION_SEND, shadowOf(list).getNextStartedActivity().getAction());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEpisodeScreenShowsTheTappedEpisodeAndPlaysAndPausesIt() throws Exception {
        Activity list = PodcastScreens.openList(list());
        Activity episode = PodcastScreens.openEpisode(list, episode(), 1);
        assertEquals(title() + ": episode two", PodcastScreens.text(episode, R.id.title_text));
        // The tapped row is index 1 of two rows, so the track text reads "2 of 2".
        assertEquals("2 of 2", PodcastScreens.text(episode, R.id.track_text));

        PodcastScreens.press(episode, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertEquals(title() + ": episode two", AudioHost.audioService.getCurrentItem().title);
        PodcastScreens.press(episode, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, AudioHost.audioService.getState());
    }

    @Test
    public void inDownloadModeTheEpisodeIsDownloadedThenPlaysFromItsFileAndDeleteRemovesIt() throws Exception {
        // Download mode stores false under the stream preference, so play fetches the file before
        // it plays.
        PodcastScreens.setPlayMode(PlayMode.DOWNLOAD);
        ActivityController<? extends Activity> listScreen = PodcastScreens.listScreen(list());
        Activity list = listScreen.get();
        Activity episode = PodcastScreens.openEpisode(list, episode(), 0);
        // The list is paused and stopped while the episode screen is in front, and it is restarted
        // and resumed later to check it again.
        listScreen.pause().stop();
        PodcastScreens.press(episode, R.id.play);
        PodcastScreens.finishDownloads();

        // Row 0 is the first episode, so its cache file path comes from firstEpisodeUri.
        String uri = firstEpisodeUri();
        File file = new File(AudioHost.cacheService.getFilePath(uri));
        assertTrue(file.exists());
        assertEquals("Downloaded", PodcastScreens.text(episode, R.id.status_text));

        // Back on the list, which checks the cache against the files, the episode stays downloaded.
        listScreen.restart().resume();
        AudioHost.runStartedServices();
        // The cache's background work must finish before isDownloaded is read.
        AudioCacheTest.finishBackgroundWork();
        assertTrue(AudioHost.cacheService.isDownloaded(uri));
        // In download mode the play entry plays the cached file, not a stream.
        PodcastScreens.pick(list, 0, PodcastScreens.PLAY_GROUP);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertTrue(AudioHost.audioService.isPlayingLocalFile());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        AudioHost.runStartedServices();
        // Playback is stopped first, and after the entry of group 19 is picked, both the file and
        // the cache's downloaded state are gone.
        PodcastScreens.pick(list, 0, 19);
        AudioCacheTest.finishBackgroundWork();
        assertFalse(file.exists());
        assertFalse(AudioHost.cacheService.isDownloaded(uri));
    }

    @Test
    public void inDownloadModeABundledEpisodePlaysAtOnce() throws Exception {
        PodcastScreens.setPlayMode(PlayMode.DOWNLOAD);
        // The builder takes parallel arrays with one entry each, so the playlist holds a single
        // track titled Chant.
        Playlist bundled = new Playlist.PlaylistBuilder("bundled", "Chants").addTracks(new String[] {"chant1.wav"},
                new String[] {"Chant"}, new String[] {""}, new String[] {"file"}).build();
        bundled.folder = "Audioplayer_1608658380_661e93bc74";
        // The manager class differs per subclass, so its static setCurrentPlaylist is found by
        // reflection and invoked with a null target.
        manager().getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, bundled);
        // TRACK_INDEX 0 selects the lone track, and the screen opens straight from this intent,
        // not through the list.
        Activity episode = Robolectric.buildActivity(episode(), new Intent().putExtra("TRACK_INDEX", 0)).setup().get();
        AudioHost.runStartedServices();

        PodcastScreens.press(episode, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertEquals("Chant", AudioHost.audioService.getCurrentItem().title);
    }

    @Test
    public void theManagerLoadsExpandsSavesAndCancels() throws Exception {
        manager().getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, PlaylistManagerTest.seed());
        // The action prefix comes from another static method, and the actions to run come from a
        // JSON file named after the manager's simple name.
        String prefix = (String) manager().getDeclaredMethod("getActionPrefix").invoke(null);
        PlaylistManagerTest.runActions(new PlaylistManagerTest.Manager(manager(), prefix), manager().getSimpleName() + ".json");
    }
}
