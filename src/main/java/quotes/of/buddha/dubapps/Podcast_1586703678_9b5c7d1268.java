/*
 * Shows a podcast episode list in a RecyclerView and drives playback and downloads for it through
 * a bound audio service and a bound audio cache service. onStart binds both services and registers
 * local broadcast receivers. The connection callbacks reconcile this screen's Playlist with the
 * one the audio service holds, hand the cache to the list adapter and start a CacheSyncTask, which
 * reconciles cache entries with files on storage and with the track being played. The playlist is
 * built from resource arrays in onCreate, or loaded and expanded by the playlist manager service,
 * whose broadcasts replace the field and push it to the audio service through mergePlaylist.
 * onStop unbinds, unregisters, asks the cache to save and, for expandable lists, saves the
 * playlist.
 */
package quotes.of.buddha.dubapps;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Podcast playlist screen. It binds AudioService for playback and AudioCacheService for downloads
 * and saved progress, follows both through local broadcasts, and keeps its own Playlist in step
 * with the one the audio service holds. Playlist identity is decided by Playlist.matches, so the
 * id set when building the playlist must stay the same everywhere it is built.
 */
public class Podcast_1586703678_9b5c7d1268 extends AndromoActivity
                                       implements View.OnClickListener,
                                       				  ItemListeners.ItemClickListener,
                                       				  ItemListeners.ContextMenuListener,
                                       				  PlaylistAdapter.AdapterClickListener,
                                       				  PlaylistAdapter.AdapterMenuListener
{
	/**
	 * Ids for the managed dialogs. DIALOG_GET_TRACK_INFO is the indeterminate progress dialog;
	 * preparing it starts the metadata fetch, and when the fetch finishes it is removed and
	 * DIALOG_TRACK_INFO is shown with the collected fields.
	 */
	final static int DIALOG_TRACK_INFO = 2;
	final static int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * Request codes for the three ringtone kinds, used both as runtime permission request codes
	 * and as the switch labels in trySetRingtone, which matches the literals 1, 2 and 3, so these
	 * values must stay equal to those literals.
	 */
	final static int REQUEST_SET_RINGTONE = 1;
	final static int REQUEST_SET_NOTIFICATION = 2;
	final static int REQUEST_SET_ALARM = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult only acts on this one.
	 */
	final static int REQUEST_WRITE_SETTINGS_FROM_RINGTONE = 50;

	/**
	 * Context menu group ids. Each entry is added with its group set to one of these and its item
	 * id set to the row position, and onContextItemSelected switches on the group and reads the
	 * position back from the item id.
	 */
	final static int CONTEXT_MENU_SET_RINGTONE = 1;
	final static int CONTEXT_MENU_SET_NOTIFICATION = 2;
	final static int CONTEXT_MENU_SET_ALARM = 3;
	final static int CONTEXT_MENU_SHARE = 4;
	final static int CONTEXT_MENU_GET_TRACK_INFO = 6;
	final static int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	final static int CONTEXT_MENU_DOWNLOAD = 12;
	final static int CONTEXT_MENU_CANCEL_COPY = 13;
	final static int CONTEXT_MENU_PLAY_TRACK2 = 14;
	final static int CONTEXT_MENU_PLAY_TRACK = 15;
	final static int CONTEXT_MENU_PAUSE_TRACK = 16;
	final static int CONTEXT_MENU_STOP_TRACK = 17;
	final static int CONTEXT_MENU_REWIND_TRACK = 18;
	final static int CONTEXT_MENU_DELETE = 19;

	/**
	 * Value written to audioService.playerType at every hand-over; the intents built here pass the
	 * literal 2 in the PLAYER_TYPE extra, so the two must stay equal.
	 */
	final static int PLAYER_TYPE_STREAMING = 2;
	/**
	 * Sentinel meaning no icon resolved yet; onCreate replaces defaultIconId with
	 * ColorResolver.resolve when it still holds this value.
	 */
	final static int DEFAULT_ICON = -1;


	/**
	 * Gates the download entries in the context menu; it is static, so every instance of this
	 * screen reads the same value.
	 */
	private static boolean downloadEnabled;
	/**
	 * One helper shared by all instances, used by isParentReachable.
	 */
	private static AndromoActivity.ActivityHelper s_activityHelper = new AndromoActivity.ActivityHelper();
	private String statusText;
	/**
	 * Set from the binder when audioConnection connects and cleared in onDestroy; uses are guarded
	 * by null checks or by isPlayingPlaylist.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * cacheBound is true between connect and unbind; cacheBindRequested is set before bindService
	 * so a second onStart before the callback arrives does not bind twice. onStop resets both.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	/**
	 * Set on cache connect and cleared in onStop; CacheSyncTask also reads it from its background
	 * thread.
	 */
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcast;
	/**
	 * The most recently started sync pass, kept so onStop can cancel it.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * View of the track info dialog, inflated in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState to fill the fields and capture the scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Track info fields are filled before showDialog(DIALOG_TRACK_INFO), rendered by
	 * onPrepareDialog and written into the saved state so the dialog can be rebuilt after the
	 * activity is recreated.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata is being fetched; non-null only while a fetch is pending, and saved as a
	 * Parcelable so onCreate can tell a fetch was interrupted.
	 */
	AudioItem trackInfoItem;
	InfoTask trackInfoTask;
	/**
	 * Compared by differsFromLastInvalid; a live stream whose uri equals it skips the listener
	 * statistics fetch. volatile makes writes visible across threads.
	 */
	volatile String lastInvalidTrackInfo;
	/**
	 * True when the resource arrays mark the list as expandable by the playlist manager; it
	 * switches onCreate to loading, and enables saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 starts once both the playlist and the audio service are available; the
	 * flag is cleared after one use.
	 */
	private boolean playFirstOnLoad;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * refreshMenuItem exists only while the options menu holds the refresh item. progressPending
	 * records that the refresh animation was asked for before that item existed, so
	 * onCreateOptionsMenu can start it; refreshNeeded decides whether the item stays in the menu.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean refreshNeeded;
	boolean trackInfoShowing;
	private Playlist playlist;
	private AudioCacheApi cacheSnapshot;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private int toolbarColor;
	/**
	 * Ringtone request kept across the permission dialog, the settings screen and the permission
	 * callback; -1 in both means nothing is pending.
	 */
	int defaultIconId = DEFAULT_ICON;
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * One Toast reused by setRepeatMode, so repeated taps replace the text instead of queuing new
	 * toasts.
	 */
	private Toast toast = null;
	private int positionMarkerX = -536870913;
	private int positionMarkerY = -536870913;
	/**
	 * Same bound/requested pairing as the cache flags, for the audio service.
	 */
	private boolean audioBound = false;
	private boolean audioBindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = false;
	private boolean shareActionVisible = false;
	private boolean blinkVisible = false;
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it posts to
	 * the main thread; task callbacks use it to touch dialogs and views.
	 */
	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 when absent; it is consumed
	 * once, either when the service connects or when refreshAdapter runs.
	 */
	private int autoPlayTrack = -1;


	/**
	 * Connection to the audio service. Arrival of the service decides whose playlist wins and
	 * whether any automatic playback starts.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected( ComponentName componentName, IBinder binder ) {
			ServiceBinder serviceBinder = (ServiceBinder)binder;
			// The binder carries a reference to the service instance, which is cast to
			// AudioService.
			audioService = (AudioService)serviceBinder.serviceReference.get();
			audioBound = true;

			if (playlist != null && audioService != null) {
				Playlist oldPlaylist = audioService.getPlaylist();

				// If the service already holds a non-empty list that matches this one, the
				// service's object is adopted so both sides share one current index and state. A
				// non-empty list that does not match is left alone, so playback of another list
				// goes on. A null or empty list is replaced with this screen's playlist.
				if (oldPlaylist != null && oldPlaylist.size() != 0) {
					if (playlist.matches( oldPlaylist )) {
						playlist = oldPlaylist;
						audioService.playerType = PLAYER_TYPE_STREAMING;
						audioService.setActive( true );

						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist( oldPlaylist );
						}
					}
				} else {
					audioService.setPlaylist( playlist );
					audioService.playerType = PLAYER_TYPE_STREAMING;
					audioService.setActive( true );
				}

				// Runs after the service is known, so the sync pass can mark the track being
				// played.
				startCacheSync();

				// An explicit track from the launching intent takes precedence over play-first;
				// both flags are cleared so a later reconnect does not start playback again.
				if (autoPlayTrack >= 0) {
					playTrack( autoPlayTrack );
					autoPlayTrack = -1;
					playFirstOnLoad = false;
				} else if (playFirstOnLoad) {
					playTrack( 0 );
					playFirstOnLoad = false;
				}
			}
			// Rebuilds the menu so goto_current_track visibility reflects the service just bound.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected( ComponentName componentName ) {
			// Only the flag changes; the audioService reference stays until onDestroy.
			audioBound = false;
		}
	};


	/**
	 * Connection to the cache service, which tracks downloads and saved positions per uri.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected( ComponentName componentName, IBinder binder ) {
			ServiceBinder serviceBinder = (ServiceBinder)binder;
			cacheService = (AudioCacheService)serviceBinder.serviceReference.get();
			cacheBound = true;
			// Selects the shared cache file and then merges this screen's own cache file into it;
			// onStart repeats the same pair when the service is already bound.
			cacheService.selectCache( "audio_cache.dat" );
			cacheService.loadAndMerge( "Podcast_1586703678_9b5c7d1268_cache.dat" );
			// Re-activates the audio service only when it is holding this screen's list.
			if (audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() )) {
				audioService.setActive( true );
			}
			// The adapter gets the cache so rows can show download and progress state;
			// onServiceDisconnected and onStop detach it again.
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setAudioCache( cacheService );
			}
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected( ComponentName componentName ) {
			cacheBound = false;
			cacheSnapshot = null;
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setAudioCache( (AudioCacheApi)null );
			}
		}
	};


	/**
	 * Each tick shows or hides the elapsed-time label and then flips blinkVisible, so successive
	 * ticks alternate visible and invisible.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
			@Override
			public void run() {
				if (currentTimeView != null) {
					if (blinkVisible) {
						currentTimeView.setVisibility( View.VISIBLE );
					} else {
						currentTimeView.setVisibility( View.INVISIBLE );
					}
					blinkVisible = ! blinkVisible;
				}
			}
		});

	/**
	 * Copies the service position to the seek bar and the time label. A position of -1 means there
	 * is none, and the label then shows "0:00". The runnable re-posts itself every 1000 ms while
	 * the service reports playing and stops once it does not, so it has to be posted again to
	 * resume.
	 */
	private Runnable progressUpdater = new Runnable() {
				@Override
				public void run() {
					if (audioService != null) {
						if (seekBar != null) {
							int position = audioService.getPosition();
							if (position != -1) {
								seekBar.setProgress(position);
								// The label is looked up lazily because the layout may not be
								// ready when the field is first needed.
								if (currentTimeView == null) {
									currentTimeView = (TextView)findViewById( R.id.time_current );
								}
								if (currentTimeView != null) {
									String formatted = TimeFormat.formatMillis( position );

									currentTimeView.setText( formatted );
								}
							} else {
								seekBar.setProgress(position);
								if (currentTimeView == null) {
									currentTimeView = (TextView)findViewById( R.id.time_current );
								}
								if (currentTimeView != null) {
									currentTimeView.setText( "0:00" );
								}
							}
							boolean playing = audioService.isPlaying();
							if (playing) {
								seekBar.postDelayed(progressUpdater, 1000L);
							}
						}
					}
				}
			};


	/**
	 * Wraps buildPlayIntent in a service PendingIntent. Pending intents are matched without regard
	 * to extras, so callers pass a distinct intentId per request to keep intents for different
	 * tracks from collapsing into one.
	 */
	static PendingIntent createPlayPendingIntent( Context context,
												  Playlist playlist,
												  int index,
												  String description,
												  int intentId ) {
		Intent intent = buildPlayIntent( context, playlist, index, description );
		PendingIntent pendingIntent = PendingIntent.getService( context, intentId, intent, 0 );
		return pendingIntent;
	}


	/**
	 * Builds an explicit PLAY intent for AudioService carrying the track index, player type,
	 * playlist id, the manager's action prefix and an optional title. It also nests a
	 * PendingIntent that asks the playlist manager to load the saved playlist JSON, so the service
	 * can rebuild the list without this screen. Each call takes a new request id from IdGenerator.
	 */
	private static Intent buildPlayIntent( Context context,
										   Playlist playlist,
										   int index,
										   String description ) {
		Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY",
								   null,
								   context,
								   AudioService.class);
		intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", index);
		intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_ID", playlist.id);
		}
		String playlistManagerPrefix = Podcast_1586703678_9b5c7d1268_PlaylistManager.getActionPrefix();
		intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_MANAGER_PREFIX", playlistManagerPrefix);

		if (description != null && ! description.isEmpty()) {
			intent.putExtra("quotes.of.buddha.dubapps.extra.TITLE", description);
		}

		Intent loadIntent = Podcast_1586703678_9b5c7d1268_PlaylistManager.createLoadIntent( context, "Podcast_1586703678_9b5c7d1268_playlist.json" );
		int intentId = IdGenerator.nextId();
		PendingIntent pendingIntent = PendingIntent.getService( context, intentId, loadIntent, 0 );
		intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

		return intent;
	}


	/**
	 * Builds share text: the title with album, artist and formatted date in parentheses when
	 * present, followed by the uri. Example: title "Talk", album "Series", no artist, year present
	 * gives "Talk (Series, <date>) <uri>". With no title the text is just the uri; with a null
	 * item, or empty title and uri, the argument to listening_to is "".
	 */
	private String describeTrack( final AudioItem playlistItem ) {
		String message;
		String additionalInfo = "";

		if (playlistItem != null) {
			String body = playlistItem.title;
			if (body != null && body.length() > 0) {
				String album = playlistItem.album;
				String artist = playlistItem.artist;
				String year = playlistItem.year;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					body += " (";
					if (hasAlbum) {
						body += album;
						if (hasArtist) {
							body += ", " + artist;
						}
						if (hasYear) {
							// The year string is parsed with DateParser and rendered by DateUtils
							// as an abbreviated date in the device locale.
							Date date = DateParser.parse(year);

							body += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						body += artist;
						if (hasYear) {
							Date date = DateParser.parse(year);

							body += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						Date date = DateParser.parse(year);

						body += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					body += ")";
				}

				if (body.length() > 0) {
					additionalInfo = body + " ";
				}
				additionalInfo += playlistItem.uri;
			} else {
				String file = playlistItem.uri;
				if (file != null && file.length() > 0) {
					additionalInfo = playlistItem.uri;
				}
			}
		}

		message = getString(R.string.listening_to, additionalInfo);

		return message;
	}


	/**
	 * Records the request so later callbacks can finish it, then takes one of three paths. If
	 * storage permission is already granted it acts at once and clears the pending state. If a
	 * rationale should be shown, a dialog explains first and OK requests the permission. Otherwise
	 * the permission is requested directly. Both request paths end in onRequestPermissionsResult,
	 * which reads pendingTrackIndex.
	 */
	private void trySetRingtone( final int requestCode, final int trackIndex ) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			int type;
			switch (requestCode) {
				case 1:
					type = RingtoneManager.TYPE_RINGTONE;
					setRingtone(trackIndex, type);
					break;

				case 2:
					type = RingtoneManager.TYPE_NOTIFICATION;
					setRingtone(trackIndex, type);
					break;

				case 3:
					type = RingtoneManager.TYPE_ALARM;
					setRingtone(trackIndex, type);
					break;

				default:
					break;
			}

			// Cleared only on the granted path; the other paths keep the pending values until the
			// dialog or the permission result clears them.
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			String message = getString(R.string.file_save_permission_request);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE: {
							// Uses pendingRequestCode, which still equals the requestCode passed
							// in unless another request replaced it while the dialog was open.
							ActivityCompat.requestPermissions(Podcast_1586703678_9b5c7d1268.this,
															  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
															  pendingRequestCode);
							break;
						}

						// Declining clears the pending request so a later settings result cannot
						// retry it.
						case DialogInterface.BUTTON_NEGATIVE: {
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}

						default: {
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				}
			};
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel( DialogInterface dialog ) {
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}
			};
			showPermissionDialog(message, listener, cancelListener);
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
		}
	}


	/**
	 * Asks the playlist manager to load the saved JSON. The maximum age is interpreted by the
	 * manager: onCreate passes one day normally and 0 when track info state was restored, and
	 * onRestart passes one day. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
	 * the latter triggers expandPlaylist.
	 */
	private void requestPlaylistLoad( long maxAgeMillisecs ) {
		Intent intent = new Intent("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.action.LOAD",
									null,
									this,
									Podcast_1586703678_9b5c7d1268_PlaylistManager.class);
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1586703678_9b5c7d1268_playlist.json");
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}


	/**
	 * OK and Cancel share one click listener, which tells them apart by the which argument; back
	 * or outside dismissal goes to cancelListener.
	 */
	private void showPermissionDialog( String message,
									   DialogInterface.OnClickListener onclickListener,
									   DialogInterface.OnCancelListener cancelListener ) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		android.support.v7.app.AlertDialog.Builder withMessage = builder.setMessage(message);
		android.support.v7.app.AlertDialog.Builder withPositive = withMessage.setPositiveButton(android.R.string.ok, onclickListener);
		android.support.v7.app.AlertDialog.Builder withNegative = withPositive.setNegativeButton(android.R.string.cancel, onclickListener);
		android.support.v7.app.AlertDialog.Builder withCancel = withNegative.setOnCancelListener(cancelListener);
		android.support.v7.app.AlertDialog alertDialog = withCancel.create();
		alertDialog.show();
	}


	/**
	 * Applies the mode to the service and the local list and stores its name under REPEAT_MODE in
	 * the shared preferences file named by the string below, written with commit, which blocks
	 * until written. A toast appears only for a non-empty message, so the menu items, which pass
	 * null, change the mode silently.
	 */
	private void setRepeatMode( Playlist.RepeatMode repeatMode, String message ) {
		if (audioService != null) {
			audioService.setRepeatMode( repeatMode );
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences preferences = getSharedPreferences( "quotes.of.buddha.dubapps.SoundBoardActivity", Context.MODE_PRIVATE );
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString( "REPEAT_MODE", repeatMode.name() );
				editor.commit();
			}
		}
		if (message != null && message.length() > 0 && message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText( message );
				toast.show();
			}
		}
	}


	/** stats may be null. */
	private void showTrackInfo( final AudioItem item,
								final ListenerStats stats ) {
		// Cleared first so a later prepare of DIALOG_GET_TRACK_INFO and onSaveInstanceState no
		// longer see a fetch in progress.
		trackInfoTask = null;
		trackInfoItem = null;

		if (mainHandler != null) {
			// Posted to the main thread because the stream callback may arrive elsewhere, and the
			// runnable removes and shows dialogs and writes fields onPrepareDialog reads.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GET_TRACK_INFO);

					String shoutcastListenerInfo;
					// ListenerStats.empty() is compared by identity, so only that shared instance
					// skips the statistics section.
					if (stats != null && stats != ListenerStats.empty()) {
						String lf = System.getProperty("line.separator");

						// Example: item title "Radio" and song title "Song" give "Radio", two line
						// separators, then "Song".
						if (stats.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + lf + lf + stats.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}

						// A non-zero streamStatus is reported as online, zero as offline.
						String onlineStatus = getString(stats.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						shoutcastListenerInfo = onlineStatus + lf +
														 getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + lf +
														 getString(R.string.metadata_peak_listeners, stats.peakListeners) + lf +
														 getString(R.string.metadata_max_listeners, stats.maxListeners) + lf +
														 getString(R.string.metadata_bitrate, stats.bitrate);
					} else {
						trackInfoTitle = item.title;
						shoutcastListenerInfo = "";
					}

					trackInfoShoutcast = shoutcastListenerInfo;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					trackInfoShowing = true;
					showDialog(DIALOG_TRACK_INFO);

					Analytics.logInfoEvent( "Podcast", "Show Track Info", (differsFromLastInvalid(item.uri) ? "Valid 7.html" : "Invalid 7.html") );
				}
			};

			mainHandler.post( runnable );
		}
	}


	/**
	 * True only for a non-null url that differs from lastInvalidTrackInfo; a null url counts as
	 * not different, so it goes down the same path as a known invalid one.
	 */
	private boolean differsFromLastInvalid( String url ) {
		boolean different = (url != null && ! url.equals( lastInvalidTrackInfo ));

		return different;
	}


	/**
	 * Used when the app may not change system settings. OK opens the system write-settings screen
	 * for this package; onActivityResult then retries trySetRingtone when the permission was
	 * granted, or clears the pending state when not.
	 */
	private void requestWriteSettingsPermission( final int requestCode, final int trackIndex ) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		String message = getString(R.string.write_settings_permission_request);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:quotes.of.buddha.dubapps"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS_FROM_RINGTONE);
						break;
					}

					case DialogInterface.BUTTON_NEGATIVE: {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
					}

					default: {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
					}
				}
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel( DialogInterface dialog ) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};

		showPermissionDialog(message, listener, cancelListener);
	}


	/**
	 * Keeps the text in statusText so it survives recreation, and looks the view up lazily; onStop
	 * and playTrack drop the cached view so the next call finds it again.
	 */
	private void showStatusText( final String message ) {
		statusText = message;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById( R.id.track_title );
		}
		if (trackTitleView != null) {
			trackTitleView.setText( message );
		}
	}


	/**
	 * Hands a newly loaded or expanded list to the audio service while keeping its current track.
	 * When the service holds a list other than this screen's playlist and that list does not match
	 * newPlaylist, the service is left untouched. Otherwise the track index is carried over and
	 * the service's playback state is copied before the new list is set.
	 */
	private void mergePlaylist( Playlist newPlaylist ) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Resets comparison state inside Playlist before isEqualTo runs.
				Playlist.resetComparison();
				if (! servicePlaylist.isEqualTo( (Object)playlist )) {
					if (! servicePlaylist.matches( newPlaylist )) {
						return;
					}
					// The service's index is reused as is while it still points at the item the
					// service is playing. Otherwise the current item is searched in the new list,
					// first as an item and then by uri. Example: index -1 with the current item's
					// uri at position 4 of the new list gives index 4. An index the new list
					// rejects leaves its own index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || ! AudioItem.areSame( servicePlaylist.getItem( index ), audioService.getCurrentItem() )) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf( currentItem );
							if (index == -1) {
								index = newPlaylist.indexOf( currentItem.uri );
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex( index )) {
						newPlaylist.setCurrentIndex( index );
					}
				}
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist( newPlaylist );
			audioService.playerType = PLAYER_TYPE_STREAMING;
		}
	}


	/**
	 * Moves the local index, takes the item from the adapter, pushes this playlist to the service
	 * and sends a play intent. When the cache holds a saved position for the uri (0 or more) it
	 * goes along as SEEK_TO, so playback resumes there. The service is started before binding, so
	 * it keeps running independently of this screen. Nothing is sent when the adapter has no item
	 * at index or the service is not bound.
	 */
	private void playTrack( final int index ) {
		if (playlist != null) {
			playlist.setCurrentIndex( index );
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem playlistItem = null;
		if (adapter != null) {
			playlistItem = (AudioItem)adapter.getItem( index );
		}
		if (playlistItem != null && audioService != null) {
			audioService.setPlaylist( playlist );
			audioService.playerType = PLAYER_TYPE_STREAMING;
			audioService.setActive( true );

			Intent intent = new Intent(audioService.getPlayAction(),
										null,
										Podcast_1586703678_9b5c7d1268.this,
										audioService.getClass());
			intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", index);
			if (cacheService != null) {
				int seekPos = cacheService.getProgress( playlistItem.uri );

				if (seekPos >= 0) {
					intent.putExtra( "quotes.of.buddha.dubapps.extra.SEEK_TO", seekPos );
				}
			}

			startService( intent );

			// Dropped so the next status update looks the title view up again.
			trackTitleView = null;

			if (! audioBound) {
				audioBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}


	/**
	 * Refuses live streams, refuses the ringtone type when isNonPhoneDevice returns false, and
	 * otherwise hands the item, playlist folder and type to SetRingtoneService. Each refusal shows
	 * a toast, as do a missing item, a missing playlist or unmounted external storage.
	 */
	private void setRingtone( final int trackIndex, final int type ) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem playlistItem = null;
				if (playlist.isValidIndex( trackIndex )) {
					playlistItem = playlist.getItem( trackIndex );
				}
				if (playlistItem != null) {
					if (playlistItem.type.isLiveStream()) {
						String label = getRingtoneTypeName(type);
						Toast.makeText(this,
									   getString(R.string.unable_to_set_live_stream,
												 label),
									   Toast.LENGTH_LONG)
								.show();
					} else {
						if (! isNonPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_ITEM", playlistItem);
							intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String label = getRingtoneTypeName(type);
			Toast.makeText(this,
						   getString(R.string.unable_to_set_no_external_storage,
									 label),
						   Toast.LENGTH_LONG)
					.show();
		}
	}


	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getRingtoneTypeName( int ringtoneType ) {
		String label;
		switch (ringtoneType) {
			default:
				throw new IllegalArgumentException( "Invalid type: "+ ringtoneType );

			case RingtoneManager.TYPE_RINGTONE: {
				label = getString(R.string.ringtone);
				break;
			}

			case RingtoneManager.TYPE_NOTIFICATION: {
				label = getString(R.string.notification_sound);
				break;
			}

			case RingtoneManager.TYPE_ALARM: {
				label = getString(R.string.alarm_sound);
				break;
			}
		}

		return label;
	}


	/**
	 * Fallback used by the repeat button when there is no playlist, and applied to every loaded or
	 * expanded list.
	 */
	private static Playlist.RepeatMode getRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}


	/**
	 * Lower-cases the category and appends "_event", giving "podcast_event".
	 */
	private static String getAnalyticsEventName() {
		String name = "Podcast".toLowerCase() + "_event";

		return name;
	}


	/**
	 * Stores a template playlist (id, modes, episode class) in the manager's static slot and asks
	 * the manager to expand the list from the four resource arrays and save it to the JSON file.
	 * The result comes back as PLAYLIST_EXPANDED, or as ERROR carrying ERROR_EXPANDING; both stop
	 * the refresh animation started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.action.EXPAND",
									null,
									getApplicationContext(),
									Podcast_1586703678_9b5c7d1268_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		// Must match the id used in onCreate, or the expanded list stops matching the
		// playlist the service holds.
		builder.id = "Podcast_1586703678_9b5c7d1268/podcast_playlist_5";
		builder.expandMode = Playlist.ExpandMode.MANUAL;
		builder.shuffleMode = getPlaybackOrder();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.className = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268_Episode";

		Podcast_1586703678_9b5c7d1268_PlaylistManager.setCurrentPlaylist( builder.build() );
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1586703678_9b5c7d1268_track_files);
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1586703678_9b5c7d1268_track_titles);
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1586703678_9b5c7d1268_track_descriptions);
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1586703678_9b5c7d1268_track_types);
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1586703678_9b5c7d1268_playlist.json");
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}


	/**
	 * Creates the adapter on first use and updates it afterwards, restores the saved scroll
	 * position, then decides on automatic playback. Nothing more happens while the playlist or the
	 * service is missing, which leaves autoPlayTrack and playFirstOnLoad for the connection
	 * callback.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1586703678_9b5c7d1268);

			recyclerView.setAdapter( adapter );
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist( playlist );
				if (cacheService != null) {
					adapter.setAudioCache( cacheService );
				}
			}
		}

		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean unchanged = playlist.matches( audioService.getPlaylist() );
				// && binds tighter than ||, so playback starts when the service is stopped, or
				// paused while holding a different list. Example: the service paused on this same
				// list gets no automatic start. autoPlayTrack is consumed whether or not playback
				// started.
				if (audioService.isStopped() || audioService.isPaused() && ! unchanged) {
					playTrack( autoPlayTrack );
				}
				autoPlayTrack = -1;
			} else {
				if (! playFirstOnLoad) {
					return;
				}
				boolean unchanged = playlist.matches( audioService.getPlaylist() );
				if (audioService.isStopped() || audioService.isPaused() && ! unchanged) {
					playTrack( 0 );
				}
			}
			playFirstOnLoad = false;
		}
	}


	/**
	 * Yields SEQUENTIAL, since order is set to it before the null check.
	 */
	private Playlist.ShuffleMode getPlaybackOrder() {
		Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
		if (order == null) {
			if (playlist != null) {
				order = playlist.shuffleMode;
			} else if (audioService != null) {
				order = audioService.getShuffleMode();
			} else {
				order = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return order;
	}


	/**
	 * Reads listIndex from this activity's own preferences, 0 by default, and scrolls the list
	 * there.
	 */
	private void restoreListPosition() {
		SharedPreferences preferences = getPreferences( Context.MODE_PRIVATE );

		if (preferences != null) {
			int listIndex = preferences.getInt( "listIndex", 0 );
			if (layoutManager != null) {
				layoutManager.scrollToPosition( listIndex );
			}
		}
	}


	/**
	 * Stores the first completely visible row, or 0 when no row is fully visible (-1), plus the
	 * playlist's state name and current index. Runs on pause and before a refresh so the scroll
	 * position can be restored afterwards.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences preferences = getPreferences( Context.MODE_PRIVATE );
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();

				if (editor != null) {
					editor.putInt( "listIndex", listIndex );
					if (playlist != null) {
						editor.putString( "playerState", playlist.state.name() );
						editor.putInt( "currentTrack", playlist.getCurrentIndex() );
					}
					editor.commit();
				}
			}
		}
	}


	/**
	 * True only when the audio service is bound and holds a list that matches this one;
	 * AudioServiceReceiver ignores every broadcast otherwise.
	 */
	private boolean isPlayingPlaylist() {
		boolean playing = (audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() ));

		return playing;
	}


	/**
	 * Before API 23 (M) no runtime check exists, so writing settings counts as allowed.
	 */
	private boolean canWriteSettings() {
		boolean allowed = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			allowed = Settings.System.canWrite( this );
		}

		return allowed;
	}


	/**
	 * Creates a new pass on each call; AsyncTask.execute runs tasks one after another on its
	 * default executor, so passes do not overlap.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}


	/**
	 * Returns true when there is no TelephonyManager or its phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isNonPhoneDevice() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
		boolean nonPhone = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

		return nonPhone;
	}


	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
	}


	/**
	 * Expands the refresh item's action view when the menu exists; otherwise sets progressPending
	 * so onCreateOptionsMenu starts the animation once the item is available.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}


	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}


	/**
	 * Publishes the current playlist in the manager's static slot, then asks the manager to write
	 * it to the JSON file.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.action.SAVE",
									null,
									this,
									Podcast_1586703678_9b5c7d1268_PlaylistManager.class);
		intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1586703678_9b5c7d1268_playlist.json");
		Podcast_1586703678_9b5c7d1268_PlaylistManager.setCurrentPlaylist( playlist );
		startService(intent);
	}


	/**
	 * Opens the episode screen for the tapped row, passing the list through the manager's static
	 * slot and the row as TRACK_INDEX. CLEAR_TOP reuses an existing episode screen on the stack,
	 * and the launch runs through AdLoader's interstitial wrapper. Negative positions are ignored.
	 */
	@Override
	public final void onItemClick( int position ) {
		if (position < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1586703678_9b5c7d1268_Episode.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1586703678_9b5c7d1268_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.runWithInterstitial(this, new ActivityLauncher(this, intent));
	}


	/**
	 * Builds the long-press menu with the row position as each entry's item id. Playback and cache
	 * entries are added only while the cache service is bound, in one of two branches: remote
	 * items not yet downloaded, or local and downloaded items. Share is added whenever
	 * shareEnabled is set.
	 */
	@Override
	public final void onCreateItemContextMenu( ContextMenu menu, int position ) {
		if (playlist != null && playlist.isValidIndex( position )) {
			AudioItem item = playlist.getItem( position );
			if (item != null) {
				menu.setHeaderTitle( item.title );
			} else {
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}
			if (cacheService != null) {
				boolean isCurrent = true;
				if (item != null && item.isRemote() && ! item.isLocalFile() && ! cacheService.isDownloaded( item.uri )) {
					if (downloadEnabled) {
						String uri = item.uri;
						CacheItem.CacheState state;
						// Download is offered only when the cache entry is not queued,
						// downloading, downloaded or playing. Example: a QUEUED entry gets neither
						// download entry.
						boolean canDownload = (cacheService != null
								&& (state = cacheService.getStatus( uri )) != CacheItem.CacheState.QUEUED
								&& state != CacheItem.CacheState.DOWNLOADING
								&& state != CacheItem.CacheState.DOWNLOADED
								&& state != CacheItem.CacheState.PLAYING);
						if (canDownload) {
							// Download-and-play is left out while the item is streaming, leaving
							// plain download.
							if (cacheService.getStatus( item.uri ) != CacheItem.CacheState.STREAMING) {
								menu.add( CONTEXT_MENU_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play );
							}
							menu.add( CONTEXT_MENU_DOWNLOAD, position, 0, R.string.audio_context_menu_download );
						}
					}
					String uri = item.uri;
					if (cacheService != null && cacheService.getStatus( uri ) == CacheItem.CacheState.DOWNLOADING) {
						menu.add( CONTEXT_MENU_CANCEL_COPY, position, 0, R.string.audio_context_menu_cancel_download );
					}
					CacheItem.CacheState state;
					// Streaming is offered unless the entry is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = (cacheService != null
							&& (state = cacheService.getStatus( uri )) != CacheItem.CacheState.STREAMING
							&& state != CacheItem.CacheState.DOWNLOADING
							&& state != CacheItem.CacheState.DOWNLOADED
							&& state != CacheItem.CacheState.PLAYING);
					if (canStream) {
						menu.add( CONTEXT_MENU_PLAY_TRACK2, position, 0, R.string.audio_context_menu_stream );
					}
					// A row counts as current only when the service holds this list and the row is
					// the list's current index.
					if (! (audioService != null && playlist.matches( audioService.getPlaylist() )) || ! playlist.isCurrentIndex( position )) {
						isCurrent = false;
					}
					if (isCurrent && audioService.isPlaying()) {
						menu.add( CONTEXT_MENU_PAUSE_TRACK, position, 0, R.string.audio_context_menu_pause );
					}
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add( CONTEXT_MENU_STOP_TRACK, position, 0, R.string.audio_context_menu_stop );
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add( CONTEXT_MENU_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind );
						}
					} else if (cacheService.getProgress( item.uri ) > 0) {
						menu.add( CONTEXT_MENU_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind );
					}
				} else {
					if (! (audioService != null && playlist.matches( audioService.getPlaylist() )) || ! playlist.isCurrentIndex( position )) {
						isCurrent = false;
					}
					// This branch reads playlist.state, copied from the service in mergePlaylist,
					// rather than asking the service.
					AudioService.PlaybackState state = playlist.state;
					// Play is offered unless this row is current and Playing; pause only while
					// Playing or Preparing; stop in any state but Stopped.
					if (! isCurrent || state != AudioService.PlaybackState.Playing) {
						menu.add( CONTEXT_MENU_PLAY_TRACK, position, 0, R.string.audio_context_menu_play );
					}
					if (isCurrent) {
						if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
							menu.add( CONTEXT_MENU_PAUSE_TRACK, position, 0, R.string.audio_context_menu_pause );
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add( CONTEXT_MENU_STOP_TRACK, position, 0, R.string.audio_context_menu_stop );
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add( CONTEXT_MENU_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind );
						}
					} else if (cacheService.getProgress( item.uri ) > 0) {
						menu.add( CONTEXT_MENU_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind );
					}
					// Delete appears only for items the cache reports as downloaded.
					if (item != null && cacheService.isDownloaded( item.uri )) {
						menu.add( CONTEXT_MENU_DELETE, position, 0, R.string.audio_context_menu_delete );
					}
				}
			}
			if (shareEnabled) {
				menu.add( CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share );
			}
		}
	}


	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1586703678_9b5c7d1268_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Names of parent activity classes, read from a resource array.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return s_activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Handles only the write-settings screen. If writing is now allowed and a request is pending,
	 * trySetRingtone runs again and may still ask for storage permission; otherwise the pending
	 * request is dropped. super is called for every request code.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if (requestCode == REQUEST_WRITE_SETTINGS_FROM_RINGTONE) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					trySetRingtone( pendingRequestCode, pendingTrackIndex );
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * Handles the player buttons. Play pushes this playlist to the service and plays its current
	 * index, or 0 when there is no playlist. Prev and next go through the service when it plays
	 * this list; otherwise they only move the local index and redraw the rows.
	 */
	@Override
	public void onClick( View view ) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play: {
					if (audioService != null) {
						audioService.setPlaylist( playlist );
						audioService.playerType = PLAYER_TYPE_STREAMING;
						Intent intent = new Intent(audioService.getPlayAction(),
													null,
													Podcast_1586703678_9b5c7d1268.this,
													audioService.getClass());
						int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
						startService(intent);
						getAnalyticsEventName();
						getActivityTitleForAnalytics();
						Analytics.logEvent("Podcast", "Play", "Podcast_1586703678_9b5c7d1268");
					}
					break;
				}

				case R.id.pause: {
					if (audioService != null) {
						Intent intent = new Intent(audioService.getPauseAction(),
													null,
													Podcast_1586703678_9b5c7d1268.this,
													audioService.getClass());
						startService(intent);
					}
					break;
				}

				case R.id.stop: {
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(),
													null,
													Podcast_1586703678_9b5c7d1268.this,
													audioService.getClass());
						startService(intent);
					}
					break;
				}

				case R.id.prev: {
					if (isPlayingPlaylist()) {
						Intent intent = new Intent(audioService.getPreviousAction(),
													null,
													Podcast_1586703678_9b5c7d1268.this,
													audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				}

				case R.id.next: {
					if (isPlayingPlaylist()) {
						Intent intent = new Intent(audioService.getNextAction(),
													null,
												 	Podcast_1586703678_9b5c7d1268.this,
												 	audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.next( Playlist.AdvanceMode.MANUAL );
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				}

				case R.id.indicator_shuffle: {
					Playlist.ShuffleMode shuffleState = getPlaybackOrder();
					if (shuffleState == Playlist.ShuffleMode.SEQUENTIAL) {
						shuffleState = Playlist.ShuffleMode.SHUFFLE;
						String text = getString(R.string.audio_shuffle_is_on);
					} else {
						shuffleState = Playlist.ShuffleMode.SEQUENTIAL;
						String text = getString(R.string.audio_shuffle_is_off);
					}
					break;
				}

				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, confirming each
				// step with a toast.
				case R.id.indicator_repeat: {
					Playlist.RepeatMode repeatMode = (playlist != null ? playlist.repeatMode : getRepeatMode());
					switch (repeatMode) {
						case OFF: {
							String text = getString(R.string.repeating_current_song);

							setRepeatMode( Playlist.RepeatMode.ONE_TRACK, text );
							break;
						}

						case ONE_TRACK: {
							String text = getString(R.string.repeating_all_songs);

							setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, text );
							break;
						}

						case ALL_TRACKS: {
							String text = getString(R.string.repeat_is_off);

							setRepeatMode( Playlist.RepeatMode.OFF, text );
							break;
						}

						default:
							break;
					}

					break;
				}
			}
		}
	}


	/**
	 * The item id carries the row position and the group id selects the action. Unknown groups and
	 * an item id of -1 go to super; every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected( MenuItem item ) {
		int position = item.getItemId();

		if (position != -1) {
			int group = item.getGroupId();
			Intent intent;

			switch (group) {
				// Ringtone kinds first need permission to write system settings, and only then
				// storage permission inside trySetRingtone.
				case CONTEXT_MENU_SET_RINGTONE: {
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							trySetRingtone(REQUEST_SET_RINGTONE, position);
						} else {
							requestWriteSettingsPermission(REQUEST_SET_RINGTONE, position);
						}
					}
					break;
				}

				case CONTEXT_MENU_SET_NOTIFICATION: {
					if (notificationEnabled) {
						if (canWriteSettings()) {
							trySetRingtone(REQUEST_SET_NOTIFICATION, position);
						} else {
							requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION, position);
						}
					}
					break;
				}

				case CONTEXT_MENU_SET_ALARM: {
					if (alarmEnabled) {
						if (canWriteSettings()) {
							trySetRingtone(REQUEST_SET_ALARM, position);
						} else {
							requestWriteSettingsPermission(REQUEST_SET_ALARM, position);
						}
					}
					break;
				}

				case CONTEXT_MENU_SHARE: {
					if (shareEnabled) {
						intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem( position );
							if (audioItem != null) {
								String text = describeTrack( audioItem );

								// An empty description falls back to listening_to with the title
								// from ColorResolver.getTitle.
								String body = (text.length() == 0 ? getString(R.string.listening_to, ColorResolver.getTitle(this, defaultIconId)) : text);

								intent = new Intent(Intent.ACTION_SEND);
								String mimeType = "text/plain";
								intent.setType(mimeType);
								intent.putExtra(Intent.EXTRA_TEXT, body);
							} else {
								int messageId = R.string.error_could_not_get_selected_item;
								Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
							}
						} else {
							int messageId = R.string.error_no_playlist;
							Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}

				case CONTEXT_MENU_GET_TRACK_INFO: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem( position );
						if (audioItem != null) {
	                        trackInfoItem = audioItem;
							showDialog( DIALOG_GET_TRACK_INFO );
						}
					}
					break;
				}

				// For remote, non-live items, a play PendingIntent is created for this row and
				// handed to the cache so it can start playback. When bound, the cache service's
				// download method receives it; otherwise a DOWNLOAD intent carries it with
				// AUTOPLAY set to true.
				case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem( position );
						if (audioItem != null && audioItem.isRemote() && ! audioItem.type.isLiveStream()) {
							int intentId = IdGenerator.nextId();
							PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, intentId);
							if (pendingIntent != null) {
								if (cacheService != null) {
									cacheService.download( audioItem.uri, false, true, pendingIntent );
								} else {
									Intent playIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD",
																	null,
																	getApplicationContext(),
																	AudioCacheService.class);
									playIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);
									playIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
									playIntent.putExtra( "quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", pendingIntent );
									startService(playIntent);
								}
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Podcast", "Play", "Podcast_1586703678_9b5c7d1268");
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				}

				// Download without the play PendingIntent: bound, downloadAndAutoplay is called
				// with false; unbound, a DOWNLOAD intent is sent with AUTOPLAY false.
				case CONTEXT_MENU_DOWNLOAD: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem( position );
						if (audioItem != null && audioItem.isRemote() && ! audioItem.type.isLiveStream()) {
							if (cacheService == null) {
								Intent playIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD",
															   null,
															   getApplicationContext(),
															   AudioCacheService.class);
								playIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);
								playIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
								startService(playIntent);
							} else {
								cacheService.downloadAndAutoplay( audioItem.uri, false );
							}
						}
					}
					break;
				}

				case CONTEXT_MENU_CANCEL_COPY: {
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem( position );
						if (audioItem != null) {
							cacheService.cancelDownload( audioItem.uri );
						}
					}
					break;
				}

				case CONTEXT_MENU_PLAY_TRACK2:
				case CONTEXT_MENU_PLAY_TRACK: {
					playTrack( position );

					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Podcast", "Play", "Podcast_1586703678_9b5c7d1268");
					break;
				}

				// Pause and stop act only when this row is the current track of the list the
				// service holds; otherwise they do nothing.
				case CONTEXT_MENU_PAUSE_TRACK: {
					if (audioService != null && playlist != null
							&& playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( position )) {
						audioService.playerType = PLAYER_TYPE_STREAMING;
						audioService.setActive( true );
						intent = new Intent(audioService.getPauseAction(),
											 null,
											 Podcast_1586703678_9b5c7d1268.this,
											 audioService.getClass());
						startService(intent);
					}
					break;
				}

				case CONTEXT_MENU_STOP_TRACK: {
					if (audioService != null && playlist != null
							&& playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( position )) {
						audioService.playerType = PLAYER_TYPE_STREAMING;
						audioService.setActive( true );
						intent = new Intent(audioService.getStopAction(),
											 null,
											 Podcast_1586703678_9b5c7d1268.this,
											 audioService.getClass());
						startService(intent);
					}
					break;
				}

				// For the current row of the list being played, seeks the player to 0 and resets
				// the saved position. For any other row, only the saved position is reset, which
				// needs the cache. Either way the rows are redrawn so progress shows as reset.
				case CONTEXT_MENU_REWIND_TRACK: {
					if (audioService != null && playlist != null) {
						boolean streamContinuing = false;
						boolean playlistPlaying = playlist.matches( audioService.getPlaylist() );
						if (playlistPlaying && playlist.isCurrentIndex( position )) {
							audioService.playerType = PLAYER_TYPE_STREAMING;
							audioService.setActive( true );
							audioService.seekTo( 0 );
							if (cacheService != null) {
								cacheService.setProgress( playlist.getUri( position ), 0 );
							}
							streamContinuing = true;
						} else if (cacheService != null) {
							cacheService.setProgress( playlist.getUri( position ), 0 );
							streamContinuing = true;
						}
						if (streamContinuing) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				// Deletion goes through the cache directly or by DELETE intent; the DELETED
				// broadcast that follows shows the toast.
				case CONTEXT_MENU_DELETE: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem( position );
						if (audioItem != null) {
							if (cacheService == null) {
								Intent deleteIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE",
																   null,
																   getApplicationContext(),
																   AudioCacheService.class);
								deleteIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);

								startService(deleteIntent);
							} else {
								cacheService.deleteCache( audioItem.uri );
							}
						}
					}
					break;
				}

				default: {
					return super.onContextItemSelected( item );
				}
			}

			return true;
		}

		return super.onContextItemSelected( item );
	}


	/**
	 * Sets up the list, restores saved dialog and status state, reads AutoPlayTrack and then gets
	 * a playlist. When the manager is already loading or expanding, no new request is made. A
	 * fresh start then re-derives the expandable flags, and the refresh animation resumes if an
	 * expansion is running. Otherwise an expandable list is loaded through the manager and a fixed
	 * list is built from the resource arrays right away.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		localBroadcast = LocalBroadcastManager.getInstance(this);

		setToolbarTitle( R.string.Podcast_1586703678_9b5c7d1268_activity_title );

		recyclerView = (RecyclerView)findViewById( R.id.recycler );
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager( layoutManager );

		if (defaultIconId == DEFAULT_ICON) {
			defaultIconId = ColorResolver.resolve(this);
		}

		boolean gettingChapterInfo;

		if (savedInstanceState != null) {
			// gettingChapterInfo becomes true when the info dialog was showing or a fetch was in
			// progress; that selects a maximum age of 0 for the load below.
			gettingChapterInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			trackInfoShowing = gettingChapterInfo;
			lastInvalidTrackInfo = savedInstanceState.getString( "LastBad7Html" );
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingChapterInfo = true;
            }
			this.trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			this.trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			this.trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			this.trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			this.trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			this.trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			this.trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
			this.statusText = savedInstanceState.getString( "StatusText" );
			if (statusText != null) {
				showStatusText( statusText );
			}
			this.progressPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			this.refreshNeeded = savedInstanceState.getBoolean( "NeedRefreshAction" );
			this.playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		} else {
			gettingChapterInfo = false;
		}

		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra( "fromNotification", false );
		}

		playFirstOnLoad = false;
		if (! Podcast_1586703678_9b5c7d1268_PlaylistManager.isLoadingOrExpanding( this )) {
			playlistExpandable = Playlist.isExpandable( this, R.array.Podcast_1586703678_9b5c7d1268_track_types, R.array.Podcast_1586703678_9b5c7d1268_track_files );
			if (playlistExpandable) {
				refreshNeeded = true;
				// Example: a fresh start with no dialog state passes 86400000 ms, one day; a
				// restore with the info dialog open passes 0.
				long maxAgeMillisecs = (! trackInfoShowing && ! gettingChapterInfo ? 86400000L : 0L);

				requestPlaylistLoad( maxAgeMillisecs );
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				// The same id as in expandPlaylist, so both ways of building the playlist
				// count as the same list for matches.
				builder.id = "Podcast_1586703678_9b5c7d1268/podcast_playlist_5";
				Playlist.PlaylistBuilder tracksBuilder = builder.fromResources(this, R.array.Podcast_1586703678_9b5c7d1268_track_files, R.array.Podcast_1586703678_9b5c7d1268_track_titles, R.array.Podcast_1586703678_9b5c7d1268_track_descriptions, R.array.Podcast_1586703678_9b5c7d1268_track_types);
				tracksBuilder.expandMode = Playlist.ExpandMode.MANUAL;
				tracksBuilder.shuffleMode = getPlaybackOrder();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.className = "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268_Episode";

				playlist = tracksBuilder.build();

				// The service is usually not bound yet at this point, so any automatic playback is
				// left to the connection callback.
				refreshAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable( this, R.array.Podcast_1586703678_9b5c7d1268_track_types, R.array.Podcast_1586703678_9b5c7d1268_track_files );
				refreshNeeded = playlistExpandable;
			}
			if (Podcast_1586703678_9b5c7d1268_PlaylistManager.isExpanding( this )) {
				startRefreshAnimation();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPosition.CONTENT, false);

		WindowManager wm = (WindowManager)getSystemService( WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}


	/**
	 * Builds the two managed dialogs. The info view is inflated here and kept for onPrepareDialog
	 * and onSaveInstanceState; OK and cancel both clear trackInfoShowing, so a later state save
	 * does not restore the dialog.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog;

		switch (id) {
			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialogInterface, int which ) {
						trackInfoShowing = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialogInterface ) {
						trackInfoShowing = false;
					}
				}).create();
				break;
			}

			case DIALOG_GET_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				String message = getString(R.string.getting_track_info);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog interrupts the running fetch, forgets the item
				// and removes the dialog so the next show builds a fresh one; without a running
				// task it does nothing.
				final DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialog ) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog( DIALOG_GET_TRACK_INFO );
						}
					}
				};
				progressDialog.setOnCancelListener(listener);
				break;
			}

			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}


	/**
	 * Shows share as an action or removes it. The refresh item is kept only when refreshNeeded is
	 * set, and a pending animation starts now that the item exists. super receives the inflater,
	 * the menu and true.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater menuInflater = getMenuInflater();

		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareActionVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		boolean handled = super.onCreateOptionsMenu(menuInflater, menu, true);

		return handled;
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
	}


	/**
	 * Interrupts any running metadata fetch and drops the item and the service reference before
	 * super tears down the activity.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}


	/**
	 * Share text comes from the service's now-playing text plus the current item's uri while the
	 * service is active; otherwise it describes the local current item. Example: now-playing
	 * "Talk" gives listening_to with "Talk", a space and the item's uri. A now-playing text equal
	 * to no_track is skipped, and an empty body falls back to the title from ColorResolver.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
	    boolean handled;
		Intent intent;

	    switch (item.getItemId()) {
			case R.id.share: {
				String body = "";
				if (audioService != null && audioService.isActive()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && ! title.equals( getString(R.string.no_track) )) {
						String text = getString(R.string.listening_to, title);

						body = text;
					}
					AudioItem playlistItem = audioService.getCurrentItem();
					if (playlistItem != null) {
						if (body.length() > 0) {
							body += " ";
						}
						body += playlistItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					String trackDescription = describeTrack( playlist.getCurrentItem() );

					body = trackDescription;
				}

				String text = (body.length() == 0 ? getString(R.string.listening_to, ColorResolver.getTitle(this, defaultIconId)) : body);

				intent = new Intent(Intent.ACTION_SEND);
				String mimeType = "text/plain";
				intent.setType(mimeType);
				String intentKey = Intent.EXTRA_TEXT;
				intent.putExtra(intentKey, text);

				startActivity(intent);
				handled = true;
				break;
			}

			// Opens the episode screen only when the service holds this list and it has a current
			// index; otherwise a toast says there is none. onPrepareOptionsMenu applies the same
			// test to the item's visibility.
			case R.id.goto_current_track: {
				if (playlist != null && audioService != null) {
					boolean isPlaying = playlist.matches( audioService.getPlaylist() );
					int trackIndex = playlist.getCurrentIndex();
					if (isPlaying && trackIndex != -1) {
						intent = new Intent(this, Podcast_1586703678_9b5c7d1268_Episode.class);
						intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1586703678_9b5c7d1268_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
						handled = true;
						break;
					}
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;
			}

			case R.id.refresh: {
				// Saves the scroll position before expanding so refreshAdapter can scroll back to
				// it afterwards.
				saveListState();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Podcast", "Refresh", "Podcast_1586703678_9b5c7d1268");
				Analytics.logInfoEvent("Podcast", "Refresh", null);
				handled = true;
				break;
			}

			case R.id.stop: {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(),
						 				null,
										Podcast_1586703678_9b5c7d1268.this,
						 				audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}

			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);

				handled = true;
				break;
			}

	        case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
	            // handled stays false, so these two items are passed on to super.
	            handled = false;
	            break;
	        }

	        case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
	            handled = false;
	            break;
	        }

	        // The repeat menu items act only with a playlist present and pass a null message, so
	        // no toast is shown.
	        case R.id.repeat_mode_off: {
	        	handled = false;
	        	if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
	            	setRepeatMode( repeatMode, null );
	            	handled = true;
	            }
	            break;
	        }

	        case R.id.repeat_mode_single: {
	        	handled = false;
	        	if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
	            	setRepeatMode( repeatMode, null );
	            	handled = true;
	            }
	            break;
	        }

	        case R.id.repeat_mode_all: {
	        	handled = false;
	        	if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
	            	setRepeatMode( repeatMode, null );
	            	handled = true;
	            }
	            break;
	        }

	        default: {
	        	handled = false;
	            break;
	        }
		}

		// super is consulted only when this method did not handle the item.
		return handled || super.onOptionsItemSelected( item );
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListState();

		retainingInstance = false;
	}


	/**
	 * Fills the info dialog from the trackInfo fields: title, falling back to track_has_no_title,
	 * then artist, album, year, listener statistics and description. Each section's heading,
	 * divider and text are shown only when its string is non-empty and hidden with GONE otherwise.
	 * Nothing is done unless the dialog is meant to be showing and its view exists.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog( id, dialog );

		switch (id) {
			case DIALOG_TRACK_INFO: {
				if (! trackInfoShowing || trackInfoView == null) {
					break;
				}

				TextView titleText = (TextView)trackInfoView.findViewById( R.id.title_text );
				if (titleText != null) {
					String text = (trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					titleText.setText( text );
				}
				View heading = trackInfoView.findViewById( R.id.artist_heading );
				View line = trackInfoView.findViewById( R.id.artist_line );
				TextView text = (TextView)trackInfoView.findViewById( R.id.artist_text );
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility( View.VISIBLE );
					}
					if (line != null) {
						line.setVisibility( View.VISIBLE );
					}
					if (text != null) {
						text.setText( trackInfoArtist );
						text.setVisibility( View.VISIBLE );
					}
				} else {
					if (heading != null) {
						heading.setVisibility( View.GONE );
					}
					if (line != null) {
						line.setVisibility( View.GONE );
					}
					if (text != null) {
						text.setVisibility( View.GONE );
					}
				}
				heading = trackInfoView.findViewById( R.id.album_heading );
				line = trackInfoView.findViewById( R.id.album_line );
				text = (TextView)trackInfoView.findViewById( R.id.album_text );
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility( View.VISIBLE );
					}
					if (line != null) {
						line.setVisibility( View.VISIBLE );
					}
					if (text != null) {
						text.setText( trackInfoAlbum );
						text.setVisibility( View.VISIBLE );
					}
				} else {
					if (heading != null) {
						heading.setVisibility( View.GONE );
					}
					if (line != null) {
						line.setVisibility( View.GONE );
					}
					if (text != null) {
						text.setVisibility( View.GONE );
					}
				}
				heading = trackInfoView.findViewById( R.id.year_heading );
				line = trackInfoView.findViewById( R.id.year_line );
				text = (TextView)trackInfoView.findViewById( R.id.year_text );
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility( View.VISIBLE );
					}
					if (line != null) {
						line.setVisibility( View.VISIBLE );
					}
					if (text != null) {
						text.setText( trackInfoYear );
						text.setVisibility( View.VISIBLE );
					}
				} else {
					if (heading != null) {
						heading.setVisibility( View.GONE );
					}
					if (line != null) {
						line.setVisibility( View.GONE );
					}
					if (text != null) {
						text.setVisibility( View.GONE );
					}
				}
				heading = trackInfoView.findViewById( R.id.shoutcast_heading );
				line = trackInfoView.findViewById( R.id.shoutcast_line );
				text = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility( View.VISIBLE );
					}
					if (line != null) {
						line.setVisibility( View.VISIBLE );
					}
					if (text != null) {
						text.setText( trackInfoShoutcast );
						text.setVisibility( View.VISIBLE );
					}
				} else {
					if (heading != null) {
						heading.setVisibility( View.GONE );
					}
					if (line != null) {
						line.setVisibility( View.GONE );
					}
					if (text != null) {
						text.setVisibility( View.GONE );
					}
				}
				heading = trackInfoView.findViewById( R.id.description_heading );
				line = trackInfoView.findViewById( R.id.description_line );
				text = (TextView)trackInfoView.findViewById( R.id.description_text );
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility( View.VISIBLE );
					}
					if (line != null) {
						line.setVisibility( View.VISIBLE );
					}
					if (text != null) {
						text.setText( trackInfoDescription );
						text.setVisibility( View.VISIBLE );
						final ScrollView scroll = (ScrollView)trackInfoView.findViewById( R.id.scrollview );
						if (scroll != null) {
							// Posted rather than run at once, so the saved scroll offset is
							// applied on a later pass of the UI thread, after the new description
							// text is set.
							scroll.post(new Runnable() {
										@Override
										public void run() {
											scroll.scrollTo( 0, trackInfoScrollY );
										}
									});
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility( View.GONE );
					}
					if (line != null) {
						line.setVisibility( View.GONE );
					}
					if (text != null) {
						text.setVisibility( View.GONE );
					}
				}
				break;
			}

			// Starts the metadata fetch for trackInfoItem. A null item gives an error toast and a
			// log event. A live stream whose uri differs from the last invalid one fetches
			// listener statistics; otherwise the dialog opens with empty statistics. Other items
			// read tags from an asset file or from the remote uri, and the callback swaps the
			// progress dialog for the info dialog on the main thread.
			case DIALOG_GET_TRACK_INFO: {
				final AudioItem item = trackInfoItem;
				if (item == null) {
					if (mainHandler != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Podcast_1586703678_9b5c7d1268.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						});
					}
					Analytics.logInfoEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
					break;
				}

				if (item.type.isLiveStream()) {
					if (differsFromLastInvalid( item.uri )) {
						trackInfoItem = item;
						StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
							@Override
							public void onStreamInfoLoaded( ListenerStats stats ) {
								showTrackInfo( item, stats );
							}
						};
						StreamInfoTask task = new StreamInfoTask( callback );
						trackInfoTask = task;
						task.execute( new String[] { item.uri } );
					} else {
						showTrackInfo( item, ListenerStats.empty() );
					}
					break;
				}

				trackInfoItem = item;
				InfoTask.Listener callback = new InfoTask.Listener() {
					@Override
					public void onTrackInfoLoaded( final String title, final String artist, final String album, final String year ) {
						trackInfoTask = null;
						trackInfoItem = null;
						if (mainHandler != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog( DIALOG_GET_TRACK_INFO );

									trackInfoTitle = (title != null && title.length() > 0 ? title : item.title);
									trackInfoAlbum = album;
									trackInfoArtist = artist;
									trackInfoYear = year;
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									trackInfoShowing = true;
									showDialog( DIALOG_TRACK_INFO );
								}
							});
						}
					}
				};
				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask( callback );
					trackInfoTask = task;
					try {
						String audioFilename = item.uri;
						String folder = playlist.folder;
						// An asset path gets the playlist folder prefix when one is set: folder
						// "audio" and uri "a.mp3" open "audio/a.mp3".
						if (folder != null && ! "".equals( folder )) {
							audioFilename = folder +"/"+ audioFilename;
						}
						AssetManager assets = getAssets();
						AssetFileDescriptor assetFd = assets.openFd( audioFilename );
						task.execute( new AssetFileDescriptor[] { assetFd } );
					} catch (IOException e) {
						e.printStackTrace();

						trackInfoTask = null;
						trackInfoItem = null;
						if (mainHandler != null) {
							mainHandler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog( DIALOG_GET_TRACK_INFO );

											Toast.makeText(Podcast_1586703678_9b5c7d1268.this, R.string.error_get_metadata_failed, Toast.LENGTH_LONG).show();
										}
									});
						}
					}
				} else {
					RemoteInfoTask task = new RemoteInfoTask( callback );
					trackInfoTask = task;
					task.execute( new String[] { item.uri } );
				}
				break;
			}
		}
	}


	/**
	 * goto_current_track is visible only while the service holds a list matching this one and that
	 * list has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.matches( audioService.getPlaylist() );
				int trackIndex = playlist.getCurrentIndex();
				if (isPlaying && trackIndex != -1) {
					visible = true;
				}
			}
			item.setVisible( visible );
		}

		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}


	/**
	 * Maps request codes 1 to 3 to their ringtone types and retries with pendingTrackIndex when
	 * the first result is a grant. An empty result array means the request was interrupted, and
	 * nothing is set. The pending state is cleared in every case, and other request codes go to
	 * super.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode,
											String[] permissions,
											int[] grantResults ) {
		switch (requestCode) {
			case REQUEST_SET_RINGTONE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int trackIndex = pendingTrackIndex;
					int type = RingtoneManager.TYPE_RINGTONE;
					setRingtone(trackIndex, type);
				}
				break;
			}

			case REQUEST_SET_NOTIFICATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int trackIndex = pendingTrackIndex;
					int type = RingtoneManager.TYPE_NOTIFICATION;
					setRingtone(trackIndex, type);
				}
				break;
			}

			case REQUEST_SET_ALARM: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int trackIndex = pendingTrackIndex;
					int type = RingtoneManager.TYPE_ALARM;
					setRingtone(trackIndex, type);
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult( requestCode, permissions, grantResults );
				break;
			}
		}

		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * For expandable lists, the manager's stored status picks the next step: EXPANDED expands
	 * again, SAVED reloads the saved copy if it is no older than one day, and any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Podcast_1586703678_9b5c7d1268_PlaylistManager.readStatus( this );
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad( 86400000L );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle state ) {
		super.onRestoreInstanceState( state );
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the instance is being kept across a configuration change; onPause clears the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Keys written here must match the ones onCreate reads. The scroll offset is taken from the
	 * live view and saved only while the info dialog shows; otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );

		if (trackInfoItem != null) {
			outState.putParcelable( "GettingTrackInfo", trackInfoItem );
		}
		outState.putString( "LastBad7Html", lastInvalidTrackInfo );
		outState.putBoolean( "ShowingTrackInfo", trackInfoShowing );
		if (trackInfoShowing && trackInfoView != null) {
			View scroll = trackInfoView.findViewById( R.id.scrollview );
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
		}
		outState.putString( "TrackInfoTitle", trackInfoTitle );
		outState.putString( "TrackInfoAlbum", trackInfoAlbum );
		outState.putString( "TrackInfoArtist", trackInfoArtist );
		outState.putString( "TrackInfoYear", trackInfoYear );
		outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		outState.putString( "TrackInfoDescription", trackInfoDescription );
		outState.putBoolean( "StartProgressWhenActionReady", progressPending );
		outState.putBoolean( "NeedRefreshAction", refreshNeeded );
		outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		outState.putString( "StatusText", statusText );
	}

	/**
	 * Binds the audio service with a START intent and starts, then binds, the cache service.
	 * Because it was started, the cache service keeps running after onStop unbinds it, and
	 * BIND_IMPORTANT raises its priority while bound. If the cache is already bound, only its
	 * cache files are selected again. Each receiver is registered only while its field is null,
	 * and onStop nulls the fields so the next onStart registers them again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayMode( this );

		if (! audioBound && ! audioBindRequested) {
			audioBindRequested = true;
			Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.START",
										null,
										Podcast_1586703678_9b5c7d1268.this,
										AudioService.class);
			intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE );
		}

		if (! cacheBound && ! cacheBindRequested) {
			cacheBindRequested = true;
			Context appContext = getApplicationContext();
			Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.START",
										null,
										appContext,
										AudioCacheService.class);
			startService(intent);
			bindService( intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT );
		} else if (cacheBound && cacheService != null) {
			cacheService.selectCache( "audio_cache.dat" );
			cacheService.loadAndMerge( "Podcast_1586703678_9b5c7d1268_cache.dat" );
		}

		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction( "quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcast.registerReceiver( cacheReceiver, intentFilter );
			}
		}

		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED");
			intentFilter.addAction( "quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcast.registerReceiver( audioReceiver, intentFilter );
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction( "quotes.of.buddha.dubapps.SetRingtoneService.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcast.registerReceiver( ringtoneReceiver, intentFilter );
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction( "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			intentFilter.addAction( "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcast.registerReceiver( playlistReceiver, intentFilter );
			}
		}
	}


	/**
	 * Saves an expandable list unless the manager is already saving or expanding, cancels the sync
	 * pass and unbinds the audio service. The cache is detached from the adapter and asked to save
	 * before it is unbound, and the cache service reference is cleared. Receivers are unregistered
	 * and view references dropped so the next start looks them up again.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && ! Podcast_1586703678_9b5c7d1268_PlaylistManager.isSavingOrExpanding( this )) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setAudioCache( (AudioCacheApi)null );
		}
		AudioCacheService.requestSave( this, cacheService );
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		if (cacheReceiver != null) {
			localBroadcast.unregisterReceiver( cacheReceiver );
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			localBroadcast.unregisterReceiver( audioReceiver );
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcast.unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcast.unregisterReceiver( playlistReceiver );
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	/**
	 * Keeps the muted swatch color unless it is -1.
	 */
	@Override
	protected void onToolbarSwatchReady( int mutedColorRgb, int vibrantColorRgb ) {
		if (mutedColorRgb != -1) {
			toolbarColor = mutedColorRgb;
		}
	}

	@Override
	protected void onUserLeaveHint() {}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}


	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			if ("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET".equals( action )) {

			} else if ("quotes.of.buddha.dubapps.SetRingtoneService.ERROR".equals( action )) {

			}
		}
	}

	/**
	 * Reacts to playlist manager results. LOADED and EXPANDED replace the playlist, force the
	 * repeat and shuffle modes, merge it into the service, rebuild the adapter and, when allowed,
	 * set it on the service; LOADED also saves the list back, and EXPANDED stops the refresh
	 * animation. NOT_LOADED falls back to expanding the list.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			boolean updateService = true;

			if ("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action )) {
				// Decided before the playlist field is replaced. && binds tighter than ||, so the
				// service is not updated when it is absent or holds a list that does not match the
				// current one; a service with no list at all is updated.
				if (audioService == null || audioService.getPlaylist() != null && ! audioService.getPlaylist().matches( playlist )) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
				Playlist loadedPlaylist = Podcast_1586703678_9b5c7d1268_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylist( playlist );
					refreshAdapter();
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist( playlist );
						audioService.playerType = PLAYER_TYPE_STREAMING;
					}
					supportInvalidateOptionsMenu();
				}
				return;
			}

			if ("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action )) {
				expandPlaylist();
				return;
			}

			if ("quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action )) {
				if (audioService == null || audioService.getPlaylist() != null && ! audioService.getPlaylist().matches( playlist )) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
				Playlist expandedPlaylist = Podcast_1586703678_9b5c7d1268_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylist( playlist );
					refreshAdapter();
					if (updateService) {
						audioService.setPlaylist( playlist );
						audioService.playerType = PLAYER_TYPE_STREAMING;
					}
					supportInvalidateOptionsMenu();
				}
				stopRefreshAnimation();
				return;
			}

			// Only ERROR reaches the status handling; SAVED and other actions end here with no
			// effect.
			if (! "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action )
					&& "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268.PlaylistManager.broadcast.ERROR".equals( action )) {
				String statusName = intent.getStringExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
					// not a constant; only ERROR_EXPANDING has an effect, stopping the refresh
					// animation.
					PlaylistStatus status = PlaylistStatus.valueOf( statusName );
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Reacts to cache broadcasts. Status changes redraw the rows. A deletion toasts only when the
	 * uri is in this list. A LOADED broadcast for either cache file this screen uses starts a new
	 * sync pass and redraws. Errors with a non-empty message are shown as a toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			if ("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE".equals( action )) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED".equals( action ) || "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE".equals( action )) {

				String uri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOf( uri );
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED".equals( action )) {
				String uri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					int index = playlist.indexOf( uri );
					if (index != -1) {
						Toast.makeText(Podcast_1586703678_9b5c7d1268.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED".equals( action )) {
				String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
				if (filename != null && (filename.equals( "audio_cache.dat" ) || filename.equals( "Podcast_1586703678_9b5c7d1268_cache.dat" ))) {

					startCacheSync();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED".equals( action )) {
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR".equals( action )) {

				String message = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					String text = message;
					int duration = Toast.LENGTH_LONG;
					Toast.makeText(Podcast_1586703678_9b5c7d1268.this, text, duration).show();
				}
			}
		}
	}

	/**
	 * Every broadcast is ignored unless the service is bound and plays this list. A state change
	 * redraws the rows; a position change updates the seek bar and time label when a seek bar
	 * exists; an error with a message goes to the status text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();

			if (! isPlayingPlaylist()) {
				return;
			}

			if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals( action )) {
				String state = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
				int type = intent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals( action )) {

				if (seekBar != null) {
					int position = intent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					if (currentTimeView == null) {
						currentTimeView = (TextView)findViewById( R.id.time_current );
					}
					if (currentTimeView != null) {
						currentTimeView.setText( TimeFormat.formatMillis( position ) );
					}
				}
			} else if ("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action )) {
			} else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals( action )) {
			} else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals( action )) {

				String message = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
				if (message != null) {
					showStatusText( message );
				}
			}
		}
	}

	/**
	 * Reconciles the cache entries of this playlist with storage and with the player, returning
	 * true when anything changed so onPostExecute redraws. Example: a DOWNLOADED entry whose file
	 * was removed is set to NONE and the pass reports a change. It reads playlist and audioService
	 * from its background thread while the main thread may replace them.
	 */
	final class CacheSyncTask extends AsyncTask< Void, Void, Boolean > {
		public CacheSyncTask() {
		}


		@Override
		protected final Boolean doInBackground( Void... params ) {
			boolean dirty = false;
			// A local copy, so onStop clearing the field does not affect a pass already running.
			AudioCacheService cacheService = Podcast_1586703678_9b5c7d1268.this.cacheService;
			if (playlist != null && cacheService != null) {
				boolean externalStorageAvailable = StorageUtils.isExternalStorageAvailable();
				boolean downloadAllowed = StorageUtils.isDownloadAllowed();
				if (audioService != null) {
					boolean playlistPlaying = playlist.matches( audioService.getPlaylist() );
					AudioItem currentItem;

					// When the service holds another list, AudioItem.empty() is compared against
					// each row instead of the service's current item.
					if (playlistPlaying) {
						currentItem = audioService.getCurrentItem();
					} else {
						currentItem = AudioItem.empty();
					}
					int count = playlist.size();
					for (int i = 0; i < count && ! isCancelled(); ++i) {
						AudioItem playlistItem = playlist.getItem( i );
						if (playlistItem != null) {
							String uri = playlistItem.uri;
							boolean isCurrentItem = playlistItem.isSameAs( currentItem );
							if (cacheService.containsCache( uri )) {
								CacheItem item = cacheService.getCacheItem( uri );
								// A retained entry whose file is missing, or is unreachable
								// because external storage is unavailable, loses its retained
								// flag. A DOWNLOADED entry that is not retained becomes retained
								// when its file exists and is reset to NONE when it does not.
								if (item.retained) {
									boolean downloaded = externalStorageAvailable && cacheService != null && item.filename != null && item.filename.length() > 0 && new File(cacheService.getFilePath( item.filename )).exists();
									if (! downloaded) {
										cacheService.setRetained( uri, false );
										dirty = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									boolean downloaded = externalStorageAvailable && cacheService != null && item.filename != null && item.filename.length() > 0 && new File(cacheService.getFilePath( item.filename )).exists();
									if (downloaded) {
										cacheService.setRetained( uri, true );
									} else {
										cacheService.setStatus( uri, CacheItem.CacheState.NONE );
									}
									dirty = true;
								}
								CacheItem.CacheState state = item.state;
								// Queued remote, non-live entries start downloading only when
								// StorageUtils allows downloads.
								if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
									if (playlistItem.isRemote() && ! playlistItem.type.isLiveStream()) {
										cacheService.downloadAndAutoplay( playlistItem.uri, false );
									}
								} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
									if (! playlistPlaying || ! isCurrentItem) {
										cacheService.setStatus( uri, CacheItem.CacheState.STOPPED );
										dirty = true;
									}
								}
							}
							// The current item's cache state follows the player: STREAMING or
							// PLAYING while playing, depending on isStreaming, or PAUSED while
							// paused; a stopped player leaves the state as it was.
							if (playlistPlaying && isCurrentItem) {
								boolean updated = false;
								AudioCacheService service = null;
								CacheItem.CacheState cacheState = null;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										service = cacheService;
										cacheState = CacheItem.CacheState.STREAMING;
										updated = true;
									} else {
										service = cacheService;
										cacheState = CacheItem.CacheState.PLAYING;
										updated = true;
									}
								} else if (audioService.isPaused()) {
									service = cacheService;
									cacheState = CacheItem.CacheState.PAUSED;
									updated = true;
								}
								if (updated) {
									service.setStatus( uri, cacheState );
									dirty = true;
								}
							}
						}
					}
				} else {
					int count = playlist.size();
					for (int i = 0; i < count && ! isCancelled(); ++i) {
						AudioItem playlistItem = playlist.getItem( i );
						if (playlistItem != null) {
							String uri = playlistItem.uri;
							if (cacheService.containsCache( uri )) {
								CacheItem item = cacheService.getCacheItem( uri );
								if (item.retained) {
									boolean downloaded = externalStorageAvailable && cacheService != null && item.filename != null && item.filename.length() > 0 && new File(cacheService.getFilePath( item.filename )).exists();
									if (! downloaded) {
										cacheService.setRetained( uri, false );
										dirty = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									boolean downloaded = externalStorageAvailable && cacheService != null && item.filename != null && item.filename.length() > 0 && new File(cacheService.getFilePath( item.filename )).exists();
									if (downloaded) {
										cacheService.setRetained( uri, true );
									} else {
										cacheService.setStatus( uri, CacheItem.CacheState.NONE );
									}
									dirty = true;
								}
							}
						}
					}
				}
			}

			return dirty;
		}

		/**
		 * Redraws only when the pass changed something and was not cancelled.
		 */
		@Override
		protected final void onPostExecute( Boolean dirty ) {
			if (! isCancelled() && dirty) {
				if (recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}
}
