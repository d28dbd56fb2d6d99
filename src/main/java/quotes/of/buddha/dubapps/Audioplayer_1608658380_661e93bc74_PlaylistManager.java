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
 * Handles asynchronously loading and saving a playlist.
 */
public class Audioplayer_1608658380_661e93bc74_PlaylistManager extends IntentService {

  /** The current status. */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /** The broadcastManager for broadcasting updates. */
  private LocalBroadcastManager broadcastManager;

  // Broadcast names
  /** The local broadcast message the playlist has been loaded successfully. */
  private static final String PLAYLIST_LOADED_MSG = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_LOADED";

  /** The local broadcast message the playlist has not been loaded. */
  private static final String PLAYLIST_NOT_LOADED_MSG = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

  /** The local broadcast message the playlist has been saved successfully. */
  private static final String PLAYLIST_SAVED_MSG = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_SAVED";

  /** The local broadcast message an error has occurred (see extras for specifics). */
  private static final String PLAYLIST_ERROR_MSG = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.ERROR";

  /** The local broadcast message when a playlist is expanded. */
  private static final String PLAYLIST_EXPANDED_MSG = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  // Intent actions
  /** The intent action indicating a playlist should be loaded. */
  private static final String LOAD_ACTION = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.action.LOAD";

  /** The intent action indicating a playlist should be expanded. */
  private static final String EXPAND_ACTION = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.action.EXPAND";

   /** The intent action indicating a playlist should be saved. */
   private static final String SAVE_ACTION = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.action.SAVE";

    /** The intent action indicating all current tasks should be canceled. */ 
    private static final String CANCEL_ACTION = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.action.CANCEL";

    // Intent extras
    /** A filename passed in from an intent. */ 
    private static final String FILENAME_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME";

    /** A status passed in from an intent. */ 
    private static final String STATUS_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS";

    /** A playlist ID passed in from an intent. */
    private static final String PLAYLIST_ID_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.PLAYLIST_ID";

    /** The number of milliseconds before a playlist should be considered stale, passed in from the
     * intent. */
    private static final String MAX_AGE_MILLISECS_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** The default number of milliseconds before a playlist should be considered stale. */
    private static final long DEFAULT_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000; // 24 h

    /** The resId for the string-array file names representing media tracks to add to the
     * playlist, as passed in from the intent. */
    private static final String FILES_RES_ID_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID";

    /** The resId for the string-array titles of media tracks to add to the playlist, as passed
     * in from the intent. */
    private static final String TITLES_RES_ID_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID";

    /** The resId for the string-array descriptions of media tracks to add to the playlist, as
     * passed in from the intent. */
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** The resId for the string-array track types to add to the playlist above, as passed in
     * from the intent. */
    private static final String TRACK_TYPES_RES_ID_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Boolean specifying whether the playlist should be saved after having been expanded. */
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** The playlist currently loaded, if any. */
    private static Playlist currentPlaylist = null;

    // Shared preferences
  /** The shared preference file for this class. */
  private static final String PREFERENCE_FILE = "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager";

  /** The 'status' shared preference. */
  private static final String PREF_STATUS = "STATUS";

  /** The tool being used to load a playlist from a file, or to save one to a file. */
  private volatile Playlist.LoadTask fileLoader;
  
  /** The tool being used to build media file objects from media file names. */
  private volatile Playlist.PlaylistBuilder expander;
  
  /** Boolean indicating whether the current task has been canceled. */
    private volatile boolean cancelled;
    
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(LOAD_ACTION, null, context,
                Audioplayer_1608658380_661e93bc74_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        // Zero disables the staleness check in loadPlaylist. Intents built without this extra get
        // the 24 h default instead.
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L); // no age limit
        return intent;
    }

    /** The prefix of these intent action strings. */
  public static String getIntentPrefix() {
    return "quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.";
  }

  /** Loads the playlist from a file. */
  private Playlist loadPlaylist(final String filename,
                                final long maxAgeMillis) {
    Playlist result = null;
    this.fileLoader = new Playlist.LoadTask();
    if (this.fileLoader == null) {
      return result;
    }

    try {
      // Load the file
      final long timestamp = System.currentTimeMillis();
      this.fileLoader.load(this, filename);

      // Only continue if the load was neither cancelled nor failed.
      if (!this.fileLoader.isCancelled()
          && !this.fileLoader.hasFailed()) {
        // Age is measured against the load start. A file stamp one hour older gives 3,600,000 ms.
        final long fileAge = timestamp - this.fileLoader.timestamp;
        // A negative age means the stored stamp lies ahead of the clock; it counts as stale like
        // an over-age file. With the 24 h default, 86,400,001 ms is stale. A limit of 0 or less
        // skips this check.
        if (maxAgeMillis > 0L
            && (fileAge < 0L || fileAge > maxAgeMillis)) {
          // Returning null makes onHandleIntent send PLAYLIST_NOT_LOADED carrying the STALE
          // status.
          setStatus(PlaylistStatus.STALE);
          return result;
        }

        // The file was loaded successfully, so build the playlist.
        result = this.fileLoader.toPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // FRESH is recorded before AudioService is notified.
        AudioService.onPlaylistLoaded(result);
      }
    } catch (final FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (final IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }

    return result;
  }

  /** Reads this class's status. */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    final SharedPreferences sharedPrefs = context
        .getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    
    if (sharedPrefs != null
        && sharedPrefs.contains(PREF_STATUS)) {
      // The stored string must be a PlaylistStatus constant name, as written by saveStatus;
      // valueOf throws for any other name.
      result = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS,
                                                            PlaylistStatus.UNKNOWN.name()));
    }

    return result;
   }

  /** Broadcasts a "playlist saved" local broadcast. */
    private void broadcastPlaylistSaved(final String filename) {
        // Send the local broadcast that the save completed
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED_MSG);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

  /** Makes the given playlist current and broadcasts a "playlist loaded" local broadcast. */
    private void broadcastPlaylistLoaded(final String filename,
                                         final Playlist playlist) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_LOADED_MSG);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Assigned before sending, so receivers calling getCurrentPlaylist get this playlist.
        currentPlaylist = playlist;
        broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

  /** Broadcasts a "playlist not loaded" local broadcast with the current status. */
    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_NOT_LOADED_MSG);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
        broadcastIntent.putExtra(STATUS_EXTRA, this.status.name());
        broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

  /** Broadcast the PlaylistManager.this.status. */
    private void broadcastError(final String filename,
                                final String playlistId) {
        // Send the local error broadcast
        final Intent loadFailedIntent = new Intent();
        loadFailedIntent.setAction(PLAYLIST_ERROR_MSG);
        loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadFailedIntent.putExtra(STATUS_EXTRA, this.status.name());
        if (filename != null) {
            loadFailedIntent.putExtra(FILENAME_EXTRA, filename);
        }
        if (playlistId != null) {
            loadFailedIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        broadcastManager.sendBroadcast(loadFailedIntent);
    }

    /** Saves a status under the given key. */
  private void saveStatus(final String key,
                          final PlaylistStatus status) {
    final SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCE_FILE,
                                                               Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
      if (sharedPrefsEditor != null) {
        sharedPrefsEditor.putString(key, status.name());
        // commit() writes synchronously, so once setStatus returns, readStatus from any thread
        // sees the new status.
        sharedPrefsEditor.commit();
      }
    }
  }

  /** Sets the current playlist */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1608658380_661e93bc74_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist,
                              final String filename) {
        // A null playlist or a null or empty filename writes nothing and broadcasts ERROR_SAVING.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        this.fileLoader = new Playlist.LoadTask(playlist);
        if (this.fileLoader == null) {
            return;
        }

        // Save the playlist under the given filename
        try {
            this.fileLoader.save(this, filename);
            // The status is set before the broadcast, so receivers that read the status see SAVED.
            setStatus(PlaylistStatus.SAVED);

            broadcastPlaylistSaved(filename);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the preference in step. The static isSavingOrExpanding-style queries
     * read only the preference.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /** @return the currently loaded playlist, or null if none are loaded. */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /** @return the whether the service is currently expanding a playlist. */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.EXPANDING);
    }

    /** @return the whether the service is currently loading or expanding a playlist. */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /** @return the whether the service is currently saving or expanding a playlist. */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Creates an Audioplayer_1608658380_661e93bc74_PlaylistManager.
     */
    public Audioplayer_1608658380_661e93bc74_PlaylistManager() {
        super("Audioplayer_1608658380_661e93bc74_PlaylistManager");
        // onHandleIntent() will be called from a worker thread.
        // If multiple intents are sent, they will be queued up (FIFO) until the current one is finished.
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts are sent only from onHandleIntent, which runs after onCreate, so the manager
        // is set by then.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop any current tasks
        if (this.status != PlaylistStatus.SAVING) {
            if (this.fileLoader != null
                    && (this.fileLoader.isPending() || this.fileLoader.isRunning())) {
                this.fileLoader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
            }
        }
        if (this.expander != null
                && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (LOAD_ACTION.equals(action)) {
            // load the playlist
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(FILENAME_EXTRA);
            final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
                                                          DEFAULT_MAX_AGE_MILLIS);

            if (filename == null
                    || "".equals(filename)) {
                 // Invalid filename
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

            // Check if the operation has been cancelled
            if (this.cancelled
                    || (this.fileLoader != null
                    && this.fileLoader.isCancelled())
                    || (this.expander != null
                    && this.expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // A null result covers stale, missing, failed and errored loads; the broadcast status
            // tells them apart.
            if (newPlaylist != null) {
                broadcastPlaylistLoaded(filename, newPlaylist);
            } else {
                broadcastPlaylistNotLoaded(filename);
            }
        } else if (EXPAND_ACTION.equals(action)) {
            // Expand the playlist's records to include the files, etc
            setStatus(PlaylistStatus.EXPANDING);
            boolean saveAfterExpanding = false;
            int fileNamesResId = 0;
            int titlesResId = 0;
            int descriptionsResId = 0;
            int trackTypesResId = 0;
            String filename = null;
            // A snapshot of the static field, so a reassignment during the build does not change
            // which playlist is expanded.
            final Playlist oldPlaylist = currentPlaylist;

            if (oldPlaylist == null) {
                // Invalid state
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Get the input parameter values
            String playlistId = oldPlaylist.id;
            final int defaultIntValue = 0;
            // Missing extras leave an id of 0, which getStringArray rejects with
            // Resources.NotFoundException, so callers must supply all four ids.
            fileNamesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, defaultIntValue);
            titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, defaultIntValue);
            descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, defaultIntValue);
            trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, defaultIntValue);
            filename = intent.getStringExtra(FILENAME_EXTRA);

            // A null filename counts as non-empty here. The save is then attempted, and
            // savePlaylist reports ERROR_SAVING.
            saveAfterExpanding
                    = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);

            // Build the playlist (this could take a while...)
            Playlist playlistToExpand = null;
            if (this.cancelled) {
                // Cancelled by a CANCEL request
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldPlaylist.id);
                playlistToExpand = null;
                return;
            } else if (oldPlaylist != null) {
                final Resources res = getResources();
                if (res != null) {
                    this.expander = new Playlist.PlaylistBuilder(oldPlaylist.id,
                                                                 oldPlaylist.title);
                    if (this.expander == null) {
                        playlistToExpand = null;
                    } else {
                        final String[] fileNames
                                = res.getStringArray(fileNamesResId);
                        final String[] titles
                                = res.getStringArray(titlesResId);
                        final String[] descriptions
                                = res.getStringArray(descriptionsResId);
                        final String[] typeNames
                                = res.getStringArray(trackTypesResId);

                        // Configure the playlist
                        expander.expandMode = oldPlaylist.expandMode;
                        expander.shuffleMode = oldPlaylist.shuffleMode;
                        expander.className = oldPlaylist.className;
                        expander.repeatMode = oldPlaylist.repeatMode;

                        // Add the tracks
                        playlistToExpand = this.expander
                                .addTracks(fileNames,
                                   titles,
                                   descriptions,
                                   typeNames)
                                .build();
                    }
                }
            }

            // Check if the operation has been cancelled
            if (this.expander != null && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlistToExpand != null) {
                // The playlist was expanded successfully
                setStatus(PlaylistStatus.EXPANDED);

                // Called with the pre-expansion playlist; at this point currentPlaylist still
                // refers to it.
                AudioService.onPlaylistExpanded(oldPlaylist);

                if (playlistToExpand != null) {
                    // Send the local message
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_EXPANDED_MSG);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast, so receivers calling getCurrentPlaylist see
                    // the expanded playlist.
                    currentPlaylist = playlistToExpand;
                    broadcastIntent.putExtra(PLAYLIST_ID_EXTRA,
                                             playlistToExpand.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                if (saveAfterExpanding) {
                    // Runs after the EXPANDED broadcast. The status then moves on to SAVING and
                    // then SAVED or ERROR_SAVING.
                    savePlaylist(playlistToExpand, filename);
                }
            } else {
                // The source file or param values are bad
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }

        // The CANCEL action is handled in onStartCommand()
        else if (SAVE_ACTION.equals(action)) {
            // Save the current playlist
            setStatus(PlaylistStatus.SAVING);

            // Get the input parameter values
            final String filename = intent.getStringExtra(FILENAME_EXTRA);

            // Saves whatever is current; with no current playlist this ends in ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        } else if (CANCEL_ACTION.equals(action)) {
            // The flags were already set in onStartCommand. Every request queued before this one
            // has now run, so later requests start uncancelled.
            ;
            this.cancelled = false;
        }
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {

        // onStartCommand runs on the main thread while onHandleIntent runs on the worker thread.
        // That is why the flags and tasks it touches are volatile.
        if (intent != null
                && CANCEL_ACTION.equals(intent.getAction())) {
            // Handled here, before the intent is queued, so that the task currently running in
            // onHandleIntent() can be stopped.
            this.cancelled = true;
            if (this.fileLoader != null) {
                this.fileLoader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }

        // The cancel intent is still queued and later reaches the empty CANCEL branch in
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
