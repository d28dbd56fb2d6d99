/*
 * Robolectric tests of AudioCacheService together with its helper IntentServices. Each test drives
 * the service through onStartCommand or direct calls, then runs whichever helper it started
 * (downloader, loader, saver or updater) on this thread with runStarted, and checks statuses,
 * files and broadcasts. A LocalWebServer rule serves the audio. Before each test, AppState.reset
 * clears static broadcast and cache state and shared storage is marked mounted.
 */
package quotes.of.buddha.dubapps;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * These prefixes must match the names the service uses for its actions and extras.
     */
    static final String ACTION = "quotes.of.buddha.dubapps.AudioCache.action.";
    static final String EXTRA = "quotes.of.buddha.dubapps.extra.";
    /**
     * A served episode that the download test expects to be 8044 bytes long.
     */
    static final String EPISODE = LocalWebServer.BASE + "/audio/episode1.wav";

    @Rule
    public LocalWebServer server = new LocalWebServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        // Resetting first keeps receivers and cache maps left by earlier tests from leaking into
        // this one.
        AppState.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the next service that was started, when it is of this class, on this thread. */
    static <T extends android.app.IntentService> Intent runStarted(Class<T> serviceClass) {
        // Robolectric only records started services. This takes the next recorded one and fails if
        // it belongs to another class.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        T service = Robolectric.buildIntentService(serviceClass, started).create().get();
        try {
            // onHandleIntent is protected and would normally run on the IntentService's worker, so
            // it is called by reflection here. The main looper is then idled so work the handler
            // posted, such as broadcasts, is delivered.
            serviceClass.getDeclaredMethod("onHandleIntent", Intent.class).invoke(service, started);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Waits for the delete task off the main thread and delivers its result. */
    static void finishBackgroundWork() throws InterruptedException {
        // A fixed wait of 50 × 20 ms, about one second, idling the main looper each time so a
        // result posted from the background gets run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent command(String action, String uri) {
        Intent intent = new Intent(ACTION + action);
        intent.putExtra(EXTRA + "FROM_URI", uri);
        return intent;
    }

    @Test
    public void downloadTakesAnEpisodeToDownloadedAndDeleteRemovesIt() throws Exception {
        List<Intent> broadcasts = DownloadsTest.record("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED",
                "quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED");
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent download = command("DOWNLOAD", EPISODE);
        download.putExtra(EXTRA + "AUTOPLAY", true);
        // An immutable pending broadcast with action "autoplay"; the test later expects it as the
        // first broadcast sent, once the download has finished.
        download.putExtra(EXTRA + "AUTOPLAY_INTENT", PendingIntent.getBroadcast(app, 0, new Intent("autoplay"), PendingIntent.FLAG_IMMUTABLE));
        cache.onStartCommand(download, 0, 1);

        // The episode is queued and the service is in the foreground before any download runs.
        assertEquals(CacheItem.CacheState.QUEUED, cache.getStatus(EPISODE));
        assertNotNull(shadowOf(cache).getLastForegroundNotification());
        runStarted(FileDownloader.class);

        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getStatus(EPISODE));
        assertTrue(cache.isDownloaded(EPISODE));
        File file = new File(cache.getFilePath(EPISODE));
        // 8044 bytes, the full served file.
        assertEquals(8044, file.length());
        assertTrue(shadowOf(cache).isForegroundStopped());
        assertEquals("autoplay", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // DELETE works off the main thread, so the test waits before checking the file and the
        // status.
        cache.onStartCommand(command("DELETE", EPISODE), 0, 2);
        finishBackgroundWork();
        assertFalse(file.exists());
        assertFalse(cache.isDownloaded(EPISODE));
        // Exactly DOWNLOADED and then DELETED, in that order.
        assertEquals(java.util.Arrays.asList("DOWNLOADED", "DELETED"), DownloadsTest.actions(broadcasts));
    }

    @Test
    public void aFailedDownloadTellsTheScreensItsEpisodeAndMessage() {
        List<Intent> broadcasts = DownloadsTest.record("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // The server has no such file, so the download fails with a 404. The error broadcast must
        // name the episode in FROM_URI and carry a message containing "404".
        String missing = LocalWebServer.BASE + "/audio/missing.wav";
        cache.onStartCommand(command("DOWNLOAD", missing), 0, 1);
        runStarted(FileDownloader.class);

        assertEquals(CacheItem.CacheState.ERROR, cache.getStatus(missing));
        assertEquals(missing, broadcasts.get(0).getStringExtra(EXTRA + "FROM_URI"));
        assertTrue(broadcasts.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
    }

    @Test
    public void anEpisodeAlreadyInTheCacheIsNotDownloadedAgain() throws Exception {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        File file = new File(cache.getFilePath(EPISODE));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // A retained key whose file already exists counts as cached. download returns true, the
        // status becomes READY, no downloader starts and no foreground notification appears.
        cache.setRetained(EPISODE, true);

        assertTrue(cache.download(EPISODE, false, false, null));
        assertEquals(CacheItem.CacheState.READY, cache.getStatus(EPISODE));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull("no download, no foreground", shadowOf(cache).getLastForegroundNotification());
    }

    @Test
    public void aSavedCacheLoadsBackWithTheSameItems() {
        AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
        // Selecting a cache starts AudioCacheLoader, which is run before the items are changed.
        first.selectCache("saved_cache.dat");
        runStarted(AudioCacheLoader.class);
        first.setRetained(EPISODE, true);
        first.setProgressAndStatus(EPISODE, 1500, CacheItem.CacheState.DOWNLOADED);
        // SAVE_CACHE starts AudioCacheSaver, which is expected to write the named file in the
        // app's files directory.
        first.onStartCommand(new Intent(ACTION + "SAVE_CACHE"), 0, 1);
        runStarted(AudioCacheSaver.class);
        assertTrue(new File(app.getFilesDir(), "saved_cache.dat").exists());

        AudioCacheService.registerCache("saved_cache.dat", null);
        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        // The second service selects the same name and runs its own loader. Retention, the
        // DOWNLOADED status and the progress of 1500 must all match what the first service saved.
        second.selectCache("saved_cache.dat");
        runStarted(AudioCacheLoader.class);
        assertTrue(second.isDownloaded(EPISODE));
        assertEquals(CacheItem.CacheState.DOWNLOADED, second.getStatus(EPISODE));
        assertEquals(1500, second.getProgress(EPISODE));
    }

    @Test
    public void setDownloadedMarksTheKeyInTheNamedCacheFile() throws Exception {
        AudioCacheMap other = new AudioCacheMap();
        other.setStatus(EPISODE, CacheItem.CacheState.DOWNLOADING);
        // The named file starts with the episode still DOWNLOADING.
        other.save(app, "other_cache.dat", null);

        // An explicit intent to AudioCacheUpdater. The startService call is only recorded, and
        // runStarted then runs it.
        Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class);
        intent.putExtra(EXTRA + "AUDIO_CACHE_FILENAME", "other_cache.dat");
        intent.putExtra(EXTRA + "KEY", EPISODE);
        intent.putExtra(EXTRA + "PATH", "/somewhere/episode1.wav");
        app.startService(intent);
        runStarted(AudioCacheUpdater.class);

        // Reloading from disk shows the updater wrote to the named file: the episode is
        // downloaded, DOWNLOADED has replaced DOWNLOADING, and the given path is stored.
        AudioCacheMap reloaded = new AudioCacheMap();
        reloaded.load(app, "other_cache.dat", null);
        assertTrue(reloaded.isDownloaded(EPISODE));
        assertEquals(CacheItem.CacheState.DOWNLOADED, reloaded.getStatus(EPISODE));
        assertEquals("/somewhere/episode1.wav", reloaded.getFilePath(EPISODE));
    }
}
