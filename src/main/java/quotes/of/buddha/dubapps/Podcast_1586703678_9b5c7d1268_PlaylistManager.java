/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step writes a PlaylistStatus both to a
 * field and to a private SharedPreferences file, so the static is… helpers can answer from other
 * components without binding to the service. The loaded or expanded playlist is kept in a static
 * field that EXPAND and SAVE read back. CANCEL is handled in onStartCommand on the main thread: it
 * flags the loader and expander that onHandleIntent may be using at that moment.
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

public class Podcast_1586703678_9b5c7d1268_PlaylistManager extends IntentService {
	/*
	 * API
	 */
	// IN (actions handled by this service)
	private static final String
		ACTION_LOAD   = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.action.LOAD",
		ACTION_SAVE   = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.action.SAVE",
		ACTION_EXPAND = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.action.EXPAND",
		ACTION_CANCEL = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.action.CANCEL";
	private static final String
	    EXTRA_FILENAME = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME",
	    EXTRA_MAX_AGE_MILLISECS = "quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS",
	    EXTRA_FILES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID",
	    EXTRA_TITLES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID",
	    EXTRA_DESCRIPTIONS_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    EXTRA_TRACK_TYPES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String
	    EXTRA_SAVE_AFTER_EXPANDING = "quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// OUT (broadcasts sent by this service)
	private static final String
	    ACTION_PLAYLIST_SAVED    = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_SAVED",
        ACTION_PLAYLIST_EXPANDED = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
        ACTION_PLAYLIST_LOADED   = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_LOADED",
        ACTION_PLAYLIST_NOT_LOADED   = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
        ACTION_ERROR             = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.ERROR";
	/**
	 * EXTRA_STATUS carries status.name(), the PlaylistStatus in effect when the broadcast was
	 * built.
	 */
	private static final String
	    EXTRA_PLAYLIST_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.PLAYLIST_ID",
        EXTRA_STATUS = "quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS";

	/*
	 * Background operations
	 */
	// Load / Save Playlist
	private volatile Playlist.LoadTask playlistLoader;
	// Expand Playlist
	private volatile Playlist.PlaylistBuilder playlistExpander;

	// Status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Reads the status that setStatus persisted, giving UNKNOWN when the key is absent; valueOf
	 * throws on a string that is not a constant name, and writeStatus only stores name() values.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
        	ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
        }
        return ret;
	}
	// Persistence
	private void writeStatus(String name, PlaylistStatus status) {
	    // Must be the same preferences file that readStatus opens, or the static queries would
	    // never see updates.
	    SharedPreferences prefs = getSharedPreferences("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager", MODE_PRIVATE);
	    if (prefs != null) {
    	    SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
	            e.putString(name, status.name());
                // commit writes synchronously, so the new status is on disk before the broadcast
                // that follows it is sent.
                e.commit();
            }
	    }
	}

	/**
	 * These helpers report the last persisted status, which survives the process, so a status
	 * written before the process ended stays until the next setStatus.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c) {
	    PlaylistStatus status = readStatus(c);
	    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
	static boolean isExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.EXPANDING);
    }

	/*
	 * Current Playlist
	 */
	// Current Playlist
	private static Playlist currentPlaylist;
	/**
	 * Shared by the service and any other component in the process; it is set only after a
	 * successful load or expand, just before the broadcast.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; } 

	private LocalBroadcastManager broadcastManager;
	private volatile boolean cancelled;
	
	public Podcast_1586703678_9b5c7d1268_PlaylistManager() {
		super("Podcast_1586703678_9b5c7d1268_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go through LocalBroadcastManager, so only receivers in this app's process get
		// them.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * The loader is cancelled by setting its fileStatus; this is skipped while status is SAVING so
	 * a write already under way can finish.
	 */
	@Override
	public void onDestroy() {
		// Don't cancel saving
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * onStartCommand runs on the main thread before the intent is queued, which lets CANCEL reach
	 * work that onHandleIntent is already running; the CANCEL intent is still queued, but
	 * onHandleIntent has no branch for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels the loader and expander again if they
				// are still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String
				    filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
				    // Load Playlist
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load returns, so a cancel that arrives while the file is
					// being read discards even a good playlist and reports CANCELLED_LOADING.
					if (isCancelledOrLoadingCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// A null playlist (stale, not found or failed) produces PLAYLIST_NOT_LOADED
					// carrying the status that loadPlaylist set.
					broadcastPlaylistLoaded(filename, playlist);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist oldPlaylist = getCurrentPlaylist();
				if (oldPlaylist != null) {
					String oldId = oldPlaylist.id;
					// A missing id stays 0, which Resources.getStringArray rejects with
					// Resources.NotFoundException.
					final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, since "".equals(null) is false;
					// savePlaylist then reports ERROR_SAVING for it.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Expand Playlist (from resources)
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					}
					else {
						Resources res = getResources();
						if (res != null) {
							// The builder is stored in the field before tracks are added, so
							// CANCEL or onDestroy can cancel it while addTracks and build are
							// running.
							playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);
							if (playlistExpander != null) {
								String[]
								    filePaths = res.getStringArray(filesId),
								    titles = res.getStringArray(titlesId),
								    descriptions = res.getStringArray(descriptionsId),
								    trackTypes = res.getStringArray(trackTypesId);
								Playlist.PlaylistBuilder expander = playlistExpander;
								// The rebuilt playlist keeps the old playlist's id, title, modes
								// and className; only the tracks come from the resource arrays.
								expander.expandMode = oldPlaylist.expandMode;
								expander.shuffleMode = oldPlaylist.shuffleMode;
								expander.className = oldPlaylist.className;
								expander.repeatMode = oldPlaylist.repeatMode;
								playlist = expander
									.addTracks(filePaths, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// Checked after build so a cancel during addTracks is reported as
					// CANCELLED_EXPANDING rather than as a result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldId);
						return;
					}
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the old playlist here, and
						// broadcastPlaylistExpanded then makes the new one current.
						AudioService.onPlaylistExpanded(oldPlaylist);
						broadcastPlaylistExpanded(playlist);
						// Saving runs after the EXPANDED broadcast, so receivers see the expansion
						// first and later get SAVED or an ERROR_SAVING error.
						if (save) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldId);
					}
				}
				else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself and reports ERROR_SAVING if there is no
                // current playlist or no filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                	getCurrentPlaylist(),
                	intent.getStringExtra(EXTRA_FILENAME)
                );
            }
		}
	}

	/**
	 * Used after a LOAD; it also looks at the expander, so a cancelled expansion on this instance
	 * makes a later load count as cancelled.
	 */
	private boolean isCancelledOrLoadingCancelled() {
		return cancelled || (playlistLoader != null && playlistLoader.isCancelled())
			|| (playlistExpander != null && playlistExpander.isCancelled());
	}
	
	/*
	 * Broadcast messages
	 */
	private void broadcastError(String filename, String playlistId) {
	    Intent i = new Intent();
        i.setAction(ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field when the intent is built, so it is the one set just
        // before this call.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
	}
	private void broadcastPlaylistSaved(String filename) {
	    Intent i = new Intent();
	    i.setAction(ACTION_PLAYLIST_SAVED);
	    i.addCategory(Intent.CATEGORY_DEFAULT);
	    i.putExtra(EXTRA_FILENAME, filename);
	    broadcastManager.sendBroadcast(i);
	}
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(ACTION_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before the broadcast is sent, so receivers can call
            // getCurrentPlaylist straight away.
            setCurrentPlaylist(playlist);
            i.putExtra(EXTRA_FILENAME, filename);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(i);
        }
        else {
            Intent i = new Intent();
            i.setAction(ACTION_PLAYLIST_NOT_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // Receivers learn the reason from the status: STALE, NOT_FOUND, ERROR_LOADING, or
            // still LOADING when the loader failed without throwing.
            i.putExtra(EXTRA_STATUS, status.name());
            i.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(i);
        }
    }
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(ACTION_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(i);
        }
    }
	
    /**
     * Load an existing playlist
     * 
     * @param maxAge used to determine if loaded playlist is stale/expired
     * 
     * @return resulting Playlist or null
     */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist ret = null;
		// Kept in a field so that CANCEL and onDestroy can reach the load while it runs.
		playlistLoader = new Playlist.LoadTask();
		if (playlistLoader != null) {
			try {
				// The time is taken before reading, so the time spent loading does not count
				// toward the playlist's age.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long lastModified = now - playlistLoader.timestamp;
					if (maxAge > 0 && (lastModified < 0 || lastModified > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						ret = playlistLoader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told only about fresh playlists; stale ones are neither
						// converted nor reported to it.
						AudioService.onPlaylistLoaded(ret);
					}
				}
			}
			catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}

	/**
	 * Success returns early after SAVED and its broadcast; a null playlist, an empty or null
	 * filename, or an IOException all reach the ERROR_SAVING path below.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any earlier loader; because status is now SAVING, onDestroy leaves
			// this one alone.
			playlistLoader = new Playlist.LoadTask(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field serves broadcasts built inside the service, and the persisted copy serves the
	 * static status queries.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus("STATUS", status);
	}
	
	/*
	 * Internal API
	 */
	public static String getActionPrefix() {
		return "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.";
	}
    /**
     * A maxAge of 0 means loadPlaylist accepts any existing file, however old.
     */
    static Intent createLoadIntent(Context c, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, c, Podcast_1586703678_9b5c7d1268_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
    
}
