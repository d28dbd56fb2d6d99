/*
 * Points the shared podcast jobs at one podcast by returning its list, episode and
 * playlist-manager classes, its title, its feed file on the local server and the audio address of
 * its first episode.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;

public class Podcast85Test extends PodcastJobsTest {
    @Override
    Class<? extends Activity> list() {
        return Podcast_1585598269_c900c22827.class;
    }

    @Override
    Class<? extends Activity> episode() {
        return Podcast_1585598269_c900c22827_Episode.class;
    }

    @Override
    String title() {
        return "Dharma Talks";
    }

    @Override
    String feed() {
        return "dharma_talks.xml";
    }

    @Override
    String firstEpisodeUri() {
        return LocalWebServer.BASE + "/audio/episode1.wav";
    }

    @Override
    Class<? extends android.app.IntentService> manager() {
        return Podcast_1585598269_c900c22827_PlaylistManager.class;
    }
}
