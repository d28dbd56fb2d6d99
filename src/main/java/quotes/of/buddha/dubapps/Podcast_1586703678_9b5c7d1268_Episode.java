/*
 * Shows one podcast episode from the playlist held by
 * Podcast_1586703678_9b5c7d1268_PlaylistManager, and lets the user play, pause, seek, rewind,
 * stream, download, cancel, delete or share it. The activity binds to AudioService for playback
 * and to AudioCacheService for download state and saved positions; both bindings are made in
 * onStart and released in onStop. Over the same interval, three receivers take local broadcasts
 * from those services and from the file downloader. The shared state is trackIndex, playlist,
 * audioService and audioCache: before touching the seek bar or controls, many checks compare this
 * playlist with the service's playlist and trackIndex with the service's currentIndex. showTrack
 * is the main path that fills the header, status, seek position and menu items for a track, and it
 * also syncs the controls with the service.
 */
package quotes.of.buddha.dubapps;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/**
 * Detail screen for a single episode; playback commands go to AudioService as intents through
 * startService, while state comes back through the bound service references and the broadcast
 * receivers below.
 */
public class Podcast_1586703678_9b5c7d1268_Episode extends AndromoActivity {
	/**
	 * Static, so every instance shares one helper; it is used only by isParentReachable.
	 */
	private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();

	/**
	 * Static flag that gates the download entries: when false, onPrepareOptionsMenu hides
	 * download, cancel and delete, and the context menu leaves out the two download entries.
	 */
	private static boolean downloadEnabled;

	// Context menu item ids
	private static final int CONTEXT_ITEM_DOWNLOAD_AND_PLAY = 11;
	/**
	 * These ids are only used in the context menu built by onCreateOptionsMenu's sibling
	 * onCreateContextMenu and dispatched in onContextItemSelected; addMenuItem relies on them
	 * being distinct to skip duplicates.
	 */
	private static final int CONTEXT_ITEM_DOWNLOAD = 12;
	private static final int CONTEXT_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_ITEM_STREAM = 14;
	private static final int CONTEXT_ITEM_PLAY = 15;
	private static final int CONTEXT_ITEM_PAUSE = 16;
	private static final int CONTEXT_ITEM_STOP = 17;
	private static final int CONTEXT_ITEM_REWIND = 18;
	private static final int CONTEXT_ITEM_DELETE = 19;

	/**
	 * -1 means the theme index has not been resolved yet; onCreate resolves it once, and showTrack
	 * uses it to build the analytics category title.
	 */
	int themeId = -1;

	/**
	 * The track number of the current item
	 */
	private int trackIndex = -1;
	/**
	 * Shows or hides the Share menu option
	 */
	private boolean shareEnabled = false;
	/**
	 * The current playlist
	 */
	private Playlist playlist;

	/**
	 * Indicates whether the audio service is bound to this Activity
	 */
	private boolean serviceBound;
	/**
	 * Indicates whether we have requested binding to the audio service
	 */
	private boolean bindRequested;
	/**
	 * References the AudioService
	 */
	private AudioService audioService;
	/**
	 * The Receiver for BroadcastIntents from the audio service
	 */
	private AudioServiceReceiver audioReceiver;

	/**
	 * Indicates whether the audio cache service is bound to this Activity
	 */
	private boolean cacheBound;

	/**
	 * The Receiver for BroadcastIntents from the audio cache service
	 */
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The Receiver for BroadcastIntents from the file downloader
	 */
	private FileDownloaderReceiver downloadReceiver;

	/**
	 * References the audio cache service
	 */
	private AudioCacheService audioCache;
	/**
	 * Indicates whether we have requested binding to the audio cache service
	 */
	private boolean cacheBindRequested;
	/**
	 * Set in onCreate before onStart runs, because onStart and onStop register and unregister all
	 * three receivers through it.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * The current play mode
	 */
	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created with the activity, so delayed tasks posted here run on the thread that built it; the
	 * DELETED handler uses it to restore the status text after 4500 ms.
	 */
	private final Handler handler = new Handler();

	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Container around the play and pause buttons; updatePlayPauseButtons swaps its click
	 * listener, so tapping anywhere in it either plays or pauses to match the visible button.
	 */
	private View buttonsView;

	/**
	 * Keeps track of the current accent color.
	 */
	private int accentColor = 0xdfffffff;
	/**
	 * Holds the last swatch color given to onToolbarSwatchReady; it keeps its default until a
	 * swatch other than -1 arrives.
	 */
	private int toolbarColor;

	/**
	 * These four menu items are cached when the options menu is inflated and stay null until then,
	 * which is why every visibility update checks them for null first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * statusView and seekBar are set to null in onStop and looked up again lazily, so any code
	 * that reads them straight from the field must cope with null.
	 */
	private TextView statusView;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	private TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * Toggle state for the blink timer; it flips on every tick and is not reset by stopBlinking.
	 */
	private boolean titleVisible;

	/**
	 * Blinks the current time while playback is paused
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Each tick sets the visibility from the current flag and then flips it. Starting from
			// false: tick one hides the time, tick two shows it, tick three hides it, and so on,
			// until stopBlinking forces it visible.
			if (currentTimeView != null) {
				if (titleVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				titleVisible = !titleVisible;
			}
		}
	});

	/**
	 * Kept as fields so updatePlayPauseButtons can reattach the same two listener instances to
	 * buttonsView whenever the playing state changes.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Base-class hooks: this screen opts out of custom window coloring, names itself "Podcast
	 * Episode" for analytics, and reports itself as a detail screen with a toolbar.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1586703678_9b5c7d1268_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Whether the parent screen can be reached is decided by the shared helper, using the
		// "material" key.
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Sets up the controls and shows the selected track
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lookups below all null-check their views, because the controls come from an optional
		// ViewStub and the layout may lack some ids.
		super.onCreate(savedInstanceState);

		// Get the local broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1586703678_9b5c7d1268_activity_title);

		// The stub is filled with episode_controls. With the inflated id set to NO_ID, the
		// inflated root keeps the id from its own layout instead of taking the stub's. If
		// inflation yields no view, the stub is hidden.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.episode_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View inflatedControls = controlsStub.inflate();
			if (inflatedControls == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}

		// The buttons are looked up only when not yet cached. Each is registered for a context
		// menu, so a long press opens the menu built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Resolved only once per instance, and used later in showTrack's analytics event.
		if (themeId == -1) {
			themeId = ColorResolver.getIndex(this, "quotes.of.buddha.dubapps.Podcast_1586703678_9b5c7d1268");
		}

		//Restore the current play item
		if (savedInstanceState != null) {
			// Restores the "Track" key written by onSaveInstanceState. The track is shown here
			// only if a playlist is already held; otherwise onStart fetches the playlist and shows
			// trackIndex there.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		// Runs only when a playlist is held but no track has been chosen. It refreshes the
		// playlist from the manager and shows the TRACK_INDEX extra; showTrack changes nothing
		// when the playlist has no item at that index, for example -1.
		if (playlist != null && trackIndex == -1) {
			// Update the UI using the information in the intent
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1586703678_9b5c7d1268_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}

		// Load the delayed ad (if there is one configured)
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 tells applyAccentColor that there is no swatch yet, so it takes the text color from
		// the toolbar theme.
		applyAccentColor(-1);
	}

	/**
	 * Lazily finds and caches the seek bar, because onStop sets the field to null; callers that
	 * then read the field seekBar directly rely on this cache.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Prefers the cache's own state for the file and uses the fallback when the cache is unbound
	 * or reports NONE. For example, with the cache unbound and a PLAYING fallback the result is
	 * PLAYING; with the cache reporting DOWNLOADED the result is DOWNLOADED.
	 */
	private CacheItem.CacheState resolveCacheState(String file, CacheItem.CacheState fallback) {
		CacheItem.CacheState state = audioCache != null
				? audioCache.getStatus(file)
				: CacheItem.CacheState.NONE;
		return state != CacheItem.CacheState.NONE ? state : fallback;
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarAccentColor, int toolbarAccentTextColor) {
		// -1 means the swatch gave no color, so the control and header backgrounds keep their
		// current color and only the text accent is applied.
		if (toolbarAccentColor != -1) {
			toolbarColor = toolbarAccentColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarColor);
			}
			LinearLayout summary = (LinearLayout) findViewById(R.id.episode_header);
			if (summary != null) {
				summary.setBackgroundColor(toolbarColor);
			}
		}
		applyAccentColor(toolbarAccentTextColor);
	}

	/**
	 * A value of -1 means no swatch color was given. In that case the text color comes from the
	 * toolbar_theme style; if that attribute resolves to 0, accentColor keeps its previous value,
	 * which starts as the default 0xdfffffff. SRC_IN then recolors the play and pause icons to
	 * that color while keeping their shapes, and the time, status, track and date texts use the
	 * same color.
	 */
	private void applyAccentColor(int toolbarAccentTextColor) {
		if (toolbarAccentTextColor == -1) {
			// No swatch color was given, so derive the accent color from the toolbar theme.
			int toolbarAccentThemeColor = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarAccentThemeColor != 0) {
				toolbarAccentTextColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, toolbarAccentThemeColor));
				accentColor = toolbarAccentTextColor;
			}
		} else {
			accentColor = toolbarAccentTextColor;
		}

		ImageView playButtonImage = (ImageView) findViewById(R.id.play);
		if (playButtonImage != null) {
			playButtonImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButtonImage = (ImageView) findViewById(R.id.pause);
		if (pauseButtonImage != null) {
			pauseButtonImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(accentColor);
		}

		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			status.setTextColor(accentColor);
		}

		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(accentColor);
		}

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackText != null) {
			trackText.setTextColor(accentColor);
		}

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (dateText != null) {
			dateText.setTextColor(accentColor);
		}
	}

	/**
	 * Starts the AudioService with the given Intent, and then binds to
	 * the service so we can communicate with it directly.
	 *
	 * @param playIntent The Intent to start the AudioService
	 */
	private void startAudioService(Intent playIntent) {
		// Start this as a background service
		startService(playIntent);
		// startService keeps the service running apart from this binding. A bind is requested only
		// when not already bound. When bound, the seek bar is refreshed at once; otherwise
		// audioConnection.onServiceConnected does that once the bind completes. bindRequested is
		// set first so onStart will not bind a second time.
		if (!serviceBound) {
			bindRequested = true;
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The whole menu depends on a bound cache and a playlist; without both, only the header
		// title is set and the menu stays empty.
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCache != null && playlist != null) {
			AudioItem audio = playlist.getItem(trackIndex);
			// This branch covers remote tracks that the cache does not report as downloaded; it
			// offers download, cancel and stream entries, plus pause and stop when the service
			// holds this track.
			if (audio != null && audio.isRemote() && !audioCache.isDownloaded(getCurrentFile())) {
				if (downloadEnabled && canDownload(getCurrentFile())) {
					addMenuItem(menu, CONTEXT_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, CONTEXT_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
				}
				// Cancel is offered while the file is QUEUED or DOWNLOADING.
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItem(menu, CONTEXT_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				String file = getCurrentFile();
				boolean showStream = false;
				CacheItem.CacheState state;
				if (audioCache != null) {
					state = audioCache.getStatus(file);
					// Stream is offered in any state except the five listed here. For example,
					// NONE, STOPPED, CANCELLED or ERROR show it, while DOWNLOADING hides it.
					showStream = state != CacheItem.CacheState.STREAMING
							&& state != CacheItem.CacheState.DOWNLOADING
							&& state != CacheItem.CacheState.DOWNLOADED
							&& state != CacheItem.CacheState.PLAYING
							&& state != CacheItem.CacheState.PAUSED;
				}
				if (showStream) {
					addMenuItem(menu, CONTEXT_ITEM_STREAM, R.string.audio_context_menu_stream);
				}
				// isPlayingCurrentTrack is true only when audioService is non-null, so the
				// isPlaying call that follows is reached only with a bound service.
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_ITEM_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_ITEM_STOP, R.string.audio_context_menu_stop);
				}
			} else if (audioService == null) {
				// With no service bound, isPlayingCurrentTrack returns false, so the negated test
				// short-circuits to true and Play is always added without touching audioService.
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_ITEM_PLAY, R.string.audio_context_menu_play);
				}
			} else {
				// This branch covers downloaded, local or asset tracks with a bound service: Play
				// unless this track is playing, Pause while it plays, and Stop while it plays or
				// is paused.
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_ITEM_PLAY, R.string.audio_context_menu_play);
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_ITEM_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_ITEM_STOP, R.string.audio_context_menu_stop);
				}
			}
			// Rewind appears only when the bar is past zero. It reads the field directly, which is
			// null after onStop until the bar is found again.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, CONTEXT_ITEM_REWIND, R.string.audio_context_menu_rewind);
			}
			// Delete appears for any track whose file the cache reports as downloaded, whichever
			// branch ran above.
			if (audioCache.isDownloaded(getCurrentFile())) {
				addMenuItem(menu, CONTEXT_ITEM_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent serviceIntent;

		// Cases that return true skip the analytics call at the end. Only download-and-play with a
		// found item, stream and play break out of the switch and log a "Play" event.
		switch (item.getItemId()) {
			case CONTEXT_ITEM_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audio = playlist.getItem(trackIndex);
					if (audio != null) {
						// Each request gets a fresh notification id. The pending intent made by
						// Podcast_1586703678_9b5c7d1268.createPlayPendingIntent carries the
						// playlist, index and title so playback can start when the download
						// completes.
						int notificationId = IdGenerator.nextId();
						PendingIntent autoplayIntent = Podcast_1586703678_9b5c7d1268.createPlayPendingIntent(
								this, playlist, trackIndex, audio.title, notificationId);
						// When the cache is bound it is called directly. Otherwise the same
						// request goes out as a DOWNLOAD intent with the uri, autoplay flag and
						// pending intent as extras, which also starts the cache service.
						if (audioCache != null) {
							audioCache.download(getCurrentFile(), false, true, autoplayIntent);
						} else {
							serviceIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentFile());
							serviceIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
							serviceIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(serviceIntent);
						}
						// Breaking out of the switch here logs the Play event. When there is no
						// playlist or no item, control instead reaches the return true below
						// without logging.
						break;
					}
				}
				return true;
			case CONTEXT_ITEM_DOWNLOAD:
				if (audioCache != null) {
					// The intent fallback sends AUTOPLAY false for the same request, so this entry
					// only downloads and does not start playback.
					audioCache.downloadAndAutoplay(getCurrentFile(), false);
				} else {
					serviceIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentFile());
					serviceIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false); // just download
					startService(serviceIntent);
				}
				return true;
			case CONTEXT_ITEM_CANCEL_DOWNLOAD:
				if (audioCache != null) {
					// Unlike download and delete, cancel has no intent fallback, so nothing
					// happens while the cache is unbound.
					audioCache.cancelDownload(getCurrentFile());
				}
				return true;
			case CONTEXT_ITEM_STREAM:
				playFromMode(PlayMode.STREAM);
				break;
			case CONTEXT_ITEM_PLAY:
				// Play uses the mode read from preferences in onStart, while the Stream entry
				// always forces STREAM.
				playFromMode(playMode);
				break;
			case CONTEXT_ITEM_PAUSE:
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			case CONTEXT_ITEM_STOP:
				// Stop is sent only when the service holds this playlist. It goes out as a STOP
				// intent through startService, not as a direct call on the bound service.
				if (isPlaylistActive()) {
					Intent stopIntent = new Intent("quotes.of.buddha.dubapps.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case CONTEXT_ITEM_REWIND:
				if (isPlaylistActive()) {
					// Reset the progress to zero
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCache.setProgress(audioItem.uri, 0);
						}
					}
					// getSeekBar caches into the seekBar field, so the seekBar used just below is
					// the same object as bar.
					SeekBar bar = getSeekBar();
					if (bar != null) {
						if (isPlayingCurrentTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			case CONTEXT_ITEM_DELETE:
				if (audioCache != null) {
					// Deletes the cached file directly when the cache is bound, or through a
					// DELETE intent that starts the cache service.
					audioCache.deleteCache(getCurrentFile());
				} else {
					Intent deleteIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentFile());
					startService(deleteIntent);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
		// Reached only through the break paths above: download-and-play with an item, stream and
		// play.
		getActivityTitleForAnalytics();
		Analytics.logEvent("Podcast Episode", "Play", "Podcast_1586703678_9b5c7d1268");
		return true;
	}

	/**
	 * Adds an entry only if no item with that id is already in the menu, so the same id can be
	 * requested more than once without making duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleRes) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, titleRes);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// The four items are cached for later visibility updates in updateDownloadMenuItems,
		// updateGotoTrackItem and onPrepareOptionsMenu; they are reassigned each time the menu is
		// inflated again.
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// When shareEnabled is false, the share entry is removed from the inflated menu; otherwise
		// it is forced onto the action bar with a share icon.
		if (shareEnabled) {
			final MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Determines whether the specified file name belongs to the current track
	 *
	 * @param file The file to check
	 * @return True if the file is not empty and matches the current track's file; false otherwise
	 */
	private boolean isCurrentFile(String file) {
		// Returns false for null or empty input. Since getCurrentFile returns "" when there is no
		// track, an empty FILE extra can never match a track.
		return file != null && file.length() > 0 && file.equals(getCurrentFile());
	}

	/**
	 * Update the controls
	 */
	@Override
	public void onStart() {
		// Restores the playlist, shows the track, rereads the play mode, binds both services and
		// registers the receivers; onStop undoes the bindings and receivers, so this sequence runs
		// again on each return to the foreground.
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1586703678_9b5c7d1268_PlaylistManager.getCurrentPlaylist();
		}

		// A known trackIndex (from a saved state or an earlier showTrack) wins over the intent's
		// TRACK_INDEX extra, which is read only when no track has been chosen yet.
		int index = -1;
		if (playlist != null) {
			if (trackIndex != -1) {
				index = trackIndex;
				showTrack(index);
			} else {
				// Update UI according to saved info in intent
				Intent intent = getIntent();
				if (intent != null) {
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}

		// Establish play mode based on preferences
		playMode = PodcastPreferences.getPlayMode(this);

		// Bind to the AudioService
		if (!serviceBound && !bindRequested) {
			// The audio service is bound here but not started. The START intent with PLAYER_TYPE 2
			// is used only for the bind, and BIND_AUTO_CREATE creates the service if needed. The
			// two flags stop a second bind while one is pending.
			bindRequested = true;
			// Create an intent to start the service
			Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			// The cache service is both started and bound, with BIND_IMPORTANT. If it is already
			// bound, the same select-then-merge of the two cache files that cacheConnection runs
			// on connect is applied again here.
			cacheBindRequested = true;
			Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && audioCache != null) {
			audioCache.selectCache("audio_cache.dat");
			audioCache.loadAndMerge("Podcast_1586703678_9b5c7d1268_cache.dat");
		}

		// Receiver fields are set to null in onStop, so each start registers fresh receivers; the
		// null checks stop a second registration if onStart runs again without an onStop in
		// between.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED");
			filter.addAction("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED");
			filter.addAction("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED");
			filter.addAction("quotes.of.buddha.dubapps.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS");
			filter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED");
			filter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		// If the audio service is not bound yet, this only finds the seek bar;
		// audioConnection.onServiceConnected calls it again once the service is available.
		setupSeekBar();
	}

	/**
	 * Self-rescheduling tick: while the service plays, it posts itself on the seek bar every 1000
	 * ms. It stops once the service is paused or stopped, or once the bar or service is gone. The
	 * bar is moved only when the displayed track is the one loaded in the service; a position of 0
	 * or less shows "0:00".
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean playlistActive = playlist != null && playlist.matches(audioService.getPlaylist());
				boolean currentTrackInPlaylist = playlistActive && audioService.currentIndex == trackIndex;
				if (currentTrackInPlaylist) {
					int position = audioService.getPosition();
					// Update the seek position marker
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				// Schedule another progress update after one second while playing
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Called when we are about to stop this Activity
	 */
	@Override
	public void onStop() {
		// The cache save is requested before unbinding, while audioCache may still be non-null.
		// Clearing the bound and requested flags lets the next onStart bind again. Receivers are
		// unregistered and the cached views are set to null so they are looked up again.
		super.onStop();
		AudioCacheService.requestSave(this, audioCache);
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		statusView = null;
		seekBar = null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves trackIndex under "Track"; onCreate reads the same key back after the activity is
		// recreated.
		super.onSaveInstanceState(savedInstanceState);
		// Save the selected track
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The new intent replaces the old one so later getIntent calls see its TRACK_INDEX. The
		// current playlist is kept when the manager returns none, and an index of -1 leaves the
		// shown track unchanged.
		if (intent != null) {
			// Set the Activity intent
			setIntent(intent);
			Playlist newPlaylist = Podcast_1586703678_9b5c7d1268_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack(index);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Load the delayed ad (if there is one configured)
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen explicitly before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void setContentView() {
		// Supplies the layout that the views looked up in this class come from.
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent intent;
		// Rewind, stop, download, cancel and delete behave like the matching context menu entries,
		// including the intent fallbacks when the cache service is unbound.
		switch (item.getItemId()) {
			case R.id.rewind:
				if (isPlaylistActive()) {
					// Reset the progress to zero
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCache.setProgress(audioItem.uri, 0);
						}
					}
					SeekBar bar = getSeekBar();
					if (bar != null) {
						if (isPlayingCurrentTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			case R.id.stop:
				if (isPlaylistActive()) {
					Intent stopIntent = new Intent("quotes.of.buddha.dubapps.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case R.id.download:
				if (audioCache != null) {
					audioCache.downloadAndAutoplay(getCurrentFile(), false);
				} else {
					intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentFile());
					intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				return true;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteCache(getCurrentFile());
				} else {
					intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			case R.id.goto_current_track:
				if (playlist != null) {
					// Jumps to the playlist's current index, which is -1 when nothing is current;
					// in that case, or with no playlist, a toast is shown instead.
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						showTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			case R.id.share:
				// Builds "title (author, category, date) uri", where each part is present only if
				// non-empty and the date only if it parses. For example, title T, author A, no
				// category and a parseable date D give "T (A, D) uri"; a category C alone gives "T
				// (C) uri". The result is wrapped in the listening_to string and sent as plain
				// text.
				String msg = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem audio = playlist.getItem(trackIndex);
					if (audio != null) {
						title = audio.title;
						String author = audio.artist;
						String category = audio.album;
						String pubDate = audio.date;
						boolean haveAuthor = (author != null && author.length() > 0);
						boolean haveCategory = (category != null && category.length() > 0);
						boolean havePubDate = (pubDate != null && pubDate.length() > 0);
						if (haveAuthor || haveCategory || havePubDate) {
							title += " (";
							Date date;
							if (haveAuthor) {
								title += author;
								if (haveCategory) {
									title += ", " + category;
								}
								if (havePubDate) {
									date = DateParser.parse(pubDate);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (haveCategory) {
								title += category;
								if (havePubDate) {
									date = DateParser.parse(pubDate);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (havePubDate) {
								date = DateParser.parse(pubDate);
								if (date != null) {
									title += DateUtils.formatDateTime(this, date.getTime(),
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							title += ")";
						}
						msg = title + " " + audio.uri;
					}
					// With a playlist, the shared text is msg, which stays empty when no item is
					// found at trackIndex; without a playlist the activity title is used.
					title = msg;
				}
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto is visible only when the service holds this playlist, the playlist has a current
		// index, and that index differs from the displayed track.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistActive = playlist.matches(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(playlistActive && (current != -1) && (current != trackIndex));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		// The three download items need downloadEnabled, a bound cache and a playlist. Download
		// and cancel apply to remote tracks not yet downloaded; delete applies to remote tracks
		// that are downloaded.
		if (downloadEnabled && audioCache != null && playlist != null) {
			String file = getCurrentFile();
			AudioItem track = playlist.getItem(trackIndex);
			boolean canCache = track != null && track.isRemote() && !audioCache.isDownloaded(file);
			if (downloadItem != null) {
				downloadItem.setVisible(canCache && canDownload(file));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canCache && isQueuedOrDownloading(file));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(track != null && track.isRemote() && audioCache.isDownloaded(file));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Plays the displayed track in the preferred mode and logs a Play event.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Let the user start playback
			playFromMode(playMode);
			getActivityTitleForAnalytics();
			Analytics.logEvent("Podcast Episode", "Play", "Podcast_1586703678_9b5c7d1268");
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Let the user pause playback
			pausePlayback();
		}
	}

	/**
	 * The service instance comes from the binder's serviceReference. If that yields null, the
	 * connection is treated as not made and serviceBound stays false.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// We have bound to the audio service, so get a reference to it
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			if (audioService == null) {
				return;
			}
			// The audio service is now connected
			serviceBound = true;
			// Get state information from the AudioService
			setupSeekBar();
			// Reconciles playlists. If the service has none or an empty one, it gets this screen's
			// playlist. If the two match, this screen adopts the service's instance so both share
			// index and state. If they differ, the service is given this playlist only when it is
			// not preparing, playing or paused.
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// The service has no playlist, so give it the one passed in the intent
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else {
					if (playlist.matches(servicePlaylist)) {
						// The service already has the requested playlist
						playlist = servicePlaylist;
					} else {
						if (servicePlaylist.state != AudioService.PlaybackState.Preparing
								&& servicePlaylist.state != AudioService.PlaybackState.Playing &&
								servicePlaylist.state != AudioService.PlaybackState.Paused) {
							// The service is not playing so give it the playlist that
							// was passed in the intent
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}
				// Refreshes the options menu so goto and the download items reflect the newly
				// bound service.
				supportInvalidateOptionsMenu();

				if (audioService != null) {
					// Resumes blinking after a rebind when the service is paused on the same item
					// as the displayed track.
					if (playlist.getCurrentIndex() == trackIndex) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							// Start blinking the time
							AudioItem current = playlist.getCurrentItem();
							if (current != null) {
								if (current.isSameAs(audioService.getCurrentItem())) {
									startBlinking();
								}
							}
						}
					}
				}
			} else {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null) {
					// With no playlist of its own, this screen adopts the service's only when the
					// service reports player type 2 and the playlist names this activity class,
					// either exactly or through its classNameHint.
					if (servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
						String className2 = Podcast_1586703678_9b5c7d1268_Episode.this.getClass().getName();
						if (className2.equals(servicePlaylist.className) || className2.contains(servicePlaylist.classNameHint)) {
							playlist = servicePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// We have bound to the audio cache service, so get a reference to it
			audioCache = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			// The audio cache service is now connected
			cacheBound = true;
			if (audioCache != null) {
				// The shared cache file is selected first, then the podcast-specific file is
				// merged into it; the LOADED handler reacts to either filename.
				audioCache.selectCache("audio_cache.dat");
				audioCache.loadAndMerge("Podcast_1586703678_9b5c7d1268_cache.dat");
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						updateCacheStatus(item.uri);
						boolean isCurrent = audioService != null
								&& playlist.matches(audioService.getPlaylist())
								&& audioService.currentIndex == trackIndex;
						// A saved position is restored only when the service is not playing this
						// track, because setupSeekBar already shows the live position in that
						// case.
						if (!isCurrent) {
							restoreSeekProgress(item.uri);
						}
					}
					updateDownloadMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			audioCache = null;
		}
	};

	/**
	 * Receiver for Broadcast messages from the AudioService
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Handles updating of the UI elements that depend on the state of the
		 * AudioService in response to broadcasts
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A STATE_CHANGED broadcast is applied only if it comes from player type 2, the
			// displayed track is the playlist's current one, and the broadcast item is that same
			// item. Any other state change resets the bar to "0:00", shows the play button and
			// stops blinking, for example while the service plays a different track.
			String action = intent.getAction();
			if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
				int playerType = intent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("quotes.of.buddha.dubapps.extra.CURRENT_ITEM");
				if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
					// The STATE extra must hold the name of a PlaybackState constant, because
					// valueOf throws on any other string.
					AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
					updatePlayPauseButtons(playbackState == AudioService.PlaybackState.Playing);
					if (playbackState == AudioService.PlaybackState.Playing) {
						setupSeekBar();
						stopBlinking();
						String file = getCurrentFile();
						// While playing, the cache's own state is shown (such as DOWNLOADED),
						// falling back to PLAYING when the cache is unbound or reports NONE.
						CacheItem.CacheState cacheState = resolveCacheState(file, CacheItem.CacheState.PLAYING);
						updateStatus(cacheState);
					} else if (playbackState == AudioService.PlaybackState.Paused) {
						startBlinking();
						updateStatus(CacheItem.CacheState.PAUSED);
					} else if (playbackState == AudioService.PlaybackState.Stopped) {
						// A stop clears the bar and time, and the status falls back to STOPPED,
						// which updateStatus renders as blank text.
						resetProgress();
						stopBlinking();
						String file = getCurrentFile();
						CacheItem.CacheState cacheState = resolveCacheState(file, CacheItem.CacheState.STOPPED);
						updateStatus(cacheState);
					} else if (playbackState == AudioService.PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							AudioItem track = playlist.getItem(trackIndex);
							if (track != null && track.isRemote()) {
								// Buffering appears only for remote items the cache does not
								// report downloaded.
								if (audioCache == null || !audioCache.isDownloaded(track.uri)) {
									showStatus(getString(R.string.buffering));
								}
							}
						}
					}
					// The goto item is rechecked only on Playing, since that is when the service's
					// current track can move away from the displayed one.
					if (playbackState == AudioService.PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				} else {
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
				}
			} else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals(action)) {
				// The position is applied only when the FILE extra names the displayed track. It
				// moves the bar and is also stored in the cache, so the same position is restored
				// later by restoreSeekProgress.
				String file = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILE");
				if (isCurrentFile(file)) {
					int seekPosition = intent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						// Update the seek position marker
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormat.formatMillis(seekPosition));
					}
					if (audioCache != null) {
						// Each reported position is stored per file through setProgress.
						audioCache.setProgress(file, seekPosition);
					}
				}
			} else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track; showTrack leaves the view unchanged when
				// the playlist has no item at the given index, for example -1.
				int newTrackIndex = intent.getIntExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", -1);
				if (newTrackIndex != trackIndex) {
					// The track has changed, so show the new item
					showTrack(newTrackIndex);
				}
			} else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals(action)) {
				// Playback errors are shown only while the audio service is bound.
				if (audioService != null) {
					updateStatus(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Receiver for download status Broadcast messages
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		/**
		 * Handles updating of the UI elements that depend on the state of the
		 * audio file downloader in response to broadcasts
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is applied only when the FROM_URI extra equals the displayed track's
			// uri. PROGRESS with a known total shows "x of y" text and a progress bar; with an
			// unknown total (0 or less), it shows only the downloaded byte count.
			String action = intent.getAction();
			if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS".equals(action)) {
				// Change the status text to reflect the download progress
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					long progress = intent.getLongExtra("quotes.of.buddha.dubapps.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("quotes.of.buddha.dubapps.extra.TOTAL_BYTES", 0);
					if (total > 0) {
						String text = TimeFormat.formatProgress(context, progress, total,
								context.getString(R.string.downloading_x_of_y_bytesize));
						showStatus(text);
						// Both byte counts go through TimeFormat.toProgressUnits before reaching
						// the int-based ProgressBar, so max and progress use the same units.
						int nProgress = TimeFormat.toProgressUnits(progress);
						int nTotal = TimeFormat.toProgressUnits(total);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(nTotal);
							downloadProgress.setProgress(nProgress);
							// The bar hides itself once progress reaches the total; for example,
							// with nProgress equal to nTotal it is GONE.
							downloadProgress.setVisibility(nProgress < nTotal ? View.VISIBLE : View.GONE);
						}
					} else {
						String text = TimeFormat.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
						showStatus(text);
					}
					updateDownloadMenuItems();
				}
			} else if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED".equals(action)) {
				// Download was cancelled
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					updateStatus(CacheItem.CacheState.CANCELLED);
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			} else if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR".equals(action)) {
				// Download error
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					// A non-empty ERROR_MESSAGE is shown verbatim inside the error_message format;
					// otherwise the generic ERROR label is shown.
					String message = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						showStatus(context.getString(R.string.error_message, message));
					} else {
						updateStatus(CacheItem.CacheState.ERROR);
					}
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			}
		}
	}

	/**
	 * Receiver for Broadcast messages from the AudioCacheService
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * Handles updating of the UI elements that depend on the state of the
		 * AudioCacheService in response to broadcasts
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// LOADED reacts only to the two cache files this screen selects and merges, and just
			// refreshes the download items.
			String action = intent.getAction();
			if ("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED".equals(action)) {
				// The audio cache was newly loaded from a file.
				// Get the filename and check if it's the filename for our cache
				String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
				if (filename != null) {
					if (filename.equals("audio_cache.dat")
							|| filename.equals("Podcast_1586703678_9b5c7d1268_cache.dat")) {
						updateDownloadMenuItems();
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					updateDownloadMenuItems();
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// File download finished
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				// A finished or already-cached download hides the progress bar and shows
				// DOWNLOADED. It then stores DOWNLOADED in the cache, together with the current
				// playback position when the audio service is bound; the position is -1 without a
				// service, and then only the status is stored.
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					hideDownloadProgress();
					updateDownloadMenuItems();
					updateStatus(CacheItem.CacheState.DOWNLOADED);
					if (audioCache != null && playlist != null) {
						// Store the current playback position along with the status
						int position = -1;
						if (audioService != null) {
							position = audioService.getPosition();
						}
						if (position != -1) {
							audioCache.setProgressAndStatus(
									from, position, CacheItem.CacheState.DOWNLOADED);
						} else {
							audioCache.setStatus(from, CacheItem.CacheState.DOWNLOADED);
						}
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED".equals(action)) {
				// The downloaded file was deleted
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				// Shows the deleted message, then after 4500 ms restores the normal status:
				// PLAYING or PAUSED from the service if it is bound, otherwise the cache's state.
				// The delayed task null-checks both services, because it can run after onStop has
				// cleared them.
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					showStatus(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										updateStatus(CacheItem.CacheState.PLAYING);
									} else if (audioService.isPaused()) {
										updateStatus(CacheItem.CacheState.PAUSED);
									} else if (audioCache != null) {
										updateStatus(audioCache.getStatus(getCurrentFile()));
									}
								} else if (audioCache != null) {
									updateStatus(audioCache.getStatus(getCurrentFile()));
								}
								updateDownloadMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1586703678_9b5c7d1268_Episode.this,
							context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED".equals(action)) {
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					updateStatus(CacheItem.CacheState.CANCELLED);
					updateDownloadMenuItems();
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR".equals(action)) {
				// Download error
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					String message = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						showStatus(context.getString(R.string.error_message, message));
					} else {
						updateStatus(CacheItem.CacheState.ERROR);
					}
					updateDownloadMenuItems();
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// STATUS_CHANGE carries its file in the FILE extra rather than FROM_URI. The
				// STATUS extra must name a CacheState constant, because valueOf throws on any
				// other string.
				String from = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILE");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					String statusString = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATUS");
					if (statusString != null) {
						CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusString);
						updateStatus(status);
						updateDownloadMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Plays the current track, using the specified playback mode
	 *
	 * @param mode The playback mode
	 */
	private void playFromMode(PlayMode mode) {
		// Local files and assets play at once. Remote non-live items go to the service directly
		// when the cache reports them downloaded, stream in STREAM mode, or otherwise download with
		// autoplay if canDownload allows. Live streams, and items that are neither local, asset
		// nor remote, fall through with no action.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// The service is given this playlist, player type 2 and the active flag before any
			// mode checks. This happens even when the branches below end up starting nothing.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (!item.isLocalFile() && !item.isAsset()) {
					if (!item.type.isLiveStream() && item.isRemote()) {
						if (audioCache != null) {
							// Downloaded items go to the service whatever the mode. The status reads
							// STREAMING only if the service already has this url loaded and is
							// streaming it, otherwise PLAYING.
							if (audioCache.isDownloaded(item.uri)) {
								Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekPosition);
								audioCache.setProgress(item.uri, seekPosition);
								updateStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
										&& audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
								startAudioService(intent);
								return;
							}
							// In STREAM mode a remote file plays without downloading. The status
							// shows PLAYING only if the service already has this url loaded from a
							// local file; otherwise it shows STREAMING.
							if (mode == PlayMode.STREAM) {
								Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekPosition);
								audioCache.setProgress(item.uri, seekPosition);
								updateStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
										&& audioService.isPlayingLocalFile() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
								startAudioService(intent);
								return;
							}
							// Download mode starts a download with autoplay only if canDownload
							// allows it. For example, a file already QUEUED or DOWNLOADING fails
							// canDownload, and the method returns without doing anything.
							if (canDownload(item.uri)) {
								String url = item.uri;
								if (url != null && url.length() > 0) {
									// Downloads need external storage; without it, or when
									// downloadAndAutoplay reports failure, a toast explains why
									// and nothing starts.
									if (StorageUtils.isExternalStorageAvailable()) {
										audioCache.setProgress(item.uri, getSeekPosition());
										if (!audioCache.downloadAndAutoplay(url, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									}
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
								return;
							}
						} else {
							// A remote track cannot be streamed or downloaded while the cache
							// service is unbound, so the user only gets a toast.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Local files and assets skip the cache checks and go straight to the service;
					// their position is stored only if the cache is bound.
					Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekPosition);
					if (audioCache != null) {
						audioCache.setProgress(item.uri, seekPosition);
					}
					updateStatus(CacheItem.CacheState.PLAYING);
					startAudioService(intent);
				}
			}
		}
	}

	/**
	 * Pauses playback, if the service has the current track loaded
	 */
	private void pausePlayback() {
		// Pauses only when the service holds this playlist and its current index is the displayed
		// track. The cache is marked PAUSED before the PAUSE intent is sent, so the stored state
		// changes even before the service answers.
		if (audioService != null) {
			if (playlist != null && playlist.matches(audioService.getPlaylist())) {
				if (audioService.currentIndex == trackIndex) {
					if (audioCache != null) {
						audioCache.setStatus(getCurrentFile(), CacheItem.CacheState.PAUSED);
					}
					Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
			}
		}
	}

	/**
	 * True when the service holds this playlist, whichever track it is on. isCurrentTrack checks
	 * only the playlist's index, and isPlayingCurrentTrack combines both conditions.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Determines whether the displayed track is the playlist's current track
	 */
	private boolean isCurrentTrack() {
		if (playlist != null) {
			return playlist.getCurrentIndex() == trackIndex;
		}
		return false;
	}

	/**
	 * Determines whether the displayed track is the track loaded in the audio service
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
	}

	private void updateCacheStatus(String file) {
		if (audioCache != null) {
			updateStatus(audioCache.getStatus(file));
		}
	}

	/**
	 * Returns NONE while the cache is unbound, which keeps showTrack's DOWNLOADING check false so
	 * the download progress bar is hidden.
	 */
	private CacheItem.CacheState getCacheStatus(String file) {
		return audioCache != null
				? audioCache.getStatus(file)
				: CacheItem.CacheState.NONE;
	}

	/**
	 * Returns the bar position in milliseconds, since the bar's max is set from durations in
	 * milliseconds. It returns 0 when the bar cannot be found.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex; isCurrentFile and the
	 * receivers' length checks rely on that empty value never matching.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * STOPPED and READY clear the text; every other state shows the label it provides.
	 */
	private void updateStatus(CacheItem.CacheState status) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		if (statusView != null) {
			if (status != CacheItem.CacheState.STOPPED && status != CacheItem.CacheState.READY) {
				statusView.setText(status.getLabel(this));
			} else {
				statusView.setText("");
			}
		}
	}

	private void showStatus(String message) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(message);
		}
	}

	// Shows the pause button while playing and the play button otherwise
	private void updatePlayPauseButtons(boolean playing) {
		// The same buttonsView tap either pauses or plays, matching whichever button is visible;
		// exactly one of play and pause is shown.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(!playing ? View.VISIBLE : View.GONE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false while the cache is unbound. Otherwise a download is allowed in any state
	 * except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, such as CANCELLED or ERROR.
	 */
	private boolean canDownload(String file) {
		if (audioCache != null) {
			CacheItem.CacheState status = audioCache.getStatus(file);
			return status != CacheItem.CacheState.QUEUED
					&& status != CacheItem.CacheState.DOWNLOADING
					&& status != CacheItem.CacheState.DOWNLOADED
					&& status != CacheItem.CacheState.PLAYING;
		}
		return false;
	}

	/**
	 * Unlike isQueuedOrDownloading, a QUEUED file counts as not downloading here.
	 */
	private boolean isDownloading(String file) {
		if (audioCache != null) {
			CacheItem.CacheState status = audioCache.getStatus(file);
			return status == CacheItem.CacheState.DOWNLOADING;
		}
		return false;
	}

	private boolean isQueuedOrDownloading(String file) {
		if (audioCache != null) {
			CacheItem.CacheState status = audioCache.getStatus(file);
			return status == CacheItem.CacheState.QUEUED
					|| status == CacheItem.CacheState.DOWNLOADING;
		}
		return false;
	}

	// Displays the specified track in the view
	private void showTrack(int track) {
		// trackIndex changes only after an item is found, so an index outside the playlist leaves
		// the current display and index as they were.
		if (playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(track);
		if (item == null) {
			return;
		}
		trackIndex = track;
		String title = item.title;
		String desc = item.description;
		String pubDate = item.date;
		if (pubDate != null && pubDate.length() > 0) {
			Date date = DateParser.parse(pubDate);
			Date now = new Date();
			if (date != null) {
				// The date is shown relative to now, at minute resolution and in abbreviated form;
				// if the date does not parse, the raw string is shown instead.
				pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
						DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			}
		} else {
			pubDate = "";
		}

		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}

		TextView trackView = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The position is shown 1-based: trackIndex 0 in a playlist of 12 gives x_of_y filled
			// with 1 and 12.
			String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackView != null) {
				trackView.setText(trackText);
				trackView.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackView != null) {
				trackView.setVisibility(View.GONE);
			}
		}

		TextView dateView = (TextView) findViewById(R.id.date_text);
		if (pubDate != null && pubDate.length() > 0) {
			if (dateView != null) {
				dateView.setText(pubDate);
				dateView.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateView != null) {
				dateView.setVisibility(View.GONE);
			}
		}

		TextView descriptionView = (TextView) findViewById(R.id.description_text);
		if (descriptionView != null) {
			descriptionView.setText(desc != null ? desc : getString(R.string.no_description));
		}

		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistDivider = findViewById(R.id.artist_line);
		TextView artistView = (TextView) findViewById(R.id.artist_text);
		String artist = "";
		if (artist.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistDivider != null) {
				artistDivider.setVisibility(View.VISIBLE);
			}
			if (artistView != null) {
				artistView.setText(artist);
				artistView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if (artistDivider != null) {
				artistDivider.setVisibility(View.GONE);
			}
			if (artistView != null) {
				artistView.setVisibility(View.GONE);
			}
		}

		// The status comes from the cache; the download bar stays only while the cache reports
		// DOWNLOADING; and a saved position is restored before the duration is set.
		updateCacheStatus(item.uri);

		if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING) {
			hideDownloadProgress();
		}

		restoreSeekProgress(item.uri);

		// Show the duration
		if (item.duration > 0) {
			// The item's duration is in seconds and the bar works in milliseconds: a duration of
			// 90 shows as the seconds format and gives a bar max of 90000.
			setTotalTime(TimeFormat.formatSeconds(item.duration));
			SeekBar bar = getSeekBar();
			if (bar != null) {
				seekBar.setMax(item.duration * 1000);
			}
		}

		updateGotoTrackItem();
		updateDownloadMenuItems();

		// Brings the buttons, blinking and status in line with the service's state after the track
		// changes.
		syncWithService();

		getActivityTitleForAnalytics();
		// The analytics category includes the theme title resolved from themeId, and the episode
		// title is the label.
		Analytics.logEvent("Podcast (" + ColorResolver.getTitle(this, themeId) + ")",
				"Show Track", title);
	}

	/**
	 * Only a stored position above zero is applied; a stored 0, or an unbound cache, leaves the
	 * bar and time as they were.
	 */
	private void restoreSeekProgress(String file) {
		if (audioCache != null) {
			int progress = audioCache.getProgress(file);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormat.formatMillis(progress));
				}
			}
		}
	}

	/**
	 * Mirrors the STATE_CHANGED handling, but it reads the service's state directly and does not
	 * check that the service is on the displayed track.
	 */
	private void syncWithService() {
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			AudioService.PlaybackState state = audioService.getState();
			if (state == AudioService.PlaybackState.Playing) {
				setupSeekBar();
				stopBlinking();
				updateStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
			} else if (state == AudioService.PlaybackState.Stopped) {
				resetProgress();
				stopBlinking();
				updateStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
			} else if (state == AudioService.PlaybackState.Paused) {
				startBlinking();
				updateStatus(CacheItem.CacheState.PAUSED);
			} else if (state == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null && track.isRemote()) {
						if (audioCache == null || !audioCache.isDownloaded(track.uri)) {
							showStatus(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	/**
	 * The options menu is rebuilt only when visibility actually changes. Visibility requires a
	 * bound service, a chosen track, an active playlist, and a current index different from the
	 * displayed one.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean newVisible = audioService != null
					&& trackIndex != -1
					&& isPlaylistActive()
					&& !isCurrentTrack();
			if (visible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * With no cache or playlist, all three items are hidden. Otherwise each visibility is
	 * recomputed, and the menu is invalidated only if at least one item changed.
	 */
	private void updateDownloadMenuItems() {
		if (audioCache == null || playlist == null) {
			boolean visibilityChanged = false;
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				visibilityChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				visibilityChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				visibilityChanged = true;
			}
			if (visibilityChanged) {
				supportInvalidateOptionsMenu();
			}
			return;
		}

		String file = getCurrentFile();
		AudioItem item = playlist.getItem(trackIndex);
		boolean canCache = item != null && item.isRemote() && !audioCache.isDownloaded(file);

		boolean rebuildMenu = false;
		if (downloadItem != null) {
			boolean oldVisibility = downloadItem.isVisible();
			boolean newVisibility = canCache && canDownload(file);
			if (oldVisibility != newVisibility) {
				downloadItem.setVisible(newVisibility);
				rebuildMenu = true;
			}
		}
		if (cancelDownloadItem != null) {
			boolean oldVisibility = cancelDownloadItem.isVisible();
			// Cancel here follows isDownloading, so a QUEUED file does not show it through this
			// path.
			boolean newVisibility = canCache && isDownloading(file);
			if (oldVisibility != newVisibility) {
				cancelDownloadItem.setVisible(newVisibility);
				rebuildMenu = true;
			}
		}
		if (deleteItem != null) {
			boolean oldVisibility = deleteItem.isVisible();
			boolean newVisibility = item != null && item.isRemote() && audioCache.isDownloaded(file);
			if (oldVisibility != newVisibility) {
				deleteItem.setVisible(newVisibility);
				rebuildMenu = true;
			}
		}

		if (rebuildMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private void setCurrentTime(final String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Zeroes the bar, looking it up if needed, and shows "0:00"; used when playback stops or a
	 * state change is not for this track.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * Forces the time visible, so stopping mid-blink never leaves it hidden.
	 */
	private void stopBlinking() {
		if (blinker != null) {
			blinker.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void setupSeekBar() {
		// The bar is looked up again on every call rather than taken from the cache, and nothing
		// else happens until the audio service is bound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean playlistActive = playlist != null && playlist.matches(audioService.getPlaylist());
				boolean currentTrackInPlaylist = playlistActive && audioService.currentIndex == trackIndex;
				// Live mode applies only when the service is prepared and holds the displayed
				// track: max and position come from the service in milliseconds, and the
				// one-second progress ticks start if it is playing. Otherwise the bar shows the
				// cache's saved position, or 0.
				if (audioService.isPrepared() && currentTrackInPlaylist) {
					// Initialize the seekbar
					seekBar.setMax(audioService.getDuration());
					int seekPosition = audioService.getPosition();
					if (seekPosition > 0) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormat.formatMillis(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					setTotalTime(duration > 0 ? TimeFormat.formatMillis(duration) : "0:00");
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
					if (audioCache != null && item != null) {
						int seekPosition = audioCache.getProgress(item.uri);
						if (seekPosition > 0) {
							seekBar.setProgress(seekPosition);
							setCurrentTime(TimeFormat.formatMillis(seekPosition));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					} else {
						seekBar.setProgress(0);
					}
				}
				// A fresh listener is installed on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int seekPosition, boolean fromUser) {
						// Only drags by the user are handled. The service seeks only when it holds
						// the displayed track; either way the time text and the cache's stored
						// position follow the drag, so the next PLAY intent's SEEK_TO starts from
						// there.
						if (fromUser && audioService != null) {
							boolean playlistActive = playlist != null && playlist.matches(audioService.getPlaylist());
							boolean currentTrackInPlaylist = playlistActive && audioService.currentIndex == trackIndex;
							if (currentTrackInPlaylist) {
								audioService.seekTo(seekPosition);
							}
							setCurrentTime(TimeFormat.formatMillis(seekPosition));
							if (audioCache != null) {
								audioCache.setProgress(getCurrentFile(), seekPosition);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				boolean isPlaying = audioService.isPlaying();
				// The pause button is shown only when the service is playing and holds the
				// displayed track.
				updatePlayPauseButtons(isPlaying && currentTrackInPlaylist);
			}
		}
	}
}
