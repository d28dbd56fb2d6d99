/*
 * Runs the screen for one podcast episode. It shows one track of a Playlist, binds to AudioService
 * for playback and to AudioCacheService for download and cache state, and reflects both in the
 * seek bar, play/pause buttons, status line and menus. onStart resolves the playlist, loads the
 * track, binds both services and registers three local broadcast receivers; onStop saves the
 * cache, unbinds and unregisters them, so any use of audioService or cacheService must tolerate
 * null. Playback is requested with startService intents carrying TRACK_INDEX, PLAYER_TYPE 2 and
 * SEEK_TO. The services answer with broadcasts that the receivers filter down to the shown track
 * by comparing URIs with getCurrentFile.
 */
package quotes.of.buddha.dubapps;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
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
 * Detail activity for a single episode; the layout comes from setContentView at the end, and the
 * toolbar, analytics and navigation hooks of AndromoActivity are answered by the overrides near
 * the bottom.
 */
public class Podcast_1609609710_f57094e97c_Episode extends AndromoActivity {
    public Podcast_1609609710_f57094e97c_Episode() {
        
    }

    /**
     * -1 means not yet resolved; onCreate replaces it through ColorResolver.getIndex, and
     * loadTrack passes it to ColorResolver.getTitle to build the analytics label.
     */
    int resourceId = -1;
    /**
     * Position in playlist of the episode on screen, -1 until loadTrack accepts an index. It is
     * saved under the "Track" key and compared with the service's currentIndex to decide whether
     * the service is on this episode.
     */
    private int trackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share item; when true it keeps it and gives it
     * the share icon.
     */
    private boolean shareEnabled = false;
    /**
     * Used by the play button and context entry 15; onStart overwrites it with
     * PodcastPreferences.getPlayMode. In playTrack, STREAM plays an uncached remote file directly,
     * while any other mode downloads it first with autoplay.
     */
    private PlayMode playMode = PlayMode.STREAM;
    private final Handler handler = new Handler();
    /**
     * Set in onCreate; all three receivers are registered with it in onStart and unregistered from
     * it in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    private Playlist playlist;
    /**
     * Set as soon as a bind to AudioService is issued, before onServiceConnected sets audioBound,
     * so onStart and startAndBindAudioService do not bind a second time; onStop clears it together
     * with audioBound.
     */
    private boolean bindRequested;
    private boolean audioBound;
    /**
     * Filled from the binder in onServiceConnected and set back to null on disconnect and in
     * onStop, so it is null while unbound.
     */
    private AudioService audioService;
    /**
     * Same pair as bindRequested/audioBound, for the cache service: requested is set when binding
     * starts, bound when the connection arrives; onStop clears both.
     */
    private boolean cacheServiceBound, cacheServiceRequested;
    /**
     * Source of download status, cached playback positions and the download, cancel and delete
     * actions; null while unbound.
     */
    private AudioCacheService cacheService;
    /**
     * Options-menu items captured in onCreateOptionsMenu; they stay null until the menu is first
     * created, which is why every visibility update checks them first.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * View references looked up lazily with findViewById by the helper setters; onStop sets
     * seekBar and statusText back to null so they are found again next time.
     */
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Gates the download and download-and-play context entries and, in onPrepareOptionsMenu, all
     * three cache menu items; being static, it is shared by every instance of this activity.
     */
    private static boolean downloadEnabled;
    /**
     * Next visibility the blinker applies to the current-time text; flipped on every tick.
     */
    private boolean statusBlinkVisible;
    /**
     * Non-null only while registered; onStart registers a receiver only when its field is null and
     * onStop nulls it after unregistering.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * ARGB tint for the control icons and texts; applyTintColor replaces it with an explicit
     * colour or the toolbar theme's text colour.
     */
    private int tintColor = 0xDFFFFFFF;
    /**
     * Shared across instances and used only by isParentReachable.
     */
    private static AndromoActivity.ActivityHelper navigationHelper;
    static {
        navigationHelper = new AndromoActivity.ActivityHelper();
    }

    /**
     * Each tick shows or hides the current-time text, which makes it blink while paused;
     * startBlinking and stopBlinking drive it, and stopBlinking leaves the text visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Does nothing until setCurrentTime or the receivers have looked the time view up.
            if (currentTimeText != null) {
                currentTimeText.setVisibility(statusBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                statusBlinkVisible = !statusBlinkVisible;
            }
        }
    });

    // Updates the seek bar and current time once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // The loop ends when the seek bar is gone, the service is unbound or the service is
            // neither playing nor paused.
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                // The bar moves only for the on-screen track, but the loop keeps running while the
                // service plays another track, so the bar follows once that track becomes the
                // shown one.
                boolean isCurrentTrack = isPlayingCurrentTrack();
                if (isCurrentTrack) {
                    int position = audioService.getPosition();
                    // A zero or negative position is shown as 0:00 instead of being formatted.
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.formatMillis(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                // While paused the bar is updated once and the loop is not reposted; when playback
                // resumes, setupSeekBar starts it again.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };
    /**
     * Both listeners are created in onCreate and swapped onto the buttons container by
     * updatePlayPauseButtons.
     */
    private PlayClickListener playClickListener;
    private PauseClickListener pauseClickListener;
    /**
     * Created in onCreate, before onStart binds with them, and reused for every bind and unbind.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;

    /**
     * Click handler of the play button: starts the shown track in the preferred playMode, then
     * logs a Play event for this podcast.
     */
    final class PlayClickListener implements View.OnClickListener {
        private PlayClickListener() { }

        private PlayClickListener(byte b) { this(); }

        @Override
        public final void onClick(View v) {
            playTrack(playMode);
            getActivityTitleForAnalytics();
            String activityType = "Podcast Episode";
            String eventName = "Play";
            String eventTag = "Podcast_1609609710_f57094e97c";
            Analytics.logEvent(activityType, eventName, eventTag);
        }
    }

    /**
     * Click handler of the pause button; pausePlayback ignores the click unless the service is on
     * this playlist and track.
     */
    final class PauseClickListener implements View.OnClickListener {
        private PauseClickListener() { }

        private PauseClickListener(byte b) { this(); }

        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Receives AudioService broadcasts for state changes, positions, track changes and errors, and
     * keeps the controls in step with the service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // A state change is applied to this screen only if it concerns this activity's player
            // type and this exact item.
            if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateExtra = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
                int playerType = intent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("quotes.of.buddha.dubapps.extra.CURRENT_ITEM");
                // Player type 2 is the value this activity sends with every play request. The
                // playlist's current index must equal the shown track, and the broadcast item must
                // be the same as that item; otherwise the controls fall back to a stopped look.
                if (playerType == 2 &&
                    playlist != null &&
                    currentItem != null &&
                    playlist.getCurrentIndex() == trackIndex &&
                    currentItem.isSameAs(playlist.getCurrentItem())) {
                    // Enum valueOf throws IllegalArgumentException for a name that is not a
                    // PlaybackState, and NullPointerException when the STATE extra is missing.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateExtra);
                    updatePlayPauseButtons(playbackState == AudioService.PlaybackState.Playing);
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        // setupSeekBar re-reads duration and position from the service and
                        // restarts the once-a-second progress loop.
                        setupSeekBar();
                        stopBlinking();
                        String currentFile = getCurrentFile();
                        CacheItem.CacheState fallback1 = CacheItem.CacheState.PLAYING;
                        // A cache status other than NONE, for example DOWNLOADED, is shown in
                        // place of the plain PLAYING label.
                        CacheItem.CacheState status1 = resolveCacheStatus(currentFile, fallback1);
                        setStatusFromCache(status1);
                    } else if (playbackState == AudioService.PlaybackState.Paused) {
                        // Paused makes the current time blink until playback resumes or stops.
                        startBlinking();
                        CacheItem.CacheState status2 = CacheItem.CacheState.PAUSED;
                        setStatusFromCache(status2);
                    } else if (playbackState == AudioService.PlaybackState.Stopped) {
                        // Stopped rewinds the bar and the time to 0:00, and shows the cache status
                        // or STOPPED, which setStatusFromCache turns into an empty line.
                        resetProgress();
                        stopBlinking();
                        String currentFile = getCurrentFile();
                        CacheItem.CacheState fallback3 = CacheItem.CacheState.STOPPED;
                        CacheItem.CacheState status3 = resolveCacheStatus(currentFile, fallback3);
                        setStatusFromCache(status3);
                    } else if (playbackState == AudioService.PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isRemote()) {
                                boolean alreadyDownloaded = cacheService != null && cacheService.isDownloaded(item.uri);
                                if (!alreadyDownloaded) {
                                    String bufferingText = getString(R.string.buffering);
                                    setStatusText(bufferingText);
                                }
                            }
                        }
                    }
                    // The goto-current-track menu item is refreshed only when the new state is
                    // Playing.
                    AudioService.PlaybackState stateNow = AudioService.PlaybackState.valueOf(stateExtra);
                    boolean isPlaying = stateNow == AudioService.PlaybackState.Playing;
                    if (isPlaying) {
                        updateGotoCurrentTrackItem();
                    }
                } else {
                    // A broadcast about another playlist, track or player resets this screen's
                    // progress and shows the play button.
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals(intentAction)) {
                // Positions are applied only for the shown file, and each one is also stored in
                // the cache so the next visit to this episode starts from it.
                String fileExtra = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILE");
                if (isCurrentFile(fileExtra)) {
                    int seekPos = intent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);
                    // getSeekBar looks the view up again if onStop cleared the field.
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormat.formatMillis(seekPos));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(fileExtra, seekPos);
                    }
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                // nothing to update for now-playing text
            } else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals(intentAction)) {
                // Follows the service to its new track; a missing extra gives -1, and loadTrack
                // does nothing when the playlist has no item at the index it is given.
                int newTrackIndex = intent.getIntExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex) {
                    loadTrack(newTrackIndex);
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals(intentAction)) {
                // Playback errors are shown only while the audio service is bound.
                if (audioService != null) {
                    CacheItem.CacheState status4 = CacheItem.CacheState.ERROR;
                    setStatusFromCache(status4);
                }
            }
        }
    }

    /**
     * Receives AudioCacheService broadcasts and updates the status line, download bar and menu
     * items when they concern the shown file.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Menu items are refreshed once either of the two cache files selected when the cache
            // service connects has finished loading.
            if ("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED".equals(intentAction)) {
                String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                if (filename != null && (filename.equals("audio_cache.dat") ||
                                         filename.equals("Podcast_1609609710_f57094e97c_cache.dat"))) {
                    updateOptionsMenuItems();
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
                String downloadUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                // Null or empty URIs are ignored; only a download of the shown file changes the
                // menu.
                if (downloadUri != null && downloadUri.length() > 0) {
                    String currentFile = getCurrentFile();
                    boolean isCurrentTrack = downloadUri.equals(currentFile);
                    if (isCurrentTrack) {
                        updateOptionsMenuItems();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED".equals(intentAction) ||
                       "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
                String downloadUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (downloadUri != null && downloadUri.length() > 0) {
                    String currentFile = getCurrentFile();
                    boolean isCurrentTrack = downloadUri.equals(currentFile);
                    if (isCurrentTrack) {
                        hideDownloadProgress();
                        updateOptionsMenuItems();
                        CacheItem.CacheState status = CacheItem.CacheState.DOWNLOADED;
                        setStatusFromCache(status);
                        // The cache entry is marked DOWNLOADED together with the player's current
                        // position when an audio service is bound. currentPosition stays -1 only
                        // when none is bound, and then only the status is stored.
                        if (cacheService != null && playlist != null) {
                            int currentPosition = -1;
                            if (audioService != null) {
                                currentPosition = audioService.getPosition();
                            }
                            if (currentPosition != -1) {
                                status = CacheItem.CacheState.DOWNLOADED;
                                cacheService.setProgressAndStatus(downloadUri, currentPosition, status);
                            } else {
                                status = CacheItem.CacheState.DOWNLOADED;
                                cacheService.setStatus(downloadUri, status);
                            }
                        }
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED".equals(intentAction)) {
                String deletedUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (deletedUri != null && deletedUri.length() > 0) {
                    String currentFile = getCurrentFile();
                    boolean isCurrentTrack = deletedUri.equals(currentFile);
                    if (isCurrentTrack) {
                        String deletedText = context.getString(R.string.status_deleted);
                        setStatusText(deletedText);
                        if (handler != null) {
                            // The fields are read when the runnable fires, so a service that was
                            // unbound meanwhile is skipped. PLAYING or PAUSED comes first, then
                            // the cache status, and finally the menu is refreshed because the
                            // delete item must disappear.
                            Runnable statusUpdater = new Runnable() {
                                @Override
                                public final void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            CacheItem.CacheState status = CacheItem.CacheState.PLAYING;
                                            setStatusFromCache(status);
                                        } else if (audioService.isPaused()) {
                                            CacheItem.CacheState status = CacheItem.CacheState.PAUSED;
                                            setStatusFromCache(status);
                                        } else if (cacheService != null) {
                                            String file = getCurrentFile();
                                            CacheItem.CacheState status = cacheService.getStatus(file);
                                            setStatusFromCache(status);
                                        }
                                    } else if (cacheService != null) {
                                        String file = getCurrentFile();
                                        CacheItem.CacheState status = cacheService.getStatus(file);
                                        setStatusFromCache(status);
                                    }
                                    updateOptionsMenuItems();
                                }
                            };
                            // 4500 ms keeps the deleted message readable before it is replaced.
                            long delay = 4500L;
                            handler.postDelayed(statusUpdater, delay);
                        }
                        Toast toast = Toast.makeText(Podcast_1609609710_f57094e97c_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
                String cancelledUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (cancelledUri != null && cancelledUri.length() > 0) {
                    String currentFile = getCurrentFile();
                    boolean isCurrentTrack = cancelledUri.equals(currentFile);
                    if (isCurrentTrack) {
                        CacheItem.CacheState status = CacheItem.CacheState.CANCELLED;
                        setStatusFromCache(status);
                        updateOptionsMenuItems();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR".equals(intentAction)) {
                String errorUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (errorUri != null && errorUri.length() > 0) {
                    String currentFile = getCurrentFile();
                    boolean isCurrentTrack = errorUri.equals(currentFile);
                    if (isCurrentTrack) {
                        String errorMessage = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                        boolean hasMessage = errorMessage != null && errorMessage.length() > 0;
                        if (hasMessage) {
                            String errorText = context.getString(R.string.error_message, errorMessage);
                            setStatusText(errorText);
                        } else {
                            CacheItem.CacheState status = CacheItem.CacheState.ERROR;
                            setStatusFromCache(status);
                        }
                        updateOptionsMenuItems();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
                // Unlike the other cache broadcasts the URI arrives in the FILE extra. A missing
                // STATUS leaves the line unchanged, and a name CacheState does not know makes
                // valueOf throw.
                String statusUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILE");
                if (statusUri != null && statusUri.length() > 0) {
                    String currentFile = getCurrentFile();
                    boolean isCurrentTrack = statusUri.equals(currentFile);
                    if (isCurrentTrack) {
                        String statusName = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATUS");
                        boolean hasStatus = statusName != null;
                        if (hasStatus) {
                            CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusName);
                            setStatusFromCache(status);
                            updateOptionsMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives FileDownloader broadcasts about the byte progress, cancellation and failure of
     * downloads of the shown file.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
                String downloadUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                // Stops at once for a missing URI or for a download of another file.
                if (downloadUri == null || downloadUri.length() <= 0) { return; }
                String currentFile = getCurrentFile();
                boolean isCurrentTrack = downloadUri.equals(currentFile);
                if (!isCurrentTrack) { return; }
                long progress = intent.getLongExtra("quotes.of.buddha.dubapps.extra.PROGRESS_BYTES", 0L);
                long total = intent.getLongExtra("quotes.of.buddha.dubapps.extra.TOTAL_BYTES", 0L);
                // Without a positive total only the downloaded byte count is shown and the
                // progress bar is left as it is.
                boolean hasTotal = total > 0;
                if (hasTotal) {
                    String statusFormat = context.getString(R.string.downloading_x_of_y_bytesize);
                    String statusText = TimeFormat.formatProgress(context, progress, total, statusFormat);
                    setStatusText(statusText);
                    // Both byte counts go through TimeFormat.toProgressUnits before they reach the
                    // ProgressBar, whose max and progress are ints.
                    int scaledProgress = TimeFormat.toProgressUnits(progress);
                    int scaledTotal = TimeFormat.toProgressUnits(total);
                    boolean hasProgressBar = downloadProgress != null;
                    if (!hasProgressBar) {
                        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                    }
                    hasProgressBar = downloadProgress != null;
                    if (hasProgressBar) {
                        int max = scaledTotal;
                        downloadProgress.setMax(max);
                        int current = scaledProgress;
                        downloadProgress.setProgress(current);
                        // The bar hides itself when scaled progress reaches the scaled total; for
                        // example equal scaled values of 500 and 500 set it GONE.
                        boolean isComplete = scaledProgress >= scaledTotal;
                        int visibility = !isComplete ? View.VISIBLE : View.GONE;
                        downloadProgress.setVisibility(visibility);
                    }
                } else {
                    String statusFormat = context.getString(R.string.downloading_x_bytesize);
                    String statusText = TimeFormat.formatProgress(context, progress, statusFormat);
                    setStatusText(statusText);
                }
                // Runs on every progress broadcast; updateOptionsMenuItems invalidates the menu
                // only when an item's visibility actually flips.
                updateOptionsMenuItems();
            } else if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
                String cancelledUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                boolean hasUri = cancelledUri != null && cancelledUri.length() > 0;
                if (hasUri) {
                    String currentFile = getCurrentFile();
                    boolean isCurrentTrack = cancelledUri.equals(currentFile);
                    if (isCurrentTrack) {
                        CacheItem.CacheState status = CacheItem.CacheState.CANCELLED;
                        setStatusFromCache(status);
                        hideDownloadProgress();
                        updateOptionsMenuItems();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR".equals(intentAction)) {
                String errorUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                boolean hasUri = errorUri != null && errorUri.length() > 0;
                if (hasUri) {
                    String currentFile = getCurrentFile();
                    boolean isCurrentTrack = errorUri.equals(currentFile);
                    if (isCurrentTrack) {
                        String errorMessage = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                        boolean hasMessage = errorMessage != null && errorMessage.length() > 0;
                        if (hasMessage) {
                            String errorText = context.getString(R.string.error_message, errorMessage);
                            setStatusText(errorText);
                        } else {
                            CacheItem.CacheState status = CacheItem.CacheState.ERROR;
                            setStatusFromCache(status);
                        }
                        hideDownloadProgress();
                        updateOptionsMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Adds the entry only when no item with that id exists yet, so each id from 11 to 19 appears
     * at most once in the context menu.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleRes) {
        MenuItem existingItem = menu.findItem(itemId);
        if (existingItem == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, titleRes);
        }
    }

    /**
     * Returns the cache's status for the file unless it is NONE or no cache service is bound, in
     * which case fallback is returned. For example, a DOWNLOADED file with fallback PLAYING yields
     * DOWNLOADED, and an unknown file yields PLAYING.
     */
    private CacheItem.CacheState resolveCacheStatus(String file, CacheItem.CacheState fallback) {
        CacheItem.CacheState status = CacheItem.CacheState.NONE;
        boolean hasCacheService = cacheService != null;
        if (hasCacheService) {
            status = cacheService.getStatus(file);
        }
        boolean hasStatus = status != CacheItem.CacheState.NONE;
        if (hasStatus) {
            return status;
        }
        status = fallback;
        return status;
    }

    /**
     * -1 means no explicit colour: the toolbar theme's text colour is used when the theme
     * attribute resolves, and otherwise the previous tintColor stays. The resulting colour tints
     * the play and pause icons and colours the five text views below.
     */
    private void applyTintColor(int tint) {
        if (tint == -1) {
            // no explicit color: take it from the toolbar theme if there is one
            int themeResource = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeResource != 0) {
                int colorFromTheme = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, themeResource));
                tintColor = colorFromTheme;
            }
        } else {
            tintColor = tint;
        }

        int color = tintColor;

        ImageView playImg = (ImageView) findViewById(R.id.play);
        boolean hasPlayImg = playImg != null;
        if (hasPlayImg) {
            // SRC_IN keeps the icon's shape and replaces its pixels with the tint colour.
            playImg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImg = (ImageView) findViewById(R.id.pause);
        boolean hasPauseImg = pauseImg != null;
        if (hasPauseImg) {
            pauseImg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        boolean hasTimeCurrent = timeCurrent != null;
        if (hasTimeCurrent) {
            timeCurrent.setTextColor(color);
        }

        // This local view deliberately shadows the statusText field and does not fill it.
        TextView statusText = (TextView) findViewById(R.id.status_text);
        boolean hasStatusText = statusText != null;
        if (hasStatusText) {
            statusText.setTextColor(color);
        }

        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        boolean hasTimeTotal = timeTotal != null;
        if (hasTimeTotal) {
            timeTotal.setTextColor(color);
        }

        TextView trackText = (TextView) findViewById(R.id.track_text);
        boolean hasTrackText = trackText != null;
        if (hasTrackText) {
            trackText.setTextColor(color);
        }

        TextView dateText = (TextView) findViewById(R.id.date_text);
        boolean hasDateText = dateText != null;
        if (hasDateText) {
            dateText.setTextColor(color);
        }
    }

    /**
     * startService is always called, so the action in the intent reaches the service even when
     * already bound. A bind happens only once; when bound, the seek bar is resynced at once
     * because onServiceConnected will not fire again.
     */
    private void startAndBindAudioService(Intent audioIntent) {
        startService(audioIntent);
        boolean alreadyBound = audioBound;
        if (!alreadyBound) {
            bindRequested = true;
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Looks the status view up lazily. STOPPED and READY clear the line, and every other state
     * shows its text from CacheState.getLabel.
     */
    private void setStatusFromCache(CacheItem.CacheState state) {
        boolean hasStatusText = statusText != null;
        if (!hasStatusText) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        hasStatusText = statusText != null;
        if (hasStatusText) {
            boolean notStopped = state != CacheItem.CacheState.STOPPED;
            boolean notReady = state != CacheItem.CacheState.READY;
            boolean showLabel = notStopped && notReady;

            if (showLabel) {
                String label = state.getLabel(this);
                statusText.setText(label);
            } else {
                String empty = "";
                statusText.setText(empty);
            }
        }
    }

    /**
     * Starts the shown track, and nothing happens without a playlist and a valid trackIndex. Live
     * streams and assets are sent to the service directly. A remote file is played from the cache
     * if downloaded, streamed when the mode is STREAM, and otherwise downloaded with autoplay when
     * canDownload allows it.
     */
    private void playTrack(PlayMode playMode) {
        boolean hasPlaylist = playlist != null;
        boolean isValidIndex = false;
        if (hasPlaylist) {
            isValidIndex = playlist.isValidIndex(trackIndex);
        }

        if (hasPlaylist && isValidIndex) {
            boolean hasService = audioService != null;
            int playerType;
            if (hasService) {
                // The service gets this playlist and player type 2 before any PLAY intent, so the
                // TRACK_INDEX extra refers to this list.
                audioService.setPlaylist(playlist);
                playerType = 2;
                audioService.playerType = playerType;
                audioService.setActive(true);
            }

            AudioItem currentAudio = playlist.getItem(trackIndex);
            boolean hasAudio = currentAudio != null;
            if (hasAudio) {
                boolean isLive = currentAudio.type.isLiveStream();
                boolean isExternal = currentAudio.isAsset();
                boolean isStreamable = isLive || isExternal;

                if (isStreamable) {
                    Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    String trackIndexExtra = "quotes.of.buddha.dubapps.extra.TRACK_INDEX";
                    intent.putExtra(trackIndexExtra, trackIndex);
                    String playerTypeExtra = "quotes.of.buddha.dubapps.extra.PLAYER_TYPE";
                    int playerTypeAudio = 2;
                    intent.putExtra(playerTypeExtra, playerTypeAudio);
                    // The seek bar value becomes the start position and is also saved in the
                    // cache. For example, a bar at 90000 starts playback 90000 ms in.
                    int seekProgress = getSeekProgress();
                    String seekToExtra = "quotes.of.buddha.dubapps.extra.SEEK_TO";
                    intent.putExtra(seekToExtra, seekProgress);

                    String file = currentAudio.uri;
                    if (cacheService != null) {
                        cacheService.setProgress(file, seekProgress);
                    }

                    CacheItem.CacheState playingStatus = CacheItem.CacheState.PLAYING;
                    setStatusFromCache(playingStatus);
                    startAndBindAudioService(intent);
                } else {
                    boolean isLocal = currentAudio.isLocalFile();
                    boolean isDownloadable = currentAudio.isRemote();
                    boolean shouldHandleFile = !isLocal && isDownloadable;

                    if (shouldHandleFile) {
                        boolean hasCacheService = cacheService != null;
                        if (hasCacheService) {
                            String currentFile = currentAudio.uri;
                            // A file already in the cache is played through the service rather
                            // than downloaded again.
                            boolean isInCache = cacheService.isDownloaded(currentFile);
                            if (isInCache) {
                                Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                String trackIndexExtra = "quotes.of.buddha.dubapps.extra.TRACK_INDEX";
                                intent.putExtra(trackIndexExtra, trackIndex);
                                String playerTypeExtra = "quotes.of.buddha.dubapps.extra.PLAYER_TYPE";
                                int playerTypeAudio = 2;
                                intent.putExtra(playerTypeExtra, playerTypeAudio);
                                int seekProgress = getSeekProgress();
                                String seekToExtra = "quotes.of.buddha.dubapps.extra.SEEK_TO";
                                intent.putExtra(seekToExtra, seekProgress);
                                cacheService.setProgress(currentFile, seekProgress);

                                // If the service is already streaming this same file, STREAMING is
                                // shown instead of PLAYING.
                                CacheItem.CacheState status = CacheItem.CacheState.PLAYING;
                                hasService = audioService != null;
                                if (hasService) {
                                    String serviceFile = audioService.getCurrentItem().uri;
                                    boolean isSameFile = isCurrentFile(serviceFile);
                                    boolean useStreaming = isSameFile && audioService.isStreaming();
                                    if (useStreaming) {
                                        status = CacheItem.CacheState.STREAMING;
                                    }
                                }
                                setStatusFromCache(status);
                                startAndBindAudioService(intent);
                            } else if (playMode == PlayMode.STREAM) {
                                Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                String trackIndexExtra = "quotes.of.buddha.dubapps.extra.TRACK_INDEX";
                                intent.putExtra(trackIndexExtra, trackIndex);
                                String playerTypeExtra = "quotes.of.buddha.dubapps.extra.PLAYER_TYPE";
                                int playerTypeAudio = 2;
                                intent.putExtra(playerTypeExtra, playerTypeAudio);
                                int seekProgress = getSeekProgress();
                                String seekToExtra = "quotes.of.buddha.dubapps.extra.SEEK_TO";
                                intent.putExtra(seekToExtra, seekProgress);
                                cacheService.setProgress(currentFile, seekProgress);

                                // If the service is already playing this same file from a local
                                // copy, PLAYING is shown instead of STREAMING.
                                CacheItem.CacheState status = CacheItem.CacheState.STREAMING;
                                hasService = audioService != null;
                                if (hasService) {
                                    String serviceFile = audioService.getCurrentItem().uri;
                                    boolean isSameFile = isCurrentFile(serviceFile);
                                    boolean usePlaying = isSameFile && audioService.isPlayingLocalFile();
                                    if (usePlaying) {
                                        status = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                setStatusFromCache(status);
                                startAndBindAudioService(intent);
                            } else {
                                // canDownload is false while the file is queued, downloading,
                                // downloaded or playing, so repeated taps do not queue it twice.
                                boolean downloadable = canDownload(currentAudio.uri);
                                if (downloadable) {
                                    String downloadUri = currentAudio.uri;
                                    boolean hasUri = downloadUri != null && downloadUri.length() > 0;
                                    if (hasUri) {
                                        // Downloads need external storage; without it a toast
                                        // explains why nothing starts.
                                        boolean isAvailable = StorageUtils.isExternalStorageAvailable();
                                        if (isAvailable) {
                                            int seekProgress = getSeekProgress();
                                            cacheService.setProgress(currentAudio.uri, seekProgress);
                                            // Asks the cache service to download and then start
                                            // playback; a false return means the download could
                                            // not start and is reported with a toast.
                                            boolean started = cacheService.downloadAndAutoplay(downloadUri, true);
                                            boolean failedToStart = !started;
                                            if (failedToStart) {
                                                int errorResId = R.string.error_unable_to_start_download;
                                                int duration = Toast.LENGTH_LONG;
                                                Toast.makeText(this, errorResId, duration).show();
                                            }
                                        } else {
                                            int errorResId = R.string.error_external_storage_not_available;
                                            int duration = Toast.LENGTH_LONG;
                                            Toast.makeText(this, errorResId, duration).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Remote files cannot be played or downloaded here until the cache
                            // service is bound.
                            int errorResId = R.string.error_unable_to_access_cache;
                            int duration = Toast.LENGTH_LONG;
                            Toast.makeText(this, errorResId, duration).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the bound service holds a playlist that matches this one, whatever track it
     * is on; rewind and stop use it as their guard.
     */
    private boolean isPlaylistActive() {
        boolean hasService = audioService != null;
        if (hasService) {
            boolean hasPlaylist = playlist != null;
            if (hasPlaylist) {
                Playlist serviceList = audioService.getPlaylist();
                boolean isSameList = playlist.matches(serviceList);
                return isSameList;
            }
        }
        return false;
    }

    /**
     * Returns the cached seek bar, looking it up first if the field is null; the result can still
     * be null when the layout has no seek bar.
     */
    private SeekBar getSeekBar() {
        boolean hasSeekBar = seekBar != null;
        if (!hasSeekBar) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private void setCurrentTime(String time) {
        boolean hasCurrentTime = currentTimeText != null;
        if (!hasCurrentTime) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        hasCurrentTime = currentTimeText != null;
        if (hasCurrentTime) {
            currentTimeText.setText(time);
        }
    }

    /**
     * The seek bar is always looked up again, and nothing happens until the audio service is
     * bound. When the service is prepared on this track, the bar takes its duration and position.
     * Otherwise it restores the position stored in the cache. Then the drag listener and
     * play/pause buttons are set.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        boolean hasSeekBar = seekBar != null;
        boolean hasService = audioService != null;
        if (hasSeekBar && hasService) {
            boolean hasPlaylist = playlist != null;
            boolean isSamePlaylist = false;
            if (hasPlaylist) {
                Playlist servicePlaylist = audioService.getPlaylist();
                isSamePlaylist = playlist.matches(servicePlaylist);
            }

            boolean isCurrentTrack = false;
            if (isSamePlaylist) {
                int serviceIndex = audioService.currentIndex;
                isCurrentTrack = serviceIndex == trackIndex;
            }

            boolean isPrepared = audioService.isPrepared();
            // isCurrentTrack is false whenever the playlists differ, so a prepared service on
            // another list never drives this bar.
            boolean shouldSync = isPrepared && isCurrentTrack;

            if (shouldSync) {
                int duration = audioService.getDuration();
                seekBar.setMax(duration);

                int position = audioService.getPosition();
                boolean hasPosition = position > 0;
                if (hasPosition) {
                    seekBar.setProgress(position);
                    String timeText = TimeFormat.formatMillis(position);
                    setCurrentTime(timeText);
                } else {
                    seekBar.setProgress(0);
                    String timeText = "0:00";
                    setCurrentTime(timeText);
                }

                // A zero duration, e.g. before the media length is known, shows 0:00 as the total.
                int total = audioService.getDuration();
                boolean hasTotal = total > 0;
                if (hasTotal) {
                    String totalText = TimeFormat.formatMillis(total);
                    setTotalTime(totalText);
                } else {
                    String totalText = "0:00";
                    setTotalTime(totalText);
                }

                boolean isPlaying = audioService.isPlaying();
                if (isPlaying) {
                    long delay = 1000L;
                    seekBar.postDelayed(progressUpdater, delay);
                }
            } else {
                // When the service is not on this track, the position saved in the cache is shown;
                // for example, 125000 ms is formatted by formatMillis, and 0 or no entry gives
                // 0:00.
                AudioItem currentItem = null;
                boolean hasCurrent = playlist != null;
                if (hasCurrent) {
                    currentItem = playlist.getItem(trackIndex);
                }

                boolean hasAudio = cacheService != null && currentItem != null;
                if (hasAudio) {
                    String file = currentItem.uri;
                    int progress = cacheService.getProgress(file);
                    boolean hasProgress = progress > 0;
                    if (hasProgress) {
                        seekBar.setProgress(progress);
                        String timeText = TimeFormat.formatMillis(progress);
                        setCurrentTime(timeText);
                    } else {
                        seekBar.setProgress(0);
                        String timeText = "0:00";
                        setCurrentTime(timeText);
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // A user drag seeks the service only when it holds this playlist at this track. Either
            // way the time text and the cached progress follow the thumb, so the next play starts
            // there through getSeekProgress.
            SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean hasPlaylist = playlist != null;
                        boolean shouldSeek = false;
                        if (hasPlaylist) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            boolean isSamePlaylist = playlist.matches(servicePlaylist);
                            if (isSamePlaylist) {
                                int serviceIndex = audioService.currentIndex;
                                boolean isCurrentTrack = serviceIndex == trackIndex;
                                if (isCurrentTrack) {
                                    shouldSeek = true;
                                }
                            }
                        }

                        if (shouldSeek) {
                            audioService.seekTo(progress);
                        }

                        String timeText = TimeFormat.formatMillis(progress);
                        setCurrentTime(timeText);

                        if (cacheService != null) {
                            String currentFile = getCurrentFile();
                            cacheService.setProgress(currentFile, progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };

            seekBar.setOnSeekBarChangeListener(listener);

            boolean isPlaying = audioService.isPlaying();
            // Pause is shown only when the service is playing and on this exact track.
            boolean shouldShowPause = isPlaying && isCurrentTrack;
            updatePlayPauseButtons(shouldShowPause);
        }
    }

    /**
     * Acts only when the service holds this playlist at this track. It records PAUSED in the
     * cache, then asks the service to pause with a PAUSE intent.
     */
    private void pausePlayback() {
        boolean hasService = audioService != null;
        boolean hasPlaylist = playlist != null;
        boolean canPause = false;

        if (hasService && hasPlaylist) {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean isSamePlaylist = playlist.matches(servicePlaylist);
            if (isSamePlaylist) {
                int serviceIndex = audioService.currentIndex;
                canPause = serviceIndex == trackIndex;
            }
        }

        if (canPause) {
            boolean hasCacheService = cacheService != null;
            if (hasCacheService) {
                String currentFile = getCurrentFile();
                CacheItem.CacheState paused = CacheItem.CacheState.PAUSED;
                cacheService.setStatus(currentFile, paused);
            }

            Intent pauseIntent = new Intent("quotes.of.buddha.dubapps.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * Makes index the shown track if the playlist has an item there, then fills the title, track
     * number, date and description, and hides the artist views. It restores the cache status,
     * download bar and saved position, sets the duration, refreshes menus, syncs with the service
     * and logs a Show Track event. An index without an item changes nothing, not even trackIndex.
     */
    private void loadTrack(int index) {
        boolean hasPlaylist = playlist != null;
        if (hasPlaylist) {
            AudioItem item = playlist.getItem(index);
            boolean hasItem = item != null;
            if (hasItem) {
                trackIndex = index;
                String title = item.title;
                String description = item.description;
                String date = "";

                // A date DateParser can read becomes a relative span against now with minute
                // resolution and abbreviated wording; text it cannot parse is shown as it is, and
                // a missing date hides the date view.
                boolean hasDate = item.date != null && item.date.length() > 0;
                if (hasDate) {
                    Date parsed = DateParser.parse(item.date);
                    Date now = new Date();
                    boolean parsedOk = parsed != null;
                    if (parsedOk) {
                        long time = parsed.getTime();
                        long currentTime = now.getTime();
                        long min = DateUtils.MINUTE_IN_MILLIS;
                        int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE;
                        CharSequence relativeString = DateUtils.getRelativeTimeSpanString(time, currentTime, min, flags);
                        date = relativeString.toString();
                    } else {
                        date = item.date;
                    }
                }

                TextView titleText = (TextView) findViewById(R.id.title_text);
                boolean hasTitle = titleText != null;
                if (hasTitle) {
                    titleText.setText(title);
                }

                TextView trackText = (TextView) findViewById(R.id.track_text);
                // The number shown starts at 1: index 0 in a 12-item playlist passes 1 and 12 to
                // the x_of_y string.
                boolean hasTrack = trackIndex != -1 && playlist != null;
                if (hasTrack) {
                    int trackNumber = trackIndex + 1;
                    int totalTracks = playlist.size();
                    String message = getString(R.string.x_of_y, trackNumber, totalTracks);
                    boolean hasTrackText = trackText != null;
                    if (hasTrackText) {
                        trackText.setText(message);
                        int visibility = View.VISIBLE;
                        trackText.setVisibility(visibility);
                    }
                } else {
                    boolean hasTrackText = trackText != null;
                    if (hasTrackText) {
                        int visibility = View.GONE;
                        trackText.setVisibility(visibility);
                    }
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                boolean hasDateValue = date != null && date.length() > 0;
                if (hasDateValue) {
                    boolean hasDateText = dateText != null;
                    if (hasDateText) {
                        dateText.setText(date);
                        int visibility = View.VISIBLE;
                        dateText.setVisibility(visibility);
                    }
                } else {
                    boolean hasDateText = dateText != null;
                    if (hasDateText) {
                        int visibility = View.GONE;
                        dateText.setVisibility(visibility);
                    }
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                boolean hasDescription = descriptionText != null;
                if (hasDescription) {
                    boolean hasDescText = description != null;
                    // A null description is replaced by the no_description text; an empty one is
                    // shown as it is.
                    if (!hasDescText) {
                        description = getString(R.string.no_description);
                    }
                    descriptionText.setText(description);
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                String artistStr = "";
                boolean hasArtist = artistStr.length() > 0;
                if (hasArtist) {
                    boolean hasArtistHeading = artistHeading != null;
                    if (hasArtistHeading) {
                        int visibility = View.VISIBLE;
                        artistHeading.setVisibility(visibility);
                    }
                    boolean hasArtistLine = artistLine != null;
                    if (hasArtistLine) {
                        int visibility = View.VISIBLE;
                        artistLine.setVisibility(visibility);
                    }
                    boolean hasArtistText = artistText != null;
                    if (hasArtistText) {
                        String emptyText = "";
                        artistText.setText(emptyText);
                        int visibility = View.VISIBLE;
                        artistText.setVisibility(visibility);
                    }
                } else {
                    boolean hasArtistHeading = artistHeading != null;
                    if (hasArtistHeading) {
                        int visibility = View.GONE;
                        artistHeading.setVisibility(visibility);
                    }
                    boolean hasArtistLine = artistLine != null;
                    if (hasArtistLine) {
                        int visibility = View.GONE;
                        artistLine.setVisibility(visibility);
                    }
                    boolean hasArtistText = artistText != null;
                    if (hasArtistText) {
                        int visibility = View.GONE;
                        artistText.setVisibility(visibility);
                    }
                }

                String file = item.uri;
                updateCacheStatus(file);

                // The download bar stays visible only while the cache reports DOWNLOADING for this
                // file.
                CacheItem.CacheState currentStatus = getCacheStatus(file);
                CacheItem.CacheState downloadingState = CacheItem.CacheState.DOWNLOADING;
                boolean isDownloading = currentStatus == downloadingState;
                if (!isDownloading) {
                    hideDownloadProgress();
                }

                // Only a positive cached position moves the bar; see updateCachedProgress.
                updateCachedProgress(file);

                int duration = item.duration;
                boolean hasDuration = duration > 0;
                // item.duration is in seconds and the bar works in milliseconds, so 300 s gives a
                // max of 300000. The product is an int, so durations above 2147483 s would
                // overflow.
                if (hasDuration) {
                    String durationText = TimeFormat.formatSeconds(duration);
                    setTotalTime(durationText);
                    boolean hasSeekBar = getSeekBar() != null;
                    if (hasSeekBar) {
                        int millis = duration * 1000;
                        seekBar.setMax(millis);
                    }
                }

                updateGotoCurrentTrackItem();
                updateOptionsMenuItems();
                // Runs last so the buttons and status reflect the service state rather than the
                // cache-only values set above.
                syncWithService();

                getActivityTitleForAnalytics();
                // Builds the analytics category from the podcast title that ColorResolver returns
                // for resourceId.
                String typeLabel = "Podcast (" + ColorResolver.getTitle(this, resourceId) + ")";
                Analytics.logEvent(typeLabel, "Show Track", title);
            }
        }
    }

    /**
     * Does nothing while the cache service is unbound; otherwise shows that file's cache status on
     * the status line.
     */
    private void updateCacheStatus(String filePath) {
        boolean hasCacheService = cacheService != null;
        if (hasCacheService) {
            CacheItem.CacheState cacheState = cacheService.getStatus(filePath);
            setStatusFromCache(cacheState);
        }
    }

    private void setTotalTime(String totalTime) {
        boolean hasTotalTime = totalTimeText != null;
        if (!hasTotalTime) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        hasTotalTime = totalTimeText != null;
        if (hasTotalTime) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * Computes the wanted visibility of the download, cancel and delete items and changes only
     * those that differ, invalidating the menu once if any changed. Without a cache service or
     * playlist all three are hidden.
     */
    private void updateOptionsMenuItems() {
        boolean needsRefresh = false;
        boolean hasCacheAndPlaylist = cacheService != null && playlist != null;
        if (hasCacheAndPlaylist) {
            String file = getCurrentFile();
            AudioItem currentItem = playlist.getItem(trackIndex);
            // True for a remote item whose file is not yet in the cache; false when there is no
            // item.
            boolean isNotDownloaded = currentItem != null && currentItem.isRemote() && !cacheService.isDownloaded(file);
            boolean hasDownloadItem = downloadItem != null;
            if (hasDownloadItem) {
                boolean isVisible = downloadItem.isVisible();
                // Download is offered only if the file is also not queued, downloading, downloaded
                // or playing.
                boolean shouldShow = isNotDownloaded && canDownload(file);
                boolean stateChanged = isVisible != shouldShow;
                if (stateChanged) {
                    downloadItem.setVisible(shouldShow);
                    needsRefresh = true;
                }
            }
            boolean hasCancelItem = cancelDownloadItem != null;
            if (hasCancelItem) {
                boolean isVisible = cancelDownloadItem.isVisible();
                // Cancel is offered only while the file is actually DOWNLOADING, not while it is
                // merely QUEUED.
                boolean shouldShow = isNotDownloaded && isDownloading(file);
                boolean stateChanged = isVisible != shouldShow;
                if (stateChanged) {
                    cancelDownloadItem.setVisible(shouldShow);
                    needsRefresh = true;
                }
            }
            boolean hasDeleteItem = deleteItem != null;
            if (hasDeleteItem) {
                boolean isVisible = deleteItem.isVisible();
                // Delete is offered whenever a cached copy exists, regardless of playback.
                boolean shouldShow = cacheService.isDownloaded(getCurrentFile());
                boolean stateChanged = isVisible != shouldShow;
                if (stateChanged) {
                    deleteItem.setVisible(shouldShow);
                    needsRefresh = true;
                }
            }
        } else {
            boolean hasDownloadItem = downloadItem != null;
            if (hasDownloadItem && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                needsRefresh = true;
            }
            boolean hasCancelItem = cancelDownloadItem != null;
            if (hasCancelItem && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                needsRefresh = true;
            }
            boolean hasDeleteItem = deleteItem != null;
            if (hasDeleteItem && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                needsRefresh = true;
            }
        }
        boolean shouldInvalidate = needsRefresh;
        if (shouldInvalidate) {
            // Invalidating makes the framework call onPrepareOptionsMenu, which recomputes the
            // same items.
            supportInvalidateOptionsMenu();
        }
    }

    private void startBlinking() {
        boolean hasBlinker = blinker != null;
        if (hasBlinker) {
            blinker.start();
        }
    }

    /**
     * Stops the blink and forces the time visible, since a tick may have left it invisible; does
     * nothing until the time view has been looked up.
     */
    private void stopBlinking() {
        boolean hasBlinker = blinker != null;
        boolean hasCurrentTime = currentTimeText != null;
        boolean canStop = hasBlinker && hasCurrentTime;
        if (canStop) {
            blinker.stop();
            int visibility = View.VISIBLE;
            currentTimeText.setVisibility(visibility);
        }
    }

    /**
     * Puts the bar at 0 and the time text at 0:00; used when playback stops or a broadcast
     * concerns another track.
     */
    private void resetProgress() {
        boolean hasSeekBar = seekBar != null;
        if (!hasSeekBar) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        hasSeekBar = seekBar != null;
        if (hasSeekBar) {
            seekBar.setProgress(0);
        }
        String zeroTime = "0:00";
        setCurrentTime(zeroTime);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Built for long-presses on the play, pause and buttons views registered in onCreate.
        // Entries depend on whether the item is a remote file not yet cached and on the service
        // state. They use ids 11 to 19, which onContextItemSelected switches on.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        int titleRes = R.string.audio_context_menu_title;
        // The header is set even when no entry follows, because neither a cache service nor a
        // playlist is present.
        menu.setHeaderTitle(titleRes);
        boolean hasCacheService = cacheService != null;
        boolean hasPlaylist = playlist != null;
        if (hasCacheService && hasPlaylist) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean isNotDownloaded = currentItem != null && currentItem.isRemote()
                    && !cacheService.isDownloaded(getCurrentFile());
            if (isNotDownloaded) {
                // Download-and-play and plain download entries appear only when downloads are
                // enabled and canDownload allows it.
                if (downloadEnabled) {
                    String file = getCurrentFile();
                    boolean canDownloadNow = canDownload(file);
                    if (canDownloadNow) {
                        titleRes = R.string.audio_context_menu_download_and_play;
                        addMenuItemIfMissing(menu, 11, titleRes);
                        titleRes = R.string.audio_context_menu_download;
                        addMenuItemIfMissing(menu, 12, titleRes);
                    }
                }
                String file = getCurrentFile();
                // Cancel is offered for a queued file as well as one being downloaded, unlike the
                // options-menu item.
                boolean isQueued = isQueuedOrDownloading(file);
                if (isQueued) {
                    titleRes = R.string.audio_context_menu_cancel_download;
                    addMenuItemIfMissing(menu, 13, titleRes);
                }
                String filePath = getCurrentFile();
                boolean canStream = false;
                if (cacheService != null) {
                    CacheItem.CacheState status = cacheService.getStatus(filePath);
                    // Stream is offered only when the cache status is none of STREAMING,
                    // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED; for example NONE or ERROR allow
                    // it.
                    canStream = status != CacheItem.CacheState.STREAMING
                            && status != CacheItem.CacheState.DOWNLOADING
                            && status != CacheItem.CacheState.DOWNLOADED
                            && status != CacheItem.CacheState.PLAYING
                            && status != CacheItem.CacheState.PAUSED;
                }
                if (canStream) {
                    titleRes = R.string.audio_context_menu_stream;
                    addMenuItemIfMissing(menu, 14, titleRes);
                }
                // isPlayingCurrentTrack is true only with a bound service, so the audioService
                // calls after it cannot see null.
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    titleRes = R.string.audio_context_menu_pause;
                    addMenuItemIfMissing(menu, 16, titleRes);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    titleRes = R.string.audio_context_menu_stop;
                    addMenuItemIfMissing(menu, 17, titleRes);
                }
            } else if (audioService == null) {
                // Here isPlayingCurrentTrack returns false, so the condition short-circuits before
                // audioService is used and only Play is added.
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    titleRes = R.string.audio_context_menu_play;
                    addMenuItemIfMissing(menu, 15, titleRes);
                }
            } else {
                // Cached or non-remote item with a bound service: Play when not playing this
                // track, Pause when playing it, Stop when playing or paused on it.
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    titleRes = R.string.audio_context_menu_play;
                    addMenuItemIfMissing(menu, 15, titleRes);
                }
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    titleRes = R.string.audio_context_menu_pause;
                    addMenuItemIfMissing(menu, 16, titleRes);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    titleRes = R.string.audio_context_menu_stop;
                    addMenuItemIfMissing(menu, 17, titleRes);
                }
            }
            // Rewind is offered only when the seek bar exists and is past position 0.
            boolean shouldAddRewind = seekBar != null;
            if (shouldAddRewind) {
                int progress = seekBar.getProgress();
                shouldAddRewind = progress > 0;
            }
            if (shouldAddRewind) {
                titleRes = R.string.audio_context_menu_rewind;
                addMenuItemIfMissing(menu, 18, titleRes);
            }
            // Delete is offered whenever a cached copy of the file exists.
            boolean canDelete = cacheService.isDownloaded(getCurrentFile());
            if (canDelete) {
                titleRes = R.string.audio_context_menu_delete;
                addMenuItemIfMissing(menu, 19, titleRes);
            }
        }
    }

    // Item ids are the ones added in onCreateContextMenu
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Cases 14 and 15, and case 11 when an item exists, break out of the switch to log a Play
        // event; the other cases return directly.
        int itemId = item.getItemId();
        PlayMode playMode;
        switch (itemId) {
            case 11: {
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        // Each download-and-play request gets a fresh id for its PendingIntent,
                        // which carries playlist, track index and title so playback can be started
                        // when the download finishes.
                        int downloadRequestId = IdGenerator.nextId();
                        PendingIntent downloadIntent = Podcast_1609609710_f57094e97c.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, downloadRequestId);

                        // With a bound cache service the download is requested directly. Otherwise
                        // a DOWNLOAD intent with AUTOPLAY and the pending intent starts the
                        // service.
                        if (cacheService != null) {
                            String url = getCurrentFile();
                            cacheService.download(url, false, true, downloadIntent);
                        } else {
                            Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            String url = getCurrentFile();
                            intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", url);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", downloadIntent);
                            startService(intent);
                        }
                        break;
                    }
                }
                return true;
            }
            case 12: {
                if (cacheService != null) {
                    String url = getCurrentFile();
                    boolean autoplay = false;
                    // A plain download: autoplay false means the file is only cached.
                    cacheService.downloadAndAutoplay(url, autoplay);
                } else {
                    Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    String url = getCurrentFile();
                    intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", url);
                    boolean autoplay = false;
                    intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", autoplay);
                    startService(intent);
                }
                return true;
            }
            case 13: {
                if (cacheService != null) {
                    String url = getCurrentFile();
                    cacheService.cancelDownload(url);
                }
                return true;
            }
            // Stream always plays in STREAM mode, whatever the preference says.
            case 14:
                playMode = PlayMode.STREAM;
                playTrack(playMode);
                break;
            // Play uses the preferred mode, which may download first.
            case 15:
                playMode = this.playMode;
                playTrack(playMode);
                break;
            case 16:
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            case 17: {
                if (isPlaylistActive()) {
                    Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            }
            case 18: {
                if (isPlaylistActive()) {
                    // Rewinding also zeroes the cached position of the playlist's current item,
                    // and the bar is reset only if the service is on the shown track.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            String file = currentItem.uri;
                            cacheService.setProgress(file, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        boolean isCurrentTrack = isPlayingCurrentTrack();
                        if (isCurrentTrack) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            }
            case 19: {
                if (cacheService != null) {
                    String url = getCurrentFile();
                    cacheService.deleteCache(url);
                } else {
                    Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    String url = getCurrentFile();
                    intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", url);
                    startService(intent);
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Reached only from the cases that break; it records the same Play event as the play
        // button.
        getActivityTitleForAnalytics();
        String activityType = "Podcast Episode";
        String eventName = "Play";
        String eventTag = "Podcast_1609609710_f57094e97c";
        Analytics.logEvent(activityType, eventName, eventTag);
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Title used by the base class in analytics, from this podcast's activity-title string.
        return getString(R.string.Podcast_1609609710_f57094e97c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // Returns false, so the base class does not apply a custom window colour here.
        boolean handle = false;
        return handle;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource rather than code.
        Resources res = getResources();
        int arrayId = R.array.activity_000_classes;
        return res.getStringArray(arrayId);
    }

    @Override
    protected boolean isDetailActivity() {
        // Returns true to mark this as a detail screen reached from a list.
        boolean isDetail = true;
        return isDetail;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Last toolbar background received from onToolbarSwatchReady, applied to the controls and
     * header.
     */
    private int toolbarColor;

    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        // A background of -1 leaves both layouts unchanged; the text colour always reaches
        // applyTintColor, where -1 means use the theme.
        boolean hasBgColor = bgColor != -1;
        if (hasBgColor) {
            toolbarColor = bgColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            boolean hasMusicControls = musicControls != null;
            if (hasMusicControls) {
                musicControls.setBackgroundColor(toolbarColor);
            }

            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            boolean hasEpisodeHeader = episodeHeader != null;
            if (hasEpisodeHeader) {
                episodeHeader.setBackgroundColor(toolbarColor);
            }
        }
        applyTintColor(textColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listeners and both service connections are created here, before onStart binds with
        // them. Afterwards the controls stub is inflated, the buttons wired, resourceId resolved,
        // the track restored or read from the intent, the ad loaded and the volume keys routed to
        // music.
        super.onCreate(savedInstanceState);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        this.broadcastManager = broadcastManager;

        this.playClickListener = new PlayClickListener();
        this.pauseClickListener = new PauseClickListener();

        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder binder) {
                // The binder carries a reference to the service; a null result ends here without
                // marking the connection bound.
                ServiceBinder serviceBinder = (ServiceBinder) binder;
                AudioService service = (AudioService) serviceBinder.serviceReference.get();
                audioService = service;

                boolean hasService = service != null;
                if (!hasService) {
                    return;
                }

                audioBound = true;
                // Syncs the bar first so a track already playing shows its position at once.
                setupSeekBar();

                boolean hasPlaylist = playlist != null;
                if (hasPlaylist) {
                    Playlist servicePlaylist = service.getPlaylist();

                    // An empty or missing service playlist is replaced by this one.
                    boolean hasServicePlaylist = servicePlaylist != null && servicePlaylist.size() != 0;
                    if (hasServicePlaylist) {
                        boolean isSamePlaylist = playlist.matches(servicePlaylist);
                        if (isSamePlaylist) {
                            // Adopting the service's instance makes later getCurrentIndex calls
                            // see the service's current track.
                            playlist = servicePlaylist;
                        } else {
                            boolean isPreparing = servicePlaylist.state == AudioService.PlaybackState.Preparing;
                            boolean isPlaying = servicePlaylist.state == AudioService.PlaybackState.Playing;
                            boolean isPaused = servicePlaylist.state == AudioService.PlaybackState.Paused;

                            // A different playlist that is preparing, playing or paused is left in
                            // place so its playback is not replaced; only an idle one is
                            // overwritten with this screen's list.
                            boolean shouldUpdate = !isPreparing && !isPlaying && !isPaused;
                            if (shouldUpdate) {
                                AudioService serviceRef2 = audioService;
                                Playlist sourcePlaylist = playlist;
                                serviceRef2.setPlaylist(sourcePlaylist);
                                int playerType = 2;
                                audioService.playerType = playerType;
                            }
                        }
                    } else {
                        AudioService serviceRef = audioService;
                        Playlist sourcePlaylist = playlist;
                        serviceRef.setPlaylist(sourcePlaylist);
                        int playerType = 2;
                        audioService.playerType = playerType;
                    }
                    // The goto-current-track item depends on the playlist just reconciled.
                    supportInvalidateOptionsMenu();

                    AudioService service2 = audioService;
                    boolean isServiceNull = service2 == null;
                    if (!isServiceNull) {
                        int currentIndex = playlist.getCurrentIndex();
                        boolean sameIndex = currentIndex == trackIndex;

                        AudioService.PlaybackState state = audioService.getState();
                        boolean isPausedState = state == AudioService.PlaybackState.Paused;

                        // A service paused on this same track makes the time blink, as a Paused
                        // broadcast would.
                        if (sameIndex && isPausedState) {
                            AudioItem currentItem = playlist.getCurrentItem();

                            boolean hasCurrentItem = currentItem != null;
                            if (hasCurrentItem) {
                                AudioItem serviceItem = audioService.getCurrentItem();
                                boolean isSameItem = currentItem.isSameAs(serviceItem);

                                if (isSameItem) {
                                    startBlinking();
                                }
                            }
                        }
                    }
                } else {
                    // No local playlist yet: restores the service's playlist when it was made by
                    // this player type for this activity class.
                    Playlist servicePlaylist = service.getPlaylist();

                    int playerType = 0;
                    boolean shouldRestore = false;

                    boolean hasServicePlaylist = servicePlaylist != null;
                    if (hasServicePlaylist) {
                        boolean isNonEmpty = servicePlaylist.size() > 0;
                        if (isNonEmpty) {
                            playerType = audioService.getPlayerType();
                            boolean isAudioType = playerType == 2;
                            if (isAudioType) {
                                String localClassName = getClass().getName();

                                String playlistClassName = servicePlaylist.className;
                                // A match is either the exact class name or this class name
                                // containing the playlist's classNameHint.
                                boolean classNameMatches = localClassName.equals(playlistClassName);

                                if (classNameMatches) {
                                    shouldRestore = true;
                                } else {
                                    String classNameFragment = servicePlaylist.classNameHint;
                                    boolean fragmentMatches = localClassName.contains(classNameFragment);
                                    if (fragmentMatches) {
                                        shouldRestore = true;
                                    }
                                }
                            }
                        }
                    }

                    if (shouldRestore) {
                        playlist = servicePlaylist;
                        int index = playlist.getCurrentIndex();
                        // Shows whichever track the service is currently on.
                        loadTrack(index);
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                // The connection is dropped without a bind request being cleared, so onStart will
                // not bind again until onStop resets bindRequested.
                audioBound = false;
                audioService = null;
            }
        };

        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder binder) {
                ServiceBinder serviceBinder = (ServiceBinder) binder;
                AudioCacheService service = (AudioCacheService) serviceBinder.serviceReference.get();
                cacheService = service;
                cacheServiceBound = true;

                boolean hasService = service != null;
                if (!hasService) {
                    return;
                }

                // Selects the shared audio cache file and merges this podcast's own cache file
                // into it; onStart repeats the pair when already bound, and the LOADED receiver
                // reacts to either name.
                cacheService.selectCache("audio_cache.dat");
                String podcastCacheFile = "Podcast_1609609710_f57094e97c_cache.dat";
                cacheService.loadAndMerge(podcastCacheFile);

                boolean hasPlaylist = playlist != null;
                if (!hasPlaylist) {
                    return;
                }

                int index = trackIndex;
                AudioItem currentItem = playlist.getItem(index);
                boolean hasCurrentItem = currentItem != null;
                if (hasCurrentItem) {
                    String file = currentItem.uri;
                    updateCacheStatus(file);

                    AudioService serviceRef = audioService;

                    // When the audio service is on this track its position is current, so the
                    // cached position is restored only when it is not.
                    boolean shouldUseAudioService = false;
                    if (serviceRef != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        Playlist localPlaylist = playlist;
                        boolean isSameList = localPlaylist.matches(servicePlaylist);

                        int serviceIndex = audioService.currentIndex;
                        boolean isSameTrack = serviceIndex == trackIndex;

                        shouldUseAudioService = isSameList && isSameTrack;
                    }

                    boolean needsSync = !shouldUseAudioService;
                    if (needsSync) {
                        updateCachedProgress(file);
                    }
                }

                // Menu items can only be decided now that cache status is available.
                updateOptionsMenuItems();
            }

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                cacheServiceBound = false;
                cacheService = null;
            }
        };

        setToolbarTitle(R.string.Podcast_1609609710_f57094e97c_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        boolean hasViewStub = viewStub != null;
        if (hasViewStub) {
            int episodeControlsLayout = R.layout.episode_controls;
            viewStub.setLayoutResource(episodeControlsLayout);
            int noId = -1;
            // ViewStub with inflated id -1 keeps the inflated layout's own root id instead of
            // overriding it.
            viewStub.setInflatedId(noId);
            View inflated = viewStub.inflate();
            boolean hasInflated = inflated != null;
            if (!hasInflated) {
                int gone = View.GONE;
                viewStub.setVisibility(gone);
            }
        }

        boolean hasPlayButton = playButton != null;
        if (!hasPlayButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        hasPlayButton = playButton != null;
        if (hasPlayButton) {
            playButton.setOnClickListener(playClickListener);
            // Long-press on play, pause or the buttons container opens the context menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        boolean hasPauseButton = pauseButton != null;
        if (!hasPauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        hasPauseButton = pauseButton != null;
        if (hasPauseButton) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        boolean hasButtonsView = buttonsView != null;
        if (!hasButtonsView) {
            buttonsView = findViewById(R.id.buttons);
        }
        hasButtonsView = buttonsView != null;
        if (hasButtonsView) {
            registerForContextMenu(buttonsView);
        }

        int resId = resourceId;
        // resourceId is resolved only once, from this podcast's qualified name.
        boolean needsResource = resId == -1;
        if (needsResource) {
            int resolvedId = ColorResolver.getIndex(this, "quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c");
            resourceId = resolvedId;
        }

        boolean hasSavedState = savedInstanceState != null;
        if (hasSavedState) {
            // Restores trackIndex from the Track key; onStart calls loadTrack with it once the
            // playlist is fetched.
            int savedTrack = savedInstanceState.getInt("Track");
            trackIndex = savedTrack;

            boolean hasPlaylist = playlist != null;
            boolean validTrack = trackIndex != -1;
            if (hasPlaylist && validTrack) {
                int index = savedTrack;
                loadTrack(index);
            }
        }

        boolean needsIntentHandling = playlist != null;
        int currentIndex = trackIndex;
        needsIntentHandling = needsIntentHandling && currentIndex == -1;
        if (needsIntentHandling) {
            Intent intent = getIntent();
            boolean hasIntent = intent != null;
            if (hasIntent) {
                // The intent uses the plain TRACK_INDEX key, unlike the package-prefixed keys of
                // service intents.
                int intentIndex = intent.getIntExtra("TRACK_INDEX", -1);
                Playlist current = Podcast_1609609710_f57094e97c_PlaylistManager.getCurrentPlaylist();
                playlist = current;
                int index = intentIndex;
                loadTrack(index);
            }
        }

        int layoutId = R.id.contentAdLayout;
        LinearLayout adLayout = (LinearLayout) findViewById(layoutId);
        // The content ad is requested here and again whenever the base class calls
        // onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout, AdConfig.AdPosition.CONTENT, false);

        int streamMusic = AudioManager.STREAM_MUSIC;
        // Volume keys on this screen change the music stream rather than the ringer.
        setVolumeControlStream(streamMusic);

        // -1 asks applyTintColor to take the colour from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyTintColor(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        // Requests the same content ad into the same layout as onCreate.
        super.onDelayedAdLoad();
        int layoutId = R.id.contentAdLayout;
        LinearLayout adLayout = (LinearLayout) findViewById(layoutId);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        boolean hasIntent = intent != null;
        if (hasIntent) {
            setIntent(intent);
            Playlist current = Podcast_1609609710_f57094e97c_PlaylistManager.getCurrentPlaylist();
            boolean hasPlaylist = current != null;
            if (hasPlaylist) {
                playlist = current;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            boolean hasTrack = trackIndex != -1;
            if (hasTrack) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        int menuResId = R.menu.podcast_episode_options_menu;
        inflater.inflate(menuResId, menu);

        int gotoId = R.id.goto_current_track;
        gotoCurrentTrackItem = menu.findItem(gotoId);
        int downloadId = R.id.download;
        downloadItem = menu.findItem(downloadId);
        int cancelId = R.id.cancel_download;
        cancelDownloadItem = menu.findItem(cancelId);
        int deleteId = R.id.delete;
        deleteItem = menu.findItem(deleteId);

        // Share is shown only when enabled; otherwise it is removed from the menu altogether.
        if (shareEnabled) {
            int shareId = R.id.share;
            MenuItem shareItem = menu.findItem(shareId);
            boolean hasShareItem = shareItem != null;
            if (hasShareItem) {
                shareItem.setShowAsAction(2);
                shareItem.setShowAsAction(2);
                int shareIconId = R.drawable.ic_share_black_24dp;
                shareItem.setIcon(shareIconId);
            }
        } else {
            int shareId = R.id.share;
            menu.removeItem(shareId);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Delete goes to the bound cache service, or through a DELETE intent that starts it.
            case R.id.delete: {
                boolean hasCacheService = cacheService != null;
                if (hasCacheService) {
                    String file = getCurrentFile();
                    cacheService.deleteCache(file);
                } else {
                    Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    String file = getCurrentFile();
                    intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", file);
                    startService(intent);
                }
                return true;
            }
            case R.id.download: {
                boolean hasCache = cacheService != null;
                if (hasCache) {
                    String url = getCurrentFile();
                    boolean autoplay = false;
                    cacheService.downloadAndAutoplay(url, autoplay);
                } else {
                    Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    String url = getCurrentFile();
                    intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", url);
                    boolean autoplay = false;
                    intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", autoplay);
                    startService(intent);
                }
                return true;
            }
            case R.id.cancel_download: {
                boolean hasCacheForCancel = cacheService != null;
                if (hasCacheForCancel) {
                    String url = getCurrentFile();
                    cacheService.cancelDownload(url);
                }
                return true;
            }
            case R.id.goto_current_track: {
                // Loads the playlist's current track. Without a playlist the toast is
                // error_no_playlist; with current index -1 it is no_current_track.
                int toastMessage = R.string.error_no_playlist;
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    boolean hasCurrent = currentIndex != -1;
                    if (hasCurrent) {
                        loadTrack(currentIndex);
                        return true;
                    } else {
                        toastMessage = R.string.no_current_track;
                    }
                }
                int duration = Toast.LENGTH_LONG;
                Toast.makeText(this, toastMessage, duration).show();
                return true;
            }
            case R.id.share: {
                // Without a playlist the activity title is shared; without an item at trackIndex
                // the shared title is empty.
                String title = getTitle().toString();
                boolean hasPlaylist = playlist != null;
                if (hasPlaylist) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    boolean hasItem = currentItem != null;
                    if (hasItem) {
                        String songTitle = currentItem.title;
                        String presenter = currentItem.album;
                        String host = currentItem.artist;
                        String date = currentItem.date;

                        boolean hasPresenter = presenter != null && presenter.length() > 0;
                        boolean hasHost = host != null && host.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        // Album, artist and date form a parenthesised suffix. For example, title
                        // Ep 5 with album A, artist B and a parseable date gives Ep 5 (A, B,
                        // <date>), and an unparseable date is left out.
                        boolean hasMeta = hasPresenter || hasHost || hasDate;

                        if (hasMeta) {
                            StringBuilder builder = new StringBuilder();
                            String prefix = songTitle + " (";
                            builder.append(prefix);

                            if (hasPresenter) {
                                builder.append(presenter);
                                if (hasHost) {
                                    String hostLabel = ", ";
                                    builder.append(hostLabel);
                                    builder.append(host);
                                }
                                if (hasDate) {
                                    Date parsed = DateParser.parse(date);
                                    boolean parsedOk = parsed != null;
                                    if (parsedOk) {
                                        String comma = ", ";
                                        builder.append(comma);
                                        long ms = parsed.getTime();
                                        // Shows only the date, with month and weekday abbreviated.
                                        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                                        String dateLabel = DateUtils.formatDateTime(this, ms, flags);
                                        builder.append(dateLabel);
                                    }
                                }
                            } else if (hasHost) {
                                builder.append(host);
                                if (hasDate) {
                                    Date parsed = DateParser.parse(date);
                                    boolean parsedOk = parsed != null;
                                    if (parsedOk) {
                                        String comma = ", ";
                                        builder.append(comma);
                                        long ms = parsed.getTime();
                                        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                                        String dateLabel = DateUtils.formatDateTime(this, ms, flags);
                                        builder.append(dateLabel);
                                    }
                                }
                            } else if (hasDate) {
                                Date parsed = DateParser.parse(date);
                                boolean parsedOk = parsed != null;
                                if (parsedOk) {
                                    long ms = parsed.getTime();
                                    int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                                    String dateLabel = DateUtils.formatDateTime(this, ms, flags);
                                    builder.append(dateLabel);
                                }
                            }

                            String closing = ")";
                            builder.append(closing);
                            songTitle = builder.toString();
                        }
                        // The file URI follows the title after one space, e.g. Ep 5 (A) followed
                        // by the URI.
                        StringBuilder shareBuilder = new StringBuilder();
                        shareBuilder.append(songTitle);
                        String space = " ";
                        shareBuilder.append(space);

                        String shareUrl = currentItem.uri;
                        shareBuilder.append(shareUrl);
                        title = shareBuilder.toString();
                    } else {
                        title = "";
                    }
                }

                // Plain-text ACTION_SEND opens the system share chooser or handler with the
                // listening_to message.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String mimeType = "text/plain";
                shareIntent.setType(mimeType);
                String extraKey = Intent.EXTRA_TEXT;
                int messageResId = R.string.listening_to;
                String text = getString(messageResId, title);
                shareIntent.putExtra(extraKey, text);
                startActivity(shareIntent);
                return true;
            }
            case R.id.preferences: {
                Intent prefIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefIntent);
                return true;
            }
            case R.id.rewind: {
                // Same as context entry 18: the service and cached position go to 0, and the bar
                // only when the service is on this track.
                boolean canRewind = isPlaylistActive();
                if (canRewind) {
                    audioService.seekTo(0);
                    boolean hasCacheService = cacheService != null;
                    if (hasCacheService) {
                        boolean hasPlaylist = playlist != null;
                        if (hasPlaylist) {
                            AudioItem currentItem = playlist.getCurrentItem();
                            boolean hasItem = currentItem != null;
                            if (hasItem) {
                                String file = currentItem.uri;
                                cacheService.setProgress(file, 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        boolean isCurrentTrack = isPlayingCurrentTrack();
                        if (isCurrentTrack) {
                            seekBar.setProgress(0);
                            String zeroTime = "0:00";
                            setCurrentTime(zeroTime);
                        }
                    }
                }
                return true;
            }
            case R.id.stop: {
                // Stop is sent only when the service holds this playlist.
                boolean canStop = isPlaylistActive();
                if (canStop) {
                    Intent stopIntent = new Intent("quotes.of.buddha.dubapps.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasGoto = gotoCurrentTrackItem != null;
        if (hasGoto) {
            boolean hasPlaylist = playlist != null && audioService != null;
            if (hasPlaylist) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSameList = playlist.matches(servicePlaylist);
                int currentIndex = playlist.getCurrentIndex();

                boolean canShowGoto = isSameList && currentIndex != -1 && currentIndex != trackIndex;
                gotoCurrentTrackItem.setVisible(canShowGoto);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        // The cache items require downloads enabled, a bound cache service and a playlist;
        // otherwise all three are hidden.
        boolean isDownloadEnabled = downloadEnabled;
        boolean hasCacheService = cacheService != null;
        boolean hasPlaylist = playlist != null;
        if (isDownloadEnabled && hasCacheService && hasPlaylist) {
            String file = getCurrentFile();
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean hasItem = currentItem != null;
            boolean isDownloadable = false;
            if (hasItem) {
                isDownloadable = currentItem.isRemote();
            }

            boolean isNotDownloaded = isDownloadable && !cacheService.isDownloaded(file);
            boolean shouldShowDownload = isNotDownloaded;

            if (downloadItem != null) {
                boolean canShow = shouldShowDownload;
                boolean canDownloadIt = canShow && canDownload(file);
                downloadItem.setVisible(canDownloadIt);
            }
            if (cancelDownloadItem != null) {
                boolean canShow = shouldShowDownload;
                // Unlike updateOptionsMenuItems, cancel here also covers a queued file.
                boolean isQueued = canShow && isQueuedOrDownloading(file);
                cancelDownloadItem.setVisible(isQueued);
            }
            if (deleteItem != null) {
                boolean isDownloaded = cacheService.isDownloaded(getCurrentFile());
                deleteItem.setVisible(isDownloaded);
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only trackIndex is saved; the playlist is fetched again from the playlist manager in
        // onStart.
        super.onSaveInstanceState(outState);
        String trackKey = "Track";
        outState.putInt(trackKey, trackIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean needsPlaylist = playlist == null;
        if (needsPlaylist) {
            // The playlist comes from the shared playlist manager only when this activity has none
            // yet.
            playlist = Podcast_1609609710_f57094e97c_PlaylistManager.getCurrentPlaylist();
        }

        boolean hasPlaylist = playlist != null;
        if (hasPlaylist) {
            // A track already chosen, from saved state or an earlier start, is reloaded; otherwise
            // the intent's TRACK_INDEX is used.
            boolean needsTrackLoad = trackIndex != -1;
            if (needsTrackLoad) {
                int index = trackIndex;
                loadTrack(index);
            } else {
                Intent intent = getIntent();
                boolean hasIntent = intent != null;
                if (hasIntent) {
                    int intentTrack = intent.getIntExtra("TRACK_INDEX", -1);
                    boolean hasTrackInIntent = intentTrack != -1;
                    if (hasTrackInIntent) {
                        loadTrack(intentTrack);
                    }
                }
            }
        }

        PlayMode preferredMode = PodcastPreferences.getPlayMode(this);
        playMode = preferredMode;

        // The audio service is only bound here, with START and player type 2, and not started;
        // playTrack starts it when something is played.
        boolean needsBind = !audioBound && !bindRequested;
        if (needsBind) {
            bindRequested = true;
            Intent startIntent = new Intent("quotes.of.buddha.dubapps.audio.action.START", null, getApplicationContext(), AudioService.class);
            int playerType = 2;
            startIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", playerType);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, with BIND_IMPORTANT raising its priority
        // while this screen is bound.
        boolean needsCacheBind = !cacheServiceBound && !cacheServiceRequested;
        if (needsCacheBind) {
            cacheServiceRequested = true;
            Intent cacheIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            int bindFlags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
            bindService(cacheIntent, cacheServiceConnection, bindFlags);
        } else {
            // A bind already pending or established is not repeated; a connected service just
            // reselects and merges the two cache files.
            boolean hasCacheService = cacheServiceBound && cacheService != null;
            if (hasCacheService) {
                cacheService.selectCache("audio_cache.dat");
                String podcastCacheFile = "Podcast_1609609710_f57094e97c_cache.dat";
                cacheService.loadAndMerge(podcastCacheFile);
            }
        }

        // Each receiver is registered at most once, guarded by its field, which onStop clears
        // after unregistering.
        boolean needsAudioReceiver = audioReceiver == null;
        if (needsAudioReceiver) {
            IntentFilter filter = new IntentFilter();
            String stateAction = "quotes.of.buddha.dubapps.broadcast.STATE_CHANGED";
            filter.addAction(stateAction);
            String noteAction = "quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED";
            filter.addAction(noteAction);
            String positionAction = "quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED";
            filter.addAction(positionAction);
            String trackAction = "quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED";
            filter.addAction(trackAction);
            String errorAction = "quotes.of.buddha.dubapps.broadcast.ERROR";
            filter.addAction(errorAction);
            String defaultCategory = "android.intent.category.DEFAULT";
            // Intent filter matching requires every category of an incoming intent to be in the
            // filter, so adding DEFAULT lets intents carrying that category match.
            filter.addCategory(defaultCategory);
            audioReceiver = new AudioServiceReceiver();
            boolean hasReceiver = audioReceiver != null;
            if (hasReceiver) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        boolean needsDownloadReceiver = downloadReceiver == null;
        if (needsDownloadReceiver) {
            IntentFilter filter = new IntentFilter();
            String downloadedAction = "quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADED";
            filter.addAction(downloadedAction);
            String progressAction = "quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS";
            filter.addAction(progressAction);
            String cancelledAction = "quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED";
            filter.addAction(cancelledAction);
            String errorAction = "quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR";
            filter.addAction(errorAction);
            String defaultCategory = "android.intent.category.DEFAULT";
            filter.addCategory(defaultCategory);
            downloadReceiver = new FileDownloaderReceiver();
            boolean hasReceiver = downloadReceiver != null;
            if (hasReceiver) {
                broadcastManager.registerReceiver(downloadReceiver, filter);
            }
        }

        boolean needsCacheReceiver = cacheReceiver == null;
        if (needsCacheReceiver) {
            IntentFilter filter = new IntentFilter();
            String downloadedAction = "quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED";
            filter.addAction(downloadedAction);
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING");
            String statusAction = "quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE";
            filter.addAction(statusAction);
            String cachedAction = "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE";
            filter.addAction(cachedAction);
            String deletedAction = "quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED";
            filter.addAction(deletedAction);
            String cancelledAction = "quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED";
            filter.addAction(cancelledAction);
            String errorAction = "quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR";
            filter.addAction(errorAction);
            String defaultCategory = "android.intent.category.DEFAULT";
            filter.addCategory(defaultCategory);
            cacheReceiver = new AudioCacheServiceReceiver();
            boolean hasReceiver = cacheReceiver != null;
            if (hasReceiver) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        // Does nothing while audioService is still null; the connection callback calls
        // setupSeekBar again once bound.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService cacheServiceResolved = cacheService;
        // Runs before unbinding so the cache state is saved while cacheService is still
        // referenced; it receives null when the service never connected.
        AudioCacheService.requestSave(this, cacheServiceResolved);

        // Unbinds also when a bind was requested but not yet connected, then resets the flags so
        // the next onStart binds again.
        boolean shouldUnbind = audioBound || bindRequested;
        if (shouldUnbind) {
            ServiceConnection connection = audioServiceConnection;
            unbindService(connection);
            audioBound = false;
            bindRequested = false;
            audioService = null;
        }

        shouldUnbind = cacheServiceBound;
        if (shouldUnbind) {
            ServiceConnection connection = cacheServiceConnection;
            unbindService(connection);
            cacheServiceBound = false;
            cacheServiceRequested = false;
            cacheService = null;
        }

        boolean hasReceiver = audioReceiver != null;
        if (hasReceiver) {
            LocalBroadcastManager manager = broadcastManager;
            BroadcastReceiver receiver = audioReceiver;
            manager.unregisterReceiver(receiver);
            audioReceiver = null;
        }

        hasReceiver = downloadReceiver != null;
        if (hasReceiver) {
            LocalBroadcastManager manager = broadcastManager;
            BroadcastReceiver receiver = downloadReceiver;
            manager.unregisterReceiver(receiver);
            downloadReceiver = null;
        }

        hasReceiver = cacheReceiver != null;
        if (hasReceiver) {
            LocalBroadcastManager manager = broadcastManager;
            BroadcastReceiver receiver = cacheReceiver;
            manager.unregisterReceiver(receiver);
            cacheReceiver = null;
        }

        // The cached views are dropped so the helpers look them up again after restart.
        this.statusText = null;
        this.seekBar = null;
    }

    /**
     * False without a cache service or when the status is QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING; for example NONE, CANCELLED or ERROR return true.
     */
    private boolean canDownload(String file) {
        if (cacheService == null) {
            return false;
        }

        CacheItem.CacheState status = cacheService.getStatus(file);
        boolean isQueued = status == CacheItem.CacheState.QUEUED;
        boolean isDownloading = status == CacheItem.CacheState.DOWNLOADING;
        boolean isDownloaded = status == CacheItem.CacheState.DOWNLOADED;
        boolean isPlaying = status == CacheItem.CacheState.PLAYING;
        
        boolean result = !isQueued && !isDownloading && !isDownloaded && !isPlaying;
        return result;
    }

    /**
     * True for QUEUED or DOWNLOADING; used where a cancel option should cover waiting downloads as
     * well.
     */
    private boolean isQueuedOrDownloading(String file) {
        if (cacheService == null) {
            return false;
        }

        CacheItem.CacheState status = cacheService.getStatus(file);
        boolean isQueued = status == CacheItem.CacheState.QUEUED;
        boolean isDownloading = status == CacheItem.CacheState.DOWNLOADING;
        
        boolean result = isQueued || isDownloading;
        return result;
    }

    /**
     * True only for DOWNLOADING, so a queued file does not count.
     */
    private boolean isDownloading(String file) {
        if (cacheService == null) {
            return false;
        }

        CacheItem.CacheState status = cacheService.getStatus(file);
        boolean result = status == CacheItem.CacheState.DOWNLOADING;
        return result;
    }

    /**
     * NONE when the cache service is unbound, which loadTrack treats as not downloading.
     */
    private CacheItem.CacheState getCacheStatus(String file) {
        CacheItem.CacheState status = CacheItem.CacheState.NONE;
        boolean hasCacheService = cacheService != null;
        if (hasCacheService) {
            status = cacheService.getStatus(file);
        }
        return status;
    }

    /**
     * True when the service holds a matching playlist and its currentIndex equals trackIndex; it
     * does not check whether anything is actually playing.
     */
    private boolean isPlayingCurrentTrack() {
        boolean hasService = audioService != null && playlist != null;
        if (hasService) {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean isSamePlaylist = playlist.matches(servicePlaylist);
            if (isSamePlaylist) {
                int serviceIndex = audioService.currentIndex;
                boolean isSameTrack = serviceIndex == trackIndex;
                if (isSameTrack) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the playlist's own current index with trackIndex; after the service's instance is
     * adopted, that index follows the service.
     */
    private boolean isCurrentTrack() {
        boolean hasPlaylist = playlist != null;
        if (hasPlaylist) {
            int currentIndex = playlist.getCurrentIndex();
            boolean isSameTrack = currentIndex == trackIndex;
            if (isSameTrack) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty file never matches, so an empty extra cannot match the empty string
     * getCurrentFile returns when there is no item.
     */
    private boolean isCurrentFile(String file) {
        boolean hasFile = file != null && file.length() > 0;
        if (hasFile) {
            String currentFile = getCurrentFile();
            boolean matches = file.equals(currentFile);
            return matches;
        }
        return false;
    }

    /**
     * Returns "" rather than null when there is no playlist or item, so callers can call equals on
     * it and receivers can reject empty URIs first.
     */
    private String getCurrentFile() {
        boolean hasPlaylist = playlist != null;
        if (hasPlaylist) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean hasItem = currentItem != null;
            if (hasItem) {
                return currentItem.uri;
            }
        }
        return "";
    }

    /**
     * The start position for play requests; 0 when the layout has no seek bar.
     */
    private int getSeekProgress() {
        boolean hasSeekBar = getSeekBar() != null;
        if (hasSeekBar) {
            int progress = seekBar.getProgress();
            return progress;
        }
        return 0;
    }

    /**
     * Visible when a track is shown, the service holds this playlist and the playlist's current
     * index differs from the shown track. The menu is invalidated only on a change.
     */
    private void updateGotoCurrentTrackItem() {
        boolean hasGotoItem = gotoCurrentTrackItem != null;
        if (hasGotoItem) {
            boolean isVisible = gotoCurrentTrackItem.isVisible();
            
            boolean shouldBeVisible = false;
            boolean hasService = audioService != null && trackIndex != -1;
            if (hasService) {
                boolean isPlaylistActive = isPlaylistActive();
                boolean isCurrentTrack = isCurrentTrack();
                boolean isNotCurrentTrack = !isCurrentTrack;
                shouldBeVisible = isPlaylistActive && isNotCurrentTrack;
            }

            boolean stateChanged = isVisible != shouldBeVisible;
            if (stateChanged) {
                gotoCurrentTrackItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Only a positive cached position is applied; 0 or no entry leaves the bar and time as they
     * are, unlike setupSeekBar, which resets them.
     */
    private void updateCachedProgress(String filePath) {
        boolean hasCacheService = cacheService != null;
        if (hasCacheService) {
            int cachedProgress = cacheService.getProgress(filePath);
            boolean hasProgress = cachedProgress > 0;

            if (hasProgress && getSeekBar() != null) {
                seekBar.setProgress(cachedProgress);
                String timeText = TimeFormat.formatMillis(cachedProgress);
                setCurrentTime(timeText);
            }
        }
    }

    /**
     * Looks the status view up lazily and sets free text such as buffering, byte progress or error
     * messages.
     */
    private void setStatusText(String text) {
        boolean hasStatusText = statusText != null;
        if (!hasStatusText) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        hasStatusText = statusText != null;
        if (hasStatusText) {
            statusText.setText(text);
        }
    }

    /**
     * Sets the download bar GONE if the layout has one.
     */
    private void hideDownloadProgress() {
        boolean hasProgress = downloadProgress != null;
        if (!hasProgress) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }

        hasProgress = downloadProgress != null;
        if (hasProgress) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the service's current state with the same mapping as the STATE_CHANGED receiver, but
     * without its player-type and item checks; does nothing while unbound.
     */
    private void syncWithService() {
        if (audioService == null) { return; }

        boolean isPlaying = audioService.isPlaying();
        updatePlayPauseButtons(isPlaying);

        AudioService.PlaybackState state = audioService.getState();
        if (state == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            stopBlinking();
            String currentFile = getCurrentFile();
            CacheItem.CacheState fallback = CacheItem.CacheState.PLAYING;
            CacheItem.CacheState status = resolveCacheStatus(currentFile, fallback);
            setStatusFromCache(status);
        } else if (state == AudioService.PlaybackState.Paused) {
            startBlinking();
            CacheItem.CacheState status = CacheItem.CacheState.PAUSED;
            setStatusFromCache(status);
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetProgress();
            stopBlinking();
            String currentFile = getCurrentFile();
            CacheItem.CacheState fallback = CacheItem.CacheState.STOPPED;
            CacheItem.CacheState status = resolveCacheStatus(currentFile, fallback);
            setStatusFromCache(status);
        } else if (state == AudioService.PlaybackState.Preparing) {
            stopBlinking();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isRemote()) {
                    boolean isDownloaded = cacheService != null && cacheService.isDownloaded(item.uri);
                    if (!isDownloaded) {
                        String bufferingText = getString(R.string.buffering);
                        setStatusText(bufferingText);
                    }
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible, and the buttons container gets the matching click
     * listener, so a tap on it pauses while playing and plays otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean hasPlayButton = playButton != null;
        if (!hasPlayButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        boolean hasPauseButton = pauseButton != null;
        if (!hasPauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        boolean hasButtonsView = buttonsView != null;
        if (!hasButtonsView) {
            buttonsView = findViewById(R.id.buttons);
        }

        hasButtonsView = buttonsView != null;
        if (hasButtonsView) {
            boolean isPlaying2 = isPlaying;
            View.OnClickListener listener;
            if (isPlaying2) {
                listener = pauseClickListener;
            } else {
                listener = playClickListener;
            }
            buttonsView.setOnClickListener(listener);
        }

        hasPlayButton = playButton != null;
        if (hasPlayButton) {
            boolean isPlaying3 = isPlaying;
            int noButton = View.GONE;
            int yesButton = View.VISIBLE;
            int visibility = isPlaying3 ? noButton : yesButton;
            playButton.setVisibility(visibility);
        }

        hasPauseButton = pauseButton != null;
        if (hasPauseButton) {
            boolean isPlaying4 = isPlaying;
            int showPause = View.VISIBLE;
            int hidePause = View.GONE;
            int visibility = isPlaying4 ? showPause : hidePause;
            pauseButton.setVisibility(visibility);
        }
    }

    @Override
    protected void setContentView() {
        int layoutId = R.layout.audio_episode_main;
        setContentView(layoutId);
    }
}
