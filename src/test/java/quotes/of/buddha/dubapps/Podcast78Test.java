/*
 * Supplies the shared podcast jobs with one podcast's list, episode and playlist-manager classes,
 * its title, its feed file on the local server and its first episode's audio address, and every
 * inherited test then runs against these.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;

public class Podcast78Test extends PodcastJobsTest {
    @Override
    Class<? extends Activity> list() {
        return Podcast_1586703678_9b5c7d1268.class;
    }

    @Override
    Class<? extends Activity> episode() {
        return Podcast_1586703678_9b5c7d1268_Episode.class;
    }

    @Override
    String title() {
        return "Sutta Readings";
    }

    @Override
    String feed() {
        return "sutta_readings.xml";
    }

    @Override
    String firstEpisodeUri() {
        return LocalWebServer.BASE + "/audio/episode3.wav";
    }

    @Override
    Class<? extends android.app.IntentService> manager() {
        return Podcast_1586703678_9b5c7d1268_PlaylistManager.class;
    }
}
