/*
 * Runs the FileDownloader intent service synchronously under Robolectric and checks, through the
 * local broadcasts it sends, how a download from the LocalWebServer rule ends. A whole file yields
 * DOWNLOADING, PROGRESS and DOWNLOADED. A refused content type, a 404 or absent parameters each
 * yield ERROR, and a cancel request yields CANCELLED. record must register its receiver before the
 * service runs. download calls onHandleIntent on the test thread and then drains the main looper
 * so the queued broadcasts arrive, and actions cuts each action down to its last word for
 * comparison.
 */
package quotes.of.buddha.dubapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Every extra key and broadcast action is one of these prefixes plus a word, for example EXTRA
     * + "TO_PATH".
     */
    static final String EXTRA = "quotes.of.buddha.dubapps.extra.";
    static final String BROADCAST = "quotes.of.buddha.dubapps.FileDownloader.broadcast.";

    /**
     * The rule starts the server before each test and stops it after, so answers set by one test
     * never reach another.
     */
    @Rule
    public LocalWebServer server = new LocalWebServer();

    @org.junit.Before
    public void reset() {
        AppState.reset();
    }

    /** Records the local broadcasts with the given actions. */
    static List<Intent> record(String... actions) {
        // The list fills on the main looper as broadcasts are delivered, in arrival order, so
        // callers read it only after idling that looper.
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // An intent with categories matches only a filter holding all of them, so adding DEFAULT
        // lets broadcasts that carry that category match as well as those with none.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    static List<String> actions(List<Intent> intents) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : intents) {
            // Keeps the text after the last dot, so
            // "quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS" becomes "PROGRESS".
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    static void download(Intent intent) {
        // The download finishes before this call returns, because onHandleIntent runs here rather
        // than on the service's worker thread; only delivery of its broadcasts waits for the idle
        // below.
        Robolectric.buildIntentService(FileDownloader.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent downloadIntent(String uri, String toPath) {
        // An explicit intent with no action; the two extras give the source and the destination
        // the service reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
        intent.putExtra(EXTRA + "FROM_URI", uri);
        intent.putExtra(EXTRA + "TO_PATH", toPath);
        return intent;
    }

    @Test
    public void aDownloadArrivesWholeWithItsBroadcasts() throws Exception {
        List<Intent> broadcasts = record(BROADCAST + "DOWNLOADING", BROADCAST + "PROGRESS", BROADCAST + "DOWNLOADED", BROADCAST + "ERROR");
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        Intent intent = downloadIntent(LocalWebServer.BASE + "/audio/episode1.wav", folder.getAbsolutePath());
        // The downloader knows nothing of this extra; the test expects every broadcast to carry
        // the caller's extras back.
        intent.putExtra("caller", "echoed");
        download(intent);

        // Exactly three broadcasts in this order, so a whole download sends a single PROGRESS and
        // no ERROR.
        assertEquals(Arrays.asList("DOWNLOADING", "PROGRESS", "DOWNLOADED"), actions(broadcasts));
        File file = new File(folder, "episode1.wav");
        // TO_PATH was given as a folder, and the DOWNLOADED broadcast reports the full path of the
        // file, named after the last segment of the URI.
        assertEquals(file.getAbsolutePath(), broadcasts.get(2).getStringExtra(EXTRA + "TO_PATH"));
        assertArrayEquals(Files.readAllBytes(LocalWebServer.ROOT.resolve("audio/episode1.wav")), Files.readAllBytes(file.toPath()));
        // Both counts equal the file length; the default of 0 means a missing extra fails unless
        // the file is empty.
        assertEquals(file.length(), broadcasts.get(1).getLongExtra(EXTRA + "PROGRESS_BYTES", 0));
        assertEquals(file.length(), broadcasts.get(1).getLongExtra(EXTRA + "TOTAL_BYTES", 0));
        for (Intent broadcast : broadcasts) {
            assertEquals("echoed", broadcast.getStringExtra("caller"));
        }
    }

    @Test
    public void aRefusedTypeAFailedConnectionAndMissingParametersEndInError() throws Exception {
        List<Intent> broadcasts = record(BROADCAST + "DOWNLOADED", BROADCAST + "ERROR");
        // The answer's type carries a charset parameter, while the refused list holds plain
        // "text/html", so the downloader is expected to refuse the type despite the parameter.
        server.answer("/page.html", "text/html; charset=utf-8", "<html></html>");
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "episode.wav");

        Intent refused = downloadIntent(LocalWebServer.BASE + "/page.html", target.getAbsolutePath());
        refused.putStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
        download(refused);
        // No answer and no file exist for this path, so the server returns 404, which the error
        // message must contain.
        download(downloadIntent(LocalWebServer.BASE + "/audio/missing.wav", target.getAbsolutePath()));
        // A null source URI fails before any connection, with the invalid-parameters string
        // resource as its message.
        download(downloadIntent(null, target.getAbsolutePath()));

        assertEquals(Arrays.asList("ERROR", "ERROR", "ERROR"), actions(broadcasts));
        assertEquals("Unacceptable content-type.", broadcasts.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertTrue(broadcasts.get(1).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_parameters),
                broadcasts.get(2).getStringExtra(EXTRA + "ERROR_MESSAGE"));
        // None of the three failures may leave a file at the target.
        assertFalse(target.exists());
    }

    @Test
    public void cancelStopsTheDownloadOfItsUri() {
        List<Intent> broadcasts = record(BROADCAST + "DOWNLOADED", BROADCAST + "CANCELLED", BROADCAST + "ERROR");
        String uri = LocalWebServer.BASE + "/audio/episode2.wav";
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
        // The cancel request carries FROM_URI explicitly as null; the test expects it to stop the
        // download that follows.
        Intent cancel = new Intent("quotes.of.buddha.dubapps.FileDownloader.action.CANCEL");
        cancel.putExtra(EXTRA + "FROM_URI", (String) null);
        // onStartCommand runs on the calling thread, ahead of the worker queue, which is where a
        // cancel has to be seen to stop work that is already queued.
        downloader.onStartCommand(cancel, 0, 1);
        // The worker gets the cancel request too, after onStartCommand has handled it.
        downloader.onHandleIntent(cancel);
        // This download comes after the cancel and is expected to end in CANCELLED rather than
        // DOWNLOADED.
        downloader.onHandleIntent(downloadIntent(uri, RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();

        // Two CANCELLED broadcasts are expected: the first answers the cancel request, the second
        // carries the URI of the stopped download.
        assertEquals(Arrays.asList("CANCELLED", "CANCELLED"), actions(broadcasts));
        assertEquals(uri, broadcasts.get(1).getStringExtra(EXTRA + "FROM_URI"));
    }
}
