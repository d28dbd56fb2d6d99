/*
 * Runs playlist load, expand and save jobs as an IntentService, so each request intent is handled
 * one at a time on a worker thread and dispatched by its action string in onHandleIntent. Every
 * step records a PlaylistStatus through setStatus, which writes both the volatile field and a
 * SharedPreferences file named BASE_NAME, so the static readStatus and is* helpers can answer from
 * any context. Results go out as LocalBroadcastManager broadcasts. The playlist from a successful
 * load or expand is kept in the static loadedPlaylist, which expand and save read, so those two
 * need a prior load or a setLoadedPlaylist call. Cancel intents are acted on in onStartCommand,
 * which sets flags the worker checks and cancels the current tasks.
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

public class Audioplayer_1586703993_092c433a85_PlaylistManager extends IntentService
{
	private static final String SERVICE_NAME = "Audioplayer_1586703993_092c433a85_PlaylistManager";
	public static final String BASE_NAME = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager";
	private static final String ACTION_LOAD = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.action.CANCEL";
	private static final String EXTRA_FILENAME = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS";
	private static final String BROADCAST_PLAYLIST_LOADED = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "quotes.of.buddha.dubapps.Audioplayer_1586703993_092c433a85.PlaylistManager.broadcast.ERROR";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Static, so it outlives any one service instance and stays readable through getLoadedPlaylist
	 * after the service stops; it is replaced only by a successful load or expand, or through
	 * setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist = null;
	
	/**
	 * Volatile because onHandleIntent assigns these on the worker thread while onStartCommand and
	 * onDestroy read them on the main thread to cancel work; loadTask also holds the save task
	 * while savePlaylist runs.
	 */
	private volatile Playlist.LoadTask loadTask;
	private volatile Playlist.PlaylistBuilder expandTask;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never cleared, so once set, each later load or expand
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Assigned in onCreate, which the service lifecycle runs before onHandleIntent; every
	 * broadcast helper depends on it.
	 */
	private LocalBroadcastManager broadcaster;
	
	public Audioplayer_1586703993_092c433a85_PlaylistManager()
	{
		super(SERVICE_NAME);
	}
	
	/**
	 * Puts a maximum age of 0, which loadPlaylist treats as no limit; a load intent without this
	 * extra gets the one-day default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filePrefix)
	{
		// Setup the Intent
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586703993_092c433a85_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filePrefix);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public static String getActionPrefix()
	{
		// The ACTION_ and BROADCAST_ strings all start with this prefix, so receivers can match on
		// it; the EXTRA_ keys do not.
		return BASE_NAME + '.';
	}
	
	/**
	 * Load the specified playlist from file.
	 * @param filePrefix - The file to load the playlist from.
	 * @param maxLoadAgeMillis - The maximum load age in milliseconds - 0 to disregard and allow an infinitely long delay.
	 */
	private Playlist loadPlaylist(final String filePrefix, final long maxLoadAgeMillis)
    {
    	// Null is returned on every failure path, and the status says why: NOT_FOUND,
    	// ERROR_LOADING, STALE, or still LOADING when the task was cancelled or failed without an
    	// exception.
    	Playlist playlist = null;
    	
    	this.loadTask = new Playlist.LoadTask();
    	if (this.loadTask == null)
    		return playlist;
    	
    	try
    	{
    		// The clock is read before loading, so the age counts up to the start of the load, not
    		// its end.
    		long loadTime = System.currentTimeMillis();
	    	this.loadTask.load(this, filePrefix);
	    	if ((!this.loadTask.isCancelled()) && (!this.loadTask.hasFailed()))
	    	{
	    		// Get the load date and see if load age criteria are met
	    		long fileAgeMillis = loadTime - this.loadTask.timestamp;
	    		// A limit of 0 or less accepts any age. Otherwise the age must lie from 0 to the
	    		// limit: with a limit of 86400000, a file 3600000 ms old is FRESH, one 90000000 ms
	    		// old is STALE, and a timestamp later than loadTime gives a negative age and is
	    		// STALE too.
	    		if ((maxLoadAgeMillis <= 0) || ((fileAgeMillis >= 0) && (fileAgeMillis <= maxLoadAgeMillis)))
	    		{
	    			playlist = this.loadTask.toPlaylist(this);
	        		// FRESH is committed before AudioService is told, so readStatus already
	        		// reports it during that callback.
	        		this.setStatus(PlaylistStatus.FRESH);
	        		AudioService.onPlaylistLoaded(playlist);
	    		}
	    		else
	    		{
	    			// We just determined that the playlist was too old...
	    			this.setStatus(PlaylistStatus.STALE);
	    		}
	    	}
    	}
		catch (FileNotFoundException e)
		{
        	this.setStatus(PlaylistStatus.NOT_FOUND);
		}
    	catch (IOException e)
		{
    		e.printStackTrace();
        	this.setStatus(PlaylistStatus.ERROR_LOADING);
		}
        
        return playlist;
    }
	
	/**
	 * read the playlist status
	 * @param context (usually an Activity)
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
	    // Reads the value saved by setStatus in the service, since both use the same preferences
	    // name and mode; a status never written yields UNKNOWN, and a stored string naming no
	    // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	    SharedPreferences sp = context.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
	    if (sp != null)
	    {
		    // Read the most recently saved status name
	    	if (sp.contains(STATUS_KEY))
	    		readStatus = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, readStatus.name()));
	    }
	    return readStatus;
	}
	
	/**
	 * Broadcasts a message saying that a playlist has been saved successfully.
	 */
	private void broadcastPlaylistSaved(String filePrefix)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filePrefix);
		this.broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts a status error message to help identify any error conditions.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell which step failed, for example ERROR_SAVING or
		// CANCELLED_EXPANDING; file name and playlist id are added only when known.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		this.broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Saves the current status.
	 * @param statusKey
	 * @param status
	 */
	private void saveStatus(String statusKey, PlaylistStatus status)
	{
	    SharedPreferences sp = this.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
	    if (sp != null)
	    {
	    	SharedPreferences.Editor edit = sp.edit();
	    	if (edit != null)
	    	{
	        	edit.putString(statusKey, status.name());
	        	// commit writes synchronously, so once setStatus returns, readStatus sees the new
	        	// value.
	        	edit.commit();
	    	}
	    }
	}

	/**
	 * Override the currently loaded playlist directly.
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}
	
	/**
	 * Saves the specified playlist to the specified file.
	 */
	private void savePlaylist(final Playlist playlist, final String filePrefix)
	{
        // A null playlist, a null or empty prefix, or an IOException all fall through to
        // ERROR_SAVING and an error broadcast; success returns early so those lines are skipped.
        if ((playlist != null) && (filePrefix != null) && (!"".equals(filePrefix)))
        {
        	this.setStatus(PlaylistStatus.SAVING);
    		// The save runs through a LoadTask wrapping the playlist and is stored in loadTask,
    		// which is why onDestroy checks for SAVING before cancelling loadTask.
    		loadTask = new Playlist.LoadTask(playlist);
    		if (loadTask == null)
    			return;

			try
			{
				loadTask.save(this, filePrefix);
	        	this.setStatus(PlaylistStatus.SAVED);
	        	this.broadcastPlaylistSaved(filePrefix);
	        	return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
    	this.setStatus(PlaylistStatus.ERROR_SAVING);
    	this.broadcastError(filePrefix, null);
	}
	
    /**
     * Every status change goes through here, so the field used in broadcasts and the persisted
     * value read by the static helpers stay equal.
     */
    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
    	this.saveStatus(STATUS_KEY, status);
    }
	
	/**
	 * The playlist returned after loading.
	 */
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	
	/**
	 * Returns true if the status indicates that the playlist is currently being expanded.
	 * @param context - Any instantiable context, typically an activity.
	 * @return true if the playlist is currently being expanded. false otherwise.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the status indicates that the playlist is currently being either loaded or expanded.
	 * @param context - Any instantiable context, typically an activity.
	 * @return true if the playlist is currently being either loaded or expanded. false otherwise.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		// Reads the persisted status, so it reflects the last value written, not whether the
		// service is running at the moment.
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if the status indicates that the playlist is currently being either saved or expanded.
	 * @param context - Any instantiable context, typically an activity.
	 * @return true if the playlist is currently being either saved or expanded. false otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A pending or running loadTask is marked cancelled unless a save is in progress, since
		// during a save loadTask holds the save task; a pending or running expand is always
		// cancelled.
		boolean saving = this.status == PlaylistStatus.SAVING;
		if ((!saving) && (this.loadTask != null) && ((this.loadTask.isPending()) || (this.loadTask.isRunning())))
			this.loadTask.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
		if ((this.expandTask != null) && ((this.expandTask.isPending()) || (this.expandTask.isRunning())))
			this.expandTask.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Null intents are ignored.
		if (intent == null)
			return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
			// LOADING is persisted before the prefix is checked, so an empty request still moves
			// the status through LOADING to ERROR_LOADING.
			this.setStatus(PlaylistStatus.LOADING);
			String filePrefix = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if ((filePrefix == null) || ("".equals(filePrefix)))
			{
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				this.broadcastError(filePrefix, null);
				return;
			}
			Playlist playlist = this.loadPlaylist(filePrefix, maxAge);
			// Cancellation is checked after the load returns, because a cancel intent sets these
			// flags from the main thread while loadPlaylist runs; a cancelled load ends as
			// CANCELLED_LOADING even when loadPlaylist returned a playlist.
			if ((cancelled) || ((loadTask != null) && (this.loadTask.isCancelled())) || ((expandTask != null) && (this.expandTask.isCancelled())))
			{
	        	this.setStatus(PlaylistStatus.CANCELLED_LOADING);
	        	this.broadcastError(filePrefix, null);
				return;
			}
			if (playlist != null)
			{
				if (playlist != null)
				{
					// Send a playlist loaded broadcast
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced before the broadcast is sent, so receivers
					// calling getLoadedPlaylist see the new one.
					loadedPlaylist = playlist;
					loadedIntent.putExtra(EXTRA_FILENAME, filePrefix);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					this.broadcaster.sendBroadcast(loadedIntent);
				}
			}
			else
			{
				// Send a playlist not loaded broadcast
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status carried here tells receivers why nothing loaded: NOT_FOUND, STALE,
				// ERROR_LOADING, or LOADING when the task stopped without an exception.
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILENAME, filePrefix);
				this.broadcaster.sendBroadcast(notLoadedIntent);
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			// Expansion starts from the playlist left in loadedPlaylist; with none, it ends at
			// ERROR_EXPANDING with neither file name nor id in the broadcast.
			this.setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = loadedPlaylist;
			if (playlist == null)
			{
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.broadcastError(null, null);
				return;
			}
			String playlistId = playlist.id;
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filePrefix = intent.getStringExtra(EXTRA_FILENAME);
			// Saving is requested only when the extra is true and the prefix is not empty; a null
			// prefix passes this test and is then refused by savePlaylist with ERROR_SAVING.
			boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && (!"".equals(filePrefix));
			if (cancelled)
			{
				playlist = null;
	        	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        	this.broadcastError(null, playlistId);
				return;
			}
			else if (playlist != null)
			{
				// We have a playlist and we need to expand it using the file resources
				Resources res = getResources();
				if (res != null)
				{
					// The builder starts from the loaded playlist's id and title, takes over its
					// expand, shuffle, repeat and class-name settings, and adds tracks from four
					// string arrays read by resource id.
					this.expandTask = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
					if (this.expandTask != null)
					{
						// Each id must name a string array resource, since getStringArray throws
						// Resources.NotFoundException for an id that does not exist; the extras
						// default to 0 when absent.
						String[] files = res.getStringArray(filesResId),
								 titles = res.getStringArray(titlesResId),
								 descriptions = res.getStringArray(descriptionsResId),
								 trackTypes = res.getStringArray(trackTypesResId);

						// Copy over the playlist metadata
						this.expandTask.expandMode = playlist.expandMode;
						this.expandTask.shuffleMode = playlist.shuffleMode;
						this.expandTask.className = playlist.className;
						this.expandTask.repeatMode = playlist.repeatMode;
						playlist = this.expandTask.addTracks(files, titles, descriptions, trackTypes).build();
					}
					else
						playlist = null;
				}
				else
					playlist = null;
			}
			// A cancel that reached the builder while it ran ends the job as CANCELLED_EXPANDING
			// even when build returned a playlist.
			if ((this.expandTask != null) && (this.expandTask.isCancelled()))
			{
	        	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        	this.broadcastError(null, playlistId);
				return;
			}
			else if (playlist != null)
			{
	        	this.setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(loadedPlaylist);
				if (playlist != null)
				{
					// Send a playlist expanded broadcast
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedPlaylist = playlist;
					expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					this.broadcaster.sendBroadcast(expandedIntent);
				}
				// The save runs on the same worker thread right after the expanded broadcast,
				// taking the status from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
				if (saveAfterExpanding)
				{
					this.savePlaylist(playlist, filePrefix);
				}
			}
			else
			{
	        	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
	        	this.broadcastError(null, playlistId);
			}
		}
        else if (ACTION_SAVE.equals(action))
        {
        	// SAVING is persisted here and again inside savePlaylist, which saves whatever
        	// loadedPlaylist holds at this moment.
        	this.setStatus(PlaylistStatus.SAVING);

			Playlist playlist = loadedPlaylist;
			String filePrefix = intent.getStringExtra(EXTRA_FILENAME);
	        this.savePlaylist(playlist, filePrefix);
        }
        else if (ACTION_CANCEL.equals(action))
        {
    		// Cancellation is handled in onStartCommand
        }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			// Cancel is handled here on the main thread because onHandleIntent runs intents one at
			// a time on the worker thread and would reach this one only after the current job;
			// setting the flag and cancelling both tasks lets that job stop early, and stopSelf
			// ends the service.
			if (ACTION_CANCEL.equals(action))
			{
	    		cancelled = true;
	    		if (this.loadTask != null)
	    			this.loadTask.fileStatus = Playlist.LoadTask.FileStatus.CANCELLED;
	    		if (this.expandTask != null)
	    			expandTask.cancel();
	    		this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
