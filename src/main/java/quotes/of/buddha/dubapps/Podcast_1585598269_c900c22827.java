/*
 * Lists a podcast's episodes and drives playback through a bound AudioService, downloads through a
 * bound AudioCacheService, and list loading through intents to the podcast's PlaylistManager
 * service. onCreate builds the playlist from resource arrays or asks the manager to load its JSON
 * file; PlaylistManagerReceiver installs each result, syncs it to the player and redraws the list.
 * onStart binds both services and registers four local receivers; onStop undoes both after saving
 * the playlist and cache. Long-press menus carry the action in the group id and the row in the
 * item id; ringtone requests keep their state in pendingRequestCode and pendingRequestArg across
 * permission steps.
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

/**
 * Lists the episodes of a podcast and controls their playback, caching and use as ringtones.
 */
public class Podcast_1585598269_c900c22827 extends AndromoActivity implements
        View.OnClickListener,
        ItemListeners.ItemClickListener,
        ItemListeners.ContextMenuListener,
        PlaylistAdapter.AdapterClickListener,
        PlaylistAdapter.AdapterMenuListener {

    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable passes
     * it this activity and the "material" key.
     */
    private static AndromoActivity.ActivityHelper parentHelper = new AndromoActivity.ActivityHelper();

    /**
     * Obtained in onCreate and needed by onStart and onStop, which register and unregister every
     * receiver below through it; these broadcasts stay inside the app's own process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers one only when its field is null, and onStop unregisters it and nulls the
     * field, so a repeated onStart does not register a second copy.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Inflated in onCreateDialog for dialog 2 and reused by onPrepareDialog, which fills its
     * sections, and by onSaveInstanceState, which reads the offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Vertical offset of the track info scroll view; saved in onSaveInstanceState, restored in
     * onCreate, applied by a posted scrollTo in onPrepareDialog, and reset to 0 whenever new info
     * is shown.
     */
    int trackInfoScrollY;
    /**
     * Contents of the track info dialog. onPrepareDialog hides the heading, divider and text of
     * any section whose string is null or empty, and the title falls back to track_has_no_title;
     * all six strings go into and come back from the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 is up; set before showDialog(3) so
     * onPrepareDialog knows what to look up, cleared when a result, an error or a cancel arrives,
     * and saved as a parcelable so a recreated activity still counts the fetch as pending.
     */
    AudioItem gettingTrackInfo;
    /**
     * Task currently fetching track info, kept so the progress dialog's cancel listener and
     * onDestroy can cancel it with interruption.
     */
    InfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose stats lookup returned null. Volatile because
     * StreamInfoTask's listener writes it; isNewTrackInfoHtml compares against it so the same
     * failing stream is not queried again until a lookup for it succeeds.
     */
    volatile String lastBadTrackInfoHtml;
    /**
     * True when the track resource arrays describe a playlist the manager has to expand; it
     * controls the LOAD in onCreate, the save in onStop and the reload in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * When set, refreshAdapter or the service connection starts track 0; onCreate clears it.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh item of the options menu, or null while the menu has not been created or has dropped
     * the item; startRefreshProgress and stopRefreshProgress expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that progress was requested before refreshMenuItem existed; onCreateOptionsMenu
     * replays the request once it finds the item.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable and
     * carried through the saved instance state.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Last text passed to setStatusText, kept so onSaveInstanceState can store it and onCreate can
     * show it again.
     */
    private String statusText;
    private TextView titleView;
    private int toolbarSwatch;
    /**
     * Index from ColorResolver.resolve, -1 until onCreate resolves it; the share actions use it
     * through ColorResolver.getTitle to build their fallback text.
     */
    int defaultTitleIndex = -1;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private AudioCacheApi playlistLoadTask;
    private CacheSyncTask cacheSyncTask;

    /**
     * Ringtone request carried across permission dialogs and activity results: the code is 1 for
     * ringtone, 2 for notification sound and 3 for alarm, the argument is the playlist position,
     * and -1 in both means nothing is pending. Denial, cancel and completion put both back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestArg = -1;
    /**
     * Static flag gating the two download entries that the long-press menu offers for remote
     * items.
     */
    private static boolean cacheEnabled;

    /**
     * Play mode read from PodcastPreferences on each onStart.
     */
    private PlayMode preferredPlayer = PlayMode.STREAM;

    /**
     * The list shown and played by this screen. PlaylistManagerReceiver replaces it, and when the
     * service already holds a matching playlist the service's own object is adopted, so both then
     * share one index and state.
     */
    private Playlist playlist;
    /**
     * Created once and reused, so each repeat-mode change replaces the text of the same toast
     * instead of queuing another.
     */
    private Toast toast = null;

    private int unsetSentinelA = -536870913;
    private int unsetSentinelB = -536870913;

    /**
     * Service objects taken from the binders on connect; audioCacheService returns to null in
     * onStop and audioService in onDestroy, and many call sites test for null before use.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * The requested flag is set before bindService so a second onStart before the connection
     * callback does not bind again; the bound flag is set in the callback, and onStop clears both
     * after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * Same pairing as serviceBound and serviceBindRequested, for the cache service.
     */
    private boolean audioCacheBound;
    private boolean audioCacheBindRequested;

    /**
     * Each flag gates one long-press action: set as ringtone, notification sound, alarm sound, and
     * share; showShareAction decides whether the toolbar keeps its share item.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = false;
    private boolean showShareAction = false;

    // Whether the "current time" label is shown on the next blink
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, the main thread, so task callbacks post
     * dialog and toast work through it.
     */
    private final Handler handler = new Handler();

    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent; refreshAdapter
     * or the service connection consumes it once and sets it back to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Each tick applies blinkVisible and then flips it, so the time label alternates between
     * visible and invisible; nothing happens while the label has not been found yet.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the seek bar once a second while playing
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();

                // getPosition gives -1 when there is no position; the bar still receives that
                // value, but the label reads "0:00" instead of a formatted time.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.formatMillis(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }

                // Rescheduling only while playing makes the loop end by itself after pause or
                // stop; something must post this runnable again to restart it.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(Podcast_1585598269_c900c22827.this.seekBarUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Wraps the play intent in a service PendingIntent. The caller passes a fresh request code,
     * because PendingIntents whose intents differ only in extras count as the same one and, with
     * flags 0, the existing one with its old extras would be returned.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex,
                String streamName, int requestCode) {

        Intent intent = buildPlayIntent(context, playlist, trackIndex, streamName);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * The PLAY intent names the track, player type 2, the playlist id, the manager's action prefix
     * and an optional title, and carries a PendingIntent that starts a load of this podcast's
     * playlist JSON, so whoever fires it also holds a way to start that load.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String streamName) {
        Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1585598269_c900c22827_PlaylistManager.getActionPrefix());

        // A null or empty name adds no TITLE extra at all.
        if (streamName != null && !streamName.isEmpty()) {
            intent.putExtra("quotes.of.buddha.dubapps.extra.TITLE", streamName);
        }

        Intent loadIntent = Podcast_1585598269_c900c22827_PlaylistManager.createLoadIntent(
                context,
                "Podcast_1585598269_c900c22827_playlist.json"
        );

        // Its own request code from IdGenerator keeps this load PendingIntent from being merged
        // with earlier ones.
        PendingIntent loadPendingIntent = PendingIntent.getService(context, IdGenerator.nextId(), loadIntent, 0);
        intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return intent;
    }

    /**
     * Builds share text for one item: the title, then any album, artist and date in parentheses
     * separated by commas, then a space and the uri, all formatted into the listening_to string.
     * Example: title "Ep 1", artist "Ann", no album, a year set gives "Ep 1 (Ann, <date>) "
     * followed by the uri. Without a title only the uri is used, and with neither the string is
     * formatted around empty text.
     */
    private String describeTrack(AudioItem audioItem) {
        String text = "";

        if (audioItem != null) {
            String title = audioItem.title;

            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    Date date;
                    StringBuilder builder;
                    title += " (";

                    if (hasAlbum) {
                        title += album;

                        if (hasArtist) {
                            title += ", " + artist;
                        }

                        if (hasYear) {
                            // The year string is parsed by DateParser and shown by DateUtils as an
                            // abbreviated date in the device's locale.
                            date = DateParser.parse(year);
                            builder = new StringBuilder();
                            builder.append(title);
                            builder.append(", ");
                            builder.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                            title = builder.toString();
                        }
                    } else if (hasArtist) {
                        title += artist;

                        if (hasYear) {
                            date = DateParser.parse(year);
                            builder = new StringBuilder();
                            builder.append(title);
                            builder.append(", ");
                            builder.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                            title = builder.toString();
                        }
                    } else if (hasYear) {
                        date = DateParser.parse(year);
                        builder = new StringBuilder();
                        builder.append(title);
                        builder.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        title = builder.toString();
                    }

                    title += ")";
                }

                if (title.length() > 0) {
                    title += " ";
                }

                text = title + audioItem.uri;
            } else {
                String uri = audioItem.uri;

                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Second step of a ringtone request, after write-settings access. With storage permission
     * already granted it sets the sound at once; otherwise it asks for the permission, through a
     * rationale dialog first when the system says one should be shown, using the type as request
     * code so onRequestPermissionsResult can finish the job with pendingRequestArg.
     */
    private void requestStoragePermissionForRingtone(int type, int position) {
        pendingRequestCode = type;
        pendingRequestArg = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK requests the permission; Cancel and any other button drop the
                                // pending request.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1585598269_c900c22827.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingRequestArg = -1;
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingRequestArg = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or a touch outside the dialog counts as a refusal.
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Types map 1 to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM; any other
            // value sets nothing but still clears the pending request.
            switch (type) {
                case 1:
                    setRingtoneForItem(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneForItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneForItem(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestCode = -1;
            pendingRequestArg = -1;
        }
    }

    /**
     * Sends the manager a LOAD for this podcast's playlist file together with maxAge in
     * milliseconds. The answer returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * the latter makes PlaylistManagerReceiver expand the playlist from resources instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.LOAD", null, this, Podcast_1585598269_c900c22827_PlaylistManager.class);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1585598269_c900c22827_playlist.json");
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the cancel
     * listener covers back and outside touches, which press neither button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Shows dialog 2 for a live stream. It is called from a StreamInfoTask listener, so the view
     * work is posted to the handler; the task fields are cleared first so a later cancel finds
     * nothing left to stop.
     */
    private void showTrackInfo(final AudioItem item, final ListenerStats stats) {
        trackInfoTask = null;
        gettingTrackInfo = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String lineSeparator;
                    String lineFormat;

                    // A null result or the ListenerStats.empty() object, compared by identity,
                    // shows only the item title and leaves the stream section empty.
                    if (stats == null || stats == ListenerStats.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        lineSeparator = System.getProperty("line.separator");
                        // A non-empty current song goes after a blank line: item "Radio" with song
                        // "Tune" gives "Radio", two line separators, then "Tune".
                        trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + stats.getSongTitle() : item.title;
                        // The stream section lists status, current and unique listeners, peak,
                        // maximum and bitrate, one per line; any nonzero streamStatus reads as
                        // online.
                        lineFormat = getString(stats.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator;
                        lineFormat += getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + lineSeparator;
                        lineFormat += getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSeparator;
                        lineFormat += getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSeparator;
                        lineFormat += getString(R.string.metadata_bitrate, stats.bitrate);
                        trackInfoShoutcast = lineFormat;
                    }

                    // Streams have no artist, album or year here, so those sections are emptied
                    // and onPrepareDialog hides them.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // The analytics label depends on whether this uri equals the last one whose
                    // lookup failed.
                    Analytics.logInfoEvent("Podcast", "Show Track Info",
                            isNewTrackInfoHtml(item.uri) ? "Valid 7.html" : "Invalid 7.html");
                }
            });
        }
    }

    /**
     * Applies the mode to the player and the playlist and stores its enum name under REPEAT_MODE
     * in the named preference file, written synchronously with commit. A null or empty message
     * skips the toast, which is how the options menu sets modes quietly.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getSharedPreferences("quotes.of.buddha.dubapps.SoundBoardActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up lazily and cached; playTrackAt and onStop null titleView so the next
     * call finds the view again.
     */
    private void setStatusText(String text) {
        statusText = text;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * True for any non-null uri other than the last failing one; with no failure recorded every
     * non-null uri counts as new, and a null uri never does.
     */
    private boolean isNewTrackInfoHtml(String html) {
        return html != null && !html.equals(lastBadTrackInfoHtml);
    }

    /**
     * First step of a ringtone request when the app may not write system settings: after
     * confirmation it opens that setting's screen for this package with request code 50, and
     * onActivityResult goes on to the storage step if access was granted.
     */
    private void requestWriteSettingsPermission(int type, int position) {
        pendingRequestCode = type;
        pendingRequestArg = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                int requestCode = 50;
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:quotes.of.buddha.dubapps"));
                                startActivityForResult(intent, requestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                    }
                });
    }

    /**
     * Hands newPlaylist to the player while keeping its current track. When the service's playlist
     * differs from this.playlist and does not match newPlaylist either, the method returns and the
     * service keeps its own list untouched.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null) {
                Playlist.resetComparison();

                if (!currentPlaylist.isEqualTo(playlist)) {
                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service playlist's index is trusted only when it points at the item the
                    // service is actually on; otherwise that item is looked up in newPlaylist,
                    // first as an item and then by uri. Example: index -1 in the service list
                    // while it plays episode X, found at position 5 of newPlaylist, gives
                    // newPlaylist index 5; if X is not found the index stays -1 and is not
                    // applied.
                    int currentTrack = currentPlaylist.getCurrentIndex();

                    if (currentTrack == -1 || !AudioItem.areSame(currentPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();

                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);

                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOf(audioItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // onCreateItemContextMenu reads playlist.state for local rows, so the player
                // state is copied even when no index is carried over.
                newPlaylist.state = audioService.getState();
            }

            // When the service had no playlist at all, newPlaylist is installed with no index or
            // state copied into it.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Starts a track through the service: selects it in the playlist, takes the item from the
     * adapter at the same position, hands the playlist to the service and sends the play action.
     * Nothing is sent when the adapter has no item there or the service is not bound.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;

        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(position);
        }

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", position);

            if (audioCacheService != null) {
                // Saved progress from the cache becomes a SEEK_TO extra so the episode resumes
                // where it was left; a negative value sends no seek.
                int progress = audioCacheService.getProgress(audioItem.uri);

                if (progress >= 0) {
                    intent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", progress);
                }
            }

            startService(intent);

            titleView = null;

            // Binds with the same play intent when the bind from onStart has not completed yet.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks, in order, external storage, the playlist, the item, that the item is not a live
     * stream and, for ringtones only, that the device has a phone radio, toasting the first
     * failure; otherwise SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setRingtoneForItem(final int position, final int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any type other than the three RingtoneManager constants throws IllegalArgumentException, so
     * callers must pass one of them.
     */
    private String ringtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + String.valueOf(ringtoneType));
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1585598269_c900c22827_activity_title);
    }

    /**
     * Yields "podcast_event".
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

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
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Rebuilds the playlist through the manager. The builder sets id, manual expand, playback
     * order, repeat off and episode class, and is handed over through the static
     * setCurrentPlaylist before the EXPAND intent starts; the intent carries the four resource
     * array ids, the file name and a request to save afterwards. Refresh progress then runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1585598269_c900c22827_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Same id that onCreate gives the playlist it builds from resources.
        builder.id = "Podcast_1585598269_c900c22827/podcast_playlist_4";
        builder.expandMode = Playlist.ExpandMode.MANUAL;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.className = "quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827_Episode";
        Podcast_1585598269_c900c22827_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1585598269_c900c22827_track_files);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1585598269_c900c22827_track_titles);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1585598269_c900c22827_track_descriptions);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1585598269_c900c22827_track_types);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1585598269_c900c22827_playlist.json");
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter on first use and afterwards swaps in the current playlist and cache,
     * then restores the saved scroll position and handles any pending autoplay.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist,
                    audioCacheService, R.layout.podcast_list_row_podcast_1585598269_c900c22827));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);

                if (audioCacheService != null) {
                    adapter.setAudioCache(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            // An autoplay track plays only when the service is stopped, or paused on another
            // playlist, and is consumed either way. Example: launched with AutoPlayTrack 2 while
            // the service is paused on this same playlist, nothing starts and autoPlayTrack
            // returns to -1.
            if (autoPlayTrack >= 0) {
                boolean isPlayingThis = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingThis)) {
                    playTrackAt(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isPlayingThis = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingThis)) {
                    playTrackAt(0);
                }

            } else {
                // Neither request pending: returns before autoPlayPending is cleared.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Order applied to every playlist this screen builds or receives from the manager and checked
     * by the shuffle indicator; the fallback chain below runs only when the starting value is
     * null.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;

        if (order == null) {
            if (this.playlist != null) {
                order = this.playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * getPreferences uses a file private to this activity; with no saved value the list scrolls to
     * row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * player state name and current index, in the activity's private preferences. Runs on onPause
     * and before a refresh; nothing is written while layoutManager is null.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        boolean isPlayingThis = false;

        if (audioService != null && playlist != null) {
            isPlayingThis = playlist.matches(audioService.getPlaylist());
        }
        return isPlayingThis;
    }

    /**
     * Before Android M this permission is granted at install time, so the answer there is true.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        } else {
            canWriteSettings = true;
        }

        return canWriteSettings;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a PHONE_TYPE_NONE device is
     * treated as having no phone radio.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the item exists; otherwise the request waits for
     * onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any deferred request, so a later menu creation does not start the progress again.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Publishes the playlist through the manager's static setCurrentPlaylist before starting SAVE
     * for this podcast's JSON file; the PLAYLIST_SAVED answer needs no handling here.
     */
    private void savePlaylist() {
        Intent intent = new Intent("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.action.SAVE", null, this, Podcast_1585598269_c900c22827_PlaylistManager.class);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1585598269_c900c22827_playlist.json");
        Podcast_1585598269_c900c22827_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Opens the episode screen for the tapped row, reusing an existing instance through CLEAR_TOP;
     * that screen gets the playlist through the manager's static slot, and the launch goes through
     * AdLoader's interstitial wrapper. Negative indexes are ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1585598269_c900c22827_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1585598269_c900c22827_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.runWithInterstitial(this, new ActivityLauncher(this, intent));
    }

    // Menu group ids select the action; item ids carry the track position.
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Groups used: 11 download and play, 12 download, 13 cancel download, 14 stream, 15 play,
        // 16 pause, 17 stop, 18 rewind, 19 delete and 4 share. Without a bound cache service the
        // menu has only its header and, if allowed, share.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                boolean isCurrentTrack = true;

                // Remote items without a downloaded copy get cache and stream controls; local
                // files and downloaded items take the else branch with player controls and delete.
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile()
                        && !audioCacheService.isDownloaded(audioItem.uri)) {
                    if (cacheEnabled) {
                        String uri = audioItem.uri;
                        CacheItem.CacheState state;
                        boolean canDownload;

                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing, and download-and-play is also hidden while it streams.
                        if (audioCacheService != null && (state = audioCacheService.getStatus(uri)) != CacheItem.CacheState.QUEUED
                                && state != CacheItem.CacheState.DOWNLOADING
                                && state != CacheItem.CacheState.DOWNLOADED
                                && state != CacheItem.CacheState.PLAYING) {
                            canDownload = true;
                        } else {
                            canDownload = false;
                        }

                        if (canDownload) {
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    String downloadUri = audioItem.uri;

                    if (audioCacheService != null && audioCacheService.getStatus(downloadUri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    String streamUri = audioItem.uri;
                    CacheItem.CacheState state;
                    boolean canStream;

                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    if (audioCacheService != null && (state = audioCacheService.getStatus(streamUri)) != CacheItem.CacheState.STREAMING
                            && state != CacheItem.CacheState.DOWNLOADING
                            && state != CacheItem.CacheState.DOWNLOADED
                            && state != CacheItem.CacheState.PLAYING) {
                        canStream = true;
                    } else {
                        canStream = false;
                    }

                    if (canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    // A row is current only when the service holds this playlist and the row is
                    // its current index; audioService is non-null whenever this stays true, which
                    // the calls below depend on.
                    if (!(audioService != null && playlist.matches(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(position)) {
                        isCurrentTrack = false;
                    }

                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop comes with a current row that plays or is paused, and rewind with a
                    // current row past position 0; any other row gets rewind when the cache holds
                    // progress above 0, such as an episode left halfway.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(audioItem.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(audioService != null && playlist.matches(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(position)) {
                        isCurrentTrack = false;
                    }

                    AudioService.PlaybackState state = playlist.state;

                    // Play is hidden only for the current row while it plays; pause shows while
                    // playing or preparing, and stop in every state but stopped.
                    if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrack) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }

                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(audioItem.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only when the item has a downloaded copy.
                    if (audioItem != null && audioCacheService.isDownloaded(audioItem.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchIndex, int swatchColor) {
        // -1 leaves the stored swatch unchanged.
        if (swatchIndex != -1) {
            toolbarSwatch = swatchIndex;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the write-settings screen opened by requestWriteSettingsPermission.
        // If access is now granted and a request is pending, the storage step runs; without access
        // the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRequestArg != -1) {
                    requestStoragePermissionForRingtone(pendingRequestCode, pendingRequestArg);
                }
            } else {
                pendingRequestCode = -1;
                pendingRequestArg = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Play hands the playlist to the service and starts its current index, or 0 without a
     * playlist. Previous and next go to the service when it plays this playlist. Repeat cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast each time.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", index);
                    playIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Podcast", "Play", "Podcast_1585598269_c900c22827");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // The local fallback only moves the playlist's selection and redraws; the play
                // button then starts from it, since play sends getCurrentIndex.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle) {
                Playlist.ShuffleMode newMode;
                String msg;

                if (this.getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    newMode = Playlist.ShuffleMode.SHUFFLE;
                    msg = getString(R.string.audio_shuffle_is_on);
                } else {
                    newMode = Playlist.ShuffleMode.SEQUENTIAL;
                    msg = getString(R.string.audio_shuffle_is_off);
                }

            } else if (viewId == R.id.indicator_repeat) {
                Playlist.RepeatMode newMode;
                String msg;

                // Without a playlist the mode counts as OFF, so the tap sets ONE_TRACK on the
                // service and in preferences.
                switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF:
                        newMode = Playlist.RepeatMode.ONE_TRACK;
                        msg = getString(R.string.repeating_current_song);
                        setRepeatMode(newMode, msg);
                        break;
                    case ONE_TRACK:
                        newMode = Playlist.RepeatMode.ALL_TRACKS;
                        msg = getString(R.string.repeating_all_songs);
                        setRepeatMode(newMode, msg);
                        break;
                    case ALL_TRACKS:
                        newMode = Playlist.RepeatMode.OFF;
                        msg = getString(R.string.repeat_is_off);
                        setRepeatMode(newMode, msg);
                        break;
                }
            }
        }
    }

    /**
     * Decodes the menu built in onCreateItemContextMenu: the item id is the playlist position and
     * the group id the action. Example: choosing download on row 4 arrives as group 12, id 4, and
     * downloads playlist item 4. An id of -1 and unknown groups go to the superclass; every
     * handled group returns true even when its checks stop it from acting.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int itemId = item.getGroupId();
        PendingIntent pendingIntent;
        Intent intent;
        int id;

        switch (itemId) {
            case 1:
                // With write-settings access the flow goes straight to the storage step; otherwise
                // it starts at the write-settings screen and resumes in onActivityResult.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionForRingtone(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionForRingtone(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionForRingtone(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    intent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // Shares describeTrack's text, falling back to the default title when
                            // that text is empty.
                            String text = describeTrack(audioItem);

                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        ColorResolver.getTitle(this, defaultTitleIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            id = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, id, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        id = R.string.error_no_playlist;
                        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        // gettingTrackInfo must be set before showDialog(3), because
                        // onPrepareDialog reads it to choose and start the lookup.
                        gettingTrackInfo = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // A fresh request code keeps this autoplay PendingIntent distinct from
                        // those made earlier for other tracks.
                        int requestCode = IdGenerator.nextId();
                        pendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);

                        if (pendingIntent != null) {
                            // Uses the bound cache service directly; without one, the cache
                            // service is started with a DOWNLOAD intent carrying the uri, AUTOPLAY
                            // true and the play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
                                intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Podcast", "Play", "Podcast_1585598269_c900c22827");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Bound: downloadAndAutoplay with false; unbound: a DOWNLOAD intent with
                        // AUTOPLAY false.
                        if (audioCacheService != null) {
                            audioCacheService.downloadAndAutoplay(audioItem.uri, false);
                        } else {
                            intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; this case has no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            // Stream and play share playTrackAt and log the same Play event.
            case 15:
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Play", "Podcast_1585598269_c900c22827");
                break;
            case 16:
                // Pause and stop act only on the row that is the service's current track of this
                // playlist; for any other row nothing is sent.
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                // For the current row the player seeks to 0 and the saved progress is cleared; for
                // other rows only the saved progress is cleared. The list is redrawn when either
                // happened.
                if (audioService != null && playlist != null) {
                    boolean changed = false;

                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        changed = true;

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached copy through the bound service or a DELETE intent; the
                // resulting DELETED broadcast toasts when the uri belongs to this playlist.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.uri);
                        } else {
                            intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Sets up the list, restores track info, status and refresh flags, reads AutoPlayTrack, then
     * obtains the playlist: with the manager idle, an expandable playlist is loaded from its file
     * and any other is built straight from the resource arrays; with the manager busy, its
     * broadcast brings the result, and progress shows while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onStart registers the receivers through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1585598269_c900c22827_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultTitleIndex == -1) {
            defaultTitleIndex = ColorResolver.resolve(this);
        }

        // Set when the track info dialog was showing or being fetched
        boolean trackInfoPending;

        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");

            // An unfinished fetch also counts as pending even when the dialog flag was false.
            if (gettingTrackInfo != null) {
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setStatusText(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();

        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // A new request is sent only while the manager is not already loading or expanding.
        if (!Podcast_1585598269_c900c22827_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast_1585598269_c900c22827_track_types, R.array.Podcast_1585598269_c900c22827_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Passes 86400000 milliseconds, 24 hours, as the maximum age, or 0 while track
                // info is showing or pending.
                long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                // Built synchronously here, so refreshAdapter runs before the services bind, and a
                // pending autoplay is left to the service connection.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1585598269_c900c22827/podcast_playlist_4";
                Playlist.PlaylistBuilder resBuilder = builder.fromResources(this, R.array.Podcast_1585598269_c900c22827_track_files, R.array.Podcast_1585598269_c900c22827_track_titles, R.array.Podcast_1585598269_c900c22827_track_descriptions, R.array.Podcast_1585598269_c900c22827_track_types);
                resBuilder.expandMode = Playlist.ExpandMode.MANUAL;
                resBuilder.shuffleMode = this.getPlaybackOrder();
                resBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resBuilder.className = "quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827_Episode";
                this.playlist = resBuilder.build();
                refreshAdapter();
            }
        } else {
            // After a restore the saved playlistIsExpandable and needRefreshAction are kept; only
            // a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast_1585598269_c900c22827_track_types, R.array.Podcast_1585598269_c900c22827_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            if (Podcast_1585598269_c900c22827_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 shows track info in a custom view and clears showingTrackInfo on OK or cancel;
     * dialog 3 is an indeterminate progress whose cancel stops the running lookup and removes the
     * dialog so it is rebuilt next time. Managed dialogs are created once and reused, while
     * onPrepareDialog runs before every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no task running, cancelling only dismisses the dialog and leaves
                        // gettingTrackInfo as it is.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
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
     * Keeps the share item only when showShareAction is set and the refresh item only when
     * needRefreshAction is set; capturing refreshMenuItem here lets a deferred progress request
     * start now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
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

        if (needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    public void onDestroy() {
        // Cancels a running lookup and forgets its item; the service reference is dropped here,
        // while unbinding happens in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Playlist.RepeatMode newMode;
        Playlist.ShuffleMode newShuffleMode;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Opens the episode screen on the current index only when the service plays this
                // playlist and an index is set; every other case toasts no_current_track.
                if (playlist != null && audioService != null) {
                    boolean isPlayingThis = playlist.matches(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();

                    if (isPlayingThis && index != -1) {
                        Intent episodeIntent = new Intent(this, Podcast_1585598269_c900c22827_Episode.class);
                        episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        episodeIntent.putExtra("TRACK_INDEX", index);
                        Podcast_1585598269_c900c22827_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(episodeIntent);
                        handled = true;
                        break;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            case R.id.shuffle_mode_off:
                newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    newMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    newMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    newMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newMode, null);
                    handled = true;
                }
                break;
            case R.id.share:
                String text = "";

                // While the service is active the share text is its now-playing text, unless that
                // equals the no_track string, followed by the current uri; otherwise the selected
                // playlist item is described, and the default title is the last fallback.
                if (audioService != null && audioService.isActive()) {
                    String stream = audioService.getNowPlayingText();

                    if (stream != null && stream.length() > 0
                            && !stream.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, stream);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null) {
                        // A space separates the now-playing text from the uri, and the uri stands
                        // alone when there is no text.
                        if (text.length() > 0) {
                            text += " ";
                        }

                        text += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    text = describeTrack(audioItem);
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to,
                            ColorResolver.getTitle(this, defaultTitleIndex));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                // Scroll and playback state are stored before expanding, ahead of the playlist
                // being replaced by the manager's result.
                savePlaybackState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Refresh", "Podcast_1585598269_c900c22827");
                Analytics.logInfoEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and playback state each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * Dialog 2: fills each section of the track info view and hides the heading, divider and text
     * of empty ones. Dialog 3: starts the lookup for gettingTrackInfo, a StreamInfoTask for live
     * streams and an asset or remote InfoTask for other items; results and failures reach the UI
     * through the handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View dividerView;
        View headingView;

        if (id == 2) {
            // Nothing is filled while the flag is off or the view has not been inflated.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            textView = (TextView) trackInfoView.findViewById(R.id.title_text);

            if (textView != null) {
                textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            }

            headingView = trackInfoView.findViewById(R.id.artist_heading);
            dividerView = trackInfoView.findViewById(R.id.artist_line);
            TextView contentView = (TextView) trackInfoView.findViewById(R.id.artist_text);

            if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.GONE);
                }

                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }

                if (contentView != null) {
                    contentView.setText(trackInfoArtist);
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            headingView = trackInfoView.findViewById(R.id.album_heading);
            dividerView = trackInfoView.findViewById(R.id.album_line);
            contentView = (TextView) trackInfoView.findViewById(R.id.album_text);

            if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.GONE);
                }

                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }

                if (contentView != null) {
                    contentView.setText(trackInfoAlbum);
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            headingView = trackInfoView.findViewById(R.id.year_heading);
            dividerView = trackInfoView.findViewById(R.id.year_line);
            contentView = (TextView) trackInfoView.findViewById(R.id.year_text);

            if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.GONE);
                }

                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }

                if (contentView != null) {
                    contentView.setText(trackInfoYear);
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
            contentView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

            if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.GONE);
                }

                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }

                if (contentView != null) {
                    contentView.setText(trackInfoShoutcast);
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            headingView = trackInfoView.findViewById(R.id.description_heading);
            dividerView = trackInfoView.findViewById(R.id.description_line);
            contentView = (TextView) trackInfoView.findViewById(R.id.description_text);

            if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.GONE);
                }

                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }

                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }

                if (contentView != null) {
                    contentView.setText(trackInfoDescription);
                    contentView.setVisibility(View.VISIBLE);
                    final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                    if (scrollview != null) {
                        // Posted so the scroll runs after the dialog has laid out its content,
                        // restoring the saved offset.
                        scrollview.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollview.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = gettingTrackInfo;

            if (item != null) {
                // A stream whose lookup failed before skips the request and shows just its title.
                if (item.type.isLiveStream()) {
                    if (isNewTrackInfoHtml(item.uri)) {
                        gettingTrackInfo = item;
                        StreamInfoTask.Listener statsCallback = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfoLoaded(ListenerStats stats) {
                                // A null result marks the uri as bad, so later requests for this
                                // stream go straight to the title-only dialog until a lookup for
                                // it succeeds.
                                if (stats == null) {
                                    gettingTrackInfo = null;
                                    trackInfoTask = null;
                                    removeDialog(3);
                                    lastBadTrackInfoHtml = item.uri;

                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(Podcast_1585598269_c900c22827.this,
                                                        R.string.metadata_invalid_response, Toast.LENGTH_SHORT).show();
                                                Analytics.logInfoEvent("Podcast", "Show Track Info", "Invalid 7.html");
                                            }
                                        });
                                    }
                                } else {
                                    lastBadTrackInfoHtml = null;
                                    showTrackInfo(item, stats);
                                }
                            }
                        };

                        // Kept in trackInfoTask so the progress dialog's cancel can stop it.
                        StreamInfoTask statsTask = new StreamInfoTask(statsCallback);
                        trackInfoTask = statsTask;
                        statsTask.execute(new String[]{item.uri});
                    } else { // Invalid 7.html previously returned for this stream
                        showTrackInfo(item, ListenerStats.empty());
                    }
                } else {
                    gettingTrackInfo = item;
                    InfoTask.Listener callback = new InfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String artist, final String album, final String year) {
                            trackInfoTask = null;
                            gettingTrackInfo = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);

                                        // A null artist means no info: the progress dialog closes
                                        // and only an analytics event is logged. An empty artist
                                        // still opens the dialog, with the artist section hidden.
                                        if (artist != null) {
                                            trackInfoTitle = item.title;
                                            trackInfoArtist = artist;
                                            trackInfoAlbum = album;
                                            trackInfoYear = year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            showingTrackInfo = true;
                                            trackInfoScrollY = 0;
                                            showDialog(2);
                                            Analytics.logInfoEvent("Podcast", "Show Track Info", "Info found");
                                        } else {
                                            Analytics.logInfoEvent("Podcast", "Show Track Info", "No info");
                                        }
                                    }
                                });
                            }
                        }
                    };

                    // Assets are read through an opened file descriptor; other items go to
                    // RemoteInfoTask with their uri.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;

                        try {
                            String uri = item.uri;
                            String folder = playlist.folder;
                            // Assets sit under the playlist folder when one is set: folder "audio"
                            // and uri "ep1.mp3" open "audio/ep1.mp3"; a null or empty folder opens
                            // the uri itself.
                            String relativePath = (folder == null || "".equals(folder)) ? uri : folder + "/" + uri;
                            AssetFileDescriptor fd = getAssets().openFd(relativePath);
                            assetTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(Podcast_1585598269_c900c22827.this,
                                                R.string.error_accessing_file, Toast.LENGTH_SHORT).show();
                                        Analytics.logInfoEvent("Podcast", "Show Track Info", "Error accessing file");
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // No item to look up: the progress dialog is removed and an error toast shown.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            Toast.makeText(Podcast_1585598269_c900c22827.this,
                                    R.string.error_getting_metadata, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                Analytics.logInfoEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
    }

    /**
     * The go-to-current item shows only while the service plays this playlist and it has a current
     * index; supportInvalidateOptionsMenu after binding and loading runs this check again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);

        if (menuItem != null) {
            boolean visible = false;

            if (playlist != null && audioService != null) {
                boolean isPlayingThis = playlist.matches(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();

                if (isPlayingThis && index != -1) {
                    visible = true;
                }
            }
            menuItem.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 are the ringtone types used as request codes. On a grant the sound is set for
     * pendingRequestArg; an empty result, as from an interrupted request, or a denial sets
     * nothing. The pending request is cleared for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRequestArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRequestArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRequestArg, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    /**
     * On return to an expandable playlist: status EXPANDED expands again, SAVED reloads the file
     * with the 24-hour maximum age, and other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Podcast_1585598269_c900c22827_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being recreated with retained state; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys mirror those read in onCreate. The scroll offset is read from the live dialog only
     * while it shows; otherwise none is stored and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }

        outState.putString("LastBad7Html", lastBadTrackInfoHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);

            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds the player, starts and binds the cache, and registers the four receivers. When the
     * cache is still bound from before, it reselects the shared cache file and merges this
     * podcast's file again instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        preferredPlayer = PodcastPreferences.getPlayMode(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // The player is only bound here with START; playTrackAt and the buttons send it
            // explicit actions through startService.
            Intent startIntent = new Intent("quotes.of.buddha.dubapps.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheBindRequested) {
            audioCacheBindRequested = true;
            Intent startIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, with BIND_IMPORTANT, so unbinding in
            // onStop does not by itself end it.
            startService(startIntent);
            bindService(startIntent, audioCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (audioCacheBound && audioCacheService != null) {
            // The shared cache file is selected before this podcast's file is merged into it; a
            // LOADED broadcast for either name restarts CacheSyncTask.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1585598269_c900c22827_cache.dat");
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED");
            filter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();

            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
            }
        }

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

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET");
            filter.addAction("quotes.of.buddha.dubapps.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Order matters: the playlist is saved when expandable and the manager idle, the cache sync is
     * cancelled, the player is unbound, the adapter drops its cache reference, the cache is asked
     * to save while audioCacheService is still set, then the cache is unbound and nulled and every
     * receiver is unregistered.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Podcast_1585598269_c900c22827_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        if (adapter != null) {
            adapter.setAudioCache((AudioCacheApi) null);
        }

        AudioCacheService.requestSave(this, audioCacheService);

        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
            audioCacheService = null;
        }

        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached views makes the lazy lookups find them again after a restart.
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * On connect: a service with no or an empty playlist receives this one; a service holding a
     * matching playlist has its object adopted here and given to the adapter; a service on some
     * other playlist is left alone. A fresh CacheSyncTask then runs, and pending autoplay starts
     * without refreshAdapter's stopped or paused checks.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            if (playlist != null && audioService != null) {
                Playlist playlist = audioService.getPlaylist();

                if (playlist == null || playlist.size() == 0) {
                    audioService.setPlaylist(Podcast_1585598269_c900c22827.this.playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else if (Podcast_1585598269_c900c22827.this.playlist.matches(playlist)) {
                    // Adopting the service's object means index and state changes made by the
                    // player appear in this list directly.
                    Podcast_1585598269_c900c22827.this.playlist = playlist;
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }

                if (cacheSyncTask != null) {
                    cacheSyncTask.cancel(true);
                }

                cacheSyncTask = new CacheSyncTask();

                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }

                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            supportInvalidateOptionsMenu();
        }

        // Only the bound flag is cleared; audioService keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * On connect the cache selects the shared file and merges this podcast's file, reactivates the
     * player if it holds this playlist, is handed to the adapter, and a fresh CacheSyncTask
     * replaces any running one.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            audioCacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1585598269_c900c22827_cache.dat");

            if (audioService != null && playlist != null
                    && playlist.matches(audioService.getPlaylist())) {
                audioService.setActive(true);
            }

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setAudioCache(audioCacheService);
            }

            if (cacheSyncTask != null) {
                cacheSyncTask.cancel(true);
            }

            cacheSyncTask = new CacheSyncTask();

            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        // Detaches the cache from the adapter so its rows stop reading it.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioCacheBound = false;
            playlistLoadTask = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setAudioCache((AudioCacheApi) null);
            }
        }
    };

    /**
     * Applies manager results. PLAYLIST_LOADED and PLAYLIST_EXPANDED take the manager's current
     * playlist, reset repeat to OFF, set the playback order, sync it to the player, redraw and
     * update the menu. PLAYLIST_NOT_LOADED expands from resources instead, and an ERROR carrying
     * status ERROR_EXPANDING stops the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so it tests the old list: true when
                // the service has no playlist or one matching the old list, and then the service
                // is given the new one.
                boolean isPlaying = Podcast_1585598269_c900c22827.this.audioService != null
                        && (Podcast_1585598269_c900c22827.this.audioService.getPlaylist() == null
                            || Podcast_1585598269_c900c22827.this.audioService.getPlaylist().matches(Podcast_1585598269_c900c22827.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1585598269_c900c22827.this.getPlaybackOrder();
                Playlist playlist = Podcast_1585598269_c900c22827_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    Podcast_1585598269_c900c22827.this.playlist = playlist;
                    // Repeat returns to OFF on each load, whatever mode was chosen earlier in
                    // memory.
                    Podcast_1585598269_c900c22827.this.playlist.repeatMode = repeatMode;
                    Podcast_1585598269_c900c22827.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1585598269_c900c22827.this.syncServicePlaylist(Podcast_1585598269_c900c22827.this.playlist);
                    Podcast_1585598269_c900c22827.this.refreshAdapter();
                    // A loaded playlist is written back with its reset repeat mode and playback
                    // order.
                    Podcast_1585598269_c900c22827.this.savePlaylist();

                    if (isPlaying) {
                        Podcast_1585598269_c900c22827.this.audioService.setPlaylist(Podcast_1585598269_c900c22827.this.playlist);
                        Podcast_1585598269_c900c22827.this.audioService.playerType = 2;
                    }

                    Podcast_1585598269_c900c22827.this.supportInvalidateOptionsMenu();
                }
            } else if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Podcast_1585598269_c900c22827.this.expandPlaylist();
            } else if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying = Podcast_1585598269_c900c22827.this.audioService != null
                        && (Podcast_1585598269_c900c22827.this.audioService.getPlaylist() == null
                        || Podcast_1585598269_c900c22827.this.audioService.getPlaylist().matches(Podcast_1585598269_c900c22827.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1585598269_c900c22827.this.getPlaybackOrder();
                Playlist playlist = Podcast_1585598269_c900c22827_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    Podcast_1585598269_c900c22827.this.playlist = playlist;
                    Podcast_1585598269_c900c22827.this.playlist.repeatMode = repeatMode;
                    Podcast_1585598269_c900c22827.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1585598269_c900c22827.this.syncServicePlaylist(Podcast_1585598269_c900c22827.this.playlist);
                    Podcast_1585598269_c900c22827.this.refreshAdapter();

                    if (isPlaying) {
                        Podcast_1585598269_c900c22827.this.audioService.setPlaylist(Podcast_1585598269_c900c22827.this.playlist);
                        Podcast_1585598269_c900c22827.this.audioService.playerType = 2;
                    }

                    Podcast_1585598269_c900c22827.this.supportInvalidateOptionsMenu();
                }

                // Progress stops even when the manager handed over no playlist.
                Podcast_1585598269_c900c22827.this.stopRefreshProgress();
            } else if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("quotes.of.buddha.dubapps.Podcast_1585598269_c900c22827.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusCode = intent.getStringExtra(
                            "quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS");

                    if (statusCode != null) {
                        // The status must be a PlaylistStatus constant name; any other string
                        // makes valueOf throw IllegalArgumentException.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusCode);

                        switch (status) {
                            case ERROR_EXPANDING:
                                Podcast_1585598269_c900c22827.this.stopRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
        }
    }

    /**
     * Ignores every broadcast unless the service plays this playlist. State changes redraw the
     * list, position changes move the seek bar and time label, and errors replace the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals(action)) {
                    String stateCode = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
                    int streamType = intent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormat.formatMillis(seekPosition));
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Status changes redraw the list; a deletion of an item in this playlist toasts; a LOADED
     * broadcast for the shared or this podcast's cache file restarts CacheSyncTask and redraws; an
     * error with a non-empty message toasts it.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE"
                    .equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED".equals(
                        action) || "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE"
                    .equals(action)) {
                String uri = intent.getStringExtra(
                            "quotes.of.buddha.dubapps.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOf(uri);
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED"
                        .equals(action)) {
                String uri = intent.getStringExtra(
                            "quotes.of.buddha.dubapps.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOf(uri);

                        if (index != -1) {
                            Toast.makeText(Podcast_1585598269_c900c22827.this, R.string.downloaded_file_deleted,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED"
                        .equals(action)) {
                String filename = intent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");

                // Cache files of other screens are ignored.
                if (filename != null && (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1585598269_c900c22827_cache.dat"))) {
                    if (cacheSyncTask != null) {
                        cacheSyncTask.cancel(true);
                    }

                    cacheSyncTask = new CacheSyncTask();

                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");

                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1585598269_c900c22827.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET"
                        .equals(action)) {
            } else if ("quotes.of.buddha.dubapps.SetRingtoneService.ERROR"
                        .equals(action)) {
            }
        }
    }

    // Brings the cache states of the playlist's items in line with the files and the player
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        /**
         * Walks the playlist, stopping between items once cancelled. For cached items it checks
         * retained and downloaded files on disk, requeues queued remote downloads when downloads
         * are allowed, and turns stale PLAYING or STREAMING into STOPPED; the service's current
         * item then takes PLAYING, STREAMING or PAUSED from the live player. Without a player only
         * the file checks run. Returns whether any state changed.
         */
        @Override protected final Object doInBackground(Object[] unused) {
            // A local copy, so onStop nulling the field mid-run does not reach this loop's cache
            // calls.
            final AudioCacheService audioCacheService = Podcast_1585598269_c900c22827.this.audioCacheService;
            boolean hasChanges = false;

            if (playlist != null && audioCacheService != null) {
                // Without storage access no file counts as present, so every cached retained item
                // is released and every cached DOWNLOADED one goes back to NONE.
                boolean hasWritePermission = StorageUtils.isExternalStorageAvailable();
                boolean hasPhonePermission = StorageUtils.isDownloadAllowed();

                if (audioService != null) {
                    boolean isPlayingThis = playlist.matches(audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is the item each
                    // entry is compared with.
                    AudioItem current = isPlayingThis
                            ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int n = playlist.size();

                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);

                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(current);

                            if (audioCacheService.containsCache(uri)) {
                                CacheItem item = audioCacheService.getCacheItem(uri);

                                if (item.retained) {
                                    boolean fileExists = false;

                                    if (hasWritePermission && audioCacheService != null
                                            && item != null) {
                                        String filename = item.filename;

                                        if (filename != null && filename.length() > 0) {
                                            File storageDir = new File(audioCacheService.getFilePath(filename));

                                            if (storageDir.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }

                                    if (!fileExists) {
                                        audioCacheService.setRetained(uri, false);
                                        hasChanges = true;
                                    }
                                } else {
                                    CacheItem.CacheState status = item.state;

                                    // A downloaded item not yet retained is kept when its file
                                    // exists and reset to NONE when not; either way it counts as a
                                    // change.
                                    if (status == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = false;

                                        if (hasWritePermission && audioCacheService != null
                                                && item != null) {
                                            String filename = item.filename;

                                            if (filename != null && filename.length() > 0) {
                                                File storageDir = new File(audioCacheService.getFilePath(filename));

                                                if (storageDir.exists()) {
                                                    fileExists = true;
                                                }
                                            }
                                        }

                                        if (fileExists) {
                                            audioCacheService.setRetained(uri, true);
                                        } else {
                                            audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }

                                        hasChanges = true;
                                    }
                                }

                                CacheItem.CacheState status = item.state;

                                // Queued items restart downloading only when downloads are
                                // allowed, and only for remote items that are not live streams.
                                if (hasPhonePermission
                                        && status == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isRemote()) {
                                        if (!audioItem.type.isLiveStream()) {
                                            audioCacheService.downloadAndAutoplay(audioItem.uri, false);
                                        }
                                    }
                                } else if (status == CacheItem.CacheState.PLAYING
                                        || status == CacheItem.CacheState.STREAMING) {
                                    // A playing or streaming state left on an item the player is
                                    // not on becomes STOPPED.
                                    if (!isPlayingThis || !isCurrent) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        hasChanges = true;
                                    }
                                }
                            }

                            // Runs for the current item even when it has no cache entry; a player
                            // that is neither playing nor paused changes nothing.
                            if (isPlayingThis && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                        hasChanges = true;
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                        hasChanges = true;
                                    }
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    hasChanges = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound player only the retained and downloaded file checks are
                    // made.
                    int n = playlist.size();

                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);

                        if (audioItem != null) {
                            String uri = audioItem.uri;

                            if (audioCacheService.containsCache(uri)) {
                                CacheItem item = audioCacheService.getCacheItem(uri);

                                if (item.retained) {
                                    boolean fileExists = false;

                                    if (hasWritePermission && audioCacheService != null
                                            && item != null) {
                                        String filename = item.filename;

                                        if (filename != null && filename.length() > 0) {
                                            File storageDir = new File(audioCacheService.getFilePath(filename));

                                            if (storageDir.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }

                                    if (!fileExists) {
                                        audioCacheService.setRetained(uri, false);
                                        hasChanges = true;
                                    }
                                } else {
                                    CacheItem.CacheState status = item.state;

                                    if (status == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = false;

                                        if (hasWritePermission && audioCacheService != null
                                                && item != null) {
                                            String filename = item.filename;

                                            if (filename != null && filename.length() > 0) {
                                                File storageDir = new File(audioCacheService.getFilePath(filename));

                                                if (storageDir.exists()) {
                                                    fileExists = true;
                                                }
                                            }
                                        }

                                        if (fileExists) {
                                            audioCacheService.setRetained(uri, true);
                                        } else {
                                            audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }

                                        hasChanges = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }

            return hasChanges;
        }

        /**
         * Redraws only when the walk changed something and the task was not cancelled; the result
         * is the boxed hasChanges.
         */
        @Override protected final void onPostExecute(Object result) {
            Boolean hasChanges = (Boolean) result;

            if (!isCancelled() && hasChanges && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override protected final void onCancelled() {
        }
    }
}
