/*
 * Shows one episode of a playlist and lets the user play, pause, stop, rewind, stream, download or
 * delete it through two bound services, one for playback and one for the audio cache. onStart
 * takes the playlist from the playlist manager, loads the track index (saved state first, then the
 * launching intent), binds both services and registers three local broadcast receivers. onStop
 * saves the cache, unbinds and unregisters them. Nearly every method reads the shared fields
 * playlist, trackIndex, audioService and cacheService, and each one null-checks them because the
 * services connect asynchronously and drop away in onStop. Service broadcasts about playback
 * state, position, cache status and download progress drive the seek bar, status text, play/pause
 * buttons and option-menu visibility, while playback requests go to the service as intents that
 * carry the track index, player type 2 and the seek position.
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
 * Activity that displays audio episode information and playback controls.
 */
public class Podcast_1586703627_c28b615d9a_Episode extends AndromoActivity {
	/**
	 * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
	 */
	private static final String EXTRA_TRACK_INDEX = "Track"; //$NON-NLS-1$
	/**
	 * Cache collection name passed to selectCache whenever the cache service connects or the
	 * activity restarts while bound; a LOADED broadcast naming it refreshes the menu items.
	 */
	private static final String DOWNLOADED_FILENAME = "audio_cache.dat"; //$NON-NLS-1$
	/**
	 * Per-playlist cache file merged into the selected collection by loadAndMerge; a LOADED
	 * broadcast naming this file also triggers a menu refresh.
	 */
	private static final String CACHED_FILENAME = "Podcast_1586703627_c28b615d9a_cache.dat"; //$NON-NLS-1$
	/**
	 * Gates the download entries: when false, onCreateContextMenu offers neither download option
	 * and onPrepareOptionsMenu hides download, cancel and delete.
	 */
	private static boolean downloadEnabled;
	/**
	 * -1 means the theme index is not resolved yet; onCreate looks it up by the podcast's class
	 * name, and loadTrack passes it to ColorResolver for the analytics event title.
	 */
	int themeIndex = -1;
	/**
	 * Index of the displayed item in playlist, or -1 when nothing is loaded; loadTrack sets it
	 * only after the item lookup succeeds, and onCreate restores it from saved state.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = false;
	/**
	 * Mode used by the play button and context entry 15; onStart replaces it from the podcast
	 * preferences each time, so STREAM only holds until the first start.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Main-thread handler used to restore the status text 4500 ms after a DELETED broadcast.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * ARGB colour for the controls and the texts, replaced by applyThemeColor from the toolbar
	 * theme or the swatch.
	 */
	private int textColor = 0xdfffffff;
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();
	/**
	 * Obtained in onCreate; onStart registers the receivers through it and onStop unregisters them
	 * again.
	 */
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver downloadReceiver;
	/**
	 * Static, so one helper is shared by every instance; it only answers isParentReachable.
	 */
	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
	private Playlist playlist;
	/**
	 * This field and the three below are captured in onCreateOptionsMenu and stay null until the
	 * menu exists, which is why every use checks them first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Lazily looked up on first progress broadcast or hide; kept across onStop, unlike statusText
	 * and seekBar.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private android.view.View buttonsView;
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * audioBound turns true only once onServiceConnected obtains a live service;
	 * playerBindRequested stops onStart from binding a second time while a connection is still
	 * pending. onStop resets both.
	 */
	private boolean audioBound, playerBindRequested;
	/**
	 * Same pair for the cache service; cacheBound is set on connect even if the service reference
	 * turns out null, so code also checks cacheService itself.
	 */
	private boolean cacheBound, cacheBindRequested;
	/**
	 * Flipped on every blink tick so the current-time text alternates between visible and
	 * invisible.
	 */
	private boolean titleVisible;
	/**
	 * Last toolbar swatch colour, applied as background to the controls and the episode header.
	 */
	private int toolbarColor;
	/**
	 * Reconciles the service's playlist with this screen's playlist when the playback service
	 * connects, then refreshes the seek bar and menu.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder binder) {
			// The binder exposes the service through a reference; a null result means the service
			// is gone, so the method returns with audioBound still false.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			if (audioService == null) {
				return;
			}

			// Marked bound before updateSeekBar, which needs audioService to read duration and
			// position.
			audioBound = true;
			// Initialize SeekBar
			updateSeekBar();

			// Branch for a screen that already has a playlist from the playlist manager.
			if (playlist != null) {
				final Playlist pl = audioService.getPlaylist();
				// Three cases: the service holds a matching playlist, which is adopted; it holds
				// another one that is not Preparing, Playing or Paused, which is replaced; or it
				// holds none or an empty one, which is set. Another playlist that is still
				// preparing, playing or paused is left running, so opening this screen does not
				// interrupt it.
				if (pl != null && pl.size() != 0) {
					// Adopting the service's instance lets this screen see the same current index
					// and state as the service.
					if (playlist.matches(pl)) {
						// Service already playing the playlist in this activity
						playlist = pl;
					} else if (pl.state != AudioService.PlaybackState.Preparing
							&& pl.state != AudioService.PlaybackState.Playing
							&& pl.state != AudioService.PlaybackState.Paused) {
						// Service playing another playlist and it is not preparing, playing or paused (such as when in
						// error state)
						// so set the new playlist
						audioService.setPlaylist(playlist);
						// Player type 2 is the value this class also puts in every play intent and
						// expects in STATE_CHANGED broadcasts and in the unbound-playlist branch
						// below.
						audioService.playerType = 2;
					}
				} else {
					// Service not playing any playlist so set it
					audioService.setPlaylist(playlist);
					// Same setup as above for a service that holds no playlist yet.
					audioService.playerType = 2;
				}

				// The go-to-track item depends on whether the service plays this playlist, so the
				// menu is rebuilt now that the service is known.
				supportInvalidateOptionsMenu();

				// If the service is paused on the displayed track, stopProgressTimer starts the
				// blink timer so the current time flashes as it does on a Paused broadcast.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex
						&& audioService.getState() == AudioService.PlaybackState.Paused) {
					final AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem())) {
						stopProgressTimer();
					}
				}
			} else {
				// No playlist of its own yet: adopt the service's playlist only when it was
				// started with player type 2 and names this class, exactly or through its
				// class-name hint, then display its current track.
				final Playlist pl = audioService.getPlaylist();
				if (pl != null && pl.size() > 0 && audioService.getPlayerType() == 2) {
					final String localClassName = Podcast_1586703627_c28b615d9a_Episode.this.getClass().getName();
					if (localClassName.equals(pl.className) || localClassName.contains(pl.classNameHint)) {
						playlist = pl;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			audioBound = false;
			audioService = null;
		}
	};
	/**
	 * Loads the cache collections when the cache service connects, then restores status, seek
	 * position and menu items for the displayed track.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder binder) {
			// A null reference leaves cacheService null; every step below is skipped, although
			// cacheBound is already true.
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;

			if (cacheService != null) {
				// Load downloaded files collection
				cacheService.selectCache(DOWNLOADED_FILENAME);
				cacheService.loadAndMerge(CACHED_FILENAME);

				if (playlist != null) {
					// Works only once a track is loaded; without an item at trackIndex, status and
					// seek restore are skipped but the menu is still refreshed.
					final AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshCacheState(item.uri);

						// Restore seek bar position
						boolean seekRestored = false;
						// When the service is already on this track, updateSeekBar has shown its
						// live position, so the saved cache position must not overwrite it.
						if (audioService != null && playlist.matches(audioService.getPlaylist())
								&& audioService.currentIndex == trackIndex) {
							seekRestored = true;
						}
						if (!seekRestored) {
							restoreSeekPosition(item.uri);
						}
					}

					refreshMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			cacheBound = false;
			cacheService = null;
		}
	};
	/**
	 * Each tick applies the current titleVisible value and then flips it, so successive ticks hide
	 * and show the current time; stopProgressTimer starts it and startProgressTimer stops it.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(titleVisible ? TextView.VISIBLE : TextView.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});
	/**
	 * Repeats every 1000 ms while the service plays, updating the seek bar and time only when the
	 * service is on the displayed track; once the service is paused or stopped it makes one last
	 * update, or none, and does not post itself again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean currentTrack = false;
				if (playlist != null && playlist.matches(audioService.getPlaylist())
						&& audioService.currentIndex == trackIndex) {
					currentTrack = true;
				}

				if (currentTrack) {
					final int pos = audioService.getPosition();
					// A position of 0 or below shows as 0:00 with the bar at the start.
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormat.formatMillis(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00"); //$NON-NLS-1$
					}
				}

				if (audioService.isPlaying()) {
					// Posted on the seek bar view, so the chain runs on the UI thread and ends
					// once the service stops playing.
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Gets the seek bar view.
	 *
	 * @return the seek bar view.
	 */
	private SeekBar getSeekBar() {
		// Lazy lookup; onStop clears seekBar, so the view is found again after a restart.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Resolves the cache state using the cache service, falling back to the provided default.
	 */
	private CacheItem.CacheState resolveCacheState(final String url, final CacheItem.CacheState fallback) {
		// Example: the cache reports DOWNLOADED, so DOWNLOADED is returned; it reports NONE, or
		// the service is unbound, so the fallback such as PLAYING is returned instead.
		CacheItem.CacheState resolved = CacheItem.CacheState.NONE;
		if (cacheService != null) {
			resolved = cacheService.getStatus(url);
		}
		return resolved != CacheItem.CacheState.NONE ? resolved : fallback;
	}

	/**
	 * Tints the play/pause icons and colours the time, status, track and date texts. -1 means read
	 * the colour from the toolbar theme; any other value is used as is, and since -1 is opaque
	 * white (0xFFFFFFFF), white cannot be passed explicitly.
	 */
	private void applyThemeColor(final int color) {
		// Get text color
		if (color == -1) {
			// A theme attribute that resolves to 0 leaves textColor at its previous value,
			// initially 0xdfffffff.
			final int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				textColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, theme));
			}
		} else {
			textColor = color;
		}

		// Set all text to theme text color
		final ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			// SRC_IN keeps the icon's shape and replaces its colour with textColor.
			play.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView time = (TextView) findViewById(R.id.time_current);
		if (time != null) {
			time.setTextColor(textColor);
		}
		final TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(textColor);
		}
		final TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(textColor);
		}
		final TextView track = (TextView) findViewById(R.id.track_text);
		if (track != null) {
			track.setTextColor(textColor);
		}
		final TextView date = (TextView) findViewById(R.id.date_text);
		if (date != null) {
			date.setTextColor(textColor);
		}
	}

	/**
	 * Starts the service so playback outlives the binding, then binds if not bound yet; when
	 * already bound no onServiceConnected will follow, so the seek bar is refreshed here instead.
	 */
	private void startAndBind(final Intent intent) {
		startService(intent);
		if (!audioBound) {
			playerBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Adds the item in group 0 with order 0 only when no item with that id exists, so repeated
	 * calls never create duplicate entries.
	 */
	private static void addMenuItemIfMissing(final ContextMenu menu, final int id, final int titleResId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleResId);
		}
	}

	/**
	 * Updates the status text based on the cache state.
	 */
	private void setStatusFromState(final CacheItem.CacheState state) {
		// Looked up lazily because onStop clears statusText.
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY show an empty status; every other state shows its own label.
			if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
				statusText.setText(""); //$NON-NLS-1$
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Plays the track using the given play mode.
	 */
	private void playWithMode(final PlayMode mode) {
		// Nothing to play without a playlist or with an index outside it.
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// The service gets this playlist, player type 2 and the active flag before the intent is
		// sent, so the TRACK_INDEX extra refers into this playlist.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}

		// Local files and assets play directly; remote non-live items go through the cache. Live
		// streams, and items that are none of these, take no branch and nothing is played.
		if (item.isLocalFile() || item.isAsset()) {
			final Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);

			// The seek bar holds milliseconds; the same value is stored as the cache progress so a
			// later restoreSeekPosition returns to it.
			final int seekPosition = getSeekPosition();
			intent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekPosition);

			if (cacheService != null) {
				cacheService.setProgress(item.uri, seekPosition);
			}
			setStatusFromState(CacheItem.CacheState.PLAYING);

			startAndBind(intent);
		} else if (!item.type.isLiveStream() && item.isRemote()) {
			// Remote item: play from cache, stream or download

			if (cacheService != null) {
				// Already downloaded: play it; the status reads STREAMING only when the service is
				// currently streaming this same file, otherwise PLAYING.
				if (cacheService.isDownloaded(item.uri)) {
					final Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);

					final int seekPosition = getSeekPosition();
					intent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekPosition);

					cacheService.setProgress(item.uri, seekPosition);
					setStatusFromState(audioService != null && isCurrentFile(audioService.getCurrentItem()
								.uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING
								: CacheItem.CacheState.PLAYING);

					startAndBind(intent);
				} else {
					// Not downloaded and the mode is STREAM: stream it; the status reads PLAYING
					// only if the service is already playing a local copy of this file.
					if (mode == PlayMode.STREAM) {
						final Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
						intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);

						final int seekPosition = getSeekPosition();
						intent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekPosition);

						cacheService.setProgress(item.uri, seekPosition);
						setStatusFromState(audioService != null && isCurrentFile(audioService.getCurrentItem()
									.uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheState.PLAYING
									: CacheItem.CacheState.STREAMING);

						startAndBind(intent);
					} else {
						// Other mode: download with autoplay, but only when the state allows it
						// (not queued, downloading, downloaded or playing), the uri is non-empty
						// and external storage is available.
						if (isDownloadable(item.uri)) {
							final String file = item.uri;
							if (file != null && file.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									// Start download
									cacheService.setProgress(item.uri, getSeekPosition());
									// A false return means the download did not start, which the
									// user learns from the toast.
									if (!cacheService.downloadAndAutoplay(file, true)) {
										Toast.makeText(
												this,
												R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this,
											R.string.error_external_storage_not_available, Toast.LENGTH_LONG)
											.show();
								}
							}
						}
					}
				}
			} else {
				// Without the cache service a remote item cannot be classified as downloaded or
				// not, so nothing is played.
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows the play or the pause button depending on the playing state.
	 */
	private void updatePlaybackControls(final boolean isPlaying) {
		// Exactly one of play and pause is visible, and a tap on the surrounding buttons view is
		// routed to pause while playing and to play otherwise.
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
			buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Tests whether the file is capable of being downloaded. Returns true if the cache state is not queued,
	 * downloading, downloaded or playing.
	 */
	private boolean isDownloadable(final String file) {
		// With the cache unbound nothing counts as downloadable, which hides the download option
		// and blocks the download path in playWithMode.
		if (cacheService == null) {
			return false;
		}

		final CacheItem.CacheState state = cacheService.getStatus(file);
		return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING
				&& state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
	}

	/**
	 * Shows the item at index: title, "x of y", date, description, status, seek position, total
	 * time, menus and play/pause state, then logs an analytics event. An empty playlist or an
	 * index with no item returns before trackIndex changes, so the previous track stays displayed.
	 */
	private void loadTrack(final int index) {
		if (playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}

		trackIndex = index;

		final String title = item.title;
		final String description = item.description;
		String date = ""; //$NON-NLS-1$
		// A parsable date becomes an abbreviated span relative to now with minute resolution; an
		// unparsable one is shown verbatim; an empty or null date hides the date view.
		if (item.date != null && item.date.length() > 0) {
			final Date itemDate = DateParser.parse(item.date);
			final Date now = new Date();
			if (itemDate != null) {
				date = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), now.getTime(),
						DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
						.toString();
			} else {
				date = item.date;
			}
		}

		// Load track on UI
		TextView txt = (TextView) findViewById(R.id.title_text);
		if (txt != null) {
			txt.setText(title);
		}

		txt = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// Shown 1-based: trackIndex 2 in a playlist of 10 passes 3 and 10 to the x_of_y
			// string.
			final String text = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (txt != null) {
				txt.setText(text);
				txt.setVisibility(View.VISIBLE);
			}
		} else {
			if (txt != null) {
				txt.setVisibility(View.GONE);
			}
		}

		txt = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (txt != null) {
				txt.setText(date);
				txt.setVisibility(View.VISIBLE);
			}
		} else {
			if (txt != null) {
				txt.setVisibility(View.GONE);
			}
		}

		txt = (TextView) findViewById(R.id.description_text);
		if (txt != null) {
			// A null description shows the placeholder text.
			txt.setText(description == null ? getString(R.string.no_description) : description);
		}

		final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		final View artistLine = findViewById(R.id.artist_line);
		final TextView artist = (TextView) findViewById(R.id.artist_text);
		if (("").length() > 0) { //$NON-NLS-1$
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}

			if (artist != null) {
				artist.setText(""); //$NON-NLS-1$
				artist.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}

			if (artist != null) {
				artist.setVisibility(View.GONE);
			}
		}

		// Status comes from the cache; the download bar stays visible only while the item is
		// DOWNLOADING.
		refreshCacheState(item.uri);

		final CacheItem.CacheState state = getCacheState(item.uri);
		if (state != CacheItem.CacheState.DOWNLOADING) {
			hideDownloadProgress();
		}

		// Restores the saved playback position for this item, if any.
		restoreSeekPosition(item.uri);

		// Item duration is in seconds and the seek bar in milliseconds: 125 s gives a max of
		// 125000. With no positive duration the previous total and max remain until updateSeekBar
		// reads the service's duration.
		if (item.duration > 0) {
			setTotalTime(TimeFormat.formatSeconds(item.duration));
			if (getSeekBar() != null) {
				seekBar.setMax(item.duration * 1000);
			}
		}
		updateGotoTrackItem();
		refreshMenuItems();

		// Brings buttons, blink timer and status in line with the service's current state for the
		// newly loaded track.
		syncPlaybackState();

		// Its return value is not used here.
		getActivityTitleForAnalytics();
		Analytics.logEvent("Podcast (" //$NON-NLS-1$
				+ ColorResolver.getTitle(this, themeIndex) + ")", "Show Track", title); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Tests whether the audio service is playing the playlist of this activity.
	 */
	private boolean isPlaylistActive() {
		// True when the service holds a playlist matching this one, whatever track it is on.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Tests whether the file is currently downloading.
	 */
	private boolean isDownloading(final String file) {
		if (cacheService == null) {
			return false;
		}

		final CacheItem.CacheState state = cacheService.getStatus(file);
		return state == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Test if the current track is the one being played.
	 */
	private boolean isOnCurrentTrack() {
		// Compares with the playlist's own current index, not with the service's.
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Tests if the file is queued or downloading.
	 */
	private boolean isQueuedOrDownloading(final String file) {
		if (cacheService == null) {
			return false;
		}

		final CacheItem.CacheState state = cacheService.getStatus(file);
		return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Tests whether the AudioService is playing the current track.
	 */
	private boolean isPlayingCurrentTrack() {
		// True when the service is on this playlist and this track; it does not check whether
		// playback is running.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
	}

	/**
	 * Tests whether the file passed in matches the item currently selected
	 */
	private boolean isCurrentFile(final String file) {
		// A null or empty file never matches, so with no track loaded (getCurrentUrl returns "")
		// no broadcast is treated as concerning this screen.
		return file != null && file.length() > 0 && file.equals(getCurrentUrl());
	}

	/**
	 * NONE when the cache service is unbound.
	 */
	private CacheItem.CacheState getCacheState(final String file) {
		if (cacheService != null) {
			return cacheService.getStatus(file);
		}
		return CacheItem.CacheState.NONE;
	}

	/**
	 * Pauses only when the service is on the displayed track; the cache is marked PAUSED first,
	 * then the PAUSE intent goes to the service.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUrl(), CacheItem.CacheState.PAUSED);
			}

			final Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Current seek bar progress in milliseconds, or 0 when the view is absent.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}

	private void setStatusMessage(final String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * The displayed item's uri, or "" when there is no playlist or no item at trackIndex.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Without the cache service the status text is left unchanged.
	 */
	private void refreshCacheState(final String file) {
		if (cacheService != null) {
			setStatusFromState(cacheService.getStatus(file));
		}
	}

	/**
	 * Lazy lookup, kept for later progress broadcasts.
	 */
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a positive saved position is applied; 0 leaves the seek bar as it is.
	 */
	private void restoreSeekPosition(final String file) {
		if (cacheService != null) {
			// Restore seek bar position
			final int position = cacheService.getProgress(file);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormat.formatMillis(position));
			}
		}
	}

	/**
	 * Visible when the service plays this playlist but the playlist's current track is not the
	 * displayed one; the menu is invalidated only when visibility actually changes.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			final boolean oldValue = gotoTrackItem.isVisible();
			final boolean newValue = audioService != null && trackIndex != -1 && isPlaylistActive()
					&& !isOnCurrentTrack();

			if (oldValue != newValue) {
				gotoTrackItem.setVisible(newValue);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Sets the time of the total time text view.
	 */
	private void setTotalTime(final String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * Updates cache menu items visibility.
	 */
	private void refreshMenuItems() {
		// shouldDownload means a remote item that is not downloaded. Download needs it plus a
		// downloadable state, cancel needs it plus DOWNLOADING, delete needs a remote downloaded
		// item. Example: a remote item mid-download hides download, shows cancel and hides delete.
		if (cacheService != null && playlist != null) {
			final String file = getCurrentUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean shouldDownload = (item != null && item.isRemote() && !cacheService.isDownloaded(file));
			boolean changes = false;

			if (downloadItem != null) {
				boolean oldValue = downloadItem.isVisible();
				final boolean newValue = shouldDownload && isDownloadable(file);
				if (oldValue != newValue) {
					downloadItem.setVisible(newValue);
					changes = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean oldValue = cancelDownloadItem.isVisible();
				final boolean newValue = shouldDownload && isDownloading(file);
				if (oldValue != newValue) {
					cancelDownloadItem.setVisible(newValue);
					changes = true;
				}
			}
			if (deleteItem != null) {
				boolean oldValue = deleteItem.isVisible();
				final boolean newValue = item != null && item.isRemote() && cacheService.isDownloaded(getCurrentUrl());
				if (oldValue != newValue) {
					deleteItem.setVisible(newValue);
					changes = true;
				}
			}

			// Invalidating only on change avoids rebuilding the menu on every progress broadcast,
			// which calls this method each time.
			if (changes) {
				supportInvalidateOptionsMenu();
			}
		} else {
			// Cache service or playlist not available - hide cache menu items

			boolean changes = false;

			// With no cache or playlist all three cache items are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changes = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changes = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changes = true;
			}

			if (changes) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Sets the time of the current time text view.
	 */
	private void setCurrentTime(final String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * Synchronises UI with play/pause state.
	 */
	private void syncPlaybackState() {
		// Mirrors the STATE_CHANGED handling for the current service state: Playing refreshes the
		// seek bar, stops the blinking and takes the status from the cache with PLAYING as
		// fallback; Paused starts blinking and shows PAUSED; Stopped resets to 0:00 with STOPPED
		// as fallback; Preparing shows "buffering" only for a remote item not yet downloaded.
		// Other states only update the buttons.
		if (audioService == null) {
			return;
		}

		updatePlaybackControls(audioService.isPlaying());

		final AudioService.PlaybackState playbackState = audioService.getState();
		if (playbackState == AudioService.PlaybackState.Playing) {
			updateSeekBar();
			startProgressTimer();
			setStatusFromState(resolveCacheState(getCurrentUrl(), CacheItem.CacheState.PLAYING));
		} else if (playbackState == AudioService.PlaybackState.Paused) {
			stopProgressTimer();
			setStatusFromState(CacheItem.CacheState.PAUSED);
		} else if (playbackState == AudioService.PlaybackState.Stopped) {
			resetProgress();
			startProgressTimer();
			setStatusFromState(resolveCacheState(getCurrentUrl(), CacheItem.CacheState.STOPPED));
		} else if (playbackState == AudioService.PlaybackState.Preparing) {
			startProgressTimer();
			if (playlist != null) {
				final AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote()
						&& (cacheService == null || !cacheService.isDownloaded(item.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Resets bar and current time to the start.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00"); //$NON-NLS-1$
	}

	private void updateSeekBar() {
		// Always looks the view up again. When the service is prepared and on this track, the max
		// and position come from the service and progressUpdater is scheduled one second later if
		// playing; otherwise the position saved in the cache is shown.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}

		boolean currentTrack = (playlist != null && playlist.matches(audioService.getPlaylist()))
				&& audioService.currentIndex == trackIndex;

		if (audioService.isPrepared() && currentTrack) {
			seekBar.setMax(audioService.getDuration());

			final int pos = audioService.getPosition();
			if (pos > 0) {
				seekBar.setProgress(pos);
				setCurrentTime(TimeFormat.formatMillis(pos));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00"); //$NON-NLS-1$
			}

			final int dur = audioService.getDuration();
			// A duration of 0 or below shows as 0:00.
			setTotalTime(dur > 0 ? TimeFormat.formatMillis(dur) : "0:00"); //$NON-NLS-1$

			if (audioService.isPlaying()) {
				// Starts the 1000 ms update chain.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			// Restore position from cache
			AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
			if (cacheService != null && item != null) {
				final int pos = cacheService.getProgress(item.uri);
				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormat.formatMillis(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00"); //$NON-NLS-1$
				}
			} else {
				// Without the cache or an item only the bar is reset; the time text keeps its
				// value.
				seekBar.setProgress(0);
			}
		}

		// The listener is installed again on every call, replacing the previous one.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public final void onProgressChanged(final SeekBar seekBar, final int progress,
					final boolean fromUser) {
				// setProgress calls from the updaters also land here; the fromUser check keeps
				// those from being sent back to the service as seeks.
				if (fromUser && audioService != null) {
					boolean currentTrack = (playlist != null && playlist.matches(audioService.getPlaylist()))
							&& audioService.currentIndex == trackIndex;

					// The service seeks only when it is on this track; otherwise the position is
					// just saved to the cache and used by the next play request through
					// getSeekPosition.
					if (currentTrack) {
						audioService.seekTo(progress);
					}

					setCurrentTime(TimeFormat.formatMillis(progress));
					if (cacheService != null) {
						cacheService.setProgress(getCurrentUrl(), progress);
					}
				}
			}

			@Override
			public final void onStartTrackingTouch(final SeekBar seekBar) {
				// Do nothing
			}

			@Override
			public final void onStopTrackingTouch(final SeekBar seekBar) {
				// Do nothing
			}
		});

		// The pause button shows only when the service is playing this track.
		final boolean isPlaying = audioService.isPlaying() && currentTrack;
		updatePlaybackControls(isPlaying);
	}

	/**
	 * Starts the blink timer, so the current time flashes while paused.
	 */
	private void stopProgressTimer() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Stops blinking and forces the text visible, since the blink may have left it hidden; skipped
	 * until currentTimeText has been looked up by setCurrentTime.
	 */
	private void startProgressTimer() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1586703627_c28b615d9a_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode"; //$NON-NLS-1$
	}

	/**
	 * Class names of possible parent screens, read from the array resource.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared helper with the "material" argument.
		return parentChecker.isReachable(this, "material"); //$NON-NLS-1$
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Finishes before handing the back press to the superclass.
		finish();
		super.onBackPressed();
	}

	/**
	 * Ids 11 to 19 are those added in onCreateContextMenu: download and play, download, cancel,
	 * stream, play, pause, stop, rewind, delete. Cases that return true skip the Play analytics
	 * event at the end; cases that break (14, 15, and 11 when an item is found) reach it.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case 11:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// A fresh id per request keeps each autoplay pending intent distinct; the
						// intent lets the download start playback of this track when it completes.
						final int id = IdGenerator.nextId();

						final PendingIntent autoPlayIntent = Podcast_1586703627_c28b615d9a.createPlayPendingIntent(
								this, playlist, trackIndex, audioItem.title, id);

						if (cacheService != null) {
							cacheService.download(getCurrentUrl(), false, true, autoPlayIntent);
						} else {
							final Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentUrl());
							intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
							intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(intent);
						}
						break;
					}
				}
				return true;

			case 12:
				// Download without autoplay, bound or by intent.
				if (cacheService != null) {
					cacheService.downloadAndAutoplay(getCurrentUrl(), false);
					return true;
				} else {
					final Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
					startService(intent);
					return true;
				}

			case 13:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}
				return true;

			case 14:
				playWithMode(PlayMode.STREAM);
				break;

			case 15:
				playWithMode(playMode);
				break;

			case 16:
				// Pause only applies when the service is on this track.
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;

			case 17:
				if (isPlaylistActive()) {
					final Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(intent);
					return true;
				} else {
					return true;
				}

			case 18:
				// Rewind sends the service to 0 and clears the saved progress of the playlist's
				// current item; the seek bar resets only if that item is the displayed one.
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						final AudioItem playlistItem = playlist.getCurrentItem();
						if (playlistItem != null) {
							cacheService.setProgress(playlistItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00"); //$NON-NLS-1$
					}
					return true;
				} else {
					return true;
				}

			case 19:
				// Delete through the bound service or, when unbound, by intent.
				if (cacheService != null) {
					cacheService.deleteCache(getCurrentUrl());
				} else {
					final Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}

		getActivityTitleForAnalytics();
		Analytics.logEvent("Podcast Episode", "Play", //$NON-NLS-1$ //$NON-NLS-2$
				"Podcast_1586703627_c28b615d9a"); //$NON-NLS-1$
		return true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed before onStart, which registers the receivers.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1586703627_c28b615d9a_activity_title);

		// The stub is replaced by the episode controls layout; NO_ID lets the inflated root keep
		// its own id. If inflation yields nothing, the stub is hidden.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		// Tapping plays or pauses, and a long press on play, pause or the buttons view opens the
		// context menu built in onCreateContextMenu.
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (themeIndex == -1) {
			themeIndex = ColorResolver.getIndex(this, "quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a"); //$NON-NLS-1$
		}

		// The restored index is loaded by onStart, which prefers trackIndex over the launching
		// intent's TRACK_INDEX.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt(EXTRA_TRACK_INDEX);
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			// Load the track from the launching intent
			final Intent receivedIntent = getIntent();
			if (receivedIntent != null) {
				final int receivedTrackIndex = receivedIntent.getIntExtra("TRACK_INDEX", -1); //$NON-NLS-1$
				playlist = Podcast_1586703627_c28b615d9a_PlaylistManager.getCurrentPlaylist();
				loadTrack(receivedTrackIndex);
			}
		}

		AdLoader.loadAd(this, (android.widget.LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
		// Hardware volume keys then adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 takes the text colour from the toolbar theme until a swatch arrives.
		applyThemeColor(-1);
	}

	/**
	 * Adds entries only when the cache service and playlist are both available. Items that can
	 * play now (not remote, already downloaded, or no item) get play/pause/stop by service state;
	 * remote items not downloaded get download, cancel, stream and pause/stop; both may then get
	 * rewind and delete.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null && playlist != null) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item == null || !item.isRemote() || cacheService.isDownloaded(getCurrentUrl())) {
				// Unbound playback service: only play is offered.
				if (audioService == null) {
					addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
				} else {
					// Play unless this track is playing, pause only while it plays, stop while it
					// plays or is paused.
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack()
							&& (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			} else {
				// Both download entries need downloads enabled and a downloadable state.
				if (downloadEnabled && isDownloadable(getCurrentUrl())) {
					addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUrl())) {
					addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				final String file = getCurrentUrl();
				if (cacheService != null) {
					final CacheItem.CacheState state = cacheService.getStatus(file);
					// Stream is offered unless the file is already streaming, downloading,
					// downloaded, playing or paused.
					if (state != CacheItem.CacheState.STREAMING && state != CacheItem.CacheState.DOWNLOADING
							&& state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING
							&& state != CacheItem.CacheState.PAUSED) {
						addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
					}
				}

				// isPlayingCurrentTrack is true only with a bound service, so audioService is
				// dereferenced only after it.
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			// Rewind appears only when the seek bar is past the start.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
			}

			if (cacheService.isDownloaded(getCurrentUrl())) {
				addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Captured for later visibility updates by refreshMenuItems, updateGotoTrackItem and
		// onPrepareOptionsMenu.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// With sharing on the share item is forced into the toolbar with its icon; otherwise it is
		// removed from the menu.
		if (shareEnabled) {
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

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adopts the manager's current playlist when it has one and shows the intent's TRACK_INDEX;
	 * without that extra the displayed track stays.
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		if (intent != null) {
			setIntent(intent);
			final Playlist pl = Podcast_1586703627_c28b615d9a_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				playlist = pl;
			}

			int receivedTrackIndex = intent.getIntExtra("TRACK_INDEX", -1); //$NON-NLS-1$
			if (receivedTrackIndex != -1) {
				loadTrack(receivedTrackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
			// Option ids mirror the context entries but use menu resource ids; every handled case
			// returns true.
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}
				break;

			case R.id.delete:
				if (cacheService != null) {
					cacheService.deleteCache(getCurrentUrl());
				} else {
					intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				break;

			case R.id.download:
				if (cacheService != null) {
					cacheService.downloadAndAutoplay(getCurrentUrl(), false);
				} else {
					intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;

			case R.id.goto_current_track:
				// Jumps to the playlist's current index; -1 or no playlist shows a toast with the
				// matching message.
				int error = 0;
				if (playlist != null) {
					final int index = playlist.getCurrentIndex();
					if (index != -1) {
						loadTrack(index);
					} else {
						error = R.string.no_current_track;
					}
				} else {
					error = R.string.error_no_playlist;
				}

				if (error != 0) {
					Toast.makeText(this, error, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;

			case R.id.rewind:
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						final AudioItem playlistItem = playlist.getCurrentItem();
						if (playlistItem != null) {
							cacheService.setProgress(playlistItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00"); //$NON-NLS-1$
					}
				}
				break;

			// Shares "listening to" text built as title, an optional parenthesis of artist, album
			// and date, then the uri. Example: title "Ep 3", artist "A", no album and a parsable
			// date gives "Ep 3 (A, <short date>) <uri>". Without a playlist the activity title is
			// shared; with a playlist but no item the shared title is the empty description.
			case R.id.share:
				String description = ""; //$NON-NLS-1$
				String title = getTitle().toString();

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						String text = audioItem.title;
						final String artist = audioItem.artist;
						final String album = audioItem.album;
						final String date = audioItem.date;
						final boolean hasArtist = artist != null && artist.length() > 0;
						final boolean hasAlbum = album != null && album.length() > 0;
						final boolean hasDate = date != null && date.length() > 0;

						if (hasArtist || hasAlbum || hasDate) {
							text += " ("; //$NON-NLS-1$
							if (hasArtist) {
								text += artist;
								if (hasAlbum) {
									text += ", " + album; //$NON-NLS-1$
								}

								if (hasDate) {
									// An unparsable date is left out, so artist "A" with a bad
									// date gives "Ep 3 (A) <uri>".
									final Date itemDate = DateParser.parse(date);
									if (itemDate != null) {
										text += ", " //$NON-NLS-1$
												+ DateUtils.formatDateTime(this,
														itemDate.getTime(),
														DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								text += album;
								if (hasDate) {
									final Date itemDate = DateParser.parse(date);
									if (itemDate != null) {
										text += ", " //$NON-NLS-1$
												+ DateUtils.formatDateTime(this,
														itemDate.getTime(),
														DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate) {
								final Date itemDate = DateParser.parse(date);
								if (itemDate != null) {
									text += DateUtils.formatDateTime(this,
											itemDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							text += ")"; //$NON-NLS-1$
						}

						text += " ";  //$NON-NLS-1$
						description = text + audioItem.uri;
					}
					title = description;
				}

				final String title2 = title;

				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain"); //$NON-NLS-1$
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.listening_to, title2));
				startActivity(shareIntent);
				break;

			case R.id.stop:
				// Stop is sent only when the service plays this playlist.
				if (isPlaylistActive()) {
					final Intent stopIntent = new Intent("quotes.of.buddha.dubapps.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Recomputed each time the menu is prepared, so it stays correct even when the other
		// updates were skipped.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				final int currentTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(samePlaylist && currentTrack != -1 && currentTrack != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		// With downloads disabled, or the cache or playlist unavailable, all three cache items are
		// hidden.
		if (!downloadEnabled || cacheService == null || playlist == null) {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		} else {
			final String file = getCurrentUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean shouldDownload = (item != null && item.isRemote() && !cacheService.isDownloaded(file));
			if (downloadItem != null) {
				final boolean visible = shouldDownload && isDownloadable(file);
				downloadItem.setVisible(visible);
			}
			if (cancelDownloadItem != null) {
				// Here cancel is shown for QUEUED as well as DOWNLOADING, wider than
				// refreshMenuItems, and this result replaces that one whenever the menu is
				// prepared.
				final boolean visible = shouldDownload && isQueuedOrDownloading(file);
				cancelDownloadItem.setVisible(visible);
			}
			if (deleteItem != null) {
				final boolean visible = item != null && item.isRemote() && cacheService.isDownloaded(getCurrentUrl());
				deleteItem.setVisible(visible);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate under the same key.
		savedInstanceState.putInt(EXTRA_TRACK_INDEX, trackIndex);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Kept when already set, for example by onNewIntent or the service connection.
		if (playlist == null) {
			playlist = Podcast_1586703627_c28b615d9a_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			int receivedTrackIndex = -1;
			// A restored or previously loaded index wins over the launching intent; -1 from the
			// intent loads nothing.
			if (trackIndex != -1) {
				receivedTrackIndex = trackIndex;
				loadTrack(receivedTrackIndex);
			} else {
				// Load the track from the launching intent
				final Intent receivedIntent = getIntent();
				if (receivedIntent != null) {
					receivedTrackIndex = receivedIntent.getIntExtra("TRACK_INDEX", -1); //$NON-NLS-1$
					if (receivedTrackIndex != -1) {
						loadTrack(receivedTrackIndex);
					}
				}
			}
		}

		// Re-read on every start so preference changes apply when returning to this screen.
		playMode = PodcastPreferences.getPlayMode(this);

		// The player is only bound here, which creates it; it is started later by startAndBind
		// when something plays.
		if (!audioBound && !playerBindRequested) {
			playerBindRequested = true;
			// Service not bound - bind to service
			final Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound so downloads keep running after onStop
		// unbinds; BIND_ADJUST_WITH_ACTIVITY ties its priority to this activity's visibility.
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			// Service not bound - bind to service
			final Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
		} else if (cacheBound && cacheService != null) {
			// Load downloaded files collection
			cacheService.selectCache(DOWNLOADED_FILENAME);
			cacheService.loadAndMerge(CACHED_FILENAME);
		}

		// Each receiver is registered once; onStop nulls it, so the next start registers a fresh
		// one.
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED");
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
			final IntentFilter filter = new IntentFilter(
					"quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADED");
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
			final IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED");
			filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING");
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

		// Before the service connects this only looks up the seek bar; onServiceConnected calls it
		// again with a service.
		updateSeekBar();
	}

	/**
	 * Saves the cache collection while cacheService still refers to the bound service, then
	 * unbinds both services, unregisters the receivers and drops cached views.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Save downloaded files collection
		AudioCacheService.requestSave(this, cacheService);

		// Clearing the request flags lets the next onStart bind again.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			playerBindRequested = false;
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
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

		// These two views are looked up again after restart; the other cached views are kept.
		statusText = null;
		seekBar = null;
	}

	/**
	 * Starts playback of the selected track.
	 */
	private final class PlayClickListener implements View.OnClickListener {
		/**
		 * Plays in the preferred mode, then logs a Play event.
		 */
		@Override
		public final void onClick(final View v) {
			playWithMode(playMode);

			getActivityTitleForAnalytics();
			Analytics.logEvent("Podcast Episode", "Play", //$NON-NLS-1$ //$NON-NLS-2$
					"Podcast_1586703627_c28b615d9a"); //$NON-NLS-1$
		}
	}

	/**
	 * Pauses playback of the selected track.
	 */
	private final class PauseClickListener implements View.OnClickListener {
		/**
		 * Pauses only if the service is on the displayed track.
		 */
		@Override
		public final void onClick(final View v) {
			pausePlayback();
		}
	}

	/**
	 * Handles playback broadcasts: state changes, positions, track changes and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals(action)) {
				// Play/pause status changed (playing, paused, stopped, error)
				final String state = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
				final int playerType = intent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
				final AudioItem current = intent.getParcelableExtra("quotes.of.buddha.dubapps.extra.CURRENT_ITEM");

				// Reacts only to player type 2 while the playlist's current item is the displayed
				// one and is the item named in the broadcast; any other state change resets this
				// screen to 0:00 with the play button.
				if (playerType == 2 && playlist != null && current != null
						&& playlist.getCurrentIndex() == trackIndex && current.isSameAs(playlist.getCurrentItem())) {
					// The state extra must be the exact name of a PlaybackState constant; valueOf
					// throws otherwise.
					final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
					updatePlaybackControls(playbackState == AudioService.PlaybackState.Playing);
					if (playbackState == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						startProgressTimer();
						setStatusFromState(resolveCacheState(getCurrentUrl(), CacheItem.CacheState.PLAYING));
					} else if (playbackState == AudioService.PlaybackState.Paused) {
						stopProgressTimer();
						setStatusFromState(CacheItem.CacheState.PAUSED);
					} else if (playbackState == AudioService.PlaybackState.Stopped) {
						resetProgress();
						startProgressTimer();
						setStatusFromState(resolveCacheState(getCurrentUrl(), CacheItem.CacheState.STOPPED));
					} else if (playbackState == AudioService.PlaybackState.Preparing) {
						startProgressTimer();
						if (playlist != null) {
							final AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote()
									&& (cacheService == null || !cacheService.isDownloaded(item.uri))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
						// Preparing and unknown states return here; Paused and Stopped fall to the
						// check below, which only updates the go-to-track item for Playing.
						return;
					} else {
						return;
					}

					if (AudioService.PlaybackState.Playing == AudioService.PlaybackState.valueOf(state)) {
						updateGotoTrackItem();
					}
				} else {
					resetProgress();
					updatePlaybackControls(false);
					startProgressTimer();
				}
			} else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals(action)) {
				// Position changed broadcast
				final String file = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILE");
				// Applied only for the displayed file, and also stored as that file's cache
				// progress.
				if (isCurrentFile(file)) {
					final int position = intent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.formatMillis(position));
					}
					if (cacheService != null) {
						cacheService.setProgress(file, position);
					}
				}
			} else if ("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Metadata changed broadcast
				// Not supported in this activity
			} else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changed broadcast
				final int position = intent.getIntExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", -1);
				// Loads the new track unless it is already displayed.
				if (position != trackIndex) {
					loadTrack(position);
				}
			} else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals(action)) {
				// Service error
				if (Podcast_1586703627_c28b615d9a_Episode.this.audioService != null)
				{
					// The error status is shown only while the playback service is bound.
					setStatusFromState(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Handles cache broadcasts, each filtered to the displayed track's uri, except LOADED, which
	 * is filtered by collection name.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED".equals(action)) {
				// Cache file loaded - refresh menu items
				final String file = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");

				if (file != null && (file.equals(DOWNLOADED_FILENAME) || file.equals(CACHED_FILENAME))) {
					refreshMenuItems();
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// Download started broadcast received - refresh menu items
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File is the one selected
						refreshMenuItems();
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// File downloaded broadcast
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File downloaded is the one selected
						hideDownloadProgress();
						refreshMenuItems();
						setStatusFromState(CacheItem.CacheState.DOWNLOADED);

						if (cacheService != null && playlist != null) {
							// -1 stands for no bound playback service; otherwise the service's
							// current position is saved together with DOWNLOADED.
							int position = -1;
							if (Podcast_1586703627_c28b615d9a_Episode.this.audioService != null) {
								position = Podcast_1586703627_c28b615d9a_Episode.this.audioService.getPosition();
							}

							if (position != -1) {
								cacheService.setProgressAndStatus(fromUri, position, CacheItem.CacheState.DOWNLOADED);
							} else {
								cacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
							}
						}
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED".equals(action)) {
				// Downloaded file deleted
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File is the one selected
						setStatusMessage(context.getString(R.string.status_deleted));

						// Shows "deleted" for 4500 ms, then restores the status from the service
						// (playing or paused) or from the cache, and refreshes the menu.
						if (uiHandler != null) {
							uiHandler.postDelayed(new Runnable() {
								@Override
								public final void run() {
									if (Podcast_1586703627_c28b615d9a_Episode.this.audioService != null) {
										if (Podcast_1586703627_c28b615d9a_Episode.this.audioService
												.isPlaying()) {
											setStatusFromState(CacheItem.CacheState.PLAYING);
										} else if (
												Podcast_1586703627_c28b615d9a_Episode.this.audioService.isPaused()) {
											setStatusFromState(CacheItem.CacheState.PAUSED);
										} else if (cacheService != null) {
											final CacheItem.CacheState state = cacheService.getStatus(getCurrentUrl());
											setStatusFromState(state);
										}
									} else if (cacheService != null) {
										final CacheItem.CacheState state = cacheService.getStatus(getCurrentUrl());
										setStatusFromState(state);
									}

									refreshMenuItems();
								}
							}, 4500);
						}

						Toast.makeText(Podcast_1586703627_c28b615d9a_Episode.this,
								context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Download cancelled
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File is the one selected
						setStatusFromState(CacheItem.CacheState.CANCELLED);
						refreshMenuItems();
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR".equals(action)) {
				// Download error
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File is the one selected
						final String message = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");

						if (message != null && message.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							setStatusFromState(CacheItem.CacheState.ERROR);
						}
						refreshMenuItems();
					}
				}
			} else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Cache status has changed - refresh status and menu items
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILE");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File status change is the one selected
						final String status = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATUS");
						if (status != null) {
							// The status extra must name a CacheState constant; valueOf throws
							// otherwise.
							final CacheItem.CacheState state = CacheItem.CacheState.valueOf(status);
							setStatusFromState(state);
							refreshMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles download progress, cancellation and error broadcasts for the displayed uri.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS".equals(action)) {
				// Download progress broadcast received - update status display
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File is the one selected
						final long read = intent.getLongExtra("quotes.of.buddha.dubapps.extra.PROGRESS_BYTES", 0);
						final long total = intent.getLongExtra("quotes.of.buddha.dubapps.extra.TOTAL_BYTES", 0);

						// With a known total the status shows "x of y" and the bar uses progress
						// units from TimeFormat, hiding once progress reaches max; with total 0
						// only the bytes read are shown.
						if (total > 0) {
							setStatusMessage(TimeFormat.formatProgress(context, read, total,
									context.getString(R.string.downloading_x_of_y_bytesize)));

							final int progress = TimeFormat.toProgressUnits(read);
							final int max = TimeFormat.toProgressUnits(total);

							if (downloadProgress == null) {
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}

							if (downloadProgress != null) {
								downloadProgress.setMax(max);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(progress < max ? View.VISIBLE
										: View.GONE);
							}
						} else {
							setStatusMessage(TimeFormat.formatProgress(context, read,
									context.getString(R.string.downloading_x_bytesize)));
						}

						// Progress arrives repeatedly, so the menu refresh relies on
						// refreshMenuItems invalidating only on change.
						refreshMenuItems();
					}
				}
			} else if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED".equals(action)) {
				// Download cancelled broadcast
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File is the one selected
						setStatusFromState(CacheItem.CacheState.CANCELLED);
						hideDownloadProgress();
						refreshMenuItems();
					}
				}
			} else if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR".equals(action)) {
				// Download error broadcast
				final String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) { // File is the one selected
						final String message = intent
								.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");

						if (message != null && message.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							setStatusFromState(CacheItem.CacheState.ERROR);
						}
						// Any error hides the download bar whether a message was given or not.
						hideDownloadProgress();
						refreshMenuItems();
					}
				}
			}
		}
	}

	/**
	 * A swatch of -1 leaves the background colours unchanged; applyThemeColor then receives the
	 * text swatch, and -1 there falls back to the theme's text colour.
	 */
	@Override
	protected void onToolbarSwatchReady(final int toolbarSwatch, final int textTitleSwatch) {
		if (toolbarSwatch != -1) {
			toolbarColor = toolbarSwatch;

			// Update music controls background color
			final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarColor);
			}
			LinearLayout episode_header = (LinearLayout) findViewById(R.id.episode_header);
			if (episode_header != null) {
				episode_header.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColor(textTitleSwatch);
	}

	@Override
	protected void setContentView() {
		// Layout that holds the music_controls stub inflated in onCreate.
		setContentView(R.layout.audio_episode_main);
	}
}
