/*
 * Runs each request on the service's worker thread and ends it with one local broadcast, named by
 * appending the result to a fixed prefix, such as "…broadcast.LOADED". onDestroy, on the main
 * thread, reaches the running load through the shared task field.
 */
package quotes.of.buddha.dubapps;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the app's private audio cache file named by FILENAME into a new map, registers it with
 * {@link AudioCacheService#registerCache} under that name, and broadcasts LOADED, FILE_NOT_FOUND,
 * CANCELLED or ERROR with the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Volatile because the worker thread sets it while onDestroy reads it on the main thread.
     */
    private volatile DownloadTask task;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
        String result;
        if (filename == null || filename.length() == 0) {
            result = "ERROR";
        } else {
            AudioCacheMap map = new AudioCacheMap();
            // The flag goes into map.load, which checks it while reading; a cancelled load is
            // never registered.
            task = new CancelFlag();
            try {
                map.load(this, filename, task);
                if (task.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.registerCache(filename, map);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
                result = "ERROR";
            }
            // Cleared so that a later onDestroy has nothing to cancel.
            task = null;
        }
        Intent broadcast = new Intent("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // All the request's extras are copied, so receivers can tell which file the result is for.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        // Read once, since the worker may clear the field between the check and the cancel.
        DownloadTask running = task;
        if (running != null) {
            running.cancel();
        }
        super.onDestroy();
    }
}
