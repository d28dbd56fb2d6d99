/*
 * Background service that records one downloaded audio file in a cache index and reports the
 * outcome. For the SET_DOWNLOADED action, onHandleIntent checks three string extras (cache file
 * name, key, path), loads an AudioCacheMap from the cache file, marks the key as downloaded and
 * retained with its path, and saves the map. Every outcome is sent as a local SAVED, ERROR or
 * CANCELLED broadcast that carries the request's extras. onStartCommand runs on the main thread:
 * on Android O and later it makes the service foreground with a notification on the channel made
 * in onCreate. It also cancels the running step through the shared downloadTask when a CANCEL
 * intent arrives.
 */
package quotes.of.buddha.dubapps;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioCacheUpdater extends IntentService {

    private static final int NOTIFICATION_ID = R.id.audio_cache_save_notification;
    /**
     * Must match the channel created in onCreate, since onStartCommand builds its notification on
     * this id.
     */
    private static final String CHANNEL_ID = "audio_cache";

    /**
     * Cancel flag of the load or save now running on the worker thread. It is null between steps,
     * and onStartCommand or onDestroy cancel it from the main thread.
     */
    private DownloadTask downloadTask;
    /**
     * True only between startForeground in onStartCommand and the next stopForeground, so each
     * exit path drops the notification exactly once.
     */
    private boolean foreground;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Copies every extra of the request so receivers can tell which file and key were cancelled; a
     * null request sends a broadcast with no extras.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.CANCELLED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        if (intent != null) broadcast.putExtras(intent);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sent when an extra is missing or empty, when loading fails with an IOException, or when
     * saving throws.
     */
    private void sendErrorBroadcast(Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.ERROR");
        broadcast.addCategory("android.intent.category.DEFAULT");
        if (intent != null) broadcast.putExtras(intent);
        broadcastManager.sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set here, before any intent is handled, because every outcome is reported
        // through it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        NotificationManager mNotifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and onStartCommand only goes foreground from that level
        // too. The channel is low importance, hidden on the lock screen, with no badge, lights or
        // vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            mNotifications.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Signals any load or save still running so it can stop early.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent skips all work and only drops foreground state at the end.
        if (intent != null) {
            final String action = intent.getAction();
            if (
                    "quotes.of.buddha.dubapps.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                // The three extras are checked in order; the first null or empty one sends ERROR
                // and returns without touching the cache file.
                final String audioFile = intent.getStringExtra("quotes.of.buddha.dubapps.extra.AUDIO_CACHE_FILENAME");
                if (audioFile == null || audioFile.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }

                final String key = intent.getStringExtra("quotes.of.buddha.dubapps.extra.KEY");
                if (key == null || key.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }

                final String path = intent.getStringExtra("quotes.of.buddha.dubapps.extra.PATH");
                if (path == null || path.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }

                AudioCacheMap audioCacheMap = new AudioCacheMap();

                // load current audio cache file and add a new item to it
                final DownloadTask loadTask = new CancelFlag();
                // Publishing the flag before loading lets a CANCEL handled on the main thread stop
                // this load.
                downloadTask = loadTask;
                try {
                    audioCacheMap.load(this, audioFile, loadTask);
                    // A cancelled load returns before the entry is added, so the saved file is
                    // left unchanged.
                    if (loadTask.isCancelled()) {
                        sendCancelledBroadcast(intent);
                        downloadTask = null;
                        if (foreground) {
                            stopForeground(true);
                            foreground = false;
                        }
                        return;
                    }
                    downloadTask = null;
                } catch (FileNotFoundException e) {
                    // a missing cache file is not an error; start with an empty map
                } catch (IOException e) {
                    // Any I/O failure other than a missing file aborts before the map is changed
                    // or saved.
                    e.printStackTrace();
                    sendErrorBroadcast(intent);
                    downloadTask = null;
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }

                // Changes only the in-memory map; nothing reaches the file until save below.
                audioCacheMap.setPath(key, path);
                audioCacheMap.setRetained(key, true);
                audioCacheMap.setStatus(key, CacheItem.CacheState.DOWNLOADED);

                // save
                if (audioFile != null && audioFile.length() > 0) {
                    final DownloadTask saveTask = new CancelFlag();
                    downloadTask = saveTask;
                    try {
                        audioCacheMap.save(this, audioFile, saveTask);
                        if (saveTask.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            if (foreground) {
                                stopForeground(true);
                                foreground = false;
                            }
                            return;
                        } else downloadTask = null;
                        // The request is non-null here, so SAVED carries its extras, including the
                        // file name, key and path.
                        Intent broadcast = new Intent();
                        broadcast.setAction("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.SAVED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        if (intent != null) broadcast.putExtras(intent.getExtras());
                        broadcastManager.sendBroadcast(broadcast);
                        if (foreground) {
                            stopForeground(true);
                            foreground = false;
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Reached only after save threw an IOException.
                sendErrorBroadcast(intent);
            } else if ("quotes.of.buddha.dubapps.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // nothing to do here because we already checked if we've been cancelled
                //   while running
            }
        }

        // Final cleanup for a null intent, a CANCEL intent or an action with no handler.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent joins the worker queue. The
        // worker handles one intent at a time, so a CANCEL can take effect while a save is still
        // running only if it is handled here.
        if (intent != null) {
            // Every non-null intent goes foreground on O and later, including CANCEL, which drops
            // the notification again at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification note = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID).setContentTitle(getString(R.string.audio_notification_saving)).setContentText("").setCategory(NotificationCompat.CATEGORY_SERVICE).setSmallIcon(R.drawable.ic_save_white_24dp).setShowWhen(false).build();
                foreground = true;
                startForeground(NOTIFICATION_ID, note);
            }

            final String action = intent.getAction();
            // Cancels the current step, removes the notification and asks the service to stop. The
            // intent is still passed to super, so onHandleIntent receives it later but does
            // nothing with it.
            if (action != null && action.equals("quotes.of.buddha.dubapps.AudioCacheUpdater.action.CANCEL")) {
                if (downloadTask != null) downloadTask.cancel();
                stopForeground(true);
                foreground = false;
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
