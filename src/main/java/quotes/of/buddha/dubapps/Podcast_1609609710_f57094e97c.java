/*
 * A podcast episode list screen: it shows a playlist in a RecyclerView and drives playback,
 * downloads and ringtone saves through services that run on their own. onStart binds an
 * AudioService, starts and binds an AudioCacheService, and registers four local broadcast
 * receivers. The playlist is either built directly from resource arrays or loaded and expanded by
 * the playlist manager service, whose results come back as broadcasts. The playlist field is
 * shared by the receivers, service connections and click handlers, which replace or read it and
 * hand it to the audio service with player type 2, while a background CacheSyncTask brings cache
 * records in line with it. Row context menus put the row in the item id and the action in the
 * group id, and ringtone saves pass through write-settings and storage permission prompts whose
 * pending request is kept in two fields. onStop unbinds the services, unregisters the receivers
 * and cancels the sync task that onStart and the connections set up.
 */
package quotes.of.buddha.dubapps;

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
import android.support.v7.app.AlertDialog;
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

public class Podcast_1609609710_f57094e97c extends AndromoActivity
    implements View.OnClickListener, ItemListeners.ItemClickListener, ItemListeners.ContextMenuListener, PlaylistAdapter.AdapterClickListener, PlaylistAdapter.AdapterMenuListener
{
    /**
     * Gates the "download and play" and "download" entries (groups 11 and 12) that
     * onCreateItemContextMenu offers for remote items.
     */
    private static boolean downloadsEnabled;
    private static AndromoActivity.ActivityHelper themeChecker = new AndromoActivity.ActivityHelper();
    /**
     * The last text setTrackTitle put in the track title view. It is saved under "StatusText" so
     * onCreate can show it again after the activity is recreated.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * audioCacheBound is true from onServiceConnected until onStop unbinds or the service
     * disconnects. audioCacheStarted marks that a start and bind were already issued, so onStart
     * does not issue a second one before the connection arrives; onStop clears both.
     */
    private boolean audioCacheBound;
    private boolean audioCacheStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The newest sync task. startCacheSync replaces it with a new instance on each call, and
     * onStop cancels and drops it.
     */
    private Podcast_1609609710_f57094e97c.CacheSyncTask cacheSyncTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills its sections,
     * and onSaveInstanceState reads the scroll offset of its ScrollView.
     */
    private View trackInfoView;
    /**
     * trackInfoScrollY and the trackInfo strings hold what the track info dialog (id 2) shows.
     * They are written to the bundle under matching keys and read back in onCreate, so the dialog
     * can be refilled after recreation; trackInfoScrollY is the description's vertical scroll
     * offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched while progress dialog 3 is up. It is saved as the
     * "GettingTrackInfo" parcelable; when it is present at recreation, onCreate loads the playlist
     * with a max age of 0 instead of one day.
     */
    AudioItem pendingInfoTrack;
    /**
     * The running info lookup. Cancelling progress dialog 3 or destroying the activity cancels it
     * with interruption and clears it.
     */
    InfoTask infoTask;
    /**
     * The uri that isNewBadHtml compares against, restored from "LastBad7Html". Because it is
     * volatile, a write from any thread is visible to readers on other threads.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a list that the playlist manager must expand, rather
     * than one built here from resources. It decides loading in onCreate, reloading in onRestart,
     * saving in onStop and, through needRefreshAction, whether a refresh menu item exists.
     */
    private boolean playlistIsExpandable;
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * refreshMenuItem is null until onCreateOptionsMenu keeps the refresh item. refreshSpinning
     * remembers a spin request made before then so the menu can start it once it exists.
     * needRefreshAction decides whether the refresh item is kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshSpinning;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private Playlist playlist;
    private AudioCacheApi cacheStatus;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView titleView;
    private int toolbarColor;
    /**
     * -1 means not yet resolved; onCreate fills it from ColorResolver.resolve. It is later passed
     * to ColorResolver.getTitle for the fallback share text.
     */
    int defaultColor = -1;
    /**
     * Which save waits on a permission (1 ringtone, 2 notification, 3 alarm) and for which
     * playlist row; -1 in either means nothing is pending. Both have to survive the trip through
     * the system permission prompt or settings screen and are cleared by every path that finishes
     * or abandons the save.
     */
    private int pendingStorageRequest = -1;
    private int pendingStorageTrack = -1;
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * One toast reused by applyRepeatMode. Quick repeated taps on the repeat indicator then change
     * the text of one toast instead of queueing several.
     */
    private Toast toast = null;
    private int pendingFlags = -536870913;
    private int pendingMask = -536870913;
    private boolean audioServiceBound = false;
    private boolean audioServiceStarted = false;
    /**
     * Gate the ringtone, notification, alarm and share context actions. While a flag is false, a
     * selection of the matching group is consumed without doing anything.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;
    private boolean titleVisible = false;
    /**
     * Created during construction on the activity's thread, so runnables posted to it run there.
     * showTrackInfo and the info error paths use it to make dialog changes from task callbacks.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    private int autoPlayTrack = -1;   // used by intent to autoplay a track

    /**
     * Reconciles the activity's playlist with whatever the audio service already holds as soon as
     * the binding is up, then starts a cache sync and any autoplay requested by the launching
     * intent.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder carries a reference to the service. If get() yields null, the check below
            // skips all playlist work and only the menu is rebuilt.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            audioServiceBound = true;
            logEnabled();
            if (playlist != null && audioService != null)
            {
                Playlist svcPlaylist = audioService.getPlaylist();
                // If the service has tracks that match this list, the service's own instance is
                // adopted so both sides share one current index and playback state. If it has
                // tracks from another list, the service is left as it is. If it is empty or has no
                // list, it is given this list.
                if (svcPlaylist != null && svcPlaylist.size() != 0)
                {
                    if (playlist.matches(svcPlaylist))
                    {
                        playlist = svcPlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(cacheEnabled());
                        cacheEnabled();
                        PlaylistAdapter adapter =
                            (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(cacheEnabled());
                }
                cacheEnabled();
                // The sync runs after the list is settled, so cache states are compared with the
                // list the service will play.
                startCacheSync();
                // A track index from the launching intent takes priority over autoPlayPending.
                // Both are cleared once used, so a later reconnection does not play again.
                if (autoPlayTrack >= 0)
                {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // The "go to current track" item depends on the service's list, so the menu is rebuilt
            // now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy sets
            // it to null.
            audioServiceBound = false;
        }
    };

    /**
     * Wires the cache service into the screen: it selects the cache files, marks the audio service
     * active when it plays this list, gives the adapter the cache for row status and starts a
     * sync.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The shared cache file is selected first, then this screen's own cache file is merged
            // into it. A later LOADED broadcast naming either file triggers another sync in
            // AudioCacheServiceReceiver.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            audioCacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1609609710_f57094e97c_cache.dat");
            cacheEnabled();
            // The audio service is marked active only when it is playing a list that matches this
            // one.
            if (audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist()))
            {
                audioService.setActive(true);
            }
            PlaylistAdapter adapter =
                (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setAudioCache(audioCacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // The adapter loses its cache reference so rows stop asking a disconnected service for
            // status. audioCacheService itself is nulled only in onStop.
            audioCacheBound = false;
            cacheStatus = null;
            cacheEnabled();
            PlaylistAdapter adapter =
                (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setAudioCache((AudioCacheApi) null);
            }
        }
    };

    // Toggles the visibility of the current time text.
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(titleVisible ?
                    View.VISIBLE :
                    View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Each run reads the service's position into the progress bar and time text, then reschedules
     * itself 1000 ms later on the bar, but only while the service reports playing. It therefore
     * stops by itself when playback pauses or ends, or when progressBar or audioService is null.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (progressBar != null)
                {
                    // A position of -1 is still written to the bar, and the time text reads
                    // "0:00". Other values go through TimeFormat.formatMillis.
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        progressBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    }
                    else
                    {
                        progressBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        progressBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                logEnabled();
            }
        }
    };

    @Override
    protected boolean isParentReachable()
    {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Settings.System.canWrite exists from API 23 (M). Earlier releases grant WRITE_SETTINGS at
     * install time, so true is returned there.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The menu item id carries the playlist position and the group id carries the action. These
     * group numbers must stay in step with the menu.add calls in onCreateItemContextMenu. Groups 1 to
     * 3 also serve as the request type and permission request code for ringtone, notification and
     * alarm saves.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The row position that onCreateItemContextMenu put in the item id. An id of -1 goes
        // straight to the superclass.
        int index = item.getItemId();
        if (index != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                // Without write-settings access, the user is first sent to the system settings
                // page. onActivityResult later resumes with the same type and row, and the storage
                // check follows in either case.
                if (ringtoneAllowed)
                {
                    if (canWriteSettings())
                    {
                        checkStoragePermissionAndSave(1, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;

                case 2:
                if (notificationAllowed)
                {
                    if (canWriteSettings())
                    {
                        checkStoragePermissionAndSave(2, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;

                case 3:
                if (alarmAllowed)
                {
                    if (canWriteSettings())
                    {
                        checkStoragePermissionAndSave(3, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;

                case 4:
                // The share text is built from the selected row, not from the playing track. A
                // missing row or playlist shows an error toast and sends nothing.
                Intent shareIntent = null;
                if (shareEnabled)
                {
                    if (playlist != null)
                    {
                        AudioItem current = playlist.getItem(index);
                        if (current != null)
                        {
                            String listeningToText = getListeningToText(current);
                            // An empty text falls back to "listening to" plus the app title
                            // resolved with defaultColor.
                            if (listeningToText.length() == 0)
                            {
                                listeningToText = getString(R.string.listening_to, ColorResolver.getTitle(this, defaultColor));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningToText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;

                case 6:
                if (playlist != null)
                {
                    AudioItem current = playlist.getItem(index);
                    if (current != null)
                    {
                        pendingInfoTrack = current;
                        showDialog(3);
                    }
                }
                break;

                // Download and play: the play request is packed into a PendingIntent and handed to
                // the cache service along with the download.
                case 11:
                if (playlist != null)
                {
                    AudioItem current = playlist.getItem(index);
                    boolean autoplayIfCached = false;
                    if (current != null)
                    {
                        // Only remote, non-live items can be downloaded. Other items fall through
                        // with no action and no analytics event.
                        if (current.isRemote())
                        {
                            if (! current.type.isLiveStream())
                            {
                                // A fresh request code keeps this PendingIntent apart from an
                                // earlier one for another track, because PendingIntent matching
                                // ignores extras and the action and component are the same for
                                // every track.
                                int requestCode = IdGenerator.nextId();
                                PendingIntent autoplayIntent =
                                    createPlayPendingIntent(this, playlist, index, current.title,
                                        requestCode);
                                // A null PendingIntent shows a toast instead; autoplayIfCached
                                // then stays false, so no play event is logged.
                                if (autoplayIntent != null) {
                                    autoplayIfCached = true;
                                    // A bound cache service is called directly. Otherwise a
                                    // DOWNLOAD intent starts the service and carries the uri,
                                    // AUTOPLAY true and the same PendingIntent as extras.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(current.uri, false, true,
                                            autoplayIntent);
                                    } else {
                                        Intent i =
                                            new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        i.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", current.uri);
                                        i.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
                                        i.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT",
                                            autoplayIntent);
                                        startService(i);
                                    }
                                } else  {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    if (autoplayIfCached)
                    {
                        String eventName = getEventName();
                        String screenName = getActivityTitleForAnalytics();
                        Analytics.logEvent("Podcast", "Play", "Podcast_1609609710_f57094e97c");
                    }
                }
                break;

                // Plain download. A bound service gets downloadAndAutoplay(uri, false); an unbound
                // one is started with a DOWNLOAD intent whose AUTOPLAY extra is false.
                case 12:
                if (playlist != null)
                {
                    AudioItem current = playlist.getItem(index);
                    if (current != null)
                    {
                        if (current.isRemote())
                        {
                            if (! current.type.isLiveStream())
                            {
                                // Cancel only works through a bound cache service; with none, the
                                // selection is consumed without effect.
                                if (audioCacheService != null)
                                {
                                    audioCacheService.downloadAndAutoplay(current.uri, false);
                                } else  {
                                    Intent i = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    i.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", current.uri);
                                    i.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                }
                break;

                // Cancel download, offered by the menu only while the item's status is
                // DOWNLOADING.
                case 13:
                if (playlist != null)
                {
                    if (audioCacheService != null)
                    {
                        AudioItem current = playlist.getItem(index);
                        if (current != null)
                        {
                            audioCacheService.cancelDownload(current.uri);
                        }
                    }
                }
                break;

                // Stream and play both go through playTrackAt, which resumes from the cache's
                // stored progress for the item when there is one.
                case 14:		// stream
                case 15:		// play
                {
                    playTrackAt(index);
                    String eventName = getEventName();
                    String screenName = getActivityTitleForAnalytics();
                    Analytics.logEvent("Podcast", "Play", "Podcast_1609609710_f57094e97c");
                }
                break;

                // Pause and stop only act when the service holds this list and the row is its
                // current track. Otherwise the selection is consumed with no effect.
                case 16:
                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        // Setting player type 2 and active before the intent makes the service
                        // treat this screen as the one in control when it handles pause.
                        boolean existingList =
                            playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (existingList)
                        {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                }
                break;

                case 17:
                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        boolean existingList =
                            playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (existingList)
                        {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                }
                break;

                // Rewind clears the stored progress so the next playTrackAt sends SEEK_TO 0
                // instead of the old position.
                case 18:
                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        boolean refreshed = false;
                        boolean existingList =
                            playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        // For the current track the service also seeks to 0 right away. For any
                        // other row, only the stored progress is reset, and that needs a bound
                        // cache service.
                        if (existingList)
                        {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                    playlist.getUri(index), 0);
                            }
                            refreshed = true;
                        }
                        else
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                    playlist.getUri(index), 0);
                                refreshed = true;
                            }
                        }
                        // Rows are redrawn only when something was reset, so a progress label can
                        // disappear.
                        if (refreshed)
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                // Delete the cached file, directly or through a DELETE intent when the cache
                // service is not bound. The DELETED broadcast later shows a toast in
                // AudioCacheServiceReceiver.
                case 19:
                if (playlist != null)
                {
                    AudioItem current = playlist.getItem(index);
                    if (current != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCache(current.uri);
                        }
                        else
                        {
                            Intent i = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            i.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", current.uri);
                            startService(i);
                        }
                    }
                }
                break;

                default:
                return super.onContextItemSelected(item);

            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent that the cache service can fire later,
     * away from this activity. With flags 0, a matching existing PendingIntent is returned
     * unchanged, which is why the caller's distinct requestCode matters.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist,
                                                 int index, String title, int requestCode) {
        Intent playService =
            createPlayIntent(context, playlist, index, title);
        PendingIntent playIntent =
            PendingIntent.getService(context, requestCode, playService, 0);
        return playIntent;
    }

    /**
     * Builds the PLAY intent for AudioService from the track index, player type, playlist id when
     * known, the playlist manager's action prefix and a non-empty title. It also carries a
     * PendingIntent that makes the playlist manager load the saved json playlist.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent i = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, context, AudioService.class);
        i.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", index);
        // 2 is the same player-type code this class writes to audioService.playerType and to every
        // PLAYER_TYPE extra; keep them in step.
        i.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
        // With a null playlist the PLAYLIST_ID extra is simply absent; the other extras are still
        // set.
        if (playlist != null)
        {
            i.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_ID", playlist.id);
        }
        i.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_MANAGER_PREFIX",
            Podcast_1609609710_f57094e97c_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
        {
            i.putExtra("quotes.of.buddha.dubapps.extra.TITLE", title);
        }
        // Pending intent that loads this playlist.
        Intent loadIntent =
            quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c_PlaylistManager.createLoadIntent(context,
                "Podcast_1609609710_f57094e97c_playlist.json");
        // This inner PendingIntent gets its own id from IdGenerator.nextId, separate from the
        // request code of the outer play PendingIntent.
        PendingIntent pendingLoadIntent =
            PendingIntent.getService(context,
                IdGenerator.nextId(),
                loadIntent
                , 0);
        i.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

        return i;
    }

    /**
     * Builds "title (album, artist, date) uri" with empty parts left out, then formats it into
     * R.string.listening_to. For title "Ep 1", no album, artist "Ann" and a date: "Ep 1 (Ann,
     * <date>) <uri>". A date alone gives "Ep 1 (<date>) <uri>". With no title the uri alone is
     * used, and with neither an empty string goes into the format.
     */
    private String getListeningToText(AudioItem current) {
        String listeningToText = "";
        String title = current != null ?
            current.title : "";
        if (title != null && title.length() > 0)
        {
            String album = current != null ?
                current.album : "";
            String artist = current != null ?
                current.artist : "";
            String date = current != null ?
                current.date : "";
            boolean hasAlbum =
                album != null && album.length() > 0;
            boolean hasArtist =
                artist != null && artist.length() > 0;
            boolean hasDate =
                date != null && date.length() > 0;
            // The parenthesis is added only when at least one of album, artist and date is
            // non-empty. A bare title becomes "Ep 1 <uri>".
            if (hasAlbum || hasArtist || hasDate)
            {
                title += " (";
                if (hasAlbum)
                {
                    title += album;
                    if (hasArtist)
                    {
                        title += ", " + artist;
                    }
                    if (hasDate)
                    {
                        // The DateParser result is turned into a localized date with
                        // FORMAT_SHOW_DATE | FORMAT_ABBREV_ALL, which gives a short date with no
                        // time.
                        Date d = DateParser.parse(date);
                        title += ", " + DateUtils.formatDateTime(this, d.getTime(),
                            DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                    }
                }
                else if (hasArtist)
                {
                    title += artist;
                    if (hasDate)
                    {
                        Date d = DateParser.parse(date);
                        title += ", " + DateUtils.formatDateTime(this, d.getTime(),
                            DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                    }
                }
                else if (hasDate)
                {
                    Date d = DateParser.parse(date);
                    title += DateUtils.formatDateTime(this, d.getTime(),
                        DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_ABBREV_ALL);
                }
                title += ")";
            }
            if (title.length() > 0)
            {
                title += " ";
            }
            title += current != null ?
                current.uri : "";
            listeningToText = title;
        }
        else
        {
            // Without a title, a null or empty uri leaves the text empty before it is formatted.
            String uri = current != null ?
                current.uri : "";
            if (uri != null && uri.length() > 0)
            {
                listeningToText = current != null ?
                    current.uri : "";
            }
        }
        listeningToText = getString(R.string.listening_to, listeningToText);
        return listeningToText;
    }

    /**
     * Stores the pending request first so that every path can finish it or clear it: the immediate
     * save, the explanation dialog and the system prompt. The request type is also the permission
     * request code, so onRequestPermissionsResult can map 1, 2 and 3 back to ringtone,
     * notification and alarm.
     */
    private void checkStoragePermissionAndSave(final int requestType, final int index)
    {
        pendingStorageRequest = requestType;
        pendingStorageTrack = index;
        int status =
            ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Already granted: the save runs now and the pending pair is cleared, because no callback
        // will follow.
        if (status == PackageManager.PERMISSION_GRANTED)
        {
            switch (requestType)
            {
                case 1:
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;

                case 2:
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

                case 3:
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;

            }
            pendingStorageRequest = -1;
            pendingStorageTrack = -1;
        }
        else
        {
            // The platform asks for an explanation when the user denied the permission before
            // without choosing not to be asked again. The dialog's OK then makes the real request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String title =
                    getString(R.string.file_save_permission_request);
                showPermissionDialog(title,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_NEGATIVE:
                                pendingStorageRequest = -1;
                                pendingStorageTrack = -1;
                                break;

                                // Uses the pendingStorageRequest field, which still equals
                                // requestType unless another request replaced it while the dialog
                                // was open.
                                case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1609609710_f57094e97c.this,
                                    new String[]
                                        {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingStorageRequest);
                                break;

                                case DialogInterface.BUTTON_NEUTRAL:
                                default:
                                pendingStorageRequest = -1;
                                pendingStorageTrack = -1;
                                break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingStorageRequest = -1;
                            pendingStorageTrack = -1;
                        }
                    }
                );
            }
            else
            {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestType);
            }
        }
    }

    /**
     * Explains the need first, then opens the system write-settings page for this package with
     * request code 50. The result comes back through onActivityResult, which checks
     * canWriteSettings again and continues into the storage check with the saved type and row.
     * Cancel, negative and any other button clear the pending pair.
     */
    private void requestWriteSettingsPermission(int requestType, int index)
    {
        pendingStorageRequest = requestType;
        pendingStorageTrack = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_NEGATIVE:
                        pendingStorageRequest = -1;
                        pendingStorageTrack = -1;
                        break;

                        case DialogInterface.BUTTON_POSITIVE:
                        // The intent's data names this app's own package, so the settings page
                        // opens on this app's toggle.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:quotes.of.buddha.dubapps"));
                        startActivityForResult(intent, 50);
                        break;

                        default:
                        pendingStorageRequest = -1;
                        pendingStorageTrack = -1;
                        break;
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pendingStorageRequest = -1;
                    pendingStorageTrack = -1;
                }
            }
        );
    }

    /**
     * Asks the playlist manager service to load the saved json playlist no older than
     * maxAgeMillis. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * and the latter makes PlaylistManagerReceiver expand the list from resources. onCreate and
     * onRestart pass one day, 1000*60*60*24L = 86,400,000 ms, and onCreate passes 0 when the info
     * dialog was pending or showing.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent i = new Intent(
            "quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.action.LOAD", null,
            this, Podcast_1609609710_f57094e97c_PlaylistManager.class);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME",
            "Podcast_1609609710_f57094e97c_playlist.json");
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument. Back or a touch
     * outside goes to cancelListener, so each caller has to clear or continue its pending request
     * on all three paths.
     */
    private void showPermissionDialog(String text,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener)
    {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
        builder.setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).
            setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Called from info task callbacks. It clears the task and pending track, then posts to the
     * handler to swap progress dialog 3 for info dialog 2 with text built from the item and any
     * live-stream stats.
     */
    private void showTrackInfo(final AudioItem current, final ListenerStats stats)
    {
        infoTask = null;
        pendingInfoTrack = null;
        // Dialog changes are posted rather than made inline, so they run on the handler's thread
        // whichever thread delivered the callback.
        final Handler handler = this.handler;
        if (handler != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // A stats object other than the shared empty one means live-stream data
                    // arrived. A non-empty song title goes below the track title after two line
                    // separators, for example "Morning Show", blank line, "Song A".
                    if (stats != null && stats != ListenerStats.empty())
                    {
                        String lineSep = System.getProperty("line.separator");
                        trackInfoTitle = stats.getSongTitle().length() > 0 ?
                            current.title + lineSep + lineSep + stats.getSongTitle() :
                            current.title;
                        // The stats section starts with online when streamStatus is non-zero and
                        // offline otherwise. Lines follow for current and unique listeners, peak,
                        // maximum and bitrate, each on its own line.
                        String shoutcastText =
                            getString(stats.streamStatus != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastText += lineSep +
                            getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
                        shoutcastText += lineSep + getString(R.string.metadata_peak_listeners,
                            stats.peakListeners);
                        shoutcastText += lineSep + getString(R.string.metadata_max_listeners,
                            stats.maxListeners);
                        shoutcastText += lineSep + getString(R.string.metadata_bitrate,
                            stats.bitrate);
                        trackInfoShoutcast = shoutcastText;
                    }
                    else
                    {
                        trackInfoTitle = current.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always cleared here, so onPrepareDialog hides
                    // those three sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = current.description;
                    // The scroll is reset to 0 so a new dialog starts at the top. showDialog(2)
                    // then calls onPrepareDialog, which reads these fields.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    // Analytics
                    boolean isNewHtml = !Podcast_1609609710_f57094e97c.this.isNewBadHtml(current.uri);
                    // The label is "Invalid 7.html" when the uri is null or equals lastBadHtml,
                    // and "Valid 7.html" otherwise.
                    String label = isNewHtml ? "Invalid 7.html" : "Valid 7.html";
                    Analytics.logInfoEvent("Podcast", "Show Track Info", label);
                }
            });
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; while lastBadHtml is null, any
     * non-null uri counts. For live streams, onPrepareDialog fetches stats only when this is true
     * and otherwise shows the dialog with empty stats.
     */
    private boolean isNewBadHtml(String htmlUri)
    {
        return htmlUri != null && !htmlUri.equals(lastBadHtml);
    }

    /**
     * Checks the disk at the path the cache service maps the name to. It returns false when the
     * service is unbound or the name is null or empty. CacheSyncTask uses it to confirm that a
     * record's file is really there.
     */
    private boolean cachedFileExists(String fileName)
    {
        final AudioCacheService cache = audioCacheService;
        return cache != null && fileName != null && fileName.length() > 0
            && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Milliseconds in, display text out; the same formatter serves the progress updater and
     * POSITION_CHANGED broadcasts.
     */
    private static String formatTime(int position)
    {
        return TimeFormat.formatMillis(position);
    }

    /**
     * The view lookup is cached. onStop and playTrackAt reset titleView to null so the next call
     * looks it up again in the current layout.
     */
    private void setTrackTitle(String text)
    {
        statusText = text;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(text);
        }
    }

    // Hands the loaded playlist to the audio service, keeping its current track.
    private void syncWithServicePlaylist(Playlist loaded)
    {
        // Nothing happens unless both the service and a loaded list exist.
        if (audioService != null && loaded != null)
        {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null)
            {
                // Playlist's comparison state is reset just before isEqualTo runs, and the two
                // calls stay together.
                Playlist.resetComparison();
                // isEqualTo compares against the playlist field, which both receivers set to the
                // loaded list just before calling. So this branch runs when the service still
                // holds a different list object.
                if (! svcPlaylist.isEqualTo((Object) playlist))
                {
                    // A service list that does not match the loaded one belongs to other content.
                    // The method returns without calling setPlaylist, so the service keeps playing
                    // its own list.
                    if (! svcPlaylist.matches(loaded))
                    {
                        return;
                    }
                    // The service's current index is kept if it still names the service's current
                    // item. Otherwise the item is looked up in the loaded list, first as an item
                    // and then by its uri. Example: service index -1, current item with uri u
                    // found at row 4 of the loaded list, so 4 is used.
                    int currentIndex = svcPlaylist.getCurrentIndex();
                    if (currentIndex == -1 ||
                        ! AudioItem.areSame(svcPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            currentIndex = loaded.indexOf(current);
                            if (currentIndex == -1)
                            {
                                currentIndex = loaded.indexOf(current.uri);
                            }
                        }
                        else
                        {
                            currentIndex = -1;
                        }
                    }
                    // An index the loaded list rejects, including -1 when the item was not found,
                    // leaves the loaded list's own current index untouched.
                    if (loaded.isValidIndex(currentIndex))
                    {
                        loaded.setCurrentIndex(currentIndex);
                    }
                }
                // Playback state is copied so row indicators built from playlist.state agree with
                // the service.
                loaded.state = audioService.getState();
            }
            // The service gets the loaded list whether or not it had one before.
            audioService.setPlaylist(loaded);
            audioService.playerType = 2;
        }
    }

    // Fixed build flags; always false except cacheEnabled().
    private static boolean logEnabled()
    {
        return false;
    }

    private static boolean nowPlayingTextEnabled()
    {
        return false;
    }

    private static boolean cacheEnabled()
    {
        return true;
    }

    private static boolean deferredPlayEnabled()
    {
        return false;
    }

    /**
     * Applies the mode to the service and the playlist, and stores its enum name under REPEAT_MODE
     * in the preferences file named after SoundBoardActivity. A non-empty message is shown through
     * the single reused toast. The menu items pass null and change the mode silently; the repeat
     * indicator passes a message each time.
     */
    private void applyRepeatMode(final Playlist.RepeatMode repeatMode, final String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        // commit writes synchronously, so the stored mode is on disk before the method returns.
        SharedPreferences prefs = getSharedPreferences("quotes.of.buddha.dubapps.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            if (message != null && message.length() > 0)
            {
                if (toast == null)
                {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null)
                {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Marks the row current, takes its item from the adapter, hands this list to the service and
     * sends a PLAY intent with the index. With no adapter yet, or no item at that index, nothing
     * plays. With no service, the current index still changes but nothing is sent.
     */
    private void playTrackAt(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter rather than the playlist, so a row the adapter cannot
        // supply aborts playback.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem current =
            adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (current != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", index);
                // A stored progress of 0 or more is sent as SEEK_TO, so an episode resumes where
                // it stopped; after a rewind it starts from 0. A negative value sends no seek.
                if (audioCacheService != null)
                {
                    int progress = audioCacheService.getProgress(current.uri);
                    if (progress >= 0)
                    {
                        i.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", progress);
                    }
                }
                startService(i);
                titleView = null;
                // If the service is not bound yet, it is bound with the same intent, so
                // onServiceConnected will still run and adopt the list.
                if (!audioServiceBound)
                {
                    audioServiceStarted = true;
                    bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Reports a radio when no TelephonyManager is available or when the phone type is anything
     * other than PHONE_TYPE_NONE. setRingtone needs it only for TYPE_RINGTONE, so notification and
     * alarm sounds can be set on devices without telephony.
     */
    private boolean hasPhoneRadio()
    {
        TelephonyManager tm =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasRadio =
            tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasRadio;
    }

    /**
     * MEDIA_MOUNTED means readable and writable. Any other state, read-only included, counts as
     * not mounted.
     */
    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
        return mounted;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid with
     * an item, the item is not a live stream, and, for TYPE_RINGTONE, that there is a phone radio.
     * Each failure shows its own toast. On success SetRingtoneService gets the item, the playlist
     * folder and the type, and does the actual work.
     */
    private void setRingtone(int playlistIndex, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item =
                    playlist.isValidIndex(playlistIndex) ?
                        playlist.getItem(playlistIndex) : null;
                if (item != null)
                {
                    // A live stream has no fixed file to copy, so the toast names the refused
                    // sound type instead.
                    if (item.type.isLiveStream())
                    {
                        String message = getString(
                            R.string.unable_to_set_live_stream,
                            getSoundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        if (hasPhoneRadio() ||
                            type != RingtoneManager.TYPE_RINGTONE)
                        {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            i.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types used here to display names. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_ALARM, TYPE_NOTIFICATION or
     * TYPE_RINGTONE.
     */
    private String getSoundTypeName(int type)
    {
        int nameResId;
        switch (type)
        {
            case RingtoneManager.TYPE_ALARM:
            nameResId = R.string.alarm_sound;
            break;
            case RingtoneManager.TYPE_NOTIFICATION:
            nameResId = R.string.notification_sound;
            break;
            case RingtoneManager.TYPE_RINGTONE:
            nameResId = R.string.ringtone;
            break;
            default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameResId);
    }

    /**
     * Lower-cases the source and adds "_event", giving "podcast_event".
     */
    private static String getEventName()
    {
        String source = "Podcast";
        String result = source.toLowerCase() + "_event";
        return result;
    }

    /**
     * Asks the playlist manager to rebuild the list from resources. A template playlist is handed
     * over through the manager's static slot, the request names the resource arrays and the json
     * file, and the refresh spinner starts. A PLAYLIST_EXPANDED broadcast or an ERROR with
     * ERROR_EXPANDING stops the spinner again.
     */
    private void expandPlaylist()
    {
        Intent i = new Intent(
            "quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Podcast_1609609710_f57094e97c_PlaylistManager.class);

        // The template uses the same id, expand mode, repeat mode and episode class as the list
        // that onCreate builds directly.
        Playlist.PlaylistBuilder builder =
            new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1609609710_f57094e97c/podcast_playlist_8";
        builder.expandMode = Playlist.ExpandMode.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.className = "quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c_Episode";
        // The manager reads the template from this static slot, so it has to be set before
        // startService.
        Podcast_1609609710_f57094e97c_PlaylistManager.setCurrentPlaylist(builder.build());

        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID", quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_files);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID", quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_titles);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_descriptions);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1609609710_f57094e97c_track_types);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME",
            "Podcast_1609609710_f57094e97c_playlist.json");
        // The manager saves after expanding, which is why the PLAYLIST_EXPANDED handler does not
        // call savePlaylist the way the LOADED handler does.
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use with this screen's row layout, or gives an existing one the
     * new list and any cache service. It then restores the saved scroll position and plays any
     * autoplay request once both the playlist and the service exist.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null)
        {
            return;
        }
        // The first adapter gets audioCacheService even while it is null; later calls pass the
        // cache only when it is bound, so a null never replaces one the adapter already has.
        if (recyclerView.getAdapter() == null)
        {
            PlaylistAdapter adapter =
                new PlaylistAdapter(this,
                    this, this, playlist,
                    audioCacheService, quotes.of.buddha.dubapps.R.layout.podcast_list_row_podcast_1609609710_f57094e97c);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                {
                    adapter.setAudioCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null)
        {
            // Autoplay only starts when the service is stopped, or paused on some other list. A
            // track already playing or paused on this list is not interrupted, yet the request is
            // still used up.
            if (autoPlayTrack >= 0)
            {
                boolean playingList =
                    playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !playingList))
                {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending)
            {
                boolean playingList =
                    playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !playingList))
                {
                    playTrackAt(0);
                }
            }
            // autoPlayPending is cleared whenever the list and the service are both present,
            // whether or not track 0 was played.
            autoPlayPending = false;
        }
    }

    private Playlist.ShuffleMode currentShuffleMode()
    {
        Playlist.ShuffleMode currentShuffleMode =
            Playlist.ShuffleMode.SEQUENTIAL;
        if (currentShuffleMode == null)
        {
            if (playlist != null)
            {
                currentShuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                currentShuffleMode = audioService.getShuffleMode();
            }
            else
            {
                currentShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return currentShuffleMode;
    }

    /**
     * Scrolls to the row that saveScrollState stored under "listIndex" in this activity's private
     * preferences, or to row 0 when nothing was stored.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * The view lookup is cached after the first success; while the view is absent the text is
     * dropped.
     */
    private void setCurrentTimeText(String timeText)
    {
        if (currentTimeView == null)
        {
            currentTimeView =
                (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Saves the first fully visible row together with the playlist's state name and current index.
     * saveScrollState runs from onPause and before a manual refresh, so refreshAdapter can scroll
     * back to the same row once the new list arrives.
     */
    private void saveScrollState()
    {
        boolean saveState = layoutManager != null;
        if (saveState)
        {
            int listIndex =
                layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no row is fully visible, for example when one row is taller than
            // the screen, so 0 is stored instead.
            if (listIndex == RecyclerView.NO_POSITION)
            {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit is synchronous, so the values are on disk before onPause returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service's list matches this one. It decides whether prev and next go to the
     * service and whether AudioServiceReceiver reacts to broadcasts at all.
     */
    private boolean isServicePlayingPlaylist()
    {
        return audioService != null &&
            playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * An AsyncTask instance can run only once, so each call makes a new task. The field tracks the
     * newest one so onStop can cancel it.
     */
    private void startCacheSync()
    {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null)
        {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * When the menu item exists, its action view is expanded (that is the spinner) and the pending
     * flag is cleared. Before the menu exists, the request is kept in refreshSpinning, which
     * onCreateOptionsMenu honours and onSaveInstanceState preserves across recreation.
     */
    private void startRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        }
        else
        {
            refreshSpinning = true;
        }
    }

    /**
     * Collapses the action view if the item exists and always clears the pending flag, so a later
     * menu creation does not restart the spinner.
     */
    private void stopRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Puts the current list in the manager's static slot and asks the manager to write it to the
     * json file that loadPlaylist reads back.
     */
    private void savePlaylist()
    {
        Intent i = new Intent(
            "quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.action.SAVE", null,
            this, Podcast_1609609710_f57094e97c_PlaylistManager.class);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME",
            "Podcast_1609609710_f57094e97c_playlist.json");
        Podcast_1609609710_f57094e97c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Opens the episode screen for a tapped row. RecyclerView.NO_POSITION is -1, so this check
     * also drops taps on rows that no longer have a position.
     */
    @Override
    public void onItemClick(int position)
    {
        if (position < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1609609710_f57094e97c_Episode.class);

        // CLEAR_TOP reuses an episode screen already in the task by clearing the activities above
        // it, rather than stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);

        // The episode screen gets the list through the manager's static slot rather than through
        // the intent, so the slot is set before the launch that AdLoader wraps with an
        // interstitial.
        Podcast_1609609710_f57094e97c_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.runWithInterstitial(this, new ActivityLauncher(this, intent));
    }

    /**
     * Builds the row's context menu. Each entry's group is the action code that
     * onContextItemSelected switches on, and its item id is the row position.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int pos)
    {
        if (playlist != null &&
            playlist.isValidIndex(pos))
        {
            AudioItem item =
                playlist.getItem(pos);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Every entry except share depends on cache status, so with no bound cache service
            // only share can appear.
            if (audioCacheService != null)
            {
                // Remote items that are neither local files nor already downloaded get the network
                // entries. Other items get the local-playback entries in the else branch.
                if (item != null && item.isRemote() && ! item.isLocalFile() &&
                    ! audioCacheService.isDownloaded(item.uri))
                {
                    if (downloadsEnabled)
                    {
                        boolean enableDownload = false;
                        if (audioCacheService != null)
                        {
                            CacheItem.CacheState status = audioCacheService.getStatus(item.uri);
                            // Download is offered only while the item is not queued, downloading,
                            // downloaded or playing. Download-and-play is also withheld while the
                            // item is streaming.
                            enableDownload = status != CacheItem.CacheState.QUEUED &&
                                status != CacheItem.CacheState.DOWNLOADING &&
                                status != CacheItem.CacheState.DOWNLOADED &&
                                status != CacheItem.CacheState.PLAYING;
                        }
                        if (enableDownload)
                        {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING)
                            {
                                menu.add(11, pos, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, pos, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while the status is DOWNLOADING.
                    boolean isDownloading = audioCacheService != null &&
                        audioCacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING;
                    if (isDownloading)
                    {
                        menu.add(13, pos, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean enableStream = false;
                    if (audioCacheService != null)
                    {
                        CacheItem.CacheState status = audioCacheService.getStatus(item.uri);
                        enableStream = status != CacheItem.CacheState.STREAMING &&
                            status != CacheItem.CacheState.DOWNLOADING &&
                            status != CacheItem.CacheState.DOWNLOADED &&
                            status != CacheItem.CacheState.PLAYING;
                    }
                    if (enableStream)
                    {
                        menu.add(14, pos, 0, R.string.audio_context_menu_stream);
                    }
                    // The row counts as the current song only when the service holds this list and
                    // this row is its current index.
                    boolean isCurrentSong =
                        audioService != null &&
                            playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(pos);
                    if (isCurrentSong && audioService.isPlaying())
                    {
                        menu.add(16, pos, 0, R.string.audio_context_menu_pause);
                    }
                    // For the current song, stop appears while playing or paused, and rewind
                    // appears once the position is past 0. For any other row, rewind appears when
                    // the cache holds a stored progress above 0.
                    if (isCurrentSong && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(17, pos, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(item.uri) > 0)
                    {
                        menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    // Local or downloaded items use playlist.state, which onServiceConnected and
                    // syncWithServicePlaylist keep in step with the service.
                    boolean isCurrentSong =
                        audioService != null &&
                            playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(pos);
                    AudioService.PlaybackState playerState =
                        playlist.state;
                    // Play is hidden only when this row is current and Playing. Pause shows while
                    // Playing or Preparing, stop unless Stopped, and delete only when the cache
                    // reports the item downloaded.
                    if (! isCurrentSong || playerState != AudioService.PlaybackState.Playing)
                    {
                        menu.add(15, pos, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentSong) {
                        if (playerState == AudioService.PlaybackState.Playing ||
                            playerState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, pos, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, pos, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(item.uri) > 0)
                    {
                        menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && audioCacheService.isDownloaded(item.uri))
                    {
                        menu.add(19, pos, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added last and does not depend on the cache service.
            if (shareEnabled)
            {
                menu.add(4, pos, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * On a background thread, brings each playlist row's cache record in line with the files on
     * disk and with the service's playback. It returns whether any record changed, so
     * onPostExecute redraws rows only when needed. It reads playlist and audioService straight
     * from the activity while running.
     */
    final class CacheSyncTask extends AsyncTask
    {
        public CacheSyncTask()
        {
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean foundOne = false;
            // The cache service is copied to a local once, so onStop nulling the field mid-run
            // does not affect this pass.
            final AudioCacheService audioCacheService = Podcast_1609609710_f57094e97c.this.audioCacheService;
            if (playlist != null && audioCacheService != null)
            {
                // wifiOnly holds StorageUtils.isExternalStorageAvailable() and autoResume holds
                // StorageUtils.isDownloadAllowed(). A retained or DOWNLOADED record keeps its file
                // status only when wifiOnly is true and cachedFileExists confirms the file.
                // Example: with wifiOnly false, every retained row loses retention and every
                // DOWNLOADED row is reset to NONE.
                final boolean wifiOnly = StorageUtils.isExternalStorageAvailable();
                final boolean autoResume = StorageUtils.isDownloadAllowed();
                if (audioService != null)
                {
                    boolean isPlayingPlaylist =
                        playlist.matches(audioService.getPlaylist());
                    // AudioItem.empty() stands in when the service is on another list, so no row
                    // compares as current.
                    AudioItem currentItem = isPlayingPlaylist ?
                        audioService.getCurrentItem()
                        : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count; i++)
                    {
                        // Checked on each row, so onStop's cancel(true) ends the pass early
                        // instead of finishing the loop.
                        if (isCancelled())
                        {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (audioCacheService.containsCache(uri))
                            {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                if (cacheItem.retained)
                                {
                                    if (! (wifiOnly && cachedFileExists(cacheItem.filename)))
                                    {
                                        audioCacheService.setRetained(uri, false);
                                        foundOne = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (wifiOnly && cachedFileExists(cacheItem.filename))
                                    {
                                        audioCacheService.setRetained(uri, true);
                                    }
                                    else
                                    {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    foundOne = true;
                                }

                                // QUEUED records start downloading again when autoResume is true
                                // and the item is remote and not live. PLAYING or STREAMING marks
                                // left on rows other than the service's current one are set to
                                // STOPPED.
                                CacheItem.CacheState actualState = cacheItem.state;
                                if (autoResume &&
                                    actualState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isRemote() &&
                                        ! item.type.isLiveStream())
                                    {
                                        audioCacheService.downloadAndAutoplay(item.uri, false);
                                    }
                                }
                                else if ((actualState == CacheItem.CacheState.PLAYING ||
                                    actualState == CacheItem.CacheState.STREAMING) &&
                                    (! isPlayingPlaylist || ! isCurrent))
                                {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    foundOne = true;
                                }
                            }
                            // The current row gets STREAMING or PLAYING while playing, or PAUSED
                            // while paused, so its mark reflects the service even after the screen
                            // was away.
                            if (isPlayingPlaylist && isCurrent)
                            {
                                if (audioService.isPlaying())
                                {
                                    boolean isStreaming = audioService.isStreaming();
                                    audioCacheService.setStatus(uri,
                                        isStreaming ? CacheItem.CacheState.STREAMING :
                                            CacheItem.CacheState.PLAYING);
                                    foundOne = true;
                                }
                                else if (audioService.isPaused())
                                {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    foundOne = true;
                                }
                            }
                        }

                    }
                }
                else
                {
                    // Without a service only the file checks run; playback marks are left
                    // unchanged.
                    int count = playlist.size();
                    for (int i = 0; i < count; i++)
                    {
                        if (isCancelled())
                        {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            if (audioCacheService.containsCache(uri))
                            {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                if (cacheItem.retained)
                                {
                                    if (! (wifiOnly && cachedFileExists(cacheItem.filename)))
                                    {
                                        audioCacheService.setRetained(uri, false);
                                        foundOne = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (wifiOnly && cachedFileExists(cacheItem.filename))
                                    {
                                        audioCacheService.setRetained(uri, true);
                                    }
                                    else
                                    {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    foundOne = true;
                                }
                            }
                        }

                    }
                }
            }
            return Boolean.valueOf(foundOne);
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object object)
        {
            // Runs on the main thread. A cancelled task, or a pass that changed nothing, leaves
            // the list as it is.
            Boolean found = (Boolean) object;
            if (! isCancelled() && found)
            {
                if (recyclerView != null)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache service broadcasts. Status changes redraw rows, a reload of this screen's
     * cache files runs a new sync, a deletion of a file in this list and cache errors show toasts,
     * and the other actions do nothing visible.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            cacheEnabled();
            String action = intent.getAction();
            // Any status change redraws every row, because the broadcast is not matched to a row
            // here.
            if ("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED".equals(action)||
                "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String uri =
                    intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (uri != null && uri.length() > 0)
                {
                    if (playlist != null)
                    {
                        playlist.indexOf(uri);
                    }
                }
            }
            else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED".equals(action))
            {
                // The toast appears only when the deleted uri belongs to this playlist, so
                // deletions made from other screens stay silent.
                String uri =
                    intent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (uri != null && uri.length() > 0)
                {
                    if (playlist != null)
                    {
                        int index = playlist.indexOf(uri);
                        if (index != -1)
                        {
                            Toast.makeText(
                                Podcast_1609609710_f57094e97c.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename =
                    intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                // Only the two cache files this screen selects and merges trigger a resync; loads
                // of other cache files are ignored.
                if (filename != null &&
                    (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1609609710_f57094e97c_cache.dat")))
                {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR".equals(action))
            {
                // Errors without a message are dropped rather than shown as an empty toast.
                String message =
                    intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0)
                {
                    Toast.makeText(Podcast_1609609710_f57094e97c.this,
                        message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Mirrors audio service broadcasts onto this screen while the service plays this list. State
     * changes redraw rows, position changes move the bar and time text, and errors replace the
     * track title text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts are ignored while the service's list does not match, so playback started
            // elsewhere does not move this progress bar or change these rows.
            if (! isServicePlayingPlaylist())
            {
                return;
            }
            if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
                int playerTypeCode = intent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals(action))
            {
                if (progressBar != null)
                {
                    // The position is in the same unit as the progress bar and formatTime, and is
                    // 0 when the extra is missing.
                    int position = intent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setCurrentTimeText(formatTime(position));
                }
                else
                {
                    logEnabled();
                }
            }
            else if ("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                nowPlayingTextEnabled();
            }
            else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals(action))
            {
                // The error text goes through setTrackTitle, so it is also saved as StatusText and
                // shown again after recreation.
                String errorText = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                if (errorText != null)
                {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        public SetRingtoneReceiver()
        {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (! "quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "quotes.of.buddha.dubapps.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * "Go to current track" is visible only when the service holds a matching list and that list
     * has a current index other than -1, the same test onOptionsItemSelected applies before
     * opening the episode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem gotoCurrentTrack =
            menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrack != null)
        {
            boolean enableGotoCurrentTrack = false;
            if (playlist != null && audioService != null)
            {
                boolean isSameList = playlist.matches(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                enableGotoCurrentTrack = isSameList && currentTrackIndex != -1;
            }
            gotoCurrentTrack.setVisible(enableGotoCurrentTrack);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies playlist manager results. A loaded or expanded list replaces this screen's list, is
     * synced to the service, refills the adapter and rebuilds the menu. A missing saved list
     * triggers an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Worked out from the old list before playlist is replaced. It is true when the
                // service has no list or its list matches, and it can be true only when
                // audioService is non-null, which the later setPlaylist call relies on.
                boolean isAudioServicePlayingPlaylist = false;
                if (audioService != null)
                {
                    Playlist svcPlaylist = audioService.getPlaylist();
                    isAudioServicePlayingPlaylist =
                        svcPlaylist == null ||
                            svcPlaylist.matches(playlist);
                }

                // Loaded and expanded lists always get repeat OFF and the current shuffle mode,
                // replacing whatever was stored with them.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loaded =
                    Podcast_1609609710_f57094e97c_PlaylistManager.getCurrentPlaylist();
                if (loaded != null)
                {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service gets the list here, keeping its current track, before the
                    // adapter shows it.
                    syncWithServicePlaylist(playlist);

                    refreshAdapter();
                    // Saving right after the load writes the list back with the modes just
                    // applied.
                    savePlaylist();
                    if (isAudioServicePlayingPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    deferredPlayEnabled();
                    logEnabled();
                    cacheEnabled();
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No usable saved list exists, for example one older than the requested max age,
                // so it is rebuilt from resources.
                expandPlaylist();
            }
            else if ("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same flow as PLAYLIST_LOADED, except that the manager has already saved the
                // expanded list and the spinner is stopped afterwards.
                boolean isAudioServicePlayingPlaylist = false;
                if (audioService != null)
                {
                    Playlist svcPlaylist = audioService.getPlaylist();
                    isAudioServicePlayingPlaylist =
                        svcPlaylist == null ||
                            svcPlaylist.matches(playlist);
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loaded =
                    Podcast_1609609710_f57094e97c_PlaylistManager.getCurrentPlaylist();
                if (loaded != null)
                {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);

                    refreshAdapter();
                    if (isAudioServicePlayingPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    cacheEnabled();
                    supportInvalidateOptionsMenu();
                }
                // The spinner stops even when no list was delivered.
                stopRefreshSpinner();
            }
            else if ("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String stringCode =
                    intent.getStringExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS");
                if (stringCode != null)
                {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a string that is
                    // not a constant name. Only ERROR_EXPANDING is acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(stringCode);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                        stopRefreshSpinner();
                        break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sets up the list view, restores dialog and refresh state from a saved bundle, and reads an
     * autoplay row from the launching intent. It then gets the playlist one of three ways: by
     * asking the manager to load it, by building it from resources, or, while the manager is busy,
     * by waiting for the manager's broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The local broadcast manager is fetched first because onStart registers all receivers
        // through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1609609710_f57094e97c_activity_title);
        recyclerView = (RecyclerView) findViewById(quotes.of.buddha.dubapps.R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        // The colour is resolved once; a value other than -1 is kept.
        if (defaultColor == -1)
        {
            defaultColor = ColorResolver.resolve(this);
        }
        boolean refreshTrackInfo = false;

        // Bundle keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending info track means the info dialog was being prepared when the activity was
            // recreated.
            refreshTrackInfo = pendingInfoTrack != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status or error text is shown again right away.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // A spinner that was running before recreation resumes when onCreateOptionsMenu finds
            // the refresh item.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startIntent = getIntent();
        if (startIntent != null)
        {
            // -1 means no autoplay. A row index here is consumed by onServiceConnected or
            // refreshAdapter, whichever first finds both the list and the service.
            autoPlayTrack =
                startIntent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification =
                startIntent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // When the manager is idle the list is obtained now. When it is already loading or
        // expanding, its broadcast will deliver the list, so only the flags and the spinner are
        // set.
        if (!Podcast_1609609710_f57094e97c_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistIsExpandable =
                Playlist.isExpandable(this,
                    quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_types,
                    quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_files);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                // One day normally, 1000*60*60*24L = 86,400,000 ms. The value is 0 when the info
                // dialog was pending or showing at recreation.
                long maxAge = refreshTrackInfo || showingTrackInfo ? 0 : 1000 * 60 * 60 * 24L;
                loadPlaylist(maxAge);
            }
            else
            {
                // A list that needs no expansion is built straight from the resource arrays and
                // shown without any service round trip.
                Playlist.PlaylistBuilder builder =
                    new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1609609710_f57094e97c/podcast_playlist_8";
                builder = builder.fromResources(this,
                    quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_files,
                    quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_titles,
                    quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_descriptions,
                    R.array.Podcast_1609609710_f57094e97c_track_types);
                builder.expandMode = Playlist.ExpandMode.MANUAL;
                builder.shuffleMode = currentShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.className = "quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c_Episode";
                playlist = builder.build();
                refreshAdapter();
            }
        }
        else
        {
            // After recreation the restored flags are kept. On a fresh start they are worked out
            // again from the resources.
            if (savedInstanceState == null)
            {
                playlistIsExpandable =
                    Playlist.isExpandable(this,
                        quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_types,
                        quotes.of.buddha.dubapps.R.array.Podcast_1609609710_f57094e97c_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // Only an expansion in progress starts the spinner; a plain load does not.
            boolean expanding =
                Podcast_1609609710_f57094e97c_PlaylistManager.isExpanding(this);
            if (expanding)
            {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys then control media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout =
            (LinearLayout) findViewById(quotes.of.buddha.dubapps.R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.AdPosition.CONTENT, false);

        // The current display rotation is recorded once at creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
    }

    /**
     * -1 means no colour was found, so toolbarColor keeps its previous value.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int hexIntType)
    {
        if (color != -1)
        {
            toolbarColor = color;
        }
    }

    /**
     * Inflates the options menu, then keeps or removes the share and refresh items. Creating the
     * menu is also the point where a spinner requested earlier actually starts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // When enabled, share is pinned to the toolbar with its icon; otherwise the item is
        // removed from the menu.
        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // Refresh stays only when needRefreshAction is set. Keeping refreshMenuItem null otherwise
        // means the spinner methods touch no menu item.
        if (needRefreshAction)
        {
            refreshMenuItem =
                menu.findItem(quotes.of.buddha.dubapps.R.id.refresh);
            if (refreshSpinning)
            {
                startRefreshSpinner();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(quotes.of.buddha.dubapps.R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Handles the options menu. done becomes true for every id handled here, and only an unhandled
     * id reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean done = false;
        switch (item.getItemId())
        {
            // Opens the episode screen on the service's current track of this list, or shows "no
            // current track" when the list does not match or there is no current index.
            case R.id.goto_current_track:
            if (playlist != null && audioService != null)
            {
                boolean isSameList = playlist.matches(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (isSameList && currentTrackIndex != -1)
                {
                    Intent intent = new Intent(this, Podcast_1609609710_f57094e97c_Episode.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrackIndex);
                    Podcast_1609609710_f57094e97c_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    done = true;
                }
            }
            if (! done)
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                done = true;
            }
            break;

            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode requestedMode = Playlist.ShuffleMode.SHUFFLE;
            }
            break;

            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode requestedMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
            break;

            // The repeat menu items set the mode silently, and only when a playlist exists;
            // otherwise done stays false and the superclass sees the id.
            case R.id.repeat_mode_single:
            if (playlist != null)
            {
                applyRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                    null);
                done = true;
            }
            break;

            case R.id.repeat_mode_all:
            if (playlist != null)
            {
                applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                    null);
                done = true;
            }
            break;

            case R.id.repeat_mode_off:
            if (playlist != null)
            {
                applyRepeatMode(Playlist.RepeatMode.OFF,
                    null);
                done = true;
            }
            break;

            // Opens the podcast preferences screen, whose play mode onStart reads back.
            case R.id.preferences:
            Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            done = true;
            break;

            // The scroll position is saved first, so restoreScrollPosition in refreshAdapter
            // returns to the same row once the expanded list arrives.
            case R.id.refresh:
            saveScrollState();
            expandPlaylist();
            String eventName = getEventName();
            String screenName = getActivityTitleForAnalytics();
            Analytics.logEvent("Podcast", "Refresh", "Podcast_1609609710_f57094e97c");

            Analytics.logInfoEvent("Podcast", "Refresh", null);
            done = true;
            break;

            // Share text prefers the active service's now-playing text, skips the
            // R.string.no_track placeholder and appends the current item's uri. Without an active
            // service it is built from the playlist's current item, and as a last resort it is the
            // app title.
            case R.id.share:
            {
                String listeningToText = "";
                if (audioService != null && audioService.isActive())
                {
                    // A now-playing text equal to the "no track" string is treated as empty, so
                    // only the uri is shared.
                    String nowPlayingText =
                        audioService.getNowPlayingText();
                    if (nowPlayingText != null &&
                        nowPlayingText.length() > 0 &&
                        ! nowPlayingText.equals(getString(R.string.no_track)))
                    {
                        listeningToText = getString(R.string.listening_to, nowPlayingText);
                    }

                    AudioItem current =
                        audioService != null ?
                            audioService.getCurrentItem() : null;
                    if (current != null)
                    {
                        if (listeningToText.length() > 0)
                        {
                            listeningToText += " ";
                        }
                        listeningToText += current.uri;
                    }
                }
                else if (playlist != null)
                {
                    // A current index of -1 leaves the text empty, so the app-title fallback below
                    // applies.
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1)
                    {
                        listeningToText = getListeningToText(playlist.getCurrentItem());
                    }
                }

                // Empty text gets the app title resolved with defaultColor.
                if (listeningToText.length() == 0)
                {
                    listeningToText = getString(R.string.listening_to, ColorResolver.getTitle(this, defaultColor));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningToText);

                startActivity(shareIntent);
                done = true;
            }
            break;

            // Stop is sent only when the service is known, but the id counts as handled either
            // way.
            case R.id.stop:
            if (audioService != null)
            {
                Intent i =
                    new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(i);
            }
            done = true;
            break;

        }
        // The superclass runs only when nothing here handled the id. Example: a repeat choice with
        // no playlist leaves done false, so super.onOptionsItemSelected decides.
        done = done || super.onOptionsItemSelected(item);
        return done;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Saves the scroll position and state each time the screen loses the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // The scroll and state are saved before retainingInstance is reset.
        saveScrollState();
        retainingInstance = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that a configuration change is retaining state; onPause sets the flag back to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves dialog contents, refresh flags and status text under the keys that onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The pending info track is written only when present, so onCreate's null check tells the
        // two cases apart.
        if (pendingInfoTrack != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingInfoTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog's ScrollView only while it is showing and its
        // view exists. Otherwise the key is left out and onCreate's default of 0 applies.
        if (showingTrackInfo)
        {
            View v = trackInfoView;
            if (v != null)
            {
                v = v.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // The spinner flag is saved under "StartProgressWhenActionReady", the key onCreate reads
        // back.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Reads the play mode, binds the audio service, starts and binds the cache service and
     * registers the four local receivers. Every step is guarded so that a second onStart before
     * onStop does not repeat it.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // The play mode is read again on every start, so changes made in PodcastPreferences take
        // effect on return.
        playerType =
            PodcastPreferences.getPlayMode(this);

        // The audio service is only bound; BIND_AUTO_CREATE creates it when needed, and START is
        // just the action of the bind intent. The flags stop a second bind until onStop or
        // playTrackAt's bind changes them.
        if (! audioServiceBound && ! audioServiceStarted)
        {
            audioServiceStarted = true;
            Intent i = new Intent(
                "quotes.of.buddha.dubapps.audio.action.START", null,
                this, AudioService.class);
            i.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, so it keeps running after onStop unbinds,
        // since a started service lives until it is stopped. BIND_IMPORTANT raises its priority
        // while bound.
        if (! audioCacheBound && ! audioCacheStarted)
        {
            audioCacheStarted = true;
            Intent i = new Intent(
                "quotes.of.buddha.dubapps.AudioCache.action.START", null,
                getApplicationContext(),
                AudioCacheService.class);
            startService(i);
            bindService(i, audioCacheConnection,
                Context.BIND_AUTO_CREATE |
                    Context.BIND_IMPORTANT);
        }
        else if (audioCacheBound)
        {
            // When already bound, the cache files are selected and merged again, just as
            // onServiceConnected does on a new connection.
            if (audioCacheService != null)
            {
                audioCacheService.selectCache("audio_cache.dat");
                audioCacheService.loadAndMerge("Podcast_1609609710_f57094e97c_cache.dat");
            }
        }

        // Each receiver is created and registered once and set to null in onStop, which keeps each
        // registration paired with one unregistration.
        if (audioCacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to each filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET");
            filter.addAction("quotes.of.buddha.dubapps.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                "quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("quotes.of.buddha.dubapps.Podcast_1609609710_f57094e97c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Coming back to a stopped screen fetches an expandable list again based on the manager's last
     * status. EXPANDED means expand again, SAVED means load with a one-day limit, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistIsExpandable)
        {
            // The ad is refreshed only for expandable playlists.
            AdLoader.refresh();
            PlaylistStatus status =
                Podcast_1609609710_f57094e97c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAge = 1000 * 60 * 60 * 24L;
                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * Undoes onStart: it saves the expandable list, cancels the cache sync, unbinds both services,
     * unregisters all receivers, clears cached views and stops the spinner.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // The list is saved only while the manager is neither saving nor expanding.
        if (playlistIsExpandable)
        {
            if (! Podcast_1609609710_f57094e97c_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        // The task is cancelled with interruption, and its per-row isCancelled check ends the loop
        // early.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Clearing audioServiceStarted lets the next onStart bind again.
        if (audioServiceBound)
        {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceStarted = false;
        }

        // The adapter drops its cache reference before the service is unbound and the field
        // nulled, so rows no longer query it.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (playlistAdapter != null)
        {
            playlistAdapter.setAudioCache((AudioCacheApi) null);
        }

        // The save is requested before the unbind, while audioCacheService may still be set.
        AudioCacheService.requestSave(this, audioCacheService);
        if (audioCacheBound)
        {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheStarted = false;
            audioCacheService = null;
        }

        // The receivers are unregistered and nulled so onStart registers fresh ones.
        if (audioCacheReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so the next use looks them up again.
        titleView = null;
        progressBar = null;

        // A spinner still running stops, and its pending flag is cleared.
        stopRefreshSpinner();
    }

    /**
     * Cancels any info lookup and drops the pending track and service reference before the
     * activity goes away.
     */
    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        // The pending track is cleared along with the task, so nothing later treats the lookup as
        // still running.
        pendingInfoTrack = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Managed dialogs: this runs once per id until removeDialog discards it, while onPrepareDialog
     * runs before every show. Id 2 is the track info dialog and id 3 the progress dialog shown
     * while info is fetched; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // OK or cancel clears showingTrackInfo, so a recreation afterwards does not bring the
            // dialog back.
            case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView =
                factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        showingTrackInfo = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                })
                .create();
            break;

            // The progress dialog is indeterminate because the info tasks report no progress.
            case 3:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            // Cancelling stops the running task and removes dialog 3, so the next request builds a
            // fresh one. Without a running task the dialog just closes.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingInfoTrack = null;
                        removeDialog(3);
                    }
                }
            });
            break;

            default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * For id 2 it fills the info view from the trackInfo fields. For id 3 it starts the matching
     * info task for pendingInfoTrack, which ends in showTrackInfo or an error toast.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            // Each section (artist, album, year, stats, description) shows its heading, divider
            // and text only when its field is non-empty. Otherwise all three are GONE so no empty
            // gaps remain.
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView t =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (t != null)
                    {
                        // A null or empty title shows the "track has no title" string instead.
                        boolean emptyTitle =
                            trackInfoTitle == null || trackInfoTitle.length() <= 0;
                        String info =
                            emptyTitle ? getString(R.string.track_has_no_title) :
                                trackInfoTitle;
                        t.setText(info);
                    }

                    View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine =
                        trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText =
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                    View albumLine =
                        trackInfoView.findViewById(R.id.album_line);
                    TextView albumText =
                        (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading =
                        trackInfoView.findViewById(R.id.year_heading);
                    View yearLine =
                        trackInfoView.findViewById(R.id.year_line);
                    TextView yearText =
                        (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null &&
                        trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText =
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine =
                        trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText =
                        (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText!= null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll is posted so it runs after the text is laid out; an
                                // earlier scroll would be limited by the old content height.
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText!= null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Reads the track set by the context menu's info action or restored after recreation.
            final AudioItem track = pendingInfoTrack;
            if (track != null)
            {
                // Live streams fetch listener stats with StreamInfoTask. Other tracks read file
                // metadata, from the app's assets or from their uri.
                if (track.type.isLiveStream())
                {
                    // Stats are fetched only for a uri that isNewBadHtml accepts; otherwise the
                    // dialog opens right away with empty stats.
                    if (isNewBadHtml(track.uri))
                    {
                        pendingInfoTrack = track;
                        StreamInfoTask.Listener listener = new StreamInfoTask.Listener()
                        {
                            @Override
                            public void onStreamInfoLoaded(ListenerStats stats)
                            {
                                showTrackInfo(track, stats);
                            }
                        };
                        // The task is kept in infoTask so cancelling the progress dialog or
                        // destroying the activity can stop it.
                        StreamInfoTask task = new StreamInfoTask(listener);
                        this.infoTask = task;
                        task.execute(new String[]{track.uri});
                    }
                    else
                    {
                        showTrackInfo(track, ListenerStats.empty());
                    }
                }
                else
                {
                    // The same listener serves the asset and remote tasks, and both end in
                    // showTrackInfo.
                    pendingInfoTrack = track;
                    InfoTask.Listener listener = new InfoTask.Listener()
                    {
                        @Override
                        public void onTrackInfoLoaded(String title, String artist, String album, String year)
                        {
                            showTrackInfo(track, ListenerStats.empty());
                        }
                    };
                    // Assets are opened through the AssetManager because they have no file path of
                    // their own.
                    if (track.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        infoTask = task;
                        try
                        {
                            String uriText = track.uri;
                            // The playlist folder is prepended when set: folder "audio" and uri
                            // "ep1.mp3" open "audio/ep1.mp3", while a null or empty folder opens
                            // "ep1.mp3".
                            String filePath =
                                playlist.folder != null && ! "".equals(playlist.folder) ?
                                    playlist.folder + "/" + uriText :
                                    uriText;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
                        }
                        catch (IOException error)
                        {
                            // On a read failure the pending state is cleared and, through the
                            // handler, dialog 3 is removed and a toast names the uri.
                            error.printStackTrace();
                            infoTask = null;
                            pendingInfoTrack = null;
                            final Handler handler = Podcast_1609609710_f57094e97c.this.handler;
                            if (handler != null)
                            {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        showingTrackInfo = false;
                                        Toast.makeText(Podcast_1609609710_f57094e97c.this,
                                            getString(R.string.track_info_error_reading_file, track.uri),
                                            Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        // Other items are looked up by uri with RemoteInfoTask.
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        infoTask = task;
                        task.execute(new String[]{track.uri});
                    }
                }
            }
            else
            {
                // With no track there is nothing to fetch, so dialog 3 is removed and an error
                // toast shown through the handler.
                final Handler handler = this.handler;
                if (handler != null)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            removeDialog(3);

                            showingTrackInfo = false;
                            Toast.makeText(
                                Podcast_1609609710_f57094e97c.this,
                                R.string.track_info_error_invalid_item_selected,
                                Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // The analytics event is logged whether or not the handler exists.
                Analytics.logInfoEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
    }

    /**
     * Finishes a storage-permission request for a ringtone, notification or alarm save, or passes
     * any other request code to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults, meaning the request was interrupted, counts as denied.
        int grantResult =
            grantResults.length > 0 ?
                grantResults[0] : PackageManager.PERMISSION_DENIED;
        switch (requestCode) {
            case 1:
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingStorageTrack, RingtoneManager.TYPE_RINGTONE);
            }
            break;

            case 2:
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingStorageTrack, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

            case 3:
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingStorageTrack, RingtoneManager.TYPE_ALARM);
            }
            break;

            default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        // The pending pair is cleared whatever the outcome, so a stale row is never saved later.
        pendingStorageRequest = -1;
        pendingStorageTrack = -1;
    }

    /**
     * Request code 50 is the write-settings page opened by requestWriteSettingsPermission; all
     * codes still reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 50:
            if (canWriteSettings())
            {
                // With access now granted, the save goes on to the storage check using the stored
                // type and row, if both are still set.
                if (pendingStorageRequest != -1 && pendingStorageTrack != -1)
                {
                    checkStoragePermissionAndSave(pendingStorageRequest, pendingStorageTrack);
                }
            }
            else
            {
                // Access still denied, so the pending save is dropped.
                pendingStorageRequest = -1;
                pendingStorageTrack = -1;
            }
            break;

            default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the transport and indicator buttons. Play, pause and stop always go to the service;
     * prev and next go to the service only while it plays this list, and otherwise move this
     * list's own cursor.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            String eventName;
            // Play hands this list to the service and plays its current index.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent i = new Intent(audioService.getPlayAction(), null,
                        Podcast_1609609710_f57094e97c.this,
                        audioService.getClass());
                    // With no playlist, index 0 is sent, together with the null list given to
                    // setPlaylist above.
                    int trackIndex =
                        playlist != null ? playlist.getCurrentIndex() : 0;
                    i.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
                    i.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
                    startService(i);
                    eventName = getEventName();
                    String screenName = getActivityTitleForAnalytics();
                    Analytics.logEvent("Podcast", "Play", "Podcast_1609609710_f57094e97c");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null,
                        Podcast_1609609710_f57094e97c.this,
                        audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null,
                        Podcast_1609609710_f57094e97c.this,
                        audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                // Prev goes to the service while it plays this list. Otherwise this list's cursor
                // moves back and rows redraw.
                if (isServicePlayingPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null,
                        Podcast_1609609710_f57094e97c.this,
                        audioService.getClass());
                    startService(i);
                } else {
                    // With no playlist a toast explains that nothing can move.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Podcast_1609609710_f57094e97c.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Next goes to the service while it plays this list. Otherwise the list advances
                // in MANUAL mode and rows redraw.
                if (isServicePlayingPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null,
                        Podcast_1609609710_f57094e97c.this,
                        audioService.getClass());
                    startService(i);
                } else {
                    // MANUAL marks the move as a user step when the list advances locally.
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Podcast_1609609710_f57094e97c.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode newMode =
                    currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        Playlist.ShuffleMode.SHUFFLE :
                        Playlist.ShuffleMode.SEQUENTIAL;
                int messageId =
                    newMode == Playlist.ShuffleMode.SHUFFLE ?
                        R.string.audio_shuffle_is_on :
                        R.string.audio_shuffle_is_off;
                String message = getString(messageId);
            } else if (id == R.id.indicator_repeat) {
                // The repeat indicator cycles OFF → ONE_TRACK → ALL_TRACKS → OFF and shows a
                // message for each new mode; without a playlist the cycle starts from OFF.
                Playlist.RepeatMode newMode, currentMode =
                    playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (currentMode) {
                    case OFF:
                        newMode = Playlist.RepeatMode.ONE_TRACK;
                        applyRepeatMode(newMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        newMode = Playlist.RepeatMode.ALL_TRACKS;
                        applyRepeatMode(newMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        newMode = Playlist.RepeatMode.OFF;
                        applyRepeatMode(newMode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * The parent class names come from the activity_000_classes string array.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The fixed type name "Podcast" is used in analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        String source = "Podcast";
        return source;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        String source = getString(R.string.Podcast_1609609710_f57094e97c_activity_title);
        return source;
    }

    /**
     * Loads the content ad again into the same layout that onCreate used.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout =
            (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPosition.CONTENT, false);
    }
}
