package quotes.of.buddha.dubapps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist, started with its actions and bound by the audio screens. It
 * plays a track from the audio cache when it is downloaded there, from the assets, a file or the
 * web, goes on at the end of a track as the list's repeat mode says, and tells the screens of its
 * state, track, text and position by local broadcasts. While it plays it stays in the foreground,
 * with a notification that reopens the list's screen. While it is active for a list, it keeps the
 * list's items' play state and position in the audio cache.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "quotes.of.buddha.dubapps.audio.action.";
    private static final String EXTRA = "quotes.of.buddha.dubapps.extra.";
    private static final String BROADCAST = "quotes.of.buddha.dubapps.broadcast.";
    private static final String CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 1;
    private static final int POSITION_INTERVAL_MILLIS = 1000;

    /** The running service, for the playlist managers' hooks. */
    private static AudioService instance;

    /** The kind of screen that plays: 0 an audio list, 2 a podcast. */
    public int playerType;
    /** The index in the playlist of the track being played; -1 before the first. */
    public int currentIndex = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;
    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private boolean prepared;
    private boolean streaming;
    private int seekPosition;
    private boolean active;
    private AudioCacheService cacheService;
    /** A PLAY that waits for its playlist to be loaded. */
    private Intent pendingPlay;

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == PlaybackState.Playing) {
                Intent intent = broadcast("POSITION_CHANGED");
                intent.putExtra(EXTRA + "FILE", currentItem.uri);
                intent.putExtra(EXTRA + "SEEK_POSITION", getPosition());
                broadcastManager.sendBroadcast(intent);
                handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = ((ServiceBinder<AudioCacheService>) binder).serviceReference.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /** What the player is doing. */
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    /**
     * Told by a playlist manager that it loaded a list: a PLAY that waits for a list of that id
     * goes on with it.
     */
    public static void onPlaylistLoaded(final Playlist loaded) {
        final AudioService service = instance;
        if (service != null && loaded != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent play = service.pendingPlay;
                    if (play != null && loaded.id.equals(play.getStringExtra(EXTRA + "PLAYLIST_ID"))) {
                        service.pendingPlay = null;
                        service.setPlaylist(loaded);
                        service.play(play);
                    }
                }
            });
        }
    }

    /**
     * Told by a playlist manager that the list of that id was rebuilt: a queue of that id that
     * isn't being played is let go, so that the screen's rebuilt list takes its place.
     */
    public static void onPlaylistExpanded(final Playlist old) {
        final AudioService service = instance;
        if (service != null && old != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (old.matches(service.playlist) && service.state == PlaybackState.Stopped) {
                        service.playlist = null;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            if (playlist != null && playlist.next(Playlist.AdvanceMode.MANUAL)) {
                playCurrent(0);
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.previous()) {
                playCurrent(0);
            }
        } else if ((ACTION + "PAUSE_IF_PLAYING").equals(action)) {
            if (state == PlaybackState.Playing) {
                pause();
            }
        } else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) {
            AudioItem item = intent.getParcelableExtra(EXTRA + "AUDIO_ITEM");
            if (state == PlaybackState.Paused && AudioItem.areSame(item, currentItem)) {
                resume();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays TRACK_INDEX of the playlist (by default the current track) from SEEK_TO ms. A paused
     * current track resumes. A PLAY for another list (PLAYLIST_ID) waits for it: its
     * PLAYLIST_LOAD_INTENT asks the list's manager to load it, and TITLE shows meanwhile.
     */
    private void play(Intent intent) {
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            pendingPlay = intent;
            PendingIntent load = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
            if (load != null) {
                try {
                    load.send();
                } catch (PendingIntent.CanceledException e) {
                    pendingPlay = null;
                }
            }
            String title = intent.getStringExtra(EXTRA + "TITLE");
            if (title != null) {
                sendNowPlayingText(title);
            }
            return;
        }
        if (playlist == null) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        if (state == PlaybackState.Paused && prepared && index == playlist.getCurrentIndex()
                && !intent.hasExtra(EXTRA + "SEEK_TO")) {
            resume();
            return;
        }
        playlist.setCurrentIndex(index);
        playCurrent(intent.getIntExtra(EXTRA + "SEEK_TO", seekPosition));
    }

    /** Starts the current track of the playlist from the position, in ms. */
    private void playCurrent(int positionMillis) {
        releasePlayer();
        AudioItem previous = currentItem;
        currentItem = playlist.getCurrentItem();
        currentIndex = playlist.getCurrentIndex();
        // Only the current item shows as playing: the one that played before it is stopped.
        if (active && cacheService != null && previous != null && state != PlaybackState.Stopped
                && !previous.isSameAs(currentItem)) {
            cacheService.setStatus(previous.uri, CacheItem.CacheState.STOPPED);
        }
        if (currentItem == null) {
            setState(PlaybackState.Stopped);
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        seekPosition = positionMillis;
        try {
            setDataSource(currentItem);
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            broadcastError(getString(R.string.error_message, e.getMessage()));
            setState(PlaybackState.Stopped);
            return;
        }
        broadcastManager.sendBroadcast(broadcast("TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
        sendNowPlayingText(getNowPlayingText());
        setState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    /** The track's file in the audio cache, then its asset, its file or its web address. */
    private void setDataSource(AudioItem item) throws IOException {
        String cached = cacheService != null && cacheService.isDownloaded(item.uri) ? cacheService.getFilePath(item.uri) : null;
        streaming = false;
        if (cached != null && new File(cached).exists()) {
            player.setDataSource(cached);
        } else if (item.isAsset()) {
            String path = playlist.folder.length() > 0 ? playlist.folder + "/" + item.uri : item.uri;
            AssetFileDescriptor descriptor = getAssets().openFd(path);
            try {
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                descriptor.close();
            }
        } else if (item.isLocalFile()) {
            player.setDataSource(item.uri.startsWith("file:") ? item.uri.substring("file:".length()).replaceFirst("^//", "") : item.uri);
        } else {
            streaming = true;
            player.setDataSource(item.uri);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (seekPosition > 0) {
            mediaPlayer.seekTo(seekPosition);
        }
        seekPosition = 0;
        resume();
    }

    private void resume() {
        player.start();
        setState(PlaybackState.Playing);
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        keepProgress(0);
        if (playlist != null && playlist.next(Playlist.AdvanceMode.AUTOMATIC)) {
            playCurrent(0);
        } else {
            stop();
            keepProgress(0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        broadcastError(getString(R.string.error_message, what + "/" + extra));
        releasePlayer();
        setState(PlaybackState.Stopped);
        return true;
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            keepProgress(getPosition());
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        if (currentItem != null && prepared && state != PlaybackState.Stopped) {
            keepProgress(getPosition());
        }
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionUpdater);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Keeps the position to resume the current track from in the audio cache. */
    private void keepProgress(int positionMillis) {
        if (active && cacheService != null && currentItem != null) {
            cacheService.setProgress(currentItem.uri, Math.max(0, positionMillis));
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.state = newState;
        }
        if (active && cacheService != null && currentItem != null) {
            CacheItem.CacheState cacheState;
            switch (newState) {
                case Playing:
                    cacheState = streaming ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                    break;
                case Paused:
                    cacheState = CacheItem.CacheState.PAUSED;
                    break;
                case Stopped:
                    cacheState = CacheItem.CacheState.STOPPED;
                    break;
                default:
                    cacheState = null;
                    break;
            }
            if (cacheState != null) {
                cacheService.setStatus(currentItem.uri, cacheState);
            }
        }
        Intent intent = broadcast("STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
        intent.putExtra(EXTRA + "CURRENT_ITEM", currentItem);
        broadcastManager.sendBroadcast(intent);
        updateForeground();
    }

    /** In the foreground while a track is prepared or played, with the notification of the track. */
    private void updateForeground() {
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            return;
        }
        Intent open = new Intent();
        if (playlist != null && playlist.className.length() > 0) {
            open.setClassName(this, playlist.className);
            // An episode screen shows the track of its TRACK_INDEX.
            open.putExtra("TRACK_INDEX", playlist.getCurrentIndex());
        } else {
            open.setClass(this, Dashboard_000.class);
        }
        open.putExtra("fromNotification", true);
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getNowPlayingText())
                .setContentText(getString(state == PlaybackState.Paused ? R.string.status_paused : R.string.status_playing))
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(contentIntent)
                .setOngoing(state != PlaybackState.Paused)
                .setShowWhen(false)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        if (state == PlaybackState.Paused) {
            stopForeground(false);
        }
    }

    private void sendNowPlayingText(String text) {
        broadcastManager.sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", text));
    }

    private void broadcastError(String message) {
        broadcastManager.sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private static Intent broadcast(String name) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Makes the playlist the queue; its current track is the one the next PLAY starts from. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            playlist.state = state;
        }
    }

    /** The track being played; {@link AudioItem#empty()} before the first. */
    public AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public PlaybackState getState() {
        return state;
    }

    public int getPlayerType() {
        return playerType;
    }

    /** The track being played, as the screens show it; {@code no_track} when there is none. */
    public String getNowPlayingText() {
        if (currentItem == null || state == PlaybackState.Stopped) {
            return getString(R.string.no_track);
        }
        return currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Whether a track is loaded and playing or paused. */
    public boolean isActive() {
        return currentItem != null && (state == PlaybackState.Playing || state == PlaybackState.Paused);
    }

    /** Whether the current track is ready: its length and position are known. */
    public boolean isPrepared() {
        return prepared;
    }

    /** Whether the current track comes over the network. */
    public boolean isStreaming() {
        return streaming;
    }

    /** Whether the current track plays from a file on the device: the cache's, an asset or a file. */
    public boolean isPlayingLocalFile() {
        return currentItem != null && !streaming;
    }

    /** The length of the current track in ms; -1 when unknown. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** The position in the current track in ms; -1 when unknown. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int positionMillis) {
        if (prepared) {
            player.seekTo(positionMillis);
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /** Whether the service keeps its tracks' play state and position in the audio cache. */
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onDestroy() {
        stop();
        unbindService(cacheConnection);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
