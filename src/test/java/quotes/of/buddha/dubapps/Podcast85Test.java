package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Podcast85Test {
    static final Class<? extends Activity> LIST = Podcast_1585598269_c900c22827.class;
    static final Class<? extends Activity> EPISODE = Podcast_1585598269_c900c22827_Episode.class;

    @Rule
    public LocalWebServer server = new LocalWebServer();

    @Before
    public void startHost() {
        PodcastScreens.startHost();
    }

    @Test
    public void theListShowsTheFeedsEpisodesAndPlaysOneFromItsMenu() throws Exception {
        Activity list = PodcastScreens.openList(LIST);
        assertEquals(Arrays.asList("Dharma Talks: episode one", "Dharma Talks: episode two"), PodcastScreens.rowTitles(list));

        PodcastScreens.pick(list, 1, PodcastScreens.STREAM_GROUP);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertEquals("Dharma Talks: episode two", AudioHost.audioService.getCurrentItem().title);
        assertEquals("Streaming", PodcastScreens.rowStatus(list, 1));
    }

    @Test
    public void theOptionsMenuRefreshesStopsSharesAndOpensThePreferences() throws Exception {
        Activity list = PodcastScreens.openList(LIST);
        server.answer("/podcasts/dharma_talks.xml", "application/rss+xml",
                new String(java.nio.file.Files.readAllBytes(LocalWebServer.ROOT.resolve("podcasts/dharma_talks.xml")), "UTF-8")
                        .replace("episode two", "a new episode"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        AudioHost.runStartedServices();
        assertEquals("Dharma Talks: a new episode", PodcastScreens.rowTitles(list).get(1));

        PodcastScreens.pick(list, 0, PodcastScreens.STREAM_GROUP);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        AudioHost.runStartedServices();
        assertEquals(AudioService.PlaybackState.Stopped, AudioHost.audioService.getState());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals(Intent.ACTION_SEND, shadowOf(list).getNextStartedActivity().getAction());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEpisodeScreenShowsTheTappedEpisodeAndPlaysAndPausesIt() throws Exception {
        Activity list = PodcastScreens.openList(LIST);
        Activity episode = PodcastScreens.openEpisode(list, EPISODE, 1);
        assertEquals("Dharma Talks: episode two", PodcastScreens.text(episode, R.id.title_text));
        assertEquals("2 of 2", PodcastScreens.text(episode, R.id.track_text));

        PodcastScreens.press(episode, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertEquals("Dharma Talks: episode two", AudioHost.audioService.getCurrentItem().title);
        PodcastScreens.press(episode, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, AudioHost.audioService.getState());
    }

    @Test
    public void inDownloadModeTheEpisodeIsDownloadedThenPlaysFromItsFileAndDeleteRemovesIt() throws Exception {
        PodcastScreens.setPlayMode(PlayMode.DOWNLOAD);
        Activity list = PodcastScreens.openList(LIST);
        Activity episode = PodcastScreens.openEpisode(list, EPISODE, 0);
        PodcastScreens.press(episode, R.id.play);
        PodcastScreens.finishDownloads();

        String uri = LocalWebServer.BASE + "/audio/episode1.wav";
        assertTrue(AudioHost.cacheService.isDownloaded(uri));
        File file = new File(AudioHost.cacheService.getFilePath(uri));
        assertTrue(file.exists());
        assertEquals("Downloaded", PodcastScreens.text(episode, R.id.status_text));
        PodcastScreens.press(episode, R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, AudioHost.audioService.getState());
        assertTrue(AudioHost.audioService.isPlayingLocalFile());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        AudioHost.runStartedServices();
        PodcastScreens.pick(list, 0, 19);
        AudioCacheTest.finishBackgroundWork();
        assertFalse(file.exists());
        assertFalse(AudioHost.cacheService.isDownloaded(uri));
    }
}
