/*
 * Keeps a map of downloaded audio files keyed by URI and drives four worker services with intents:
 * the file downloader, the cache loader, the cache saver and the cache updater. It then reacts to
 * their local broadcasts to update item status, a foreground download notification and the saved
 * state. Callers use download, cancelDownload, deleteCache, selectCache and the getters, or send
 * actions to onStartCommand. Each request becomes a service intent, and its outcome comes back to
 * one of four BroadcastReceiver inner classes registered in onCreate. The map in use lives in the
 * cache field and is also published in a static registry keyed by its save file name, so a later
 * switch can adopt a map already in memory. Each download queued through download() holds one
 * count in activeDownloads; when the count returns to zero the service saves if a status change is
 * newer than the last confirmed save, and it leaves the foreground.
 */
package quotes.of.buddha.dubapps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements AudioCacheApi over one AudioCacheMap at a time. All four receivers are registered
 * with LocalBroadcastManager, so their onReceive runs on the main thread, where onStartCommand
 * also runs.
 */
public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Static and shared by every instance of the service: maps a save file name to the
     * AudioCacheMap that belongs to it. registerCache creates it lazily as a ConcurrentHashMap, so
     * it stays null until the first registration, and readers such as findCache test for null. It
     * is not cleared in onDestroy, so registered maps stay reachable after the service stops.
     */
    private static Map<String,AudioCacheMap> cacheRegistry;

    /**
     * Save file name of the map in cache. Empty means no file has been chosen yet, which makes
     * selectCache adopt the first name it gets without saving. It is also sent to the downloader
     * as AUDIO_CACHE_FILENAME so that the downloader's broadcasts can be matched back to this map.
     */
    private String currentFile = "";
    /**
     * Name passed to the last saver started. It is cleared to empty when the saver reports SAVED,
     * CANCELLED or ERROR for that same name, and startSaver will not start a second save for a
     * name equal to it.
     */
    private String savingFile;
    /**
     * Name of a file to load once the running save finishes. Each saver result for savingFile
     * starts the loader for it and clears it. startLoader, or a plain LOADED for the same name,
     * also clears it.
     */
    private String queuedFile = "";
    /**
     * Name passed to the last loader started by startLoader. A request for the same name is
     * skipped, and loader results without MERGE_AND_DELETE are acted on only when their FILENAME
     * equals it.
     */
    private String loadingFile;
    /**
     * Milliseconds since the epoch. lastChangeTime is stamped on each status change reported by
     * the map and after each completed load or merge. lastSaveTime is stamped only when the saver
     * confirms a save. hasUnsavedChanges compares the two.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Number of downloads holding the foreground notification. showForeground raises it, the end
     * of a pending download lowers it, and it is clamped at zero. Reaching zero triggers a save if
     * needed and removes the notification.
     */
    private int activeDownloads;
    /**
     * URIs whose download has been queued and not yet finished. It is null instead of an empty
     * set, so every reader checks for null first and every remover sets it back to null after
     * taking out the last entry.
     */
    private Set<String> pendingDownloads;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Local channel used both to receive worker results and to publish this service's own
     * AudioCache broadcasts. It is set in onCreate, so no broadcast helper may run before
     * onCreate.
     */
    android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Optional second receiver of status changes. It is called after the STATUS_CHANGE broadcast,
     * only when it is not null.
     */
    private AudioCacheApi.StatusListener externalStatusListener;

    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and then reused, so each progress update only changes
     * the text and progress on the same builder.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Given to every AudioCacheMap this service creates or adopts. It turns the map's delete
     * outcome into a DELETED broadcast, or into an ERROR broadcast whose message names the file.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleted(final String key, final String file, boolean success) {
            if (success) {
                broadcastDeleted(key, file);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, file));
            }
        }
    };

    /**
     * Created with the instance so that cache is not null before onCreate; onCreate then attaches
     * the status listener to it.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);

    /**
     * Attached to the active map as its statusListener. Each change stamps lastChangeTime, which
     * is what lets saveIfChanged write the map later. It then publishes a STATUS_CHANGE broadcast
     * and forwards the change to the external listener when one is set.
     */
    private AudioCacheApi.StatusListener cacheStatusListener = new AudioCacheApi.StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatus(key, status);
            if (externalStatusListener != null) {
                externalStatusListener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Size argument given to every new AudioCacheMap built by this service. It is static and
     * package-visible, so a map built elsewhere can use the same value.
     */
    static int getDefaultCacheSize() { return 1024; }

    /**
     * Counts one more download and puts the service in the foreground with the given notification.
     * Progress updates post under the same id, so they replace this notification instead of adding
     * a second one.
     */
    private void showForeground(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Handles the downloader's five broadcasts. A broadcast counts for this service when its
     * AUDIO_CACHE_FILENAME equals currentFile or its URI is already in the map. DOWNLOADED
     * broadcasts for a file that belongs to another map are passed on to the updater service.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String audioCacheFilename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.AUDIO_CACHE_FILENAME");
            // True when the download was started for the map now in use. A download started before
            // a cache switch carries the earlier file name and fails this test.
            final boolean isCurrentCache = (audioCacheFilename != null && audioCacheFilename.equals(currentFile));
            if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                // Only a non-empty URI that belongs to this map is tracked. ArraySet holds each
                // URI once, so a URI already added by download_Impl stays a single entry.
                if ((fromUri != null && fromUri.length() > 0) && (isCurrentCache || cache.contains(fromUri))) {
                    final String toPath = intent.getStringExtra("quotes.of.buddha.dubapps.extra.TO_PATH");
                    cache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
                    trackPending(fromUri);
                    broadcastDownloading(fromUri, toPath);
                }
            }
            if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fileUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0 && (isCurrentCache || cache.contains(fileUri))) {
                    final String filePath = intent.getStringExtra("quotes.of.buddha.dubapps.extra.TO_PATH");
                    // A finished download is retained in the map, at the file it got, before its
                    // status changes to DOWNLOADED.
                    cache.setPath(fileUri, filePath);
                    cache.setRetained(fileUri, true);
                    cache.setStatus(fileUri, CacheItem.CacheState.DOWNLOADED);
                    // Autoplay runs only when the request asked for it and carried a
                    // PendingIntent. A PendingIntent that has been cancelled is skipped without
                    // any broadcast.
                    if (intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false)) {
                        final PendingIntent autoplayIntent = intent.getParcelableExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }
                    // Read before the URI is removed from the set below. For the current map the
                    // foreground slot is released even when the URI is not in the set.
                    boolean wasPending = (isCurrentCache || isPending(fileUri));
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fileUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    broadcastDownloaded(fileUri, filePath);
                    // Example: with two downloads running, activeDownloads is 2. The first finish
                    // brings it to 1 and keeps the notification; the second brings it to 0, which
                    // saves if changed and removes the notification.
                    if (wasPending) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                // This runs whether or not the block above handled the URI. The download is handed
                // to AudioCacheUpdater with the original extras plus the cache file name, the URI
                // under KEY and the path under PATH, so that map's file can record it.
                if (!isCurrentCache) {
                    String filePath = intent.getStringExtra("quotes.of.buddha.dubapps.extra.TO_PATH");
                    if ((filePath != null && filePath.length() > 0) &&
                        (audioCacheFilename != null && audioCacheFilename.length() > 0) &&
                        (fileUri != null && fileUri.length() > 0) &&
                        (filePath != null && filePath.length() > 0)) {
                        final Intent setDownloadedIntent = new Intent("quotes.of.buddha.dubapps.AudioCacheUpdater.action.SET_DOWNLOADED",
                                null, getApplicationContext(), AudioCacheUpdater.class);
                        if (intent != null) {
                            setDownloadedIntent.putExtras(intent.getExtras());
                        }
                        setDownloadedIntent.putExtra("quotes.of.buddha.dubapps.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
                        setDownloadedIntent.putExtra("quotes.of.buddha.dubapps.extra.KEY", fileUri);
                        setDownloadedIntent.putExtra("quotes.of.buddha.dubapps.extra.PATH", filePath);
                        // ContextCompat uses startForegroundService on API 26 and up and
                        // startService below that.
                        android.support.v4.content.ContextCompat.startForegroundService(AudioCacheService.this, setDownloadedIntent);
                    }
                }
            }
            if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fileUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0 && (isCurrentCache || cache.contains(fileUri))) {
                    // totalBytes holds the PROGRESS_BYTES extra and fileSize holds the TOTAL_BYTES
                    // extra; both default to 0 when missing. setProgress takes the maximum first,
                    // so fileSize is passed first and totalBytes second.
                    final long totalBytes = intent.getLongExtra("quotes.of.buddha.dubapps.extra.PROGRESS_BYTES", 0);
                    final long fileSize = intent.getLongExtra("quotes.of.buddha.dubapps.extra.TOTAL_BYTES", 0);
                    final String filePath = intent.getStringExtra("quotes.of.buddha.dubapps.extra.TO_PATH");
                    // Shows only the last path segment: "dir/sub/b.mp3" gives "b.mp3". A backslash
                    // is tried only when no slash is found, a path with neither is shown whole,
                    // and a null path shows empty text.
                    String filename = "";
                    if (filePath != null) {
                        filename = filePath;
                        int i = filename.lastIndexOf('/');
                        if (i < 0) {
                            i = filename.lastIndexOf('\\');
                        }
                        if (i >= 0) {
                            filename = filename.substring(i + 1);
                        }
                    }
                    final Notification notification = getNotificationBuilder()
                                .setContentText(filename)
                                .setProgress((int)fileSize, (int)totalBytes, false)
                                .build();
                    // Posts under the id used by startForeground, so the foreground notification
                    // is updated in place instead of one notification appearing per file.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            // A cancel sets CANCELLED and releases the pending slot in the same steps as
            // DOWNLOADED. It sends no broadcast of its own beyond the status change.
            if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fileUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0 && (isCurrentCache || cache.contains(fileUri))) {
                    cache.setStatus(fileUri, CacheItem.CacheState.CANCELLED);
                    boolean wasPending = (isCurrentCache || isPending(fileUri));
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fileUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    if (wasPending) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            // An ERROR that has a message is rebroadcast with that message and the URI under
            // FROM_URI; without a message a bare ERROR is sent. In both cases the pending slot is
            // then released as it is for DOWNLOADED.
            if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fileUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0 && (isCurrentCache || cache.contains(fileUri))) {
                    cache.setStatus(fileUri, CacheItem.CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE", errorMessage);
                        errorIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fileUri);
                        broadcastManager.sendBroadcast(errorIntent);
                    } else {
                        broadcastError();
                    }
                    boolean wasPending = (isCurrentCache || isPending(fileUri));
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fileUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    if (wasPending) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheSaver. Only a result whose FILENAME equals savingFile is
     * acted on, so results for an earlier save are ignored. Each of the three outcomes clears
     * savingFile and starts the queued load, if there is one.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("quotes.of.buddha.dubapps.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    // Only a confirmed save moves lastSaveTime. After CANCELLED or ERROR,
                    // hasUnsavedChanges stays true and the next saveIfChanged tries again.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(filename);
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        startLoader(queuedFile);
                        queuedFile = "";
                    }
                }
            }
            if ("quotes.of.buddha.dubapps.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        startLoader(queuedFile);
                        queuedFile = "";
                    }
                }
            }
            if ("quotes.of.buddha.dubapps.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        startLoader(queuedFile);
                        queuedFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheLoader. A LOADED with MERGE_AND_DELETE answers loadAndMerge:
     * the loaded map absorbs the current one, takes its place under currentFile, and its own file
     * is deleted. A plain LOADED for currentFile makes the loaded map current.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.MERGE_AND_DELETE", false)) {
                        // loadAndMerge does not request the current file, and this check drops any
                        // merge result that names it.
                        if (filename.length() > 0 && !filename.equals(currentFile)) {
                            // The map to merge into is taken from the registry. If no map is
                            // registered under that name, nothing is merged and no broadcast is
                            // sent.
                            AudioCacheMap mergeCache = findCache(filename);
                            if (mergeCache != null) {
                                // merge the current cache into the loaded one, make it current and delete its file
                                mergeCache.deleteListener = deleteListener;
                                mergeCache.statusListener = cacheStatusListener;
                                // Merging a map into itself is skipped.
                                if (mergeCache != cache) {
                                    if (cache != null) {
                                        mergeCache.mergeFrom(cache);
                                    }
                                }
                                cache = mergeCache;
                                // The merged map is registered under currentFile and not under the
                                // file it was loaded from, so the next save writes it to the
                                // current file.
                                registerCache(currentFile, cache);
                                // delete mergeCache file since it merged successfully
                                File fileToDelete = getFileStreamPath(filename);
                                String fileToDeletePath = fileToDelete.getAbsolutePath();
                                if (fileToDelete.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            // nothing to do whether it was deleted or not
                                        }
                                    }).execute(fileToDeletePath);
                                }
                                // Flags the file as not found so that loadAndMerge skips it from
                                // now on. Its registry entry is also dropped, so findCache no
                                // longer returns the merged map under the old name.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename.length() > 0) {
                                    if (cacheRegistry != null) {
                                        cacheRegistry.remove(filename);
                                    }
                                }
                                // The merged map now differs from what was saved, so stamping
                                // lastChangeTime makes the next saveIfChanged write it.
                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(filename);
                            }
                        }
                    } else if (filename.equals(currentFile)) {
                        // switch to new cache
                        switchCache(filename, true);
                        // switchCache takes the map registered under this name and makes it
                        // current; if that map is already the one in use, nothing is merged.
                        if (filename.equals(queuedFile)) {
                            queuedFile = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFile = "";
                    }
                }
            }
            // Cancel and error results are matched against loadingFile and clear it, so a later
            // request for the same file can start the loader again.
            if ("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                if (filename != null && filename.equals(loadingFile)) {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            }
            // For a merge request, a missing file is only flagged in preferences, which stops
            // loadAndMerge from asking for it again. For a normal load, it is reported as an
            // error.
            if ("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                if (intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
            // Errors during a merge are dropped without a broadcast, and loadingFile is left alone
            // because loadAndMerge never sets it.
            if ("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                if (!intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheUpdater for downloads that were passed on by
     * FileDownloaderReceiver. KEY carries the downloaded URI, the same value put under KEY when
     * the update was started.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String audioCacheFilename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.KEY");
                if (audioCacheFilename == null || audioCacheFilename.length() <= 0) {
                    return;
                }
                final String filePath = intent.getStringExtra("quotes.of.buddha.dubapps.extra.PATH");
                if (intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false)) {
                    final PendingIntent autoplayIntent = intent.getParcelableExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT");
                    if (autoplayIntent != null) {
                        try {
                            autoplayIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // ignore
                        }
                    }
                }
                // A URI that is still pending releases its foreground slot here; one that is not
                // pending only gets the DOWNLOADED broadcast.
                if (isPending(audioCacheFilename)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(audioCacheFilename);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    broadcastDownloaded(audioCacheFilename, filePath);
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    broadcastDownloaded(audioCacheFilename, filePath);
                }
            }
            // Cancel and error from the updater release the slot only for a pending URI, and
            // neither sends a broadcast.
            if ("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String audioCacheFilename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.KEY");
                if (audioCacheFilename == null || audioCacheFilename.length() <= 0 ||
                        !isPending(audioCacheFilename)) {
                    return;
                }
                if (pendingDownloads != null) {
                    pendingDownloads.remove(audioCacheFilename);
                    if (pendingDownloads.isEmpty()) {
                        pendingDownloads = null;
                    }
                }
                activeDownloads--;
                if (activeDownloads <= 0) {
                    activeDownloads = 0;
                    saveIfChanged();
                    stopForeground(true);
                }
            }
            if ("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String audioCacheFilename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.KEY");
                if (audioCacheFilename == null || audioCacheFilename.length() <= 0 ||
                        !isPending(audioCacheFilename)) {
                    return;
                }
                if (pendingDownloads != null) {
                    pendingDownloads.remove(audioCacheFilename);
                    if (pendingDownloads.isEmpty()) {
                        pendingDownloads = null;
                    }
                }
                activeDownloads--;
                if (activeDownloads <= 0) {
                    activeDownloads = 0;
                    saveIfChanged();
                    stopForeground(true);
                }
            }
        }
    }

    /**
     * Saves through a live instance when one is given. Otherwise it starts the service with
     * SAVE_CACHE and ONLY_IF_CHANGED, which onStartCommand turns into a save of currentFile. On a
     * freshly created instance currentFile is empty, so nothing is saved.
     */
    static void requestSave(final Context context, final AudioCacheService cacheService) {
        if (cacheService != null) {
            cacheService.saveIfChanged();
        } else {
            Intent saveIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.SAVE_CACHE", null,
                    context.getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("quotes.of.buddha.dubapps.extra.ONLY_IF_CHANGED", true);
            context.startService(saveIntent);
        }
    }

    /**
     * A null map removes the entry under the name, and an empty or null name is ignored.
     */
    public static void registerCache(final String filename, final AudioCacheMap audioCache) {
        if (filename != null && filename.length() > 0) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }
            if (cacheRegistry != null) {
                if (audioCache != null) {
                    cacheRegistry.put(filename, audioCache);
                } else {
                    cacheRegistry.remove(filename);
                }
            }
        }
    }

    /**
     * Sets "notfound_" plus the file name to true in the private "AudioCacheService" preferences.
     * apply writes asynchronously. No code here clears the flag.
     */
    private static void markNotFound(final Context context, final String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefsFileNotFound = context.getSharedPreferences(
                    "AudioCacheService", Context.MODE_PRIVATE);
            if (prefsFileNotFound != null) {
                final SharedPreferences.Editor editorFileNotFound = prefsFileNotFound.edit();
                if (editorFileNotFound != null) {
                    editorFileNotFound.putBoolean("notfound_" + filename, true);
                    editorFileNotFound.apply();
                }
            }
        }
    }

    /**
     * Strict comparison: with lastChangeTime 1000 and lastSaveTime 1000 the result is false, so a
     * change in the same millisecond as the save counts as saved.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Saves the current map under currentFile when hasUnsavedChanges is true. It does nothing when
     * currentFile is empty, because startSaver rejects empty names.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            System.currentTimeMillis();
            startSaving(currentFile);
        }
    }

    private void startSaving(final String fileName) {
        startSaver(fileName, cache);
    }

    /**
     * Registers the map under the name before starting AudioCacheSaver, which receives only
     * FILENAME, and sets savingFile so that the saver's result can be matched. A request for the
     * name already being saved is skipped, not queued.
     */
    private void startSaver(final String fileName, final AudioCacheMap hashMap) {
        if (fileName != null && fileName.length() > 0 && hashMap != null &&
                !fileName.equals(savingFile)) {
            final Intent saveIntent = new Intent(this, AudioCacheSaver.class);
            registerCache(fileName, hashMap);
            saveIntent.putExtra("quotes.of.buddha.dubapps.extra.FILENAME", fileName);
            savingFile = fileName;
            android.support.v4.content.ContextCompat.startForegroundService(this, saveIntent);
        }
    }

    /**
     * Loads the named file with MERGE_AND_DELETE, so AudioCacheLoaderReceiver merges the current
     * map into the result. The current file and files flagged as not found are skipped. Unlike
     * startLoader it does not set loadingFile. fileName must not be null.
     */
    public void loadAndMerge(final String fileName) {
        if (fileName.length() > 0) {
            // check noload
            boolean noLoad = false;
            if (fileName.length() > 0) {
                SharedPreferences prefsFileNotFound = getSharedPreferences(
                        "AudioCacheService", Context.MODE_PRIVATE);
                if (prefsFileNotFound != null) {
                    noLoad = (prefsFileNotFound.getBoolean("notfound_" + fileName, false));
                }
            }
            if (fileName.equals(currentFile) || noLoad) {
                return;
            }
            final Intent loadIntent = new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra("quotes.of.buddha.dubapps.extra.FILENAME", fileName);
            loadIntent.putExtra("quotes.of.buddha.dubapps.extra.MERGE_AND_DELETE", true);
            startService(loadIntent);
        }
    }

    /**
     * Makes fileName the current cache. On the first selection, when currentFile is empty, the
     * existing entries are kept by merging. Later selections save the old map under its own name
     * and start from the new file's contents without merging. fileName must not be null.
     */
    public void selectCache(final String fileName) {
        if (fileName.length() <= 0) {
            return;
        }
        if (cache != null) {
            if (fileName.equals(currentFile)) {
                // already loaded
                return;
            }
            if (currentFile == null || currentFile.length() <= 0) {
                switchCache(fileName, true);
                return;
            }
            registerCache(currentFile, cache);
            startSaving(currentFile);
        }
        // Example: with current file "a" and no map registered for "b", selecting "b" saves "a",
        // replaces cache with a new empty map registered as "b", starts the loader for "b" and
        // sets currentFile to "b".
        switchCache(fileName, false);
    }

    /**
     * Adopts a map already registered for the name and wires in this service's listeners.
     * Otherwise it creates a new map, registers it and starts the loader to fill it. With noClear,
     * the entries of the map in use are merged into the result. currentFile is set last, after the
     * map is in place.
     */
    private void switchCache(final String fileName, boolean noClear) {
        AudioCacheMap mergeFrom = findCache(fileName);
        if (mergeFrom == null) {
            // Kept because cache is replaced on the next line, and its entries are still needed
            // for the merge.
            final AudioCacheMap previous = cache;
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            cache.statusListener = cacheStatusListener;
            if (noClear && previous != null) {
                cache.mergeFrom(previous);
            }
            registerCache(fileName, cache);
            startLoader(fileName);
        } else {
            mergeFrom.deleteListener = deleteListener;
            mergeFrom.statusListener = cacheStatusListener;
            if (noClear && cache != null && mergeFrom != cache) {
                mergeFrom.mergeFrom(cache);
            }
            cache = mergeFrom;
        }
        currentFile = fileName;
    }

    /**
     * Returns null for a null or empty name, before any map has been registered, or for a name
     * never registered.
     */
    public static AudioCacheMap findCache(final String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheRegistry != null) {
                AudioCacheMap audioCache = cacheRegistry.get(fileName);
                return audioCache;
            }
        }
        return null;
    }

    /**
     * Sets loadingFile before starting the loader so that its result can be matched, and skips a
     * repeat request for the file already loading. A name waiting in queuedFile is cleared once
     * its load starts.
     */
    final void startLoader(final String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFile)) {
            final Intent loadIntent = new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra("quotes.of.buddha.dubapps.extra.FILENAME", fileName);
            loadingFile = fileName;
            startService(loadIntent);
            if (fileName.equals(queuedFile)) {
                queuedFile = "";
            }
        }
    }

    /**
     * Built once on the "audio_cache" channel that onCreate creates on API 26 and up, as an
     * ongoing, alert-once notification with no timestamp. Later calls return the same builder, so
     * text and progress set by one caller remain until changed.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Downloads without overwriting and without a PendingIntent to run on completion.
     */
    public final boolean downloadAndAutoplay(final String fileUri, boolean autoplay) {
        return download(fileUri, false, autoplay, null);
    }

    /**
     * A URI already pending returns true without touching the counter. Otherwise the foreground
     * counter is raised once download_Impl() has queued the download.
     */
    public final boolean download(final String fileUri, boolean overwrite, boolean autoplay,
                            final PendingIntent autoplayIntent) {
        if (isPending(fileUri)) {
            // already downloading
            return true;
        }
        // download_Impl also returns true when the file is already cached. It then adds nothing to
        // the pending set, so no foreground slot is taken.
        boolean result = download_Impl(fileUri, overwrite, autoplay, autoplayIntent);
        // One foreground slot is taken per queued download. The matching terminal broadcast gives
        // it back.
        if (isPending(fileUri)) {
            showForeground(getNotificationBuilder().setContentText("").build());
        }
        return result;
    }

    /**
     * Returns false when there is no map, the URI is empty, or storage is not writable. A
     * downloaded item whose file still exists is set READY and announced as already cached, with
     * no new download. With overwrite, or when the file is gone, a download is queued.
     */
    private boolean download_Impl(final String fileUri, boolean overwrite,
                                    boolean autoplay, final PendingIntent autoplayIntent) {
        if (cache == null || fileUri == null || fileUri.length() <= 0) {
            return false;
        }
        if (!overwrite && cache.isDownloaded(fileUri)) {
            String filePath = cache.getFilePath(fileUri);
            File file = new File(filePath);
            if (file.exists()) {
                cache.setStatus(fileUri, CacheItem.CacheState.READY);
                broadcastAlreadyCached(fileUri, filePath);
                return true;
            }
        }
        if (StorageUtils.isStorageWritable()) {
            cache.setStatus(fileUri, CacheItem.CacheState.QUEUED);
            // The cache directory is created before the downloader runs; mkdirs leaves an existing
            // directory as it is.
            File directory = new File(cache.getDirectory());
            directory.mkdirs();
            // A temp path is recorded on the item, while the downloader is given the item's file
            // path as TO_PATH.
            String tempPath = cache.createTempPath(fileUri);
            cache.setTempPath(fileUri, tempPath);
            final Intent downloadIntent = new Intent(AudioCacheService.this,
                    FileDownloader.class);
            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fileUri);
            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.TO_PATH", cache.getFilePath(fileUri));
            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.ACCEPT_HEADER", "audio/*");
            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", autoplay);
            // The current file name goes with the request and comes back in every downloader
            // broadcast, which lets FileDownloaderReceiver tell downloads for this map from ones
            // started for another.
            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.AUDIO_CACHE_FILENAME", currentFile);
            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.TIMESTAMP", System.currentTimeMillis());
            if (autoplayIntent != null) {
                downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", autoplayIntent);
            }
            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.OVERWRITE", overwrite);
            ArrayList<String> unacceptableTypes = new ArrayList<String>();
            unacceptableTypes.add("text/html");
            downloadIntent.putStringArrayListExtra("quotes.of.buddha.dubapps.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
            startService(downloadIntent);
            // Tracked right after the service start, so that download() sees the URI as pending
            // and takes its foreground slot.
            trackPending(fileUri);
            return true;
        }
        return false;
    }

    /**
     * Only items still QUEUED or DOWNLOADING get a cancel request. The status changes later, when
     * the downloader's CANCELLED broadcast arrives, not here.
     */
    public final void cancelDownload(final String fileUri) {
        if (cache == null || fileUri == null || fileUri.length() <= 0) {
            return;
        }
        final CacheItem.CacheState status = cache.getStatus(fileUri);
        if (status == CacheItem.CacheState.QUEUED ||
            status == CacheItem.CacheState.DOWNLOADING) {
            final Intent cancelIntent = new Intent("quotes.of.buddha.dubapps.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
            cancelIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fileUri);
            cancelIntent.putExtra("quotes.of.buddha.dubapps.extra.TIMESTAMP", System.currentTimeMillis());
            cancelIntent.putExtra("quotes.of.buddha.dubapps.extra.AUDIO_CACHE_FILENAME", currentFile);
            startService(cancelIntent);
        }
    }

    /**
     * Returns false when there is no map, the URI is empty, storage is not writable, or the item
     * is not downloaded. An empty path counts as done. If the file is already gone, the item is
     * reset to not retained and READY at once. Otherwise the reset and the DELETED broadcast wait
     * for FileDeleteTask's callback, and a failed delete sends an ERROR naming the path.
     */
    public final boolean deleteCache(final String fileUri) {
        if (cache == null || fileUri == null || fileUri.length() <= 0) {
            return false;
        }
        if (!StorageUtils.isStorageWritable() ||
            !cache.isDownloaded(fileUri)) {
            return false;
        }
        final String filePath = cache.getFilePath(fileUri);
        if (filePath == null || filePath.length() <= 0) {
            return true;
        }
        if (!new File(filePath).exists()) {
            cache.setRetained(fileUri, false);
            cache.setStatus(fileUri, CacheItem.CacheState.READY);
            return true;
        }
        final FileDeleteTask.DeleteCallback deleteCallback = new FileDeleteTask.DeleteCallback()  {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    cache.setRetained(fileUri, false);
                    cache.setStatus(fileUri, CacheItem.CacheState.READY);
                    broadcastDeleted(fileUri, filePath);
                } else {
                    broadcastErrorMessage(fileUri, getString(R.string.unable_to_delete_file, filePath));
                }
            }
        };
        new FileDeleteTask(deleteCallback).execute(filePath);
        return true;
    }

    /**
     * Each accessor below delegates to the current map and falls back to an empty or neutral value
     * when cache is null, which is the case after onDestroy.
     */
    public final CacheItem getCacheItem(final String fileUri) {
        if (cache != null) {
            return cache.getItem(fileUri);
        }
        return CacheItem.empty();
    }

    public final boolean containsCache(final String fileUri) {
        if (cache != null) {
            return cache.contains(fileUri);
        }
        return false;
    }

    public final boolean isDownloaded(String fileUri) {
        if (cache != null) {
            return cache.isDownloaded(fileUri);
        }
        return false;
    }

    public final String getFilePath(final String fileUri) {
        if (cache != null) {
            return cache.getFilePath(fileUri);
        }
        return "";
    }

    public final String getTempPath(final String fileUri) {
        if (cache != null) {
            return cache.getTempPath(fileUri);
        }
        return "";
    }

    @Override
    public final CacheItem.CacheState getStatus(String fileUri) {
        if (cache != null) {
            return cache.getStatus(fileUri);
        }
        return CacheItem.CacheState.NONE;
    }

    /**
     * Returns -1 when there is no map.
     */
    @Override
    public final int getProgress(final String fileUri) {
        if (cache != null) {
            return cache.getProgress(fileUri);
        }
        return -1;
    }

    public final void setProgress(final String fileUri, int progress) {
        if (cache != null) {
            cache.setProgress(fileUri, progress);
        }
    }

    public final void setProgressAndStatus(final String fileUri, int progress, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setProgressAndStatus(fileUri, progress, status);
        }
    }

    public final void setStatus(String fileUri, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setStatus(fileUri, status);
        }
    }

    public final void setRetained(String fileUri, boolean retain) {
        if (cache != null) {
            cache.setRetained(fileUri, retain);
        }
    }

    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    public AudioCacheService() {
    }

    /**
     * Returns a ServiceBinder built around this instance for bound clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioCacheService>(this);
    }

    /**
     * Prepares what the receivers and helpers rely on. The local broadcast manager comes first,
     * then the notification manager and channel, then the map with its status listener, and
     * finally the four receivers.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. This one is low importance, hidden on the
        // lock screen, and has no badge, lights or vibration. Its id matches the one used in
        // getNotificationBuilder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Replaces a missing map or the shared EMPTY_MAP with a fresh one, so this service's
        // listener is not attached to the shared empty instance.
        if (cache == null || cache == AudioCacheMap.EMPTY_MAP) {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        cache.statusListener = cacheStatusListener;

        // Each receiver is registered only when its field is null.
        if (downloaderReceiver == null) {
            IntentFilter downloaderIntentFilter = new IntentFilter("quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADED");
            downloaderIntentFilter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADING");
            downloaderIntentFilter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS");
            downloaderIntentFilter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED");
            downloaderIntentFilter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR");
            downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, downloaderIntentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter saverIntentFilter = new IntentFilter("quotes.of.buddha.dubapps.AudioCacheSaver.broadcast.SAVED");
            saverIntentFilter.addAction("quotes.of.buddha.dubapps.AudioCacheSaver.broadcast.CANCELLED");
            saverIntentFilter.addAction("quotes.of.buddha.dubapps.AudioCacheSaver.broadcast.ERROR");
            saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, saverIntentFilter);
                // savingFile and loadingFile are reset to empty when their receivers register, so
                // a result for a save or load requested before this point is not matched.
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderIntentFilter = new IntentFilter("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast.LOADED");
            loaderIntentFilter.addAction("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderIntentFilter.addAction("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast.CANCELLED");
            loaderIntentFilter.addAction("quotes.of.buddha.dubapps.AudioCacheLoader.broadcast.ERROR");
            loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, loaderIntentFilter);
                loadingFile = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter updaterIntentFilter = new IntentFilter("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.SAVED");
            updaterIntentFilter.addAction("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.CANCELLED");
            updaterIntentFilter.addAction("quotes.of.buddha.dubapps.AudioCacheUpdater.broadcast.ERROR");
            updaterIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, updaterIntentFilter);
            }
        }
    }

    /**
     * Dispatches started-service actions. START and SET_ITEM do nothing beyond keeping the service
     * started. SAVE_CACHE and LOAD_CACHE fall back to currentFile when no FILENAME is given.
     * START_NOT_STICKY means the system does not recreate the service after its process is killed
     * unless there are start requests still to deliver.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals("quotes.of.buddha.dubapps.AudioCache.action.START")) {
            // ignore
        } else if (action.equals("quotes.of.buddha.dubapps.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) && currentFile != null && currentFile.length() > 0) {
                fileName = currentFile;
            }
            // With ONLY_IF_CHANGED, the save is skipped when no status change is newer than the
            // last confirmed save.
            boolean onlyIfChanged = intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                startSaving(fileName);
            }
        } else if (action.equals("quotes.of.buddha.dubapps.AudioCache.action.LOAD_CACHE")) {
            String loadFile = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
            if ((loadFile == null || loadFile.length() == 0) && currentFile != null && currentFile.length() > 0) {
                loadFile = currentFile;
            }
            startLoader(loadFile);
        } else if (action.equals("quotes.of.buddha.dubapps.AudioCache.action.SET_ITEM")) {
            // ignore
        } else if (action.equals("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD")) {
            final String fileUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.OVERWRITE", false);
            final boolean autoplay = intent.getBooleanExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
            final PendingIntent autoplayIntent = intent.getParcelableExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT");
            download(fileUri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("quotes.of.buddha.dubapps.AudioCache.action.DELETE")) {
            final String fileUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
            deleteCache(fileUri);
        }
        return START_NOT_STICKY;
    }

    /**
     * ArraySet keeps one entry per URI, so tracking a URI that is already pending changes nothing.
     */
    private void trackPending(String fileUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new android.support.v4.util.ArraySet<String>();
        }
        pendingDownloads.add(fileUri);
    }

    final boolean isPending(String fileUri) {
        return (pendingDownloads != null && fileUri != null && pendingDownloads.contains(fileUri));
    }

    /**
     * Each broadcast below goes through the local manager with CATEGORY_DEFAULT and so reaches
     * only receivers in this process.
     */
    final void broadcastLoaded(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastCancelled(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    void broadcastDownloading(final String fileUri, final String filePath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fileUri);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.TO_PATH", filePath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastDownloaded(final String fileUri, final String filePath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fileUri);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.TO_PATH", filePath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastAlreadyCached(final String fileUri, final String filePath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fileUri);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.TO_PATH", filePath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * A bare error carries an empty FILE extra. broadcastErrorMessage instead puts the URI in FILE
     * and the text in ERROR_MESSAGE, while the downloader error path uses FROM_URI.
     */
    final void broadcastError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FILE", "");
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastErrorMessage(final String fileUri, final String errorMessage) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE", errorMessage);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FILE", fileUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status is sent as its enum name, for example "DOWNLOADED", and the item key is sent
     * under FILE.
     */
    void broadcastStatus(String itemId, CacheItem.CacheState status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.STATUS", status.name());
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FILE", itemId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastDeleted(final String fileUri, final String filePath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", fileUri);
        broadcastIntent.putExtra("quotes.of.buddha.dubapps.extra.TO_PATH", filePath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again after all
        // clients had unbound.
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Stops receiving worker results first, then saves if changed, then detaches the listeners and
     * drops the map. A map that was registered stays in the static registry. Because the saver
     * receiver is already gone, this instance never sees the result of that save.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Cleared so that the save below is not skipped as a repeat of a save still running.
            savingFile = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;
        super.onDestroy();
    }
}
