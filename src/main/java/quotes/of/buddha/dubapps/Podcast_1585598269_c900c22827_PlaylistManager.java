/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one intent at a
 * time. Every step is reported twice: as a status kept in memory and in private SharedPreferences,
 * which getStatus and the is* helpers read from anywhere, and as local broadcasts. Loading reads a
 * file through Playlist.LoadTask, can reject it as stale, and makes the result the static current
 * playlist. Expanding rebuilds that playlist from four string-array resources with PlaylistBuilder
 * and can save it afterwards, and saving writes the current playlist out. Cancel intents are
 * caught in onStartCommand on the main thread, so they reach work already running instead of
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

public class Podcast_1585598269_c900c22827_PlaylistManager extends IntentService {


  /**
   * Shared by every caller through the static accessors; loads and expansions replace it when they
   * broadcast, and the SAVE and EXPAND branches read it.
   */
  private static Playlist currentPlaylist;
  /**
   * Mirror of the last setStatus value, also copied into error and not-loaded broadcasts; volatile
   * because onDestroy reads it on the main thread while onHandleIntent writes it on the worker
   * thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Task of the current load or save; onStartCommand and onDestroy mark it cancelled from the main
   * thread.
   */
  private volatile Playlist.LoadTask loader;
  /**
   * Builder of the current expansion, kept in a field so a cancel can reach it while it is
   * building.
   */
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * Set by a cancel intent and never cleared, so for the rest of this service instance each load
   * or expand is reported as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Set in onCreate before any intent is handled; all results go out through it, so receivers must
   * register with LocalBroadcastManager rather than the global context.
   */
  private LocalBroadcastManager broadcaster;

  /**
   * Builds an explicit load intent; the max age of 0 turns off the staleness check in
   * loadPlaylist, so a file of any age is accepted.
   */
  static Intent createLoadIntent(final Context context, final String filename) {
    final Intent intent =
        new Intent("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.LOAD", null,
                   context, Podcast_1585598269_c900c22827_PlaylistManager.class);
    intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  public static String getActionPrefix() {
    return "quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.";
  }

  /**
   * Reads the persisted status so components outside the service can query it without binding;
   * gives UNKNOWN when nothing has been stored yet, and valueOf expects the enum name that
   * saveStatus writes.
   */
  static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    final SharedPreferences sharedPreferences =
        contextWrapper.getSharedPreferences("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager",
                                            Context.MODE_PRIVATE);
    if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
      result =
          PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                                                             PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(final Playlist playlist) {
    currentPlaylist = playlist;
  }

  static boolean isExpanding(final ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
    final PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
    final PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  public Podcast_1585598269_c900c22827_PlaylistManager() {
    super("Podcast_1585598269_c900c22827_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A save in progress uses the same loader field, so the loader is only marked cancelled when
    // the status is not SAVING.
    if ((status != PlaylistStatus.SAVING) && (loader != null) &&
        (loader.isRunning() || loader.isPending())) {
      loader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
    }
    if ((expander != null) && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  private void broadcastPlaylistSaved(final String filename) {
    final Intent intent = new Intent();
    intent.setAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", filename);
    broadcaster.sendBroadcast(intent);
  }

  private void broadcastError(final String filename, final String playlistId) {
    final Intent intent = new Intent();
    intent.setAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcaster.sendBroadcast(intent);
  }

  /**
   * Called on the worker thread; each branch sets a starting status first so isLoadingOrExpanding
   * and isSavingOrExpanding report the work while it runs.
   */
  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME");
        // The fallback applies only when the extra is missing, since createLoadIntent always puts
        // 0.
        final long maxAgeMillisecs =
            intent.getLongExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);
        // A null or empty filename skips loading entirely and reports ERROR_LOADING.
        if ((filename != null) && !"".equals(filename)) {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // It can still be cancelled even if playlist is non-null
          if (cancelled ||
              ((loader != null) && loader.isCancelled()) ||
              ((expander != null) && expander.isCancelled())) {
            // This overwrites whatever loadPlaylist set, even FRESH, because a cancel can land
            // after the file was already read.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            // Also makes the playlist current, see broadcastPlaylistLoaded.
            broadcastPlaylistLoaded(playlist, filename);
          } else {
            // The broadcast carries the status loadPlaylist left behind, such as STALE or
            // NOT_FOUND, so receivers can tell why nothing loaded.
            broadcastPlaylistNotLoaded(filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Read once into a local, so later steps keep using the same object even after
        // broadcastPlaylistExpanded replaces the static field.
        final Playlist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist != null) {
          final String currentPlaylistId = currentPlaylist.id;
          Playlist expandedPlaylist = null;
          final int filesResId =
              intent.getIntExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResId =
              intent.getIntExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResId =
              intent.getIntExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId =
              intent.getIntExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String filename =
              intent.getStringExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME");
          // Saving after expansion needs both the flag and a filename other than the empty string.
          final boolean saveExpandedPlaylist =
              !"".equals(filename) &&
              intent.getBooleanExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          // A cancel that arrived before this intent was handled stops the expansion before any
          // resources are read.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            return;
          } else if (currentPlaylist != null) {
            final Resources resources = getResources();
            if (resources != null) {
              expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
              if (expander != null) {
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The modes and class name of the current playlist are copied so the expanded
                // playlist keeps them.
                final Playlist.PlaylistBuilder expanderBuilder = expander;
                expanderBuilder.expandMode = currentPlaylist.expandMode;
                expanderBuilder.shuffleMode = currentPlaylist.shuffleMode;
                expanderBuilder.className = currentPlaylist.className;
                expanderBuilder.repeatMode = currentPlaylist.repeatMode;
                expandedPlaylist =
                    expanderBuilder
                        .addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Checked after building because a cancel from onStartCommand can call expander.cancel()
          // while addTracks is running.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the pre-expansion playlist object, since the current playlist is
            // only replaced by the broadcast on the next line.
            AudioService.onPlaylistExpanded(currentPlaylist);
            broadcastPlaylistExpanded(expandedPlaylist);
            // Saving moves the status on from EXPANDED to SAVING and then to SAVED or
            // ERROR_SAVING.
            if (saveExpandedPlaylist) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, currentPlaylistId);
          }
        } else {
          // There is no current playlist to expand, so the error carries neither a filename nor an
          // id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME");
        // Saves whatever playlist is current; savePlaylist reports ERROR_SAVING when it is null or
        // the filename is null or empty.
        savePlaylist(currentPlaylist, filename);
      }
      else if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.CANCEL".equals(action)) {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Runs on the main thread as each intent arrives, before the base class queues it, so a cancel
   * reaches the loader and expander of the intent being handled right now; the cancel intent is
   * still passed on and later ignored by onHandleIntent.
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if ((intent != null) &&
        "quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;
      if (loader != null) {
        loader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      // Stops the service; onDestroy then runs its own cancellation of any running or pending
      // loader and expander.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Returns the loaded playlist, or null when the load was cancelled, failed, was stale or threw;
   * the status is set on the stale, fresh and exception paths.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
    Playlist result = null;

    loader = new Playlist.LoadTask();
    if (loader != null) {
      PlaylistStatus failureStatus;
      try {
        // Taken before loading so the age is measured from when the load started.
        final long now = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          long ageMillis = now - loader.timestamp;
          // With maxAgeMillisecs 60000 and a file stamped 90000 ms before now, the age of 90000
          // exceeds the limit and STALE is returned with null; a timestamp in the future gives a
          // negative age and is stale too, while a limit of 0 or less skips the check.
          if ((maxAgeMillisecs > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillisecs))) {
            setStatus(PlaylistStatus.STALE);
            return result;
          }
          // FRESH is set and AudioService told before onHandleIntent broadcasts the result.
          result = loader.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(result);
        }
        return result;
      } catch (final FileNotFoundException e) {
        failureStatus = PlaylistStatus.NOT_FOUND;
      } catch (final IOException e) {
        e.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failureStatus);
    }
    return result;
  }

  /**
   * The playlist is made current before sending, so a receiver calling getCurrentPlaylist sees the
   * new one.
   */
  private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
    if (playlist != null) {
      final Intent intent = new Intent();
      intent.setAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      setCurrentPlaylist(playlist);
      intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcaster.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistNotLoaded(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS", status.name());
      intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", filename);
      broadcaster.sendBroadcast(intent);
  }

  /**
   * Same order as broadcastPlaylistLoaded: the expanded playlist becomes current before the
   * broadcast goes out.
   */
  private void broadcastPlaylistExpanded(final Playlist playlist) {
    if (playlist != null) {
      final Intent intent = new Intent();
      intent.setAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      setCurrentPlaylist(playlist);
      intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcaster.sendBroadcast(intent);
    }
  }

  /**
   * Reuses the loader field for the save, which is why onDestroy leaves the loader alone while the
   * status is SAVING.
   */
  private void savePlaylist(final Playlist playlistToSave, final String filename) {
    if ((playlistToSave != null) && (filename != null) && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.LoadTask(playlistToSave);
      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (final IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Every status change goes through here, keeping the in-memory and persisted values in step.
   */
  private void setStatus(final PlaylistStatus newStatus) {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void saveStatus(final String key, final PlaylistStatus newStatus) {
    final SharedPreferences sharedPreferences =
        getSharedPreferences("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager",
                             Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
      if (sharedPreferencesEditor != null) {
        sharedPreferencesEditor.putString(key, newStatus.name());
        // commit writes synchronously, so the new status is stored by the time setStatus returns
        // and getStatus sees it.
        sharedPreferencesEditor.commit();
      }
    }
  }
}
