/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step moves a PlaylistStatus through
 * updateStatus, which sets the instance field and also commits it to shared preferences, so the
 * static isExpanding-style checks can read progress from any component that has a context. The
 * last loaded or expanded playlist is kept in a static field that expand and save read, so a load
 * or setCurrentPlaylist must come before either of them. A cancel request is acted on in
 * onStartCommand, as soon as it arrives, by flagging the running loader or builder instead of
 * waiting in the queue.
 */
package quotes.of.buddha.dubapps;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1586703627_c28b615d9a_PlaylistManager extends IntentService {

    /**
     * Prefix for every action and broadcast name, and also the name of the private
     * SharedPreferences file that holds the persisted status.
     */
    private static final String ACTION_BASE = "quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager";

    public static final String BROADCAST_ERROR = ACTION_BASE + ".broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + ".broadcast.PLAYLIST_SAVED";

    public static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
    public static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
    public static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";

    /**
     * Key under which updateStatus stores the status enum's name.
     */
    public static final String STATUS_PREF_KEY = "STATUS";

    public static final String EXTRA_STATUS = "quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Expand reads this flag only when the filename extra is not empty.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Latest status of this instance; broadcastError and the not-loaded broadcast copy its name,
     * so it has to be updated before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared by all instances and by the static accessors; set after a successful load or expand
     * and read by expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread replaces these while onStartCommand and onDestroy read
     * them to cancel work.
     */
    private volatile Playlist.LoadTask loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a CANCEL request; load and expand check it after or before their work.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Podcast_1586703627_c28b615d9a_PlaylistManager() {
        super("Podcast_1586703627_c28b615d9a_PlaylistManager");
    }

    /**
     * Builds a LOAD request whose max age is 0, which turns off the staleness check in
     * loadPlaylist, so saved data of any age is accepted.
     */
    static Intent createLoadIntent(final Context context, final String filename) {

        final Intent loadIntent = new Intent(Podcast_1586703627_c28b615d9a_PlaylistManager.ACTION_LOAD, null, context,
                Podcast_1586703627_c28b615d9a_PlaylistManager.class);
        loadIntent.putExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_FILENAME, filename);
        loadIntent.putExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                0L);

        return loadIntent;
    }

    /**
     * Ends in a dot, so any string starting with it is one of this class's action or broadcast
     * names.
     */
    public static String getActionPrefix() {

        return ACTION_BASE + '.';
    }

    /**
     * Returns the playlist only when the load finished without being cancelled or failing and
     * passed the age check; otherwise it returns null. Status becomes FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING, and a cancelled or failed load leaves the status the caller set.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {

        Playlist playlist = null;

        loader = new Playlist.LoadTask();
        if (loader != null) {
            try {
                final long loadTimeMillisecs = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age of the saved data is now minus the timestamp stored with it. With the
                    // default max age of 86,400,000 ms, data stamped 90,000,000 ms ago is STALE
                    // and yields null; a negative age, from a timestamp in the future, also counts
                    // as stale.
                    final long timeElapsedMillisecs = loadTimeMillisecs - loader.timestamp;
                    if (maxAgeMillisecs > 0L && (timeElapsedMillisecs < 0L || timeElapsedMillisecs > maxAgeMillisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // The audio service is told before this method returns; onHandleIntent
                        // stores the playlist as currentPlaylist afterwards.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (final FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file gets its own status instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);

            } catch (final IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by updateStatus, so other components can query progress without a
     * handle to the service; gives UNKNOWN when nothing is stored. The stored text has to be a
     * PlaylistStatus constant name for valueOf to accept it.
     */
    static PlaylistStatus loadStatus(final ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(Podcast_1586703627_c28b615d9a_PlaylistManager.ACTION_BASE,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF_KEY)) {
            final String statusName = prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    private void broadcastPlaylistSaved(final String filename) {

        final Intent intent = new Intent();
        intent.setAction(Podcast_1586703627_c28b615d9a_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends BROADCAST_ERROR with the current status name, so callers set the failure status first;
     * filename and playlist ID are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {

        final Intent intent = new Intent();
        intent.setAction(Podcast_1586703627_c28b615d9a_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatusPref(final String key, final PlaylistStatus status) {

        final SharedPreferences prefs = getSharedPreferences(Podcast_1586703627_c28b615d9a_PlaylistManager.ACTION_BASE, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a status query made right after updateStatus
                // already sees the new value.
                editor.commit();
            }
        }
    }

    static void setCurrentPlaylist(final Playlist playlist) {

        Podcast_1586703627_c28b615d9a_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
     * the playlist in a LoadTask, saves it, and reports SAVED or ERROR_SAVING by broadcast.
     * Because loader is assigned here, a CANCEL during a save flags the save task, while onDestroy
     * leaves it alone when the status is SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);
        loader = new Playlist.LoadTask(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);

        } catch (final IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change in this class goes through here, so the field and the stored preference
     * stay in step.
     */
    private void updateStatus(final PlaylistStatus status) {

        this.status = status;
        saveStatusPref(STATUS_PREF_KEY, status);
    }

    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    /**
     * These three checks read the persisted status, not the field, so they work from any context;
     * each is true only for the states it names.
     */
    static boolean isExpanding(final ContextWrapper context) {

        boolean isExpanding = false;
        PlaylistStatus status = loadStatus(context);
        if (status != null) {
            isExpanding = status == PlaylistStatus.EXPANDING;
        }
        return isExpanding;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {

        boolean isLoadingOrExpanding = false;
        PlaylistStatus status = loadStatus(context);
        if (status != null) {
            isLoadingOrExpanding = status == PlaylistStatus.LOADING
                    || status == PlaylistStatus.EXPANDING;
        }
        return isLoadingOrExpanding;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {

        boolean isSavingOrExpanding = false;
        PlaylistStatus status = loadStatus(context);
        if (status != null) {
            isSavingOrExpanding = status == PlaylistStatus.SAVING
                    || status == PlaylistStatus.EXPANDING;
        }
        return isSavingOrExpanding;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // onCreate runs before any intent is handled, so every broadcast method can use
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A running or pending load is marked cancelled unless a save is under way, which lets an
        // in-progress save finish; a running or pending expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic. So, if this code takes a long time, it will hold up other requests to the same
     * IntentService, but it will not hold up anything else. When all requests have been handled, the IntentService stops itself, so you should not call
     * {@link #stopSelf}.
     *
     * @param intent The value passed to {@link android.content.Context#startService(Intent)}. This may be null if the service is being restarted after
     * its process has gone away; see {@link android.app.Service#onStartCommand} for details.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        // The intent can be null when the service is restarted; nothing is done then.
        if (intent != null) {
            final String action = intent.getAction();
            if (Podcast_1586703627_c28b615d9a_PlaylistManager.ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_FILENAME);
                // 24 hours, 1000 × 60 × 60 × 24 = 86,400,000 ms, used when the intent carries no
                // max age.
                final long defaultMaxAgeMillisecs = 1000L * 60L * 60L * 24L;
                final long maxAgeMillisecs = intent.getLongExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, defaultMaxAgeMillisecs);
                // A missing or empty filename fails at once with ERROR_LOADING, before any file
                // access.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation takes priority over a result: any cancel flag set during the load
                // reports CANCELLED_LOADING even if a playlist was built.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent intentToReport = new Intent();
                        intentToReport.setAction(Podcast_1586703627_c28b615d9a_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        intentToReport.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the shared current playlist that EXPAND and
                        // SAVE use.
                        Podcast_1586703627_c28b615d9a_PlaylistManager.currentPlaylist = playlist;
                        intentToReport.putExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_FILENAME, filename);
                        intentToReport.putExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(intentToReport);
                    }

                } else {
                    // Reached when no playlist came back; EXTRA_STATUS carries whatever status
                    // loadPlaylist left, such as STALE or NOT_FOUND.
                    final Intent intentToReport = new Intent();
                    intentToReport.setAction(Podcast_1586703627_c28b615d9a_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    intentToReport.addCategory(Intent.CATEGORY_DEFAULT);
                    intentToReport.putExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_STATUS, status.name());
                    intentToReport.putExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(intentToReport);
                }

            } else if (Podcast_1586703627_c28b615d9a_PlaylistManager.ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current playlist, so a LOAD or setCurrentPlaylist has to
                // come first.
                final Playlist loadedPlaylist = Podcast_1586703627_c28b615d9a_PlaylistManager.currentPlaylist;
                if (loadedPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = loadedPlaylist.id;
                // Each array resource ID defaults to 0 when absent; the four arrays are passed
                // together to addTracks.
                final int filesResId = intent.getIntExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

                String filename = intent.getStringExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_FILENAME);
                // Saving after expansion needs the extra set to true and a filename that is not
                // the empty string.
                final boolean saveAfterExpanding = !("".equals(filename))
                        && intent.getBooleanExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist playlist = null;
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                    return;
                } else if (loadedPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The builder starts from the loaded playlist's ID and title and copies
                        // its class name, shuffle mode and repeat mode, so the expanded playlist
                        // keeps those settings while its tracks come from the resource arrays.
                        expander = new Playlist.PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.className = loadedPlaylist.className;
                            expander.shuffleMode = loadedPlaylist.shuffleMode;
                            expander.title = loadedPlaylist.title;
                            expander.repeatMode = loadedPlaylist.repeatMode;

                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel issued through onStartCommand while the build ran shows up here through
                // expander.isCancelled.
                if (expander != null && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                } else if (playlist != null) {
                    updateStatus(PlaylistStatus.EXPANDED);
                    // The audio service receives the playlist as it was before expansion; the
                    // newly built one replaces currentPlaylist just below.
                    AudioService.onPlaylistExpanded(loadedPlaylist);
                    if (playlist != null) {
                        final Intent intentToReport = new Intent();
                        intentToReport.setAction(Podcast_1586703627_c28b615d9a_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        intentToReport.addCategory(Intent.CATEGORY_DEFAULT);
                        Podcast_1586703627_c28b615d9a_PlaylistManager.currentPlaylist = playlist;
                        intentToReport.putExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(intentToReport);
                    }

                    if (saveAfterExpanding) {
                        // The save runs in the same worker call, so the status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }

                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (Podcast_1586703627_c28b615d9a_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Set before savePlaylist, which sets it again once its input checks pass.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(Podcast_1586703627_c28b615d9a_PlaylistManager.EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds; a null playlist yields ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if (Podcast_1586703627_c28b615d9a_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here because onStartCommand sees the request as soon as it
            // arrives, while onHandleIntent would reach it only after the queued work ahead of it.
            if (Podcast_1586703627_c28b615d9a_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which again cancels any task that is
                // still running or pending.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed to super, so it is also queued for onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
