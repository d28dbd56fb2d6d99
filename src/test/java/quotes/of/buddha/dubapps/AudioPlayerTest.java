/*
 * Drives the audio player screen end to end under Robolectric. Each test starts AudioHost, opens
 * the player through its dashboard tile, and then taps rows, presses buttons or picks menu items.
 * After each action it hands the started service intents to their services with
 * AudioHost.runStartedServices and lets player time pass with AudioHost.play. Assertions read the
 * AudioService's state as well as what the screen, the notification and the shared preferences
 * show. AudioHost makes every source last TRACK_MILLIS, which the end-of-track checks rely on.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /**
     * As a JUnit rule the server lives for each test; the refresh test replaces its answer for the
     * feed path with altered content.
     */
    @Rule
    public LocalWebServer server = new LocalWebServer();

    @Before
    public void startHost() {
        // Resets app state, makes each media source last TRACK_MILLIS, and creates and binds the
        // cache and audio services, so the screen's bindings reach the instances the assertions
        // read.
        AudioHost.start();
    }

    /** Opens the audio player from its tile and lets its manager build its list. */
    static Activity openPlayer() throws Exception {
        Activity dashboard = DashboardTest.launchDashboard();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        // The tile index is looked up by the player's class name in the dashboard's class array,
        // so tile order does not matter; the intent the tap started is then used to build the
        // activity.
        Intent opened = DashboardTest.tapTile(dashboard, java.util.Arrays.asList(classes).indexOf(Audioplayer_1608658380_661e93bc74.class.getName()));
        Activity player = Robolectric.buildActivity(Audioplayer_1608658380_661e93bc74.class, opened).setup().get();
        // Without this the start intents stay queued in the shadow application and the services
        // never see them, so the list would not be built.
        AudioHost.runStartedServices();
        return player;
    }

    static RecyclerView list(Activity player) {
        return (RecyclerView) player.findViewById(R.id.recycler);
    }

    static String statusText(Activity player) {
        return ((TextView) player.findViewById(R.id.track_title)).getText().toString();
    }

    /**
     * Each tap is followed by running the started services and 10 ms of player time, so the
     * service's change of state and the screen update it posts have happened before anything is
     * asserted.
     */
    static void tapRow(Activity player, int position) throws Exception {
        list(player).findViewHolderForAdapterPosition(position).itemView.performClick();
        AudioHost.runStartedServices();
        AudioHost.play(10);
    }

    /**
     * Same sequence as tapRow, for a button found by id.
     */
    static void press(Activity player, int button) throws Exception {
        player.findViewById(button).performClick();
        AudioHost.runStartedServices();
        AudioHost.play(10);
    }

    @Test
    public void aTapOnATrackPlaysItAndTheScreenShowsIt() throws Exception {
        Activity player = openPlayer();
        assertEquals(4, list(player).getAdapter().getItemCount());

        tapRow(player, 0);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertEquals("First chant", statusText(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.play).getVisibility());

        // With a 3000 ms track, 1500 ms of play plus the 10 ms after the tap puts the position at
        // 1510 ms, which the time label shows in whole seconds as 0:01.
        AudioHost.play(1500);
        assertEquals("0:01", ((TextView) player.findViewById(R.id.time_current)).getText().toString());

        // The foreground notification's content intent must reopen the player screen.
        android.app.Notification notification = shadowOf(AudioHost.audioService).getLastForegroundNotification();
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Audioplayer_1608658380_661e93bc74.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void theButtonsPauseStopAndMoveBetweenTracks() throws Exception {
        Activity player = openPlayer();
        tapRow(player, 0);

        press(player, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, AudioHost.audioService.getState());
        press(player, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        // PAUSE_IF_PLAYING and PLAY_IF_PAUSED are sent as plain start intents rather than through
        // the screen's buttons; PLAY_IF_PAUSED carries the current item as its extra.
        player.startService(new Intent("quotes.of.buddha.dubapps.audio.action.PAUSE_IF_PLAYING", null, player, AudioService.class));
        AudioHost.runStartedServices();
        assertEquals(AudioService.PlaybackState.Paused, AudioHost.audioService.getState());
        player.startService(new Intent("quotes.of.buddha.dubapps.audio.action.PLAY_IF_PAUSED", null, player, AudioService.class)
                .putExtra("quotes.of.buddha.dubapps.extra.AUDIO_ITEM", AudioHost.audioService.getCurrentItem()));
        AudioHost.runStartedServices();
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        // From the first row, next moves to the second chant and prev moves back to the first.
        press(player, R.id.next);
        assertEquals("Second chant", AudioHost.audioService.getCurrentItem().title);
        press(player, R.id.prev);
        assertEquals("First chant", AudioHost.audioService.getCurrentItem().title);

        // Stop is a menu item, so it goes through onOptionsItemSelected; afterwards the play
        // button must be visible again.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        AudioHost.runStartedServices();
        assertEquals(AudioService.PlaybackState.Stopped, AudioHost.audioService.getState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void repeatAndShuffleAreKeptAndTheEndOfATrackFollowsRepeat() throws Exception {
        Activity player = openPlayer();
        // One press sets repeat to ONE_TRACK and saves it under REPEAT_MODE in the activity's
        // preferences; a later second press gives ALL_TRACKS.
        press(player, R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, AudioHost.audioService.getRepeatMode());
        assertEquals("ONE_TRACK", player.getSharedPreferences("quotes.of.buddha.dubapps.AudioActivity", 0).getString("REPEAT_MODE", null));

        tapRow(player, 1);
        // TRACK_MILLIS + 100 ms runs past the end of the 3000 ms track; with ONE_TRACK the second
        // chant restarts and the state stays Playing.
        AudioHost.play(AudioHost.TRACK_MILLIS + 100);
        assertEquals("Second chant", AudioHost.audioService.getCurrentItem().title);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());

        press(player, R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, AudioHost.audioService.getRepeatMode());
        // With ALL_TRACKS, the end of the second chant moves on to the next row, the first talk.
        AudioHost.play(AudioHost.TRACK_MILLIS + 100);
        assertEquals("The first talk", AudioHost.audioService.getCurrentItem().title);

        press(player, R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, AudioHost.audioService.getShuffleMode());
        assertEquals("SHUFFLE", player.getSharedPreferences("quotes.of.buddha.dubapps.AudioActivity", 0).getString("PLAYLIST_MODE", null));
    }

    @Test
    public void refreshExpandsTheFeedEntryIntoItsEpisodes() throws Exception {
        Activity player = openPlayer();
        // The served feed is the file under ROOT with one title replaced, so the refreshed row can
        // be told apart from the stored one.
        server.answer("/podcasts/audioplayer.xml", "application/rss+xml",
                new String(java.nio.file.Files.readAllBytes(LocalWebServer.ROOT.resolve("podcasts/audioplayer.xml")), "UTF-8")
                        .replace("The second talk", "A new talk"));
        player.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        AudioHost.runStartedServices();

        RecyclerView rows = list(player);
        assertEquals(4, rows.getAdapter().getItemCount());
        // Row 3 is scrolled into view and the looper idled so its view holder exists before its
        // title is read.
        rows.scrollToPosition(3);
        AudioHost.idle();
        assertEquals("A new talk", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.row_title)).getText().toString());
        // After the refresh, the manager's stored status must read SAVED.
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1608658380_661e93bc74_PlaylistManager.readStatus(player));
    }
}
