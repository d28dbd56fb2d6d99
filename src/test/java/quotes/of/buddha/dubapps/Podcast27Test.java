/*
 * Binds the shared podcast jobs to one podcast: its list, episode and playlist-manager classes,
 * its title, its feed file on the local server and its first episode's audio address, so every
 * inherited test runs against it.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;

public class Podcast27Test extends PodcastJobsTest {
    @Override
    Class<? extends Activity> list() {
        return Podcast_1586703627_c28b615d9a.class;
    }

    @Override
    Class<? extends Activity> episode() {
        return Podcast_1586703627_c28b615d9a_Episode.class;
    }

    @Override
    String title() {
        return "Guided Meditations";
    }

    @Override
    String feed() {
        return "guided_meditations.xml";
    }

    @Override
    String firstEpisodeUri() {
        return LocalWebServer.BASE + "/audio/episode2.wav";
    }

    @Override
    Class<? extends android.app.IntentService> manager() {
        return Podcast_1586703627_c28b615d9a_PlaylistManager.class;
    }
}
