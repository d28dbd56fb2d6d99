/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stream, download,
 * delete, rewind or share it. In onStart the screen binds to an audio playback service and an
 * audio cache service, and registers three local broadcast receivers: player, cache and file
 * downloader. onStop undoes all of this. The receivers act only when a broadcast's URI matches
 * getCurrentFile or its track matches trackIndex, and then update the status text, seek bar,
 * buttons and menus. showTrack sets trackIndex and redraws everything. playTrack chooses between
 * playing a cached file, streaming, downloading then playing, or playing a local file directly.
 * The seek position is stored per URI in the cache, so an episode reopens where it was left.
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
 * The overrides further down (content view, toolbar flags, parent reachability, analytics names,
 * swatch colours) connect this screen to its base activity; the rest of the class is the episode
 * player itself.
 */
public class Podcast_1585598269_c900c22827_Episode extends AndromoActivity {
    /**
     * Besides the manager's playlist, this can become the very instance held by the audio service
     * (see onServiceConnected), so the service's current index is then read straight from it.
     */
    private Playlist playlist;
    /**
     * -1 means no episode is shown yet; only showTrack changes it, and only for an index that
     * yields an item; onSaveInstanceState stores it under "Track".
     */
    private int trackIndex = -1;

    /**
     * These four references are captured in onCreateOptionsMenu and stay null until the options
     * menu exists, which is why every use checks them first.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * While false, onCreateOptionsMenu removes the share item from the inflated menu instead of
     * promoting it to the toolbar.
     */
    private boolean shareEnabled = false;

    // Toggles the current time view to make it blink
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        // Each tick applies the stored visibility and then flips it, so successive ticks alternate
        // between shown and hidden.
        @Override
        public void run() {
            // timeCurrentView is only looked up lazily by setCurrentTime, so ticks before the
            // first time update do nothing.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Starts false, so the first tick after blinking begins hides the current-time text.
     */
    private boolean blinkVisible;

    /**
     * View references here are filled lazily by their setters; onStop clears statusView and
     * seekBar so they are looked up again after a restart.
     */
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView statusView;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Holds the last vibrant swatch colour from onToolbarSwatchReady, which is also painted behind
     * the controls and the episode header.
     */
    private int toolbarColor;

    /**
     * -1 means not resolved yet; onCreate replaces it with ColorResolver.getIndex for this
     * podcast, and showTrack passes it to ColorResolver.getTitle to label analytics events.
     */
    int defaultColor = -1;
    /**
     * The tint for buttons and texts: white with alpha 0xDF until applyToolbarColor replaces it
     * with a swatch or theme colour.
     */
    private int currentColor = 0xDFFFFFFF;

    /**
     * Created with the activity on the main thread, so posted runnables such as the delayed status
     * restore after a delete run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Shared by every instance of this screen; isParentReachable asks it whether the parent
     * activity can be navigated to.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    /**
     * Obtained in onCreate; the three receivers are registered through it in onStart and removed
     * in onStop, so they only get broadcasts from inside the app.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;

    //
    // Audio
    //

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Turns player broadcasts into UI changes. State changes refresh controls only for the
         * shown episode, position ticks move the seek bar and persist the position, and track
         * changes switch the displayed episode.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
                int playerType = intent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("quotes.of.buddha.dubapps.extra.CURRENT_ITEM");

                // The state is applied only when the player type is 2, the type this screen sends
                // in every PLAY intent, and the service's item is the playlist's current item that
                // this screen shows. Any other case draws the idle look: seek bar at zero, play
                // button, blinking time.
                if (playerType == 2 &&
                    playlist != null && currentItem != null &&
                    playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
                    // Enum.valueOf throws when the STATE extra is missing or not a constant name,
                    // so the service must send exact PlaybackState names.
                    onPlaybackStateChanged(AudioService.PlaybackState.valueOf(stateName));

                    // Playback starting can change whether the go-to-current-track menu item
                    // should be visible, so the menu is recomputed.
                    if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
                        updateMenu();
                    }
                } else {
                    resetSeekBar();
                    updateControls(false);
                    startBlink();
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILE");

                // Position ticks for any other file are ignored, so another episode's playback
                // never moves this seek bar.
                if(isCurrentFile(file)) {
                    int seekPosition = intent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);

                    // getSeekBar performs the lazy lookup; after it succeeds the field is safe to
                    // use directly.
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormat.formatMillis(seekPosition));
                    }
                    // Storing every tick in the cache lets restoreSeekProgress put the bar back at
                    // this spot when the episode is shown again.
                    if (audioCache != null) {
                        audioCache.setProgress(file, seekPosition);
                    }
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignore
            } else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals(action)) {
                // This local shadows the field, hence the qualified this on the next line to
                // compare against the index on screen.
                int trackIndex = intent.getIntExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", -1);

                // Redrawing is skipped when the service moved to the track already shown, which
                // avoids resetting views and logging another analytics event.
                if (trackIndex != Podcast_1585598269_c900c22827_Episode.this.trackIndex) {
                    showTrack(trackIndex);
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals(action)) {
                // Player errors only change the status while the service is bound; the status
                // label comes from CacheState.ERROR.
                if (audioService != null) {
                    setStatus(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Set when bindService is called and cleared in onStop; it stops onStart from issuing a second
     * bind while the first is still pending.
     */
    private boolean serviceBindRequested;

    private boolean serviceBound;
    /**
     * Connects to the playback service and reconciles playlists. If this screen has a playlist it
     * is handed to an idle service, or the service's equal playlist is adopted. If it has none,
     * the service's playlist is adopted when it belongs to this screen's class.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference that can yield null; in that case the method returns
            // with serviceBound still false.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            if (audioService == null) return;

            serviceBound = true;

            // Binding the seek bar first shows the service's live position before the playlist
            // logic below runs.
            bindSeekBar();

            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // An empty or absent service playlist is simply replaced, and player type 2 marks
                // the playback as coming from an episode screen.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    if (playlist.matches(servicePlaylist)) { // A service is already playing this playlist
                        playlist = servicePlaylist; // Prefer service playlist over local playlist
                    } else if (servicePlaylist.state != AudioService.PlaybackState.Preparing &&
                        servicePlaylist.state != AudioService.PlaybackState.Playing &&
                        servicePlaylist.state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

                // Menu visibility depends on audioService, which was null when the menu was last
                // prepared.
                supportInvalidateOptionsMenu();

                // When the shown episode is the service's paused item, blinking stops so the
                // paused position stays readable.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.getState() == AudioService.PlaybackState.Paused) {
                    AudioItem playlistItem = playlist.getCurrentItem();

                    if (playlistItem != null && playlistItem.isSameAs(audioService.getCurrentItem())) {
                        stopBlink();
                    }
                }
            } else {
                // Adopt the service playlist if it belongs to this activity
                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist != null && servicePlaylist.size() > 0) {
                    // The match is either an exact class name or one containing the playlist's
                    // hint. For example, a playlist whose className is this class's name is
                    // adopted and its current index is shown.
                    String episodeClassName = Podcast_1585598269_c900c22827_Episode.this.getClass().getName();

                    if (audioService.getPlayerType() == 2 && (episodeClassName.equals(servicePlaylist.className) || episodeClassName.contains(servicePlaylist.classNameHint))) {
                        playlist = servicePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Runs only when the service connection is lost; serviceBindRequested stays true, so
            // onStart does not bind again until onStop has reset it.
            serviceBound = false;
            audioService = null;
        }
    };

    private AudioService audioService;
    /**
     * Falls back to defaultValue whenever the cache is unbound or reports NONE. For example,
     * getCacheState(uri, PLAYING) yields DOWNLOADED for a downloaded file and PLAYING for an
     * unknown one.
     */
    private CacheItem.CacheState getCacheState(String fromUri, CacheItem.CacheState defaultValue) {
        CacheItem.CacheState cacheState = audioCache != null ? audioCache.getStatus(fromUri) : CacheItem.CacheState.NONE;
        return cacheState != CacheItem.CacheState.NONE ? cacheState : defaultValue;
    }

    /**
     * Unlike the two-argument form, this returns NONE rather than a caller-chosen default when the
     * cache is not bound.
     */
    private CacheItem.CacheState getCacheState(String fromUri) {
        if (audioCache != null) {
            return audioCache.getStatus(fromUri);
        }
        return CacheItem.CacheState.NONE;
    }

    /**
     * Same role as serviceBindRequested, but for the cache service binding.
     */
    private boolean audioCacheBindRequested;

    private boolean audioCacheBound;
    /**
     * Connects to the cache service, loads the cache files this screen uses, then refreshes the
     * status, seek position and menus for the shown episode.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The bound flag is set even if the reference yields null; the block below is skipped
            // in that case, and later users check audioCache themselves.
            audioCache = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();

            audioCacheBound = true;

            if (audioCache != null) {
                // The shared cache file is selected first and the podcast-specific file is merged
                // into it; onStart repeats this pair when the cache is already bound.
                audioCache.selectCache(AUDIO_CACHE_FILENAME);
                audioCache.loadAndMerge(AUDIO_CACHE_FILENAME_Podcast_1585598269_c900c22827);

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);

                    if (item != null) {
                        updateStatus(item.uri);

                        // If the service is already on this exact track, its live position (set by
                        // bindSeekBar) is kept instead of the stored one.
                        boolean isSameAsService = audioService != null && playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

                        if (!isSameAsService) {
                            restoreSeekProgress(item.uri);
                        }
                    }

                    // Download, cancel and delete visibility all depend on cache state, which was
                    // unavailable until now.
                    refreshMenuState();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioCacheBound = false;
            audioCache = null;
        }
    };

    private AudioCacheService audioCache;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Mirrors cache events for the shown episode into the status text, download bar and menus.
         * Each branch first checks that the broadcast's URI is the shown file.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");

                // Only loads of the two cache files selected in onServiceConnected and onStart
                // affect this screen.
                if (filename != null && (filename.equals(AUDIO_CACHE_FILENAME) || filename.equals(AUDIO_CACHE_FILENAME_Podcast_1585598269_c900c22827))) {
                    refreshMenuState();
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

                // getCurrentFile returns an empty string when no episode is shown, so rejecting
                // empty URIs keeps such broadcasts from ever matching.
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        refreshMenuState();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                       "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        // A finished or already-cached download hides the bar, recomputes menus,
                        // shows DOWNLOADED and records it in the cache together with the player's
                        // position when one is known.
                        hideDownloadProgress();
                        refreshMenuState();
                        setStatus(CacheItem.CacheState.DOWNLOADED);
                        updateCacheState(fromUri, CacheItem.CacheState.DOWNLOADED);
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        // The deleted message is shown at once; the posted runnable replaces it
                        // after 4500 ms with the playing, paused or cache status, so the message
                        // stays readable for about four and a half seconds.
                        setStatusText(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Playback state wins over cache state: playing shows PLAYING,
                                    // paused shows PAUSED, otherwise the cache's status for the
                                    // file is shown.
                                    if (audioService != null) {
                                        if (audioService.isPlaying())
                                            setStatus(CacheItem.CacheState.PLAYING);
                                        else if (audioService.isPaused()) {
                                            setStatus(CacheItem.CacheState.PAUSED);
                                        } else {
                                            if (audioCache != null) {
                                                setStatus(audioCache.getStatus(getCurrentFile()));
                                            }
                                        }
                                    } else {
                                        if (audioCache != null)
                                            setStatus(audioCache.getStatus(getCurrentFile()));
                                    }
                                    // Deleting makes the download item visible again and hides
                                    // delete, so menus are rebuilt after the status change.
                                    refreshMenuState();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1585598269_c900c22827_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        setStatus(CacheItem.CacheState.CANCELLED);
                        refreshMenuState();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if(fromUri.equals(getCurrentFile())) {
                        // A non-empty message from the cache is shown through the error_message
                        // format; otherwise the generic ERROR label is used.
                        String errorMessage = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatus(CacheItem.CacheState.ERROR);
                        }
                        refreshMenuState();
                    }
                }
            } else if("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILE");

                if (file != null && file.length() > 0) {
                    if (file.equals(getCurrentFile())) {
                        // STATUS carries a CacheState constant name; a null extra is ignored, but
                        // an unknown name makes valueOf throw.
                        String status = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATUS");
                        if (status != null) {
                            CacheItem.CacheState cacheState = CacheItem.CacheState.valueOf(status);
                            setStatus(cacheState);
                            refreshMenuState();
                        }
                    }
                }
            }
        }
    }

    private AudioCacheServiceReceiver audioCacheReceiver;

    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Reports download progress, cancellation and errors for the shown file. The DOWNLOADED
         * action in its filter has no branch here; completion is handled by the cache receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        // Both counts default to 0 when the extras are missing; a total of 0 means
                        // the size is unknown.
                        long progressBytes = intent.getLongExtra("quotes.of.buddha.dubapps.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("quotes.of.buddha.dubapps.extra.TOTAL_BYTES", 0);

                        // With a known size the text reads "x of y" and the bar is fed both counts
                        // converted by TimeFormat.toProgressUnits for the int-based ProgressBar.
                        // With an unknown size only the byte count text changes.
                        if (totalBytes > 0) {
                            setStatusText(TimeFormat.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                            updateDownloadProgress(TimeFormat.toProgressUnits(progressBytes), TimeFormat.toProgressUnits(totalBytes));
                        } else {
                            setStatusText(TimeFormat.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                        }
                        refreshMenuState();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        // The status is set before hiding the bar so the cancelled label replaces
                        // any progress text.
                        setStatus(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        refreshMenuState();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFile())) {
                        String errorMessage = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatus(CacheItem.CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        refreshMenuState();
                    }
                }
            }
        }
    }

    /**
     * Looks the view up once and caches it; returns null when the layout has no seek bar, so
     * callers test the result before using the field.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Skips an id already in the menu, so calling it twice for the same entry adds the item only
     * once.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        MenuItem existingItem = menu.findItem(id);

        if (existingItem == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    /**
     * STOPPED and READY show an empty status line; every other state shows its own label from
     * getLabel.
     */
    private void setStatus(CacheItem.CacheState cacheState) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if (cacheState == CacheItem.CacheState.STOPPED || cacheState == CacheItem.CacheState.READY) {
                statusView.setText("");
            } else {
                statusView.setText(cacheState.getLabel(this));
            }
        }
    }

    /**
     * The bar hides itself once progress reaches max. For example, progress 40 with max 100 shows
     * the bar, while 100 of 100 hides it.
     */
    private void updateDownloadProgress(int progress, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if(downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when any of file, cache or playlist is missing. The position comes from the
     * service when bound; -1 means unbound, and then only the status is written.
     */
    private void updateCacheState(String file, CacheItem.CacheState status) {
        if (file == null || audioCache == null || playlist == null) {
            return;
        }

        int position = audioService != null ? audioService.getPosition() : -1;
        if (position != -1) {
            audioCache.setProgressAndStatus(file, position, status);
        } else {
            audioCache.setStatus(file, status);
        }
    }

    /**
     * Maps a broadcast state onto buttons, blinking and status. Playing starts seek polling and
     * blinking, Paused stops blinking, Stopped zeroes the seek bar, and Preparing shows buffering
     * only for remote files not yet downloaded. syncPlaybackState applies the same mapping from
     * the service's own state.
     */
    private void onPlaybackStateChanged(AudioService.PlaybackState state) {
        updateControls(state == AudioService.PlaybackState.Playing);

        if (state == AudioService.PlaybackState.Playing) {
            bindSeekBar();
            startBlink();

            // Uses the cache label when the cache knows the file, for example STREAMING or
            // DOWNLOADED, and PLAYING otherwise.
            setStatus(getCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
        } else if (state == AudioService.PlaybackState.Paused) {
            stopBlink();

            setStatus(CacheItem.CacheState.PAUSED);
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();

            setStatus(getCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
        } else if (state == AudioService.PlaybackState.Preparing) {
            startBlink();

            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);

                // A downloaded remote file plays from local storage, so no buffering text is shown
                // for it.
                if (item != null && item.isRemote() && (audioCache == null || !audioCache.isDownloaded(item.uri))) {
                    setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Chooses how to play the shown track. Local files and assets are started directly. A remote,
     * non-live item plays from the cache if downloaded, streams if the mode is STREAM, or is
     * queued for download with autoplay if canDownload allows. An invalid index or missing
     * playlist does nothing.
     */
    private void playTrack(PlayMode playMode) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // The service gets this playlist before the PLAY intent is sent, so the TRACK_INDEX extra
        // refers to the right list.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }

        AudioItem item = playlist.getItem(trackIndex);

        if (item != null) {
            if (!item.isLocalFile() && !item.isAsset()) {
                // Only remote items that are not live streams reach the cache branches below.
                if (!item.type.isLiveStream() && item.isRemote()) {
                    if (audioCache != null) {
                        if (audioCache.isDownloaded(item.uri)) { // Play cached file
                            Intent audioIntent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            audioIntent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
                            audioIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);

                            // The bar's position is both sent as SEEK_TO and saved in the cache,
                            // so playback resumes where the bar shows.
                            int seekTo = getSeekProgress();
                            audioIntent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekTo);
                            audioCache.setProgress(item.uri, seekTo);

                            // STREAMING is shown when the service is still streaming this very
                            // file, otherwise PLAYING.
                            boolean isStreaming = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming();
                            setStatus(isStreaming ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);

                            startAndBind(audioIntent);
                        } else if (playMode == PlayMode.STREAM) { // Stream this file
                            // Streaming sends the same PLAY intent as the cached path; only the
                            // status label choice differs.
                            Intent audioIntent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            audioIntent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
                            audioIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);

                            int seekTo = getSeekProgress();
                            audioIntent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekTo);
                            audioCache.setProgress(item.uri, seekTo);

                            // If the service is already playing this file from local storage the
                            // label is PLAYING, otherwise STREAMING.
                            boolean isStreamingReady = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile();
                            setStatus(isStreamingReady ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);

                            startAndBind(audioIntent);
                        } else if (canDownload(item.uri)) { // Download and play cached file; but don't download if already downloaded or in the queue
                            // Reached only when canDownload allows it, so a file already queued,
                            // downloading, downloaded or playing is not requested again.
                            String fromUri = item.uri;

                            if (fromUri != null && fromUri.length() > 0) {
                                // Downloads need external storage; without it the user gets a
                                // toast and nothing is queued.
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    // The current bar position is saved before the download
                                    // starts, so it is kept until playback begins.
                                    audioCache.setProgress(item.uri, getSeekProgress());

                                    // downloadAndAutoplay reports false when the download could
                                    // not be started, which is shown as a toast.
                                    if(!audioCache.downloadAndAutoplay(fromUri, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // Remote items cannot be handled without the cache service, so the user is
                        // told instead.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            } else { // A file on the device or a bundled one; play directly
                // Local files and bundled assets skip all cache checks; progress is still stored
                // when the cache is bound.
                Intent audioIntent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                audioIntent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
                audioIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);

                int seekTo = getSeekProgress();
                audioIntent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", seekTo);
                if (audioCache != null) {
                    audioCache.setProgress(item.uri, seekTo);
                }

                setStatus(CacheItem.CacheState.PLAYING);

                startAndBind(audioIntent);
            }
        }
    }

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // playMode is read from preferences in onStart, so a tap follows the user's chosen
            // play mode.
            playTrack(playMode);

            getActivityTitleForAnalytics();
            Analytics.logEvent("Podcast Episode", "Play", "Podcast_1585598269_c900c22827");
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * One instance of each listener is reused; updateControls swaps them on the buttons container
     * as playback starts and stops.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * startService keeps the service running beyond this screen's binding. The bind is issued only
     * once; when already bound, the seek bar is refreshed instead.
     */
    private void startAndBind(Intent intent) {
        startService(intent);

        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            bindSeekBar();
        }
    }

    /**
     * Exactly one of play and pause is visible. A tap on the buttons container does the opposite
     * of the current state: pause while playing, play otherwise.
     */
    private void updateControls(boolean isPlaying) {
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
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    private void applyToolbarColor(int selectedColor) {
        // -1 asks for the text colour of the theme's toolbar style; if that attribute is absent,
        // currentColor keeps its previous value.
        if (selectedColor == -1) {
            int toolbarThemeAttr = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);

            if (toolbarThemeAttr != 0) {
                int toolbarThemeResourceId = ThemeUtils.getStyle(this, toolbarThemeAttr);
                selectedColor = ThemeUtils.getTextColor(toolbarThemeResourceId);
                currentColor = selectedColor;
            }
        } else {
            currentColor = selectedColor;
        }

        // The same colour is applied to both buttons and all five texts so they stay readable on
        // the swatch background.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(currentColor);
        }

        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
            status.setTextColor(currentColor);
        }

        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(currentColor);
        }

        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(currentColor);
        }

        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(currentColor);
        }
    }

    /**
     * True when the service holds a matching playlist and its index is the shown track; this is
     * about the service's position, not the playlist's stored current index.
     */
    private boolean isPlayingCurrentTrack() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) &&
               audioService.currentIndex == trackIndex;
    }

    /**
     * Compares the shown track with the playlist's own current index, without asking the service.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Draws the episode at trackIndex and brings status, download bar, seek bar, duration and
     * menus in line with it, then syncs with the service and logs an analytics event. An index
     * without an item leaves the screen unchanged.
     */
    private void showTrack(int trackIndex) {
        if (playlist == null) {
            return;
        }

        AudioItem item = playlist.getItem(trackIndex);

        if (item != null) {
            this.trackIndex = trackIndex;

            String title       = item.title;
            String description = item.description;

            String datePublished = "";

            // A parsable date is shown as a relative span from now, abbreviated, with minute
            // resolution; an unparsable one is shown as the raw text; a missing one hides the date
            // view.
            if (item.date != null && item.date.length() > 0) {
                Date dateValue = DateParser.parse(item.date);
                Date dateNow   = new Date();

                if (dateValue != null) {
                    datePublished = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), dateNow.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                } else {
                    datePublished = item.date;
                }
            }

            TextView titleView = (TextView) findViewById(R.id.title_text);
            if (titleView != null) {
                titleView.setText(title);
            }

            TextView trackIndexView = (TextView) findViewById(R.id.track_text);
            // The position is shown 1-based: track index 0 in a 5-item playlist gives arguments 1
            // and 5 to the x_of_y string.
            if (this.trackIndex != -1 && playlist != null) {
                String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
                if (trackIndexView != null) {
                    trackIndexView.setText(trackText);
                    trackIndexView.setVisibility(View.VISIBLE);
                }
            } else {
                if (trackIndexView != null) {
                    trackIndexView.setVisibility(View.GONE);
                }
            }

            TextView datePublishedView = (TextView) findViewById(R.id.date_text);
            if (datePublished != null && datePublished.length() > 0) {
                if (datePublishedView != null) {
                    datePublishedView.setText(datePublished);
                    datePublishedView.setVisibility(View.VISIBLE);
                }
            } else {
                if (datePublishedView != null) {
                    datePublishedView.setVisibility(View.GONE);
                }
            }

            TextView descriptionView = (TextView) findViewById(R.id.description_text);
            if (descriptionView != null) {
                // A null description is replaced by the no_description text, so the view never
                // keeps the previous episode's text.
                descriptionView.setText(description != null ? description : getString(R.string.no_description));
            }

            TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
            View artistLineView = findViewById(R.id.artist_line);
            TextView artistView = (TextView) findViewById(R.id.artist_text);
            // artist is set to an empty string here, so the else branch below hides the artist
            // heading, divider and text.
            String artist = "";

            if (artist != null && artist.length() > 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (artistView != null) {
                    artistView.setText(artist);
                    artistView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (artistView != null) {
                    artistView.setVisibility(View.GONE);
                }
            }

            // The cache status is drawn first; the download bar stays visible only while this file
            // is actively downloading.
            updateStatus(item.uri);

            if (getCacheState(item.uri) != CacheItem.CacheState.DOWNLOADING) {
                hideDownloadProgress();
            }

            // Any saved position for this file moves the seek bar; a saved 0 leaves it untouched.
            restoreSeekProgress(item.uri);

            // Duration is in seconds: 90 is shown as a formatted total and sets the seek bar max
            // to 90000 ms.
            if (item.duration > 0) {
                setTotalTime(TimeFormat.formatSeconds(item.duration));
                if (getSeekBar() != null) {
                    seekBar.setMax(item.duration * 1000);
                }
            }

            // Menus are updated before syncPlaybackState so visibility reflects the new track even
            // if the service is not bound.
            updateMenu();
            refreshMenuState();
            syncPlaybackState();

            getActivityTitleForAnalytics();

            // The analytics category includes the podcast title resolved from defaultColor, and
            // the episode title is the label.
            Analytics.logEvent("Podcast (" + ColorResolver.getTitle(this, defaultColor) + ")", "Show Track", title);
        }
    }

    /**
     * Returns an empty string, never null, when there is no playlist or no item at trackIndex.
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
     * Reads 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Unlike setStatus, which maps a cache state to a label, this shows free text such as progress
     * or error messages.
     */
    private void setStatusText(String statusText) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(statusText);
        }
    }

    /**
     * Go-to-current-track is shown only while the service is bound, a track is shown, the service
     * plays this playlist and the shown track is not its current one. The menu is invalidated only
     * when visibility actually changes.
     */
    private void updateMenu() {
        if (gotoCurrentTrackItem != null) {
            boolean oldVisible = gotoCurrentTrackItem.isVisible();
            boolean newVisible = audioService != null && trackIndex != -1 && isPlayingThisPlaylist() && !isCurrentTrack();

            if (oldVisible != newVisible) {
                gotoCurrentTrackItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes download, cancel and delete visibility from the cache and invalidates the menu
     * once at most. When the cache or playlist is missing, all three are hidden.
     */
    private void refreshMenuState() {
        boolean menuChanged = false;

        if (audioCache != null && playlist != null) {
            String fromUri = getCurrentFile();

            AudioItem item = playlist.getItem(trackIndex);
            // Downloadable means a remote item that is not yet in the cache; cancel is shown here
            // only while actively downloading.
            boolean isDownloadable = item != null && item.isRemote() && !audioCache.isDownloaded(fromUri);

            if (downloadItem != null) {
                boolean oldVisibility = downloadItem.isVisible();
                boolean newVisibility = isDownloadable && canDownload(fromUri);

                if (oldVisibility != newVisibility) {
                    downloadItem.setVisible(newVisibility);
                    menuChanged = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean oldVisibility = cancelDownloadItem.isVisible();
                boolean newVisibility = isDownloadable && isDownloading(fromUri);

                if (oldVisibility != newVisibility) {
                    cancelDownloadItem.setVisible(newVisibility);
                    menuChanged = true;
                }
            }

            if (deleteItem != null) {
                boolean oldVisibility = deleteItem.isVisible();
                boolean newVisibility = item != null && item.isRemote() && audioCache.isDownloaded(getCurrentFile());

                if (oldVisibility != newVisibility) {
                    deleteItem.setVisible(newVisibility);
                    menuChanged = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
        }

        if (menuChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Treats a queued file the same as one downloading; it is used for the cancel entries in
     * onPrepareOptionsMenu and the context menu.
     */
    private boolean isQueuedOrDownloading(String fromUri) {
        if (audioCache == null) {
            return false;
        }

        CacheItem.CacheState status = audioCache.getStatus(fromUri);
        return status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING;
    }

    private boolean isDownloading(String fromUri) {
        if (audioCache == null) {
            return false;
        }
        CacheItem.CacheState status = audioCache.getStatus(fromUri);
        return status == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Returns false when unbound, and for files that are queued, downloading, downloaded or
     * playing; NONE, CANCELLED, ERROR and other states allow a download.
     */
    private boolean canDownload(String fromUri) {
        if (audioCache == null) {
            return false;
        }

        CacheItem.CacheState status = audioCache.getStatus(fromUri);

        return !(
            status == CacheItem.CacheState.QUEUED ||
            status == CacheItem.CacheState.DOWNLOADING ||
            status == CacheItem.CacheState.DOWNLOADED ||
            status == CacheItem.CacheState.PLAYING
        );
    }

    /**
     * Leaves the status text as it is when the cache is not bound.
     */
    private void updateStatus(String fromUri) {
        if (audioCache != null) {
            CacheItem.CacheState status = audioCache.getStatus(fromUri);
            setStatus(status);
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

    private void setTotalTime(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * Only a positive stored position moves the bar and time text; 0 or no entry changes nothing.
     */
    private void restoreSeekProgress(String fromUri) {
        if (audioCache != null) {
            int progress = audioCache.getProgress(fromUri);

            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormat.formatMillis(progress));
                }
            }
        }
    }

    /**
     * Pauses only when the service is on this exact track. The cache is marked PAUSED before the
     * PAUSE intent is sent, so its status matches the pause.
     */
    private void pausePlayback() {
        boolean isPlayingTrack = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

        if (isPlayingTrack) {
            if (audioCache != null) {
                audioCache.setStatus(getCurrentFile(), CacheItem.CacheState.PAUSED);
            }

            Intent audioIntent = new Intent("quotes.of.buddha.dubapps.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(audioIntent);
        }
    }

    /**
     * Stops only when the service plays this playlist, whichever track that is.
     */
    private void stopPlayback() {
        if (isPlayingThisPlaylist()) {
            Intent audioIntent = new Intent("quotes.of.buddha.dubapps.audio.action.STOP", null, getApplicationContext(), AudioService.class);
            startService(audioIntent);
        }
    }

    /**
     * Seeks the service to 0 and clears the stored position of the playlist's current item. The
     * bar and time text are reset only when the shown track is the one the service is on.
     */
    private void rewindPlayback() {
        if (isPlayingThisPlaylist()) {
            audioService.seekTo(0);

            if (audioCache != null && playlist != null) {
                AudioItem item = playlist.getCurrentItem();

                if (item != null) {
                    audioCache.setProgress(item.uri, 0);
                }
            }

            if (getSeekBar() != null && isPlayingCurrentTrack()) {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Shared by all instances; while false, onPrepareOptionsMenu hides download, cancel and
     * delete, and the context menu omits the download entries.
     */
    private static boolean downloadsEnabled;

    /**
     * An empty or null name never counts as current, even when getCurrentFile itself returns an
     * empty string.
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /**
     * Always looks the bar up again, since onStop clears it. When the service is prepared and on
     * this track, the service's duration and position are shown and polling starts if playing.
     * Otherwise the cached position is shown. Either way a user-drag listener is attached and the
     * buttons are refreshed. It returns early without a bar or a service.
     */
    private void bindSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar == null || audioService == null) {
            return;
        }

        boolean isPlayingTrack = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

        if (audioService.isPrepared() && isPlayingTrack) {
            seekBar.setMax(audioService.getDuration());

            int serviceProgress = audioService.getPosition();

            if (serviceProgress > 0) {
                seekBar.setProgress(serviceProgress);
                setCurrentTime(TimeFormat.formatMillis(serviceProgress));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            int duration = audioService.getDuration();
            setTotalTime(duration > 0 ? TimeFormat.formatMillis(duration) : "0:00");

            if (audioService.isPlaying()) {
                // The first poll is one second later; progressRunnable keeps rescheduling itself
                // while playback continues.
                seekBar.postDelayed(progressRunnable, 1000L);
            }
        } else { // Show cached position
            AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
            if (audioCache != null && item != null) {
                int cachedProgress = audioCache.getProgress(item.uri);

                if (cachedProgress > 0) {
                    seekBar.setProgress(cachedProgress);
                    setCurrentTime(TimeFormat.formatMillis(cachedProgress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the programmatic updates from broadcasts and polling, so
                // they do not trigger seeks back into the service.
                if (fromUser && audioService != null) {
                    boolean isPlayingTrack = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

                    // Dragging seeks the service only for the track it is on; for other tracks the
                    // position is just stored for the next play.
                    if (isPlayingTrack) {
                        audioService.seekTo(progress);
                    }

                    setCurrentTime(TimeFormat.formatMillis(progress));

                    if (audioCache != null) {
                        audioCache.setProgress(getCurrentFile(), progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Shows the pause button only when the service is playing the shown track.
        updateControls(audioService.isPlaying() && isPlayingTrack);
    }

    /**
     * Does nothing until the current-time view has been found; the view is made visible so
     * blinking starts from a shown state.
     */
    private void startBlink() {
        if (blinker != null && timeCurrentView != null) {
            blinker.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void stopBlink() {
        if (blinker != null) {
            blinker.stop();
        }
    }

    /**
     * The time text is reset even without a seek bar, since setCurrentTime looks its view up
     * separately.
     */
    private void resetSeekBar() {
        if (getSeekBar() != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Polls the service once a second and rescheduling stops when playback is no longer playing. A
     * paused service gets one final update and no further post. The position is applied only when
     * the service is on the shown track.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean isPlayingTrack = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

                if (isPlayingTrack) {
                    int serviceProgress = audioService.getPosition();

                    if (serviceProgress > 0) {
                        seekBar.setProgress(serviceProgress);
                        setCurrentTime(TimeFormat.formatMillis(serviceProgress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };

    /**
     * Applies the same state mapping as onPlaybackStateChanged but reads the state from the
     * service directly; showTrack uses it so a newly shown track matches current playback.
     */
    private void syncPlaybackState() {
        if (audioService == null) {
            return;
        }

        updateControls(audioService.isPlaying());

        AudioService.PlaybackState playbackState = audioService.getState();

        if (playbackState == AudioService.PlaybackState.Playing) {
            bindSeekBar();
            startBlink();

            setStatus(getCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
        } else if (playbackState == AudioService.PlaybackState.Paused) {
            stopBlink();

            setStatus(CacheItem.CacheState.PAUSED);
        } else if (playbackState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();

            setStatus(getCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
        } else if (playbackState == AudioService.PlaybackState.Preparing) {
            startBlink();

            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);

                if (item != null && item.isRemote() && (audioCache == null || !audioCache.isDownloaded(item.uri))) {
                    setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    //
    // AndromoActivity overrides
    //

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the content-position ad into the layout's ad container; onCreate makes the same
        // request once at creation.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The "material" argument is passed to the shared helper together with this activity to
        // decide whether up-navigation has a target.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The possible parent activities come from a string-array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1585598269_c900c22827_activity_title);
    }

    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int titleTextColor) {
        // -1 means no vibrant swatch; the backgrounds are then left unchanged, but the text colour
        // is still applied, and -1 there falls back to the theme colour.
        if (vibrantColor != -1) { // Update color
            toolbarColor = vibrantColor;

            LinearLayout musicControlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsView != null) {
                musicControlsView.setBackgroundColor(toolbarColor);
            }
            LinearLayout episodeHeaderView = (LinearLayout) findViewById(R.id.episode_header);
            if (episodeHeaderView != null) {
                episodeHeaderView.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(titleTextColor);
    }

    /**
     * The shared cache file, selected first; the next constant names the podcast-specific file
     * merged into it.
     */
    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
    private static final String AUDIO_CACHE_FILENAME_Podcast_1585598269_c900c22827 = "Podcast_1585598269_c900c22827_cache.dat";

    //
    // Activity overrides
    //

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu and keeps references to the items whose visibility changes at
        // runtime.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // When sharing is on, the item is forced into the toolbar with the share icon; otherwise
        // it is removed.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Unlike updateMenu, this shows go-to-current-track whenever the playlists match and the
        // playlist has a current index that differs from the shown one, without asking whether the
        // service is playing.
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();

                gotoCurrentTrackItem.setVisible(isSamePlaylist && currentIndex != -1 && currentIndex != trackIndex);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        // Download items appear only when downloads are enabled and the cache and playlist are
        // available; otherwise all three are hidden.
        if (downloadsEnabled && audioCache != null && playlist != null) {
            String fromUri = getCurrentFile();

            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = item != null && item.isRemote() && !audioCache.isDownloaded(fromUri);

            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(fromUri));
            }

            if (cancelDownloadItem != null) {
                // Cancel is offered here for queued as well as active downloads, unlike
                // refreshMenuState, which checks only for an active download.
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(fromUri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && audioCache.isDownloaded(getCurrentFile()));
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
     * Download and delete go through the bound cache service when available, or otherwise start it
     * with an equivalent intent carrying the URI. Each handled item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        Intent intent = null;

        switch(item.getItemId()) {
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
            case R.id.stop:
                stopPlayback();
                return true;
            case R.id.rewind:
                rewindPlayback();
                return true;
            case R.id.share:
                // Builds text as title, then author, album and date in parentheses, then the
                // episode URI, and passes it to a plain-text send chooser through the listening_to
                // string.
                String body = "";

                String activityTitle = getTitle().toString();

                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(trackIndex);

                    if (playlistItem != null) {
                        String episodeTitle = playlistItem.title;
                        String author = playlistItem.artist;
                        String album = playlistItem.album;
                        String datePublished = playlistItem.date;

                        boolean hasAuthor = author != null && author.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = datePublished != null && datePublished.length() > 0;

                        // Author comes first, with album and date appended after commas. Without
                        // an author the album leads, and with only a date the date sits alone in
                        // the parentheses.
                        if (hasAuthor || hasAlbum || hasDate) {
                            episodeTitle += " (";
                            if (hasAuthor) {
                                episodeTitle += author;

                                if (hasAlbum) {
                                    episodeTitle += ", " + album;
                                }
                                if (hasDate) {
                                    Date dateValue = DateParser.parse(datePublished);
                                    if (dateValue != null) {
                                        episodeTitle += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                episodeTitle += album;

                                if (hasDate) {
                                    Date dateValue = DateParser.parse(datePublished);
                                    if (dateValue != null) {
                                        episodeTitle += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date dateValue = DateParser.parse(datePublished);

                                if(dateValue != null) {
                                    episodeTitle += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            episodeTitle += ")";
                        }

                        episodeTitle += " " + playlistItem.uri;
                        body = episodeTitle;
                    }

                    // When a playlist exists, its body replaces the activity title even if no item
                    // was found; the text is then built from an empty string.
                    activityTitle = body;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));
                startActivity(shareIntent);

                return true;
            case R.id.goto_current_track:
                // message starts at 0 and is always replaced before the toast, with
                // no_current_track or error_no_playlist.
                int message = 0;

                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                        return true;
                    } else {
                        message = R.string.no_current_track;
                    }
                } else {
                    message = R.string.error_no_playlist;
                }

                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return true;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * STREAM applies only until onStart reads the user's play mode preference.
     */
    private PlayMode playMode = PlayMode.STREAM;

    @Override
    public void onBackPressed() {
        // finish runs before the default back handling, so the screen closes without being kept on
        // the back stack.
        finish();

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The broadcast manager must exist before onStart registers the receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1585598269_c900c22827_activity_title);

        // The stub inflates the episode controls; setInflatedId(-1), View.NO_ID, lets the inflated
        // root keep its own id from the layout.
        ViewStub views = (ViewStub) findViewById(R.id.music_controls);
        if (views != null) {
            views.setLayoutResource(R.layout.episode_controls);
            views.setInflatedId(-1);
            View inflatedView = views.inflate();

            if(inflatedView == null) {
                views.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // Both buttons and their container get click listeners and a long-press context menu,
        // which offers the options built in onCreateContextMenu.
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

        // Resolves this podcast's colour index once per instance; it later labels analytics
        // events.
        if (defaultColor == -1) {
            defaultColor = ColorResolver.getIndex(this, "quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827");
        }

        // A recreated screen gets back its track index; onStart shows it once the playlist has
        // been loaded.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();

            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1585598269_c900c22827_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts with the theme's toolbar text colour until a swatch arrives in
        // onToolbarSwatchReady.
        applyToolbarColor(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCache != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // The downloadable branch offers download, cancel, stream, pause and stop. The other
            // branch, for local or downloaded items, offers play, pause and stop.
            boolean isDownloadable = item != null && item.isRemote() && !audioCache.isDownloaded(getCurrentFile());

            if (isDownloadable) {
                if (downloadsEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(menu, MENU_ID_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_ID_DOWNLOAD, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, MENU_ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }

                boolean canPlay = false;
                String fromUri = getCurrentFile();

                if (audioCache != null) {
                    CacheItem.CacheState status = audioCache.getStatus(fromUri);

                    // Stream is offered only when the file is not already streaming, downloading,
                    // downloaded, playing or paused.
                    canPlay = !(
                        status == CacheItem.CacheState.STREAMING ||
                        status == CacheItem.CacheState.DOWNLOADING ||
                        status == CacheItem.CacheState.DOWNLOADED ||
                        status == CacheItem.CacheState.PLAYING ||
                        status == CacheItem.CacheState.PAUSED
                    );
                }

                if (canPlay) {
                    addMenuItem(menu, MENU_ID_STREAM, R.string.audio_context_menu_stream);
                }

                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_ID_PAUSE, R.string.audio_context_menu_pause);
                }

                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, MENU_ID_STOP, R.string.audio_context_menu_stop);
                }
            } else {
                // Without a service, isPlayingCurrentTrack is false, so the play entry is always
                // added here.
                if (audioService == null) {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ID_PLAY, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ID_PLAY, R.string.audio_context_menu_play);
                    }

                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ID_PAUSE, R.string.audio_context_menu_pause);
                    }

                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_ID_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }

            // Rewind needs a bar that has moved past 0; the field can be null after onStop, and
            // the entry is then skipped.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, MENU_ID_REWIND, R.string.audio_context_menu_rewind);
            }
            if (audioCache.isDownloaded(getCurrentFile())) {
                addMenuItem(menu, MENU_ID_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent = null;

        switch (menuItem.getItemId()) {
            case MENU_ID_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // Each request gets a fresh notification id. The pending intent is handed
                        // to the cache directly, or through the AUTOPLAY_INTENT extra, as the
                        // action run when autoplay starts.
                        int streamingNotificationId = IdGenerator.nextId();
                        PendingIntent playIntent = Podcast_1585598269_c900c22827.createPlayPendingIntent(this, playlist, trackIndex, item.title, streamingNotificationId);

                        if (audioCache != null) {
                            audioCache.download(getCurrentFile(), false, true, playIntent);
                        } else {
                            intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentFile());
                            intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }
                        // The break is reached only when an item exists, so a successful
                        // download-and-play is logged; without a playlist or item the entry just
                        // returns true.
                        break;
                    }
                }
                return true;
            case MENU_ID_DOWNLOAD:
                if (audioCache != null) {
                    audioCache.downloadAndAutoplay(getCurrentFile(), false);
                } else {
                    intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case MENU_ID_CANCEL_DOWNLOAD:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFile());
                }
                return true;
            case MENU_ID_PLAY:
                playTrack(playMode);
                break;
            case MENU_ID_STREAM:
                playTrack(PlayMode.STREAM);
                break;
            case MENU_ID_PAUSE:
                pausePlayback();
                return true;
            case MENU_ID_STOP:
                stopPlayback();
                return true;
            case MENU_ID_REWIND:
                rewindPlayback();
                return true;
            case MENU_ID_DELETE:
                if (audioCache != null) {
                    audioCache.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }

        getActivityTitleForAnalytics();
        Analytics.logEvent("Podcast Episode", "Play", "Podcast_1585598269_c900c22827");

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The index restored in onCreate; -1 is stored when no episode has been shown.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the playlist if needed and shows the saved or requested track, then reads the play
     * mode. It binds both services and registers the three receivers once each, and finally binds
     * the seek bar.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1585598269_c900c22827_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();

                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        this.playMode = PodcastPreferences.getPlayMode(this);

        // The playback service is bound with a START intent but not started, so it runs only while
        // bound until a PLAY intent starts it.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent audioIntent = new Intent("quotes.of.buddha.dubapps.audio.action.START", null, getApplicationContext(), AudioService.class);
            audioIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheBindRequested) {
            // The cache service is started and bound with BIND_IMPORTANT; the request flag keeps a
            // pending bind from being repeated.
            audioCacheBindRequested = true;
            Intent audioCacheIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(audioCacheIntent);
            bindService(audioCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (audioCacheBound && audioCache != null) {
            audioCache.selectCache(AUDIO_CACHE_FILENAME);
            audioCache.loadAndMerge(AUDIO_CACHE_FILENAME_Podcast_1585598269_c900c22827);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and clears the field, so each start registers it exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.PROGRESS");
            filter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.CANCELLED");
            filter.addAction("quotes.of.buddha.dubapps.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new FileDownloaderReceiver();

            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();

            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Returns early until the playback service connects; onServiceConnected calls it again.
        bindSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The cache is asked to save before it is unbound and its reference cleared below.
        AudioCacheService.requestSave(this, audioCache);

        // A bind that was requested but not yet connected is also undone, so both flags and the
        // reference are reset together.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
            audioCache = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Cleared so the next start looks the views up again instead of reusing stale references.
        statusView = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        if (newIntent != null) {
            setIntent(newIntent);
            Playlist newPlaylist = Podcast_1585598269_c900c22827_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            int trackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);

            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    /**
     * Ids for entries added with addMenuItem in onCreateContextMenu and matched in
     * onContextItemSelected; each entry has its own value from 11 to 19.
     */
    private static final int MENU_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ID_DOWNLOAD          = 12;
    private static final int MENU_ID_CANCEL_DOWNLOAD   = 13;

    private static final int MENU_ID_STREAM = 14;
    private static final int MENU_ID_PLAY   = 15;

    private static final int MENU_ID_PAUSE  = 16;
    private static final int MENU_ID_STOP   = 17;

    private static final int MENU_ID_REWIND = 18;
    private static final int MENU_ID_DELETE = 19;
}
