/*
 * Binds the shared podcast jobs to one podcast by returning its list, episode and playlist-manager
 * classes, its title, its feed file and its first episode's audio address. It also adds one test:
 * on the second episode's screen it selects the context item with id 11, completes the pending
 * downloads, and expects that episode to be playing.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;

public class Podcast09Test extends PodcastJobsTest {
    @Override
    Class<? extends Activity> list() {
        return Podcast_1609609710_f57094e97c.class;
    }

    @Override
    Class<? extends Activity> episode() {
        return Podcast_1609609710_f57094e97c_Episode.class;
    }

    @Override
    String title() {
        return "Daily Reflections";
    }

    @Override
    String feed() {
        return "daily_reflections.xml";
    }

    @Override
    String firstEpisodeUri() {
        return LocalWebServer.BASE + "/audio/episode1.wav";
    }

    @Override
    Class<? extends android.app.IntentService> manager() {
        return Podcast_1609609710_f57094e97c_PlaylistManager.class;
    }

    /** The play intent that a finished download sends names this playlist, so the service plays it. */
    @Test
    public void downloadAndPlayFromTheEpisodeMenuPlaysTheEpisodeWhenTheDownloadEnds() throws Exception {
        Activity list = PodcastScreens.openList(list());
        Activity episode = PodcastScreens.openEpisode(list, episode(), 1);
        episode.onContextItemSelected(new RoboMenuItem(11));
        // Runs the started services, the cache's background work and the services again, so both
        // the download and what its end sends have run before the asserts.
        PodcastScreens.finishDownloads();

        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertEquals(title() + ": episode two", AudioHost.audioService.getCurrentItem().title);
    }
}
