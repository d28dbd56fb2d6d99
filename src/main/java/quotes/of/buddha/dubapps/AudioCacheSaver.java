/*
 * Each FILENAME intent is handled on the IntentService worker thread, after onStartCommand has put
 * the service in the foreground; onDestroy, on the main thread, reaches a save in progress through
 * the shared task field and cancels it.
 */
package quotes.of.buddha.dubapps;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the audio cache map registered under the intent's FILENAME to the app's private file of
 * that name, in the foreground (it is started with startForegroundService), and broadcasts
 * SAVED, CANCELLED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * The running save's cancel flag; volatile because the worker thread sets it and onDestroy
     * reads it, and null while no save runs.
     */
    private volatile DownloadTask task;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called before the intent is queued, since a service started with startForegroundService
        // must enter the foreground promptly.
        startForeground(R.id.audio_cache_save_notification,
                new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent != null ? intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME") : null;
        AudioCacheMap map = AudioCacheService.findCache(filename);
        // Stays ERROR when findCache returns null or save throws IOException.
        String result = "ERROR";
        if (map != null) {
            task = new CancelFlag();
            try {
                map.save(this, filename, task);
                // A cancelled save returns normally, so only the flag tells CANCELLED from SAVED.
                result = task.isCancelled() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so that onDestroy cannot cancel a save that has finished.
            task = null;
        }
        Intent broadcast = new Intent("quotes.of.buddha.dubapps.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("quotes.of.buddha.dubapps.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        DownloadTask running = task;
        if (running != null) {
            running.cancel();
        }
        super.onDestroy();
    }
}
