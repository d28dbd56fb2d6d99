/*
 * Runs playlist work on the IntentService worker thread: a LOAD intent reads a playlist file and
 * may reject it as too old, EXPAND adds tracks from string-array resources to the cached playlist,
 * and SAVE writes the cached playlist back to a file. Each step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, so other components can poll it through the
 * static is... helpers. Each step also reports its result as a local broadcast whose name starts
 * with getActionPrefix(). Results pass between intents through the static currentPlaylist, so
 * EXPAND and SAVE only work after a LOAD or setCurrentPlaylist has filled it. CANCEL is acted on
 * in onStartCommand on the main thread, before queued intents run.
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

public class Podcast_1609609710_f57094e97c_PlaylistManager extends IntentService {
	public Podcast_1609609710_f57094e97c_PlaylistManager() {
		super("Podcast_1609609710_f57094e97c_PlaylistManager");
	}
	// Playlist status

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	/**
	 * Set only by a CANCEL intent and never cleared in this class, so once set it makes every
	 * later LOAD and EXPAND handled by this service instance end as cancelled. It is volatile,
	 * like status, because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile boolean cancelled;

	// Actions

	public static String getActionPrefix() {
		// Every action and broadcast name is this prefix plus a suffix such as "action.LOAD" or
		// "broadcast.ERROR", so senders and receivers must build names the same way.
		return "quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.";
	}


	/**
	 * Long extra for the LOAD action; zero or a negative value turns off the age check in
	 * loadPlaylist, and when the extra is absent onHandleIntent uses one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS";


	private static final String EXTRA_FILES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


	// State

	private static final String KEY_STATUS = "STATUS";

	private static final String PREFS_NAME =	"quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager";

	/**
	 * Static, so the playlist outlives each service instance and is shared with other classes
	 * through getCurrentPlaylist; it is replaced after each successful LOAD and EXPAND.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced by each load and each save; onStartCommand and onDestroy mark it cancelled from the
	 * main thread while the worker thread may be using it.
	 */
	private volatile Playlist.LoadTask playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;

	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Reads the status last committed by writeStatus, falling back to UNKNOWN when nothing is
	 * stored; a stored string that is not a PlaylistStatus constant name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN; // default


		// Retrieve playlist status from prefs.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(KEY_STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Retrieve playlist status from prefs.
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		// Retrieve playlist status from prefs.
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        // Retrieve playlist status from prefs.
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * commit() writes synchronously, so a component that calls readStatus right after this sees
	 * the new value.
	 */
	private void writeStatus(String key, PlaylistStatus status) {
		// Write playlist status to prefs.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}


	/**
	 * The field is updated first, so broadcasts sent after this call carry the same status that
	 * was persisted.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		writeStatus(KEY_STATUS, this.status);
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// Create, load, expand & save

	static Intent createLoadIntent(Context context, String filename) {
		// Sets max age 0, so a playlist loaded through this intent is never rejected as stale.
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Podcast_1609609710_f57094e97c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;


		// Read playlist from file
		playlistLoader = new Playlist.LoadTask();
		if (playlistLoader != null) {
			try {
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancelled or failed load returns null without changing the status, which is
				// still LOADING; onHandleIntent then reports that status, or CANCELLED_LOADING if
				// the loader was cancelled.
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					return result;
				}

				// If app file is older than max-age, don't build playlist
				long ageMillis = now - playlistLoader.timestamp;
				// Example: with maxAgeMillis 86400000 and a file timestamp 90000000 ms before now,
				// ageMillis exceeds the limit and the status becomes STALE; a timestamp later than
				// now gives a negative age and is also treated as stale.
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return result;
				}

				// Build playlist
				result = playlistLoader.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);

				// Hand the loaded playlist to the audio service.
				AudioService.onPlaylistLoaded(result);
			} catch (FileNotFoundException __) {
				// NOT_FOUND is kept apart from other read errors, so receivers of the not-loaded
				// broadcast can tell a missing file from one that could not be read.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		}

		return result;
	}


	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;

		// Write playlist to file.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			// While the status is SAVING, onDestroy leaves the loader alone, so a save in progress
			// is not marked cancelled when the service is destroyed.
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.LoadTask(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					error = true;
					e.printStackTrace();
				}
			}
		} else {
			// A null playlist or a null or empty filename counts as a failure and is reported the
			// same way as an I/O error.
			error = true;
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	// Broadcast

	private static final String EXTRA_FILENAME = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.PLAYLIST_ID";




	

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra carries the current in-memory status, so callers set the specific error status
		// before calling this.
		intent.putExtra(EXTRA_STATUS, status.name()); // always provide status
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
        if (playlistId != null) {
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
		localBroadcastManager.sendBroadcast(intent);



	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intentPlaylistSaved = new Intent();
		intentPlaylistSaved.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
		intentPlaylistSaved.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intentPlaylistSaved);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Marks a pending or running load as cancelled, but leaves the loader alone while a save
		// is in progress.
		if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;

		}
		if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			boolean hasError = false;

			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);


				if ((filename != null) && !"".equals(filename)) {
					// Load playlist from local file
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// The load counts as cancelled if a CANCEL arrived at any time in this
					// instance, or if the loader or an earlier expander was cancelled; then only
					// an error broadcast with CANCELLED_LOADING is sent.
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) { 
							// Broadcast Playlist loaded
							if (playlist != null) {
								Intent intentPlaylistLoaded = new Intent();
								intentPlaylistLoaded.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

								// Cache playlist
								setCurrentPlaylist(playlist);
								intentPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
								// Only the id travels in the broadcast; receivers get the playlist
								// itself from getCurrentPlaylist, which was just set.
								intentPlaylistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(intentPlaylistLoaded);
							}
						} else {
							// Broadcast Playlist not loaded
							Intent intentPlaylistNotLoaded = new Intent();
							intentPlaylistNotLoaded.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING after a failed read.
							intentPlaylistNotLoaded.putExtra(EXTRA_STATUS, status.name());
							intentPlaylistNotLoaded.putExtra(EXTRA_FILENAME, filename);

							localBroadcastManager.sendBroadcast(intentPlaylistNotLoaded);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A LOAD with a missing or empty filename is reported as ERROR_LOADING.
					hasError = true;
				}

				if (hasError) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever playlist was last cached; with none, the action
				// fails with ERROR_EXPANDING and no playlist id.
				final Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.id;
					// Absent extras give resource id 0; the four arrays are read from these ids
					// and passed together to addTracks.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename gives null, which passes this test; savePlaylist then
					// rejects it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);


					Playlist expandedPlaylist = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {					
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Start from the contents of the loaded playlist
								playlistExpander.expandMode = playlist.expandMode;
								playlistExpander.shuffleMode = playlist.shuffleMode;
								playlistExpander.className = playlist.className;
								playlistExpander.repeatMode = playlist.repeatMode;
								expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel from onStartCommand or onDestroy during the build takes priority
					// over any result, even a built playlist.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);

						{
							// Broadcast Playlist expanded
							if (expandedPlaylist != null) {
								Intent intentPlaylistExpanded = new Intent();
								intentPlaylistExpanded.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
								intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

								// Cache playlist
								setCurrentPlaylist(expandedPlaylist);
								// The expanded playlist replaces the cached one, so a following
								// SAVE writes the expanded version.
								intentPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								localBroadcastManager.sendBroadcast(intentPlaylistExpanded);
							}
						}


						// Runs only after the EXPANDED broadcast, so receivers see
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or a save error.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}				

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				// savePlaylist sets SAVING again and reports a missing cached playlist or filename
				// as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// Already handled in onStartCommand()
			}
		}
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is handled here, on the main thread, because onHandleIntent would only see it
			// after every intent queued before it had finished.
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// Stop service.
				stopSelf();
			}
		}

		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
