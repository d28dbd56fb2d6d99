/*
 * Downloads a URI to a local file on the IntentService worker thread and reports each stage
 * through local broadcasts. onHandleIntent reads the request extras and calls downloadFile, which
 * works out the destination, holds a Wi-Fi lock, and hands the transfer to DownloadHelper with a
 * ProgressTracker that posts PROGRESS broadcasts. Cancel requests are matched in onStartCommand on
 * the main thread against the volatile fromUri, timestamp and cancelled fields of the running job.
 * Each broadcast copies the extras of the originating intent, so receivers can match replies to
 * their requests.
 */
package quotes.of.buddha.dubapps;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * URI and timestamp of the running job: onHandleIntent writes them on the worker thread and
     * onStartCommand reads them on the main thread, hence volatile.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Set to true by a matching cancel or by onDestroy and never reset to false in this class.
     */
    private volatile boolean cancelled = false;

    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download, so a cancel only flags the tracker of the transfer in progress.
     */
    ProgressTracker progressTracker;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the destination file on success, or when an existing file is kept. Returns null when
     * an argument is null or on IOException, after the ERROR broadcast. A directory toPath gets a
     * name guessed from the URI, for example "/sdcard/x" plus ".../a.mp3" becomes
     * "/sdcard/x/a.mp3".
     */
    private File downloadFile(String fromUri, String toPath, String expectedType, Collection<String> unexpectedTypes, boolean overwrite, Intent sourceIntent) {
        if (fromUri != null && toPath != null) {
            File dest = new File(toPath);
            if (dest.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                dest = new File(dest, filename);
            }

            File outFile = dest;
            // With overwrite off, an existing file is returned at once, with no network access and
            // no broadcast.
            if (!overwrite && dest.exists()) {
                return outFile;
            }

            // Keeps the Wi-Fi radio fully on while the transfer runs.
            WifiManager.WifiLock lock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

            try {
                if (lock != null) {
                    // Not reference-counted, so the single release in finally frees the lock
                    // however many times it was acquired.
                    lock.setReferenceCounted(false);
                    try {
                        lock.acquire();
                    } catch (UnsupportedOperationException uoe) {
                        uoe.printStackTrace();
                    }
                }
                Intent intent = new Intent();
                intent.setAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory("android.intent.category.DEFAULT");
                if (sourceIntent != null) {
                    intent.putExtras(sourceIntent.getExtras());
                }
                intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fromUri);
                intent.putExtra("quotes.of.buddha.dubapps.extra.TO_PATH", outFile.getAbsolutePath());
                // DOWNLOADING goes out before connecting and carries the resolved absolute path,
                // not the raw TO_PATH extra.
                broadcastManager.sendBroadcast(intent);
                progressTracker = new ProgressTracker(fromUri, new Intent(sourceIntent));
                if (fromUri != null) {
                    // Passes the accept type and two timeouts, 30000 and 60000 ms, to
                    // DownloadHelper.
                    HttpURLConnection connection = DownloadHelper.connect(fromUri, expectedType, null, 30000, 60000);
                    if (connection != null) {
                        // Content-type is checked only when a list of unacceptable types was
                        // supplied. A match throws FileNotFoundException, an IOException, so the
                        // catch below turns it into an ERROR broadcast and a null result.
                        if (unexpectedTypes == null || !DownloadHelper.hasUnacceptableContentType(connection, unexpectedTypes)) {
                            DownloadHelper.download(connection, outFile, progressTracker);
                        } else {
                            connection.disconnect();
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }
                    }
                    return outFile;
                }
                throw new IllegalArgumentException("spec cannot be null");
            } catch (IOException ioe) {
                ioe.printStackTrace();
                broadcastError(fromUri, ioe.getMessage(), sourceIntent);
            } finally {
                // Released only if held, because acquire may have thrown
                // UnsupportedOperationException.
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }
            }
        }
        return null;
    }

    private void broadcastCancelled(String fromUri, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent.getExtras());
        }
        intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fromUri);
        intent.putExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the current tracker, so the next onProgress call reports
        // cancellation to DownloadHelper.
        cancelled = true;
        if (progressTracker != null) {
            progressTracker.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel requests are fully handled in onStartCommand.
        if ("quotes.of.buddha.dubapps.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // A missing TIMESTAMP gives 0, which lets any cancel request match this job. OVERWRITE
        // defaults to true.
        fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
        timestamp = intent.getLongExtra("quotes.of.buddha.dubapps.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("quotes.of.buddha.dubapps.extra.TO_PATH");
        String expectedType = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ACCEPT_HEADER");
        ArrayList<String> unexpectedTypes = intent.getStringArrayListExtra("quotes.of.buddha.dubapps.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.OVERWRITE", true);
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File outFile = downloadFile(fromUri, toPath, expectedType, unexpectedTypes, overwrite, intent);
        // Cancellation wins over a returned file. A null file without cancellation sends nothing
        // here, because downloadFile has already broadcast ERROR.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
        } else if (outFile != null) {
            String outPath = outFile.getAbsolutePath();
            Intent downloaded = new Intent();
            downloaded.setAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADED");
            downloaded.addCategory("android.intent.category.DEFAULT");
            if (intent != null) {
                downloaded.putExtras(intent.getExtras());
            }
            downloaded.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fromUri);
            downloaded.putExtra("quotes.of.buddha.dubapps.extra.TO_PATH", outPath);
            broadcastManager.sendBroadcast(downloaded);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("quotes.of.buddha.dubapps.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                long timestamp = intent.getLongExtra("quotes.of.buddha.dubapps.extra.TIMESTAMP", 0);
                // A cancel matches when either timestamp is 0 or the cancel is not older than the
                // job. For example, cancel 5 against job 3 matches, but cancel 2 against job 3
                // does not.
                boolean matchingTimestamps = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
                // A null URI cancels whatever is running, while an empty URI cancels nothing.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && matchingTimestamps)) {
                    cancelled = true;
                    if (progressTracker != null) {
                        progressTracker.cancelled = true;
                    }
                    // Reports the running job's URI, not the URI from the cancel intent, then asks
                    // the service to stop.
                    broadcastCancelled(this.fromUri, intent);
                    stopSelf();
                }
            }
        }
        // Cancel intents are still queued here, which is why onHandleIntent returns early on the
        // CANCEL action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Progress callback for one download: it records the total size, posts PROGRESS broadcasts and
     * returns the cancel flag to DownloadHelper.
     */
    final class ProgressTracker implements DownloadHelper.ProgressCallback {
        boolean cancelled;
        private String fromUri;
        private Intent sourceIntent;
        private long totalBytes;

        ProgressTracker(String fromUri, Intent sourceIntent) {
            this.fromUri = fromUri;
            this.sourceIntent = sourceIntent;
        }

        @Override
        public final int getBufferSize() {
            // Asks for a buffer of 5% of the total size, but never less than 2097152 bytes. For
            // example, a total of 100000000 gives 5000000, and a total of 0 gives 2097152.
            return Math.max((int)(((double) totalBytes) * 0.05d), 2097152);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no more PROGRESS broadcasts are sent, but the flag is still returned
            // so the transfer can stop.
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS");
                intent.addCategory("android.intent.category.DEFAULT");
                if (sourceIntent != null) {
                    intent.putExtras(sourceIntent.getExtras());
                }
                intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fromUri);
                intent.putExtra("quotes.of.buddha.dubapps.extra.PROGRESS_BYTES", progressBytes);
                intent.putExtra("quotes.of.buddha.dubapps.extra.TOTAL_BYTES", totalBytes);
                FileDownloader.this.broadcastManager.sendBroadcast(intent);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }
}
