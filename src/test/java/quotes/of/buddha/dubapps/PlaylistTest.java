/*
 * Tests Playlist with its builder, LoadTask and AudioItem. They cover how next and previous behave
 * at the ends under each advance and repeat mode, and that shuffled play visits each track once.
 * They check that indexes outside the list give null or -1, and that a saved playlist loads back
 * equal with its repeat mode and current index. Missing and malformed files must throw, and a feed
 * track must be expanded into episodes read from the local web server. threeTracks builds the
 * fixture most tests share.
 */
package quotes.of.buddha.dubapps;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @Rule
    public LocalWebServer server = new LocalWebServer();

    private final Application app = RuntimeEnvironment.getApplication();

    static Playlist threeTracks() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("rules", "Rules");
        // Three tracks with titles only; the description and type arrays are empty.
        builder.addTracks(new String[]{"a.wav", "b.wav", "c.wav"}, new String[]{"A", "B", "C"}, new String[0], new String[0]);
        return builder.build();
    }

    @Test
    public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
        Playlist playlist = threeTracks();
        // With no current track, an automatic next goes to the first track, and previous from the
        // first wraps to the last.
        assertTrue(playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals("no track yet: the first", 0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals("before the first, the last", 2, playlist.getCurrentIndex());

        // In the starting repeat mode, an automatic next at the last track returns false and stays
        // put, while a manual next wraps to 0.
        assertFalse("at the end a track stops", playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.next(Playlist.AdvanceMode.MANUAL));
        assertEquals("a manual next starts over", 0, playlist.getCurrentIndex());

        playlist.setCurrentIndex(2);
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        // ONE_TRACK keeps an automatic next on the same track, but a manual next still moves on.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.next(Playlist.AdvanceMode.MANUAL));
        assertEquals("a manual next leaves a repeated track", 1, playlist.getCurrentIndex());

        // An empty playlist cannot advance, even manually.
        assertFalse(new Playlist.PlaylistBuilder("empty", "").build().next(Playlist.AdvanceMode.MANUAL));
    }

    @Test
    public void shuffledPlayGoesThroughEveryTrackOnceStartingFromTheCurrent() {
        Playlist playlist = threeTracks();
        playlist.setCurrentIndex(1);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // The shuffle is made with index 1 current, and the loop starts its record at 1, so the
        // automatic nexts must visit 0 and 2.
        playlist.shuffle();
        List<Integer> played = new ArrayList<>(Arrays.asList(1));
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        while (playlist.next(Playlist.AdvanceMode.AUTOMATIC)) {
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(played));
        // A set of three values and a list of three entries together prove that no track played
        // twice.
        assertEquals(3, played.size());

        Playlist other = threeTracks();
        // matches holds even though one playlist is shuffled and the other is not.
        assertTrue(playlist.matches(other));
        other.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        Playlist.resetComparison();
        // Both shuffled orders are random, so the test asserts only that isEqualTo and
        // hasSameOrder agree, not what they return.
        assertEquals(playlist.isEqualTo(other), playlist.hasSameOrder(other));
        playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        other.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        // In sequential mode both playlists compare in their stored order, which is the same.
        assertTrue(playlist.hasSameOrder(other));
    }

    @Test
    public void indexesOutsideTheListFindNothing() {
        Playlist playlist = threeTracks();
        assertNull(playlist.getItem(-1));
        assertNull(playlist.getItem(3));
        assertNull(playlist.getUri(3));
        playlist.setCurrentIndex(7);
        // An index outside the list leaves no current track rather than clamping to the last one.
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(playlist.getCurrentItem());
        assertEquals(2, playlist.indexOf("c.wav"));
        assertEquals(-1, playlist.indexOf("d.wav"));
        assertEquals(-1, playlist.indexOf(AudioItem.empty()));
        // An empty item is not found in the list, and is not the same as another empty item.
        assertFalse(AudioItem.empty().isSameAs(AudioItem.empty()));
        assertTrue(Playlist.isExpandable(app, R.array.Audioplayer_1608658380_661e93bc74_track_types,
                R.array.Audioplayer_1608658380_661e93bc74_track_files));
    }

    @Test
    public void aSavedListLoadsBackAndABadFileFails() throws Exception {
        Playlist playlist = threeTracks();
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(1);
        // Saves into the app's files directory under the given name.
        new Playlist.LoadTask(playlist).save(app, "rules.json");

        Playlist.LoadTask load = new Playlist.LoadTask();
        load.load(app, "rules.json");
        Playlist loaded = load.toPlaylist(app);
        assertTrue(loaded.isEqualTo(playlist));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        // The current index survives the save and load, and so does the current item's title.
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals("B", loaded.getCurrentItem().title);

        try {
            // A missing file must throw FileNotFoundException specifically.
            new Playlist.LoadTask().load(app, "none.json");
            fail();
        } catch (FileNotFoundException expected) {
            // A missing file is not found.
        }
        // Mode 0 is MODE_PRIVATE; the file holds text that is not JSON.
        app.openFileOutput("bad.json", 0).write("not json".getBytes());
        Playlist.LoadTask bad = new Playlist.LoadTask();
        try {
            bad.load(app, "bad.json");
            fail();
        } catch (IOException expected) {
            // A failed load both throws and marks the task as failed.
            assertTrue(bad.hasFailed());
        }
    }

    @Test
    public void buildingExpandsAFeedIntoItsEpisodesAndFailsOnAnUnreadableOne() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("feed", "Feed");
        // The second track is a feed URL typed FEED, while the first is a plain file.
        builder.addTracks(new String[]{"intro.wav", LocalWebServer.BASE + "/podcasts/audioplayer.xml"},
                new String[]{"Intro", "Talks"}, new String[]{"", ""}, new String[]{"file", "FEED"});
        Playlist playlist = builder.build();
        // Three items: the intro plus two episodes, so the feed track is replaced by its episodes.
        assertEquals(3, playlist.size());
        AudioItem episode = playlist.getItem(1);
        // Index 1 is the first episode, titled from the feed rather than "Talks".
        assertEquals("The first talk", episode.title);
        assertEquals(LocalWebServer.BASE + "/audio/episode1.wav", episode.uri);
        assertEquals(1, episode.duration);
        assertEquals("Mon, 14 Dec 2026 09:00:00 +0000", episode.date);


        Playlist.PlaylistBuilder missing = new Playlist.PlaylistBuilder("missing", "");
        missing.addTracks(new String[]{LocalWebServer.BASE + "/podcasts/none.xml"}, new String[]{""}, new String[]{""}, new String[]{"feed"});
        // An unreadable feed, a 404 here, makes build return null for the whole playlist.
        assertNull(missing.build());
    }
}
