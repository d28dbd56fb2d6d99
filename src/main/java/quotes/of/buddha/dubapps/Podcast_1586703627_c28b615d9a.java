/*
 * Shows a podcast's track list in a RecyclerView and drives playback and downloads through two
 * bound services: AudioService plays tracks and AudioCacheService stores downloads and resume
 * positions. In onCreate the playlist is either built at once from array resources or requested
 * from the playlist manager service. When it is requested, the PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED broadcast later replaces `playlist`, hands it to the audio service and
 * refreshes the adapter. onStart binds both services and registers four local receivers, and
 * onStop saves the playlist, unbinds and unregisters, so the service fields are usable only
 * between those calls. Context-menu entries carry the action in their group id and the list
 * position in their item id, and onContextItemSelected dispatches on them. Setting a ringtone
 * first checks the write-settings grant and then the storage permission, and the request waits in
 * pendingRequestCode and pendingTrackIndex until those checks finish.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
 * Listens to its own playlist adapter: refreshAdapter passes this activity three times to the
 * PlaylistAdapter constructor, so row clicks arrive in onItemClick and long presses in
 * onCreateItemContextMenu.
 */
public class Podcast_1586703627_c28b615d9a extends AndromoActivity implements View.OnClickListener, ItemListeners.ItemClickListener, ItemListeners.ContextMenuListener, PlaylistAdapter.AdapterClickListener, PlaylistAdapter.AdapterMenuListener {

    /**
     * Gates the download and download-and-play entries that onCreateItemContextMenu offers for
     * remote tracks that are not yet downloaded.
     */
    private static boolean cacheEnabled;
    /**
     * Shared helper that isParentReachable asks whether the parent screen can be reached under the
     * "material" theme.
     */
    private static AndromoActivity.ActivityHelper themeHelper = new AndromoActivity.ActivityHelper();
    /**
     * Built on the thread that constructs the activity, which is the UI thread. Work posted here
     * from task listeners, such as showing the track info dialog and error alerts, therefore runs
     * where views and dialogs may be touched.
     */
    private final Handler uiHandler = new Handler();
    /**
     * A value of -1 means not yet resolved; onCreate resolves it once. It is later passed to
     * ColorResolver.getTitle to build the fallback share text.
     */
    int accentColor = -1;
    /**
     * Last text written by setTrackTitle. It is saved as "StatusText" and written back to the
     * title view when the activity is recreated.
     */
    private String trackTitle;
    /**
     * The trackInfo* fields hold the content of the track info dialog (id 2). showTrackInfo fills
     * them, onPrepareDialog reads them, and onSaveInstanceState and onCreate carry them across
     * recreation under the "TrackInfo..." keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the dialog's description ScrollView. It is captured in
     * onSaveInstanceState only while the dialog is showing, and reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Track whose details are being fetched while the progress dialog (id 3) is up. It is non-null
     * from the context-menu request until showTrackInfo or an error clears it, and it is saved as
     * "GettingTrackInfo" so a recreated activity knows a lookup was in flight.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata lookup. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    InfoTask trackInfoTask;
    /**
     * Inflated once in onCreateDialog(2) and reused by onPrepareDialog to fill the sections and by
     * onSaveInstanceState to read the scroll offset.
     */
    private View trackInfoView;
    /**
     * Set in audioServiceConnection.onServiceConnected and cleared in onDestroy. Callers check it
     * for null because playback requests can arrive before the bind completes.
     */
    private AudioService audioService;
    private boolean audioCacheBound;
    /**
     * Set when the cache service connects and cleared in onStop. CacheSyncTask copies it into a
     * local variable when it starts.
     */
    private AudioCacheService audioCacheService;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True while the track info dialog is open. The dialog's OK and cancel handlers clear it,
     * onPrepareDialog skips refilling when it is false, and onCreate uses it to force a fresh
     * playlist load.
     */
    boolean showingTrackInfo;
    /**
     * URI of the last live stream whose stats lookup returned null. isNewHtml compares against it
     * so that stream is not queried again. It is volatile because the stream lookup callback
     * writes it. Only one URI is remembered, so a second failing stream replaces the first.
     */
    volatile String lastBadHtml;
    /**
     * Request code of a ringtone action waiting for a permission: 1 for ringtone, 2 for
     * notification, 3 for alarm, and -1 when none is waiting. It doubles as the storage permission
     * request code.
     */
    private int pendingRequestCode = -1;
    /**
     * List position that the waiting ringtone action applies to, or -1 when none is waiting. It is
     * cleared together with pendingRequestCode on every outcome of the permission chain.
     */
    private int pendingTrackIndex = -1;
    /**
     * Set before bindService and checked together with audioCacheBound in onStart, so a second
     * onStart before the connection arrives does not bind twice.
     */
    private boolean audioCacheBinding;
    /**
     * The four receivers below are non-null only between onStart and onStop. onStart creates and
     * registers one only when its field is null, and onStop unregisters it and sets the field back
     * to null.
     */
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Play mode read from PodcastPreferences at each onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean configurationRetained;
    /**
     * The list this screen shows. onCreate builds it from resources, or the playlist manager
     * broadcasts replace it. When the audio service already holds a matching list,
     * onServiceConnected swaps this field to the service's instance so both share one object.
     */
    private Playlist playlist;
    /**
     * Updated by progressRunnable and by POSITION_CHANGED broadcasts, and set to null in onStop.
     * Both updaters skip their work while it is null.
     */
    private SeekBar seekBar;
    /**
     * Looked up lazily with findViewById the first time a position update needs it.
     */
    private TextView timeCurrentView;
    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop reset it to null so the next title
     * update finds the view again.
     */
    private TextView trackTitleView;
    private AudioCacheApi playlistLoader;
    /**
     * At most one sync task is referenced at a time. Each place that starts one first cancels the
     * previous task.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * A single Toast is reused so quick repeat-mode changes replace the shown text instead of
     * queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Refresh action from the options menu. It is null before the menu is created and when
     * needRefreshAction removed the item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh animation that was requested before the menu existed.
     * onCreateOptionsMenu starts the animation once the item exists, and the flag is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable on the track resources. It decides whether the playlist
     * comes from the manager service, whether onStop saves it and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * True between onServiceConnected and either unbinding in onStop or onServiceDisconnected. The
     * Binding flag beside it is set while a bind request is outstanding.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    /**
     * These four flags gate the ringtone, notification, alarm and share context actions (groups 1
     * to 4) in onContextItemSelected. shareEnabled also adds the share entry in
     * onCreateItemContextMenu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    /**
     * When true, onCreateOptionsMenu pins the share action to the toolbar with its icon; otherwise
     * it removes the share item.
     */
    private boolean shareMenuShown = false;
    /**
     * Visibility to apply on the next blink. It flips after each run.
     */
    private boolean textBlinkVisible = false;
    /**
     * Each run shows or hides the elapsed-time view according to textBlinkVisible and then inverts
     * the flag, so successive runs alternate between visible and invisible. Nothing happens while
     * the view has not been looked up.
     */
    private BlinkTimer blinkRunnable = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });
    /**
     * Display rotation captured at the end of onCreate. It stays -1 if the display is unavailable.
     */
    private int lastRotation = -1;
    /**
     * Primary toolbar colour reported by onToolbarSwatchReady. A reported value of -1 leaves the
     * previous colour.
     */
    private int toolbarColor;
    private int defaultCacheFlags = -536870913;
    private int defaultStateFlags = -536870913;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, with -1 meaning none.
     * Whichever of onServiceConnected and refreshAdapter runs with both the playlist and the
     * service ready consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Request to start track 0 once the playlist and service are ready. onCreate clears it, and
     * both consumers clear it after acting.
     */
    private boolean autoPlayPending;
    /**
     * Polls the service position once per second while playback is running, updating the seek bar
     * and the elapsed-time text.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // getPosition returns -1 when there is no position. That value still goes to
                    // the seek bar, and the time text shows "0:00" instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        if (timeCurrentView == null) {
                            timeCurrentView = (TextView) findViewById(R.id.time_current);
                        }
                        if (timeCurrentView != null) {
                            String timeString = TimeFormat.formatMillis(position);
                            timeCurrentView.setText(timeString);
                        }
                    } else {
                        seekBar.setProgress(position);
                        if (timeCurrentView == null) {
                            timeCurrentView = (TextView) findViewById(R.id.time_current);
                        }
                        if (timeCurrentView != null) {
                            timeCurrentView.setText("0:00");
                        }
                    }
                    // The runnable reschedules itself only while the service reports playing.
                    // After a pause or stop the loop ends and needs a new post to resume.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds an explicit AudioService PLAY intent that carries the track index, player type 2, the
     * playlist id when one is given, the manager's action prefix and a non-empty title. It also
     * carries a PendingIntent that wraps the manager's load intent for this podcast's playlist
     * JSON file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int track, String title) {
        Intent i = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY", null, context, AudioService.class);
        i.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", track);
        // Player type 2 is the same value this activity assigns to audioService.playerType
        // everywhere it hands over a playlist.
        i.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            i.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_ID", playlist.id);
        }
        i.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1586703627_c28b615d9a_PlaylistManager.getActionPrefix());
        // A null or empty title leaves the TITLE extra out entirely rather than sending an empty
        // string.
        if (title != null && !title.isEmpty()) {
            i.putExtra("quotes.of.buddha.dubapps.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1586703627_c28b615d9a_PlaylistManager.createLoadIntent(context, "Podcast_1586703627_c28b615d9a_playlist.json");
        // The inner PendingIntent gets a fresh IdGenerator.nextId() request code. Android returns
        // an existing PendingIntent when the intent and request code match, so a fresh code keeps
        // each load intent separate.
        i.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, IdGenerator.nextId(), loadIntent, 0));
        return i;
    }

    /**
     * Callers should pass a request code unique to this track. In case 11 each download gets
     * IdGenerator.nextId(), so earlier pending downloads still start their own track.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int track, String title, int requestCode) {
        // With flags 0, PendingIntent.getService hands back any existing PendingIntent whose
        // intent and request code match, including its old extras. That is why the request code
        // must differ per track.
        Intent i = buildPlayIntent(context, playlist, track, title);
        return PendingIntent.getService(context, requestCode, i, 0);
    }

    /**
     * Builds the share text "title (album, artist, date) uri". Empty parts and their commas are
     * dropped, and the parentheses are added only if at least one part is present. With no title
     * the text is just the URI, or "" when that is empty too. The result always passes through
     * R.string.listening_to.
     */
    private String describeTrack(AudioItem track) {
        String message = "";
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String album = track.album;
                String artist = track.artist;
                String year = track.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Talk", no album, artist "Ajahn", a year string: the hasArtist
                // branch yields "Talk (Ajahn, " followed by the formatted date and ")", and the
                // URI follows after a space.
                if (hasAlbum || hasArtist || hasYear) {
                    String extra = title + " (";
                    if (hasAlbum) {
                        extra += album;
                        if (hasArtist) {
                            extra = extra + ", " + artist;
                        }
                        if (hasYear) {
                            // The year string is parsed into a Date and formatted as an
                            // abbreviated date by DateUtils in the device locale, so the exact
                            // text depends on the locale.
                            Date d = DateParser.parse(year);
                            extra = extra + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        extra += artist;
                        if (hasYear) {
                            Date d = DateParser.parse(year);
                            extra = extra + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) {
                        Date d = DateParser.parse(year);
                        extra += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    extra += ")";
                    title = extra;
                }
                if (title.length() > 0) {
                    title += " ";
                }
                message = title + track.uri;
            } else {
                String uri = track.uri;
                if (uri != null && uri.length() > 0) {
                    message = track.uri;
                }
            }
        }
        // The message is wrapped in the listening_to format string even when it is empty.
        return getString(R.string.listening_to, message);
    }

    /**
     * Records the request first so the dialog callbacks and onRequestPermissionsResult can find
     * the track. When storage permission is already granted the ringtone is applied at once and
     * the request is cleared. Otherwise a rationale dialog or the system prompt asks for
     * permission, and the answer arrives in onRequestPermissionsResult.
     */
    private void setRingtoneWithPermission(int ringtoneType, int track) {
        pendingRequestCode = ringtoneType;
        pendingTrackIndex = track;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The platform asks for an explanation only after an earlier denial. OK then
            // re-requests the permission, while Cancel or dismissing the dialog drops the waiting
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1586703627_c28b615d9a.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // With no explanation needed, the ringtone request code itself becomes the
                // permission request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // request codes 1..3 map to ringtone types 1, 2 and 4
            switch (ringtoneType) {
                case 1:
                    setAsRingtone(track, 1);
                    break;
                case 2:
                    setAsRingtone(track, 2);
                    break;
                case 3:
                    setAsRingtone(track, 4);
                    break;
            }
            // The ringtone was applied synchronously above, so nothing is left waiting.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load this podcast's saved JSON if it is no older than
     * maxAge milliseconds. The outcome arrives as PLAYLIST_LOADED, which installs the list, or
     * PLAYLIST_NOT_LOADED, which makes the receiver expand from resources instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent i = new Intent("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.action.LOAD", null, this, Podcast_1586703627_c28b615d9a_PlaylistManager.class);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1586703627_c28b615d9a_playlist.json");
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * The same click listener serves both buttons and tells them apart by `which`. Back or an
     * outside touch goes to the cancel listener.
     */
    private void showPermissionDialog(final String permissionMessage,
                                      final DialogInterface.OnClickListener onButtonClicked,
                                      final DialogInterface.OnCancelListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(permissionMessage)
                .setPositiveButton(android.R.string.ok, onButtonClicked)
                .setNegativeButton(android.R.string.cancel, onButtonClicked)
                .setOnCancelListener(onCancel);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * May be called from a lookup task's callback. The task and pending item are cleared right
     * away, and the dialog work is posted to the UI thread. There the progress dialog is removed,
     * the dialog fields are filled and the info dialog is shown.
     */
    private void showTrackInfo(final AudioItem audioItem, final ListenerStats stats) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog discards the managed progress dialog, so the next lookup gets a
                    // new one from onCreateDialog(3).
                    removeDialog(3);
                    String trackShoutcast = "";
                    // Stats that are null or equal to the object from ListenerStats.empty() leave
                    // the stream section empty and keep the plain item title.
                    if (stats != null && stats != ListenerStats.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // When the stream reports a current song, the title becomes the item
                        // title, a blank line, then the song title. An empty song title keeps just
                        // the item title.
                        trackInfoTitle = stats.getSongTitle().length() > 0 ? audioItem.title + lineSeparator + lineSeparator + stats.getSongTitle() : audioItem.title;
                        // Any non-zero streamStatus counts as online.
                        boolean online = (stats.streamStatus != 0);
                        int nListeners = stats.currentListeners;
                        int nMaxListeners = stats.maxListeners;
                        int nTotalListeners = stats.uniqueListeners;
                        int nPeakListeners = stats.peakListeners;
                        int nBitRate = stats.bitrate;
                        StringBuilder shoutcastBuilder = new StringBuilder()
                                .append(getString(online ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                                .append(getString(R.string.metadata_current_listeners, nListeners, nTotalListeners)).append(lineSeparator)
                                .append(getString(R.string.metadata_peak_listeners, nPeakListeners)).append(lineSeparator)
                                .append(getString(R.string.metadata_max_listeners, nMaxListeners)).append(lineSeparator)
                                .append(getString(R.string.metadata_bitrate, nBitRate));
                        trackShoutcast = shoutcastBuilder.toString();
                    } else {
                        trackInfoTitle = audioItem.title;
                    }
                    trackInfoShoutcast = trackShoutcast;
                    // Artist, album and year are always reset to empty here, so onPrepareDialog
                    // hides those rows for dialogs opened through this path.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    // A fresh dialog starts scrolled to the top. Only a restored activity reuses a
                    // saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // Logs whether this URI differs from lastBadHtml. A stream whose lookup just
                    // failed has lastBadHtml set to its URI, so it logs the "Invalid" label.
                    boolean newHtml = isNewHtml(audioItem.uri);
                    Analytics.logInfoEvent("Podcast", "Show Track Info", newHtml ? "Valid 7.html" : "Invalid 7.html");
                }
            });
        }
    }

    /**
     * False for a null URI and for the last URI whose stream lookup failed. Such tracks get the
     * dialog with empty stats and no new network query.
     */
    private boolean isNewHtml(final String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * The text is stored before the view is touched, so saved state keeps it even when the view is
     * not found.
     */
    private void setTrackTitle(String title) {
        trackTitle = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * From API 23, writing system settings needs a grant in the system settings screen rather than
     * a runtime prompt. OK opens ACTION_MANAGE_WRITE_SETTINGS for this package with request 50,
     * and onActivityResult then rechecks the grant and resumes the ringtone chain. Cancel or
     * dismissal drops the waiting request.
     */
    private void requestWriteSettingsPermission(int request, int pendingTrack) {
        pendingRequestCode = request;
        pendingTrackIndex = pendingTrack;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:quotes.of.buddha.dubapps"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Applies the repeat mode to the service and the local playlist and persists it as
     * REPEAT_MODE. commit writes the preference synchronously. A toast appears only for a
     * non-empty message, which is why the options-menu callers pass null.
     */
    private void setRepeatMode(Playlist.RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.repeatMode = repeat;
        }
        SharedPreferences prefs = getSharedPreferences("quotes.of.buddha.dubapps.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // The toast is created once with empty text and then reused with setText.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the track is
     * not a live stream and, for ringtone type 1, the device has a phone radio. Each failure shows
     * its own toast. When every check passes, the item, folder and type go to SetRingtoneService,
     * whose result comes back as a broadcast.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isCellular() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes ringtone type codes 1, 2 and 4, not the request codes 1 to 3. Any other value throws
     * IllegalArgumentException, so callers must convert request code 3 to type 4 first, as
     * setRingtoneWithPermission does.
     */
    private String ringtoneTypeName(int type) {
        int stringRes = 0;
        switch (type) {
            case 1:
                stringRes = R.string.ringtone;
                break;
            case 2:
                stringRes = R.string.notification_sound;
                break;
            case 4:
                stringRes = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringRes);
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        String activityName = "Podcast".toLowerCase();
        return activityName + "_event";
    }

    /**
     * Asks the manager service to rebuild the playlist from the four track arrays. The template
     * playlist is published as the manager's current playlist before the service starts, because
     * the intent carries only resource ids. SAVE_AFTER_EXPANDING makes the manager write the
     * result to the JSON file. PLAYLIST_EXPANDED later installs the list and stops the refresh
     * animation that starts here.
     */
    private void expandPlaylist() {
        Intent i = new Intent("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1586703627_c28b615d9a_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Same id as the playlist that onCreate builds directly, so both sources describe the same
        // list.
        builder.id = "Podcast_1586703627_c28b615d9a/podcast_playlist_2";
        builder.expandMode = Playlist.ExpandMode.MANUAL;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.className = "quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a_Episode";
        Playlist source = builder.build();
        Podcast_1586703627_c28b615d9a_PlaylistManager.setCurrentPlaylist(source);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1586703627_c28b615d9a_track_files);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1586703627_c28b615d9a_track_titles);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1586703627_c28b615d9a_track_descriptions);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1586703627_c28b615d9a_track_types);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1586703627_c28b615d9a_playlist.json");
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);
        startRefreshAnimation();
    }

    /**
     * Marks the index as current, then plays it only when the adapter has an item there and the
     * service is connected. The item comes from the adapter rather than the playlist. The PLAY
     * intent resumes from the cache's stored position when there is one. If the service is not
     * bound yet, the same intent is also used to bind it.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                // resume from the position stored in the cache
                int progress = audioCacheService.getProgress(item.uri);
                // A negative value means no stored position. Zero or more is sent as SEEK_TO, so a
                // track rewound with the rewind action starts from 0.
                if (progress >= 0) {
                    intent.putExtra("quotes.of.buddha.dubapps.extra.SEEK_TO", progress);
                }
            }
            startService(intent);
            // The title view is looked up again on the next setTrackTitle call.
            trackTitleView = null;
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Creates the adapter the first time, or points the existing one at the current playlist and
     * cache, then restores the saved scroll position. It then consumes a waiting autoplay request.
     * The request plays only if the service is stopped, or paused on a different playlist, so
     * audio already running on this list is not restarted. With no service yet, the request stays
     * for onServiceConnected.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, audioCacheService, R.layout.podcast_list_row_podcast_1586703627_c28b615d9a);
            recyclerView.setAdapter(adapter);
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
            // Example: launched with AutoPlayTrack=3 while the service is paused on this same
            // playlist: samePlaylist is true, so play is false and nothing restarts, but
            // autoPlayTrack still drops to -1.
            if (autoPlayTrack >= 0) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.matches(currentPlaylist);
                boolean play = audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist);
                if (play) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.matches(currentPlaylist);
                boolean play = audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist);
                if (play) {
                    playTrack(0);
                }
            } else {
                // Returns before autoPlayPending is reset, which is already false on this path.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Gives the shuffle mode assigned to every playlist this activity builds or receives. Because
     * mode starts as SEQUENTIAL, SEQUENTIAL is what it returns.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads "listIndex" from this activity's private preferences, with 0 when it is absent, and
     * scrolls the list there.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, falling back to 0 when no row is fully visible. It also
     * stores the playlist's state and current track, and commit writes them synchronously.
     */
    private void saveScrollPosition() {
        if (layoutManager == null) {
            return;
        }
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                if (playlist != null) {
                    editor.putString("playerState", playlist.state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is connected, a playlist is loaded and the two match. It gates
     * the audio receiver and decides whether prev and next go to the service.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Below API 23 the write-settings permission comes with installation, so the check always
     * passes there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * True when there is no telephony service at all or the phone type is anything other than
     * NONE. A device without a phone radio reports false, which blocks setting a ringtone.
     */
    private boolean isCellular() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as the busy indicator. If the menu has not been
     * created yet, progressPending records the request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a later menu creation does not restart an animation that
     * already ended.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * The manager reads the playlist from its static current playlist rather than from the intent,
     * so that is set before the SAVE request. The manager answers with PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent i = new Intent("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.action.SAVE", null, this, Podcast_1586703627_c28b615d9a_PlaylistManager.class);
        i.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Podcast_1586703627_c28b615d9a_playlist.json");
        Podcast_1586703627_c28b615d9a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track
     * when the service is playing a matching playlist.
     */
    private void attachPlaylistToService(Playlist newPlaylist) {
        // Nothing happens without a connected service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.resetComparison();
                // The service's list is compared with the `playlist` field. Both callers pass that
                // field, so this is the same list as newPlaylist.
                if (!currentPlaylist.isEqualTo(playlist)) {
                    // A service busy with an unrelated playlist is left untouched: the method
                    // returns before setPlaylist.
                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's current index when its item is still the item the
                    // service is playing. Otherwise the playing item is looked up in the new list,
                    // first as an item and then by URI, with -1 when it is not found.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own current index in
                    // place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state into the list so the rows show the live
                // state.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    @Override
    public void onItemClick(final int position) {
        // Negative positions, such as RecyclerView's NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        // Opens the episode screen for the tapped row. FLAG_ACTIVITY_CLEAR_TOP reuses an episode
        // screen already on the stack. The playlist itself goes through the manager's static
        // setter, because the intent carries only TRACK_INDEX, and the launch runs through
        // AdLoader.runWithInterstitial.
        Class<?> cls = Podcast_1586703627_c28b615d9a_Episode.class;
        Intent i = new Intent(this, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("TRACK_INDEX", position);
        Podcast_1586703627_c28b615d9a_PlaylistManager.setCurrentPlaylist(playlist);
        ActivityLauncher action = new ActivityLauncher(this, i);
        AdLoader.runWithInterstitial(this, action);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same title string is used for the toolbar in onCreate.
        return getString(R.string.Podcast_1586703627_c28b615d9a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Every analytics event in this class uses this "Podcast" category.
        return "Podcast";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // An invalid position or missing playlist leaves the menu empty, so no header is set
        // either.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (audioCacheService != null) {
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isDownloaded(item.uri)) {
                if (cacheEnabled) {
                    CacheItem.CacheState downloadStatus = audioCacheService.getStatus(item.uri);
                    // Download entries are hidden while the track is queued, downloading,
                    // downloaded or playing.
                    boolean showActions = downloadStatus != CacheItem.CacheState.QUEUED && downloadStatus != CacheItem.CacheState.DOWNLOADING
                            && downloadStatus != CacheItem.CacheState.DOWNLOADED && downloadStatus != CacheItem.CacheState.PLAYING;
                    if (showActions) {
                        // Download-and-play is also hidden while the track is streaming, leaving
                        // the plain download entry.
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(
                                    11,
                                    position,
                                    Menu.NONE,
                                    R.string.audio_context_menu_download_and_play
                            );
                        }
                        menu.add(
                                12,
                                position,
                                Menu.NONE,
                                R.string.audio_context_menu_download
                        );
                    }
                }
                // Cancel appears only during an active download.
                boolean isDownloading = audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING;
                if (isDownloading) {
                    menu.add(
                            13,
                            position,
                            Menu.NONE,
                            R.string.audio_context_menu_cancel_download
                    );
                }
                CacheItem.CacheState status = audioCacheService.getStatus(item.uri);
                // Stream is offered unless the track is streaming, downloading, downloaded or
                // playing.
                boolean showStream = status != CacheItem.CacheState.STREAMING && status != CacheItem.CacheState.DOWNLOADING
                        && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING;
                if (showStream) {
                    menu.add(
                            14,
                            position,
                            Menu.NONE,
                            R.string.audio_context_menu_stream
                    );
                }
                // For remote tracks, pause and stop follow the live service state. The local
                // branch below uses playlist.state instead.
                boolean isAudioThisPlaylist = audioService != null && playlist.matches(audioService.getPlaylist());
                boolean isCurrentTrack = isAudioThisPlaylist && playlist.isCurrentIndex(position);
                if (isCurrentTrack && audioService.isPlaying()) {
                    menu.add(
                            16,
                            position,
                            Menu.NONE,
                            R.string.audio_context_menu_pause
                    );
                }
                if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(
                            17,
                            position,
                            Menu.NONE,
                            R.string.audio_context_menu_stop
                    );
                    // Rewind needs a position past 0 for the current track. For any other track it
                    // needs a stored cache position past 0.
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(
                                18,
                                position,
                                Menu.NONE,
                                R.string.audio_context_menu_rewind
                        );
                    }
                } else {
                    if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(
                                18,
                                position,
                                Menu.NONE,
                                R.string.audio_context_menu_rewind
                        );
                    }
                }
            } else {
                boolean isAudioThisPlaylist = audioService != null && playlist.matches(audioService.getPlaylist());
                boolean isCurrentTrack = isAudioThisPlaylist && playlist.isCurrentIndex(position);
                // playlist.state is the copy that attachPlaylistToService takes from the service.
                final AudioService.PlaybackState state = playlist.state;
                // Play is hidden only for the current track while it is Playing, so a paused or
                // preparing current track still offers it.
                if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                    menu.add(
                            15,
                            position,
                            Menu.NONE,
                            R.string.audio_context_menu_play
                    );
                }
                if (isCurrentTrack) {
                    // Pause is also offered while the track is Preparing, so a start can be
                    // interrupted before audio begins.
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        menu.add(
                                16,
                                position,
                                Menu.NONE,
                                R.string.audio_context_menu_pause
                        );
                    }
                    if (state != AudioService.PlaybackState.Stopped) {
                        menu.add(
                                17,
                                position,
                                Menu.NONE,
                                R.string.audio_context_menu_stop
                        );
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(
                                18,
                                position,
                                Menu.NONE,
                                R.string.audio_context_menu_rewind
                        );
                    }
                } else if (audioCacheService.getProgress(item.uri) > 0) {
                    menu.add(
                            18,
                            position,
                            Menu.NONE,
                            R.string.audio_context_menu_rewind
                    );
                }
                // Delete appears only when the cache reports the file as downloaded.
                boolean isDownloaded = item != null && audioCacheService.isDownloaded(item.uri);
                if (isDownloaded) {
                    menu.add(
                            19,
                            position,
                            Menu.NONE,
                            R.string.audio_context_menu_delete
                    );
                }
            }
        }
        // Share is added in every branch, including when no cache service is connected.
        if (shareEnabled) {
            menu.add(
                    4,
                    position,
                    Menu.NONE,
                    R.string.audio_context_menu_share
            );
        }
    }

    /**
     * The menu item id carries the list position and the group id carries the action. Both are set
     * in onCreateItemContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        final Podcast_1586703627_c28b615d9a activity = this;
        AudioItem item;
        // The item id carries the list position. An id of -1 belongs to an entry this class did
        // not create, so it goes to the superclass.
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                // Ringtone actions check the write-settings grant first, then the storage
                // permission. The numbers passed are request codes 1 to 3, not ringtone types.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            // Shares the describeTrack text for the selected row as text/plain. A missing playlist
            // or item shows an error toast and starts no activity.
            case 4: {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        item = playlist.getItem(position);
                        if (item != null) {
                            String message = describeTrack(item);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, ColorResolver.getTitle(this, accentColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            }
            break;
            // Download-and-play: each download gets a fresh request code, so the PendingIntent
            // that later starts this track stays separate from those of earlier queued downloads.
            // When the cache service is not connected, the download goes to the service as a
            // DOWNLOAD intent with AUTOPLAY true and the PendingIntent. Live streams and
            // non-remote items are skipped.
            case 11:
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        int requestCode = IdGenerator.nextId();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, item.title, requestCode);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Podcast", "Play", "Podcast_1586703627_c28b615d9a");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download. A connected service gets downloadAndAutoplay(uri, false); otherwise
            // the DOWNLOAD intent carries AUTOPLAY false and no PendingIntent.
            case 12:
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAndAutoplay(item.uri, false);
                        } else {
                            Intent downloadIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the connected cache service. There is no intent fallback for
                // this action.
                if (playlist != null && this.audioCacheService != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            // Play and stream both go through playTrack. playTrack resumes from the cache's stored
            // position when one exists.
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Play", "Podcast_1586703627_c28b615d9a");
                break;
            case 14:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Play", "Podcast_1586703627_c28b615d9a");
                break;
            // Pause and stop act only when the row is the current track of the playlist the
            // service is playing. A stale menu for another row does nothing.
            case 16:
                if (this.audioService != null) {
                    boolean isCurrentTrack = this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isCurrentTrack) {
                        this.audioService.playerType = 2;
                        this.audioService.setActive(true);
                        Intent i = new Intent(this.audioService.getPauseAction(), null, activity, this.audioService.getClass());
                        startService(i);
                    }
                }
                break;
            case 17:
                if (this.audioService != null) {
                    boolean isCurrentTrack = this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isCurrentTrack) {
                        this.audioService.playerType = 2;
                        this.audioService.setActive(true);
                        Intent i = new Intent(audioService.getStopAction(), null, activity, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            // For the current track, rewind seeks the service to 0 and clears the stored position.
            // For any other track it only clears the stored position. The list is redrawn so
            // progress indicators update. Without a service or playlist nothing happens.
            case 18:
                boolean handled = false;
                if (this.audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist.matches(this.audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isCurrentTrack) {
                        this.audioService.playerType = 2;
                        this.audioService.setActive(true);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        handled = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(playlist.getUri(position), 0);
                        handled = true;
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file through the connected service or by a DELETE intent. The
            // DELETED broadcast later shows a toast.
            case 19:
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(item.uri);
                        } else {
                            Intent i = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", item.uri);
                            startService(i);
                        }
                    }
                }
                break;
            // Sets the track whose details are wanted and shows the progress dialog.
            // onPrepareDialog(3) then starts the lookup from pendingTrackItem.
            case 6: {
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        pendingTrackItem = item;
                        showDialog(3);
                    }
                }
            }
            break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every group handled by the switch reports true, even when its guards did nothing.
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Request 50 comes back from the write-settings screen, and its result code is ignored in
        // favour of checking the grant again. When granted and a request is waiting, the chain
        // continues to the storage check; otherwise the waiting request is dropped.
        if (request == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        final int viewId;
        final Podcast_1586703627_c28b615d9a activity = this;
        if (view == null) {
            return;
        }
        viewId = view.getId();
        if (viewId == R.id.play) {
            // Play hands the playlist to the service each time and starts its current index, or 0
            // without a playlist. A current index of -1 is passed through unchanged.
            if (this.audioService != null) {
                this.audioService.setPlaylist(playlist);
                this.audioService.playerType = 2;
                Class<? extends AudioService> serviceClass = audioService.getClass();
                Intent playIntent = new Intent(audioService.getPlayAction(), null, activity, serviceClass);
                int trackToStart = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", trackToStart);
                playIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
                startService(playIntent);
                String event = getEventName();
                String activityKey = getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Play", "Podcast_1586703627_c28b615d9a");
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getPauseAction(), null, activity, audioService.getClass());
                startService(i);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(), null, activity, audioService.getClass());
                startService(i);
            }
        } else if (viewId == R.id.prev) {
            boolean isAudioThisPlaylist = isPlayingThisPlaylist();

            if (isAudioThisPlaylist) {
                Intent i = new Intent(audioService.getPreviousAction(), null, activity, audioService.getClass());
                startService(i);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            boolean isAudioThisPlaylist = isPlayingThisPlaylist();

            if (isAudioThisPlaylist) {
                Intent i = new Intent(audioService.getNextAction(), null, activity, audioService.getClass());
                startService(i);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            Playlist.ShuffleMode newMode;
            if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                newMode = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
            } else {
                newMode = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            }
        } else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode oldMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            Playlist.RepeatMode newMode;
            switch (oldMode) {
                case OFF:
                    newMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newMode, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    newMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    newMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newMode, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1586703627_c28b615d9a_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's size does not change with its contents, which lets RecyclerView skip some
        // layout passes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = ColorResolver.resolve(this);
        }
        boolean intentShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a lookup was running at save time. The flag forces a
            // fresh playlist load below, like an open info dialog does.
            if (pendingTrackItem != null) {
                intentShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackTitle = savedInstanceState.getString("StatusText");
            if (trackTitle != null) {
                setTrackTitle(trackTitle);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The "fromNotification" extra is read but its value is not kept.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Starting a load while the manager is still working on an earlier one is avoided. That
        // case is handled in the else branch below.
        if (!Podcast_1586703627_c28b615d9a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1586703627_c28b615d9a_track_types,
                    R.array.Podcast_1586703627_c28b615d9a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long expireTime = 0;
                // Max age 0 forces a fresh load while track info is open or pending. Otherwise a
                // saved list up to one day old is accepted: 86,400,000 ms = 24 × 60 × 60 × 1000.
                if (!showingTrackInfo && !intentShowingTrackInfo) {
                    expireTime = 86400000L;
                }
                loadPlaylist(expireTime);
            } else {
                // A non-expandable playlist is built and shown at once, without the manager
                // service or a broadcast.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1586703627_c28b615d9a/podcast_playlist_2";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Podcast_1586703627_c28b615d9a_track_files,
                        R.array.Podcast_1586703627_c28b615d9a_track_titles,
                        R.array.Podcast_1586703627_c28b615d9a_track_descriptions,
                        R.array.Podcast_1586703627_c28b615d9a_track_types);
                resourceBuilder.expandMode = Playlist.ExpandMode.MANUAL;
                resourceBuilder.shuffleMode = getPlaybackOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.className = "quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a_Episode";
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        } else {
            // Restored state already holds playlistExpandable and needRefreshAction, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1586703627_c28b615d9a_track_types,
                        R.array.Podcast_1586703627_c28b615d9a_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Resumes the busy indicator for an expansion still running. It is stopped by
            // PLAYLIST_EXPANDED or by an ERROR_EXPANDING broadcast.
            if (Podcast_1586703627_c28b615d9a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream on this screen even when nothing is playing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadAd(this,
                (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int titleTextColor) {
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Podcast_1586703627_c28b615d9a activity = this;
        Dialog dialog;
        switch (id) {
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the lookup and forgets the track. When no
                // task exists the handler does nothing further.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            activity.removeDialog(3);
                        }
                    }
                });
                break;
            }
            case 2: {
                // Inflated without a parent because the AlertDialog hosts it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag on OK or cancel keeps a later recreation from
                                // reopening the dialog with stale content.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showDialog. For id 2 it fills the info sections from the trackInfo*
        // fields. For id 3 it starts the lookup that fits the pending track.
        super.onPrepareDialog(id, dialog);
        final Podcast_1586703627_c28b615d9a activity = this;
        if (id == 2) {
            // After recreation the framework reshows managed dialogs. If the flag is false,
            // nothing is refilled.
            if (!showingTrackInfo) {
                return;
            }
            if (trackInfoView != null) {
                View categoryHeading = null;
                View categoryView = null;
                TextView textView = null;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(
                            trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                    trackInfoTitle :
                                    getString(R.string.track_has_no_title)
                    );
                }
                // Each of the artist, album, year, stream and description sections follows one
                // rule: heading, divider line and text are shown with the value when it is
                // non-empty, and all three are GONE otherwise.
                categoryHeading = trackInfoView.findViewById(R.id.artist_heading);
                categoryView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.VISIBLE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.GONE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                categoryHeading = trackInfoView.findViewById(R.id.album_heading);
                categoryView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.VISIBLE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.GONE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                categoryHeading = trackInfoView.findViewById(R.id.year_heading);
                categoryView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.VISIBLE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.GONE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                categoryHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                categoryView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.VISIBLE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.GONE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                categoryHeading = trackInfoView.findViewById(R.id.description_heading);
                categoryView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.VISIBLE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Scrolling is posted so it runs after the new text is laid out. An
                        // immediate scrollTo would be clamped to the old content height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (categoryHeading != null) {
                        categoryHeading.setVisibility(View.GONE);
                    }
                    if (categoryView != null) {
                        categoryView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                // Live streams query the stream's stats unless this URI was the last one that
                // failed. A null result records the URI in lastBadHtml and still opens the dialog
                // with empty stats.
                if (audioItem.type.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        pendingTrackItem = audioItem;
                        StreamInfoTask.Listener streamCallbacks = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfoLoaded(ListenerStats stats) {
                                if (stats != null) {
                                    showTrackInfo(audioItem, stats);
                                    return;
                                }
                                lastBadHtml = audioItem.uri;
                                showTrackInfo(audioItem, ListenerStats.empty());
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamCallbacks);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                    } else {
                        showTrackInfo(audioItem, ListenerStats.empty());
                    }
                } else {
                    // Files are probed for tags, with assets read through a file descriptor and
                    // other URIs fetched remotely. A non-null title opens the dialog with the
                    // item's own title and description. A null title replaces the progress dialog
                    // with an error alert naming the track.
                    pendingTrackItem = audioItem;
                    InfoTask.Listener statsTask = new InfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String artist, String album, String year) {
                            if (title != null) {
                                showTrackInfo(audioItem, ListenerStats.empty());
                            } else if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        String errorTitle = getString(R.string.error);
                                        String errorMessage = getString(R.string.error_reason, audioItem.title);
                                        Alerts.showSimpleAlert(activity,
                                                errorTitle, errorMessage);
                                    }
                                });
                            }
                        }
                    };
                    // Asset paths are prefixed with the playlist folder when it is set. Example:
                    // folder "audio" and uri "talk.mp3" open "audio/talk.mp3".
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(statsTask);
                        trackInfoTask = assetInfoTask;
                        try {
                            String trackUri = audioItem.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            String location = trackUri;
                            if (folder != null && !"".equals(folder)) {
                                location = folder + "/" + location;
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(location)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        String errorTitle = getString(R.string.error);
                                        String errorMessage = audioItem != null ?
                                                getString(R.string.error_reason, audioItem.title) :
                                                getString(R.string.track_has_no_title);
                                        Alerts.showSimpleAlert(activity,
                                                errorTitle, errorMessage);
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask remoteMetadataTask = new RemoteInfoTask(statsTask);
                        trackInfoTask = remoteMetadataTask;
                        remoteMetadataTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                // With no pending track, an error alert replaces the progress dialog and the
                // failure is logged to analytics.
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            String errorTitle = getString(R.string.error);
                            Alerts.showSimpleAlert(activity,
                                    errorTitle, getString(R.string.track_has_no_title));
                        }
                    });
                }
                Analytics.logInfoEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuShown) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Without needRefreshAction, refreshMenuItem is set to null, so later start and stop
            // calls fall back to progressPending.
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDestroy() {
        // A lookup still running is cancelled so its callback does not post dialogs to a destroyed
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Class<?> cls = null;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // Jumping to the current track works only when the service is playing this list
                // and it has a current index. Otherwise a toast explains, and the item still
                // counts as handled.
                if (playlist != null && audioService != null) {
                    boolean isAudioThisPlaylist = playlist.matches(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (isAudioThisPlaylist && currentTrack != -1) {
                        cls = Podcast_1586703627_c28b615d9a_Episode.class;
                        Intent i = new Intent(this, cls);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1586703627_c28b615d9a_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(i);
                        handled = true;
                    }
                }
                if (!handled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
            }
                break;

            case R.id.stop: {
                if (audioService != null) {
                    Class<? extends AudioService> serviceClass = audioService.getClass();
                    Intent i = new Intent(audioService.getStopAction(), null, this, serviceClass);
                    startService(i);
                }
                handled = true;
            }
                break;

            case R.id.refresh: {
                // The scroll position is saved before expanding, so refreshAdapter can return the
                // list to the same place when PLAYLIST_EXPANDED arrives.
                saveScrollPosition();
                expandPlaylist();
                String event = getEventName();
                String activityKey = getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Refresh", "Podcast_1586703627_c28b615d9a");
                Analytics.logInfoEvent("Podcast", "Refresh", null);
                handled = true;
            }
            break;

            // The three repeat items act only with a loaded playlist, and they change the mode
            // without a toast because they pass a null message.
            case R.id.repeat_mode_off: {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                if (playlist != null) {
                    setRepeatMode(mode, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                if (playlist != null) {
                    setRepeatMode(mode, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_all: {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                if (playlist != null) {
                    setRepeatMode(mode, null);
                    handled = true;
                }
            }
            break;

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
            }
            break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
            break;

            case R.id.preferences: {
                cls = PodcastPreferences.class;
                Intent i = new Intent(this, cls);
                startActivity(i);
                handled = true;
            }
            break;

            // When the service is active, the share text comes from its now-playing text and
            // current URI. Otherwise it comes from the playlist's current track, and as a last
            // resort it names the app via the accent title.
            case R.id.share: {
                Intent shareIntent = null;
                String message = "";
                String trackName = null;
                if (audioService != null && audioService.isActive()) {
                    trackName = audioService.getNowPlayingText();
                    // The placeholder "no track" text does not count as a real title.
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackName);
                    }
                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += trackItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem track = playlist.getCurrentItem();
                    message = describeTrack(track);
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, ColorResolver.getTitle(this, accentColor));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                handled = true;
            }
            break;

            default:
                handled = false;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem jumpItem = menu.findItem(R.id.goto_current_track);
        if (jumpItem != null) {
            boolean isAudioThisPlaylist;
            boolean jumpVisible = false;
            if (playlist != null && audioService != null) {
                isAudioThisPlaylist = playlist.matches(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (isAudioThisPlaylist && currentTrack != -1) {
                    jumpVisible = true;
                }
            }
            jumpItem.setVisible(jumpVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        configurationRetained = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, 1);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, 2);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, 4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Podcast_1586703627_c28b615d9a_PlaylistManager.loadStatus(this);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining state. onPause clears the flag again.
        configurationRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing. Otherwise
        // the last known value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", trackTitle);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayMode(this);
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent startServiceIntent = new Intent("quotes.of.buddha.dubapps.audio.action.START", null, this, AudioService.class);
            startServiceIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 2);
            bindService(startServiceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent startIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, audioCacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (audioCacheBound && audioCacheService != null) {
            // Selects the shared cache file and merges this podcast's own cache file into it, the
            // same pair used when the cache service connects.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1586703627_c28b615d9a_cache.dat");
        }
        if (audioCacheServiceReceiver == null) {
            // Cache broadcasts cover download completion, status changes, deletion, cache loading,
            // cancellation and errors. AudioCacheServiceReceiver handles them.
            IntentFilter cacheServiceFilter = new IntentFilter("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED");
            cacheServiceFilter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE");
            cacheServiceFilter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheServiceFilter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED");
            cacheServiceFilter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED");
            cacheServiceFilter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED");
            cacheServiceFilter.addAction("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR");
            cacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, cacheServiceFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED");
            audioFilter.addAction("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED");
            audioFilter.addAction("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED");
            audioFilter.addAction("quotes.of.buddha.dubapps.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("quotes.of.buddha.dubapps.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        boolean expanding = Podcast_1586703627_c28b615d9a_PlaylistManager.isSavingOrExpanding(this);

        if (playlistExpandable && !expanding) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setAudioCache(null);
        }

        // Runs before the cache field is cleared, so the connected service is passed when there is
        // one.
        AudioCacheService.requestSave(this, audioCacheService);
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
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
        trackTitleView = null;
        seekBar = null;
        // Collapses any busy indicator and clears progressPending, so the refresh item is not left
        // spinning.
        stopRefreshAnimation();
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // On connect, an empty service receives this playlist. A service already holding a
        // matching list keeps its own instance, which this activity adopts. A cache sync task is
        // then started, and any waiting autoplay is consumed. The options menu is rebuilt so the
        // jump item reflects the new service.
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            AudioService serviceInterface = (AudioService) serviceBinder.serviceReference.get();
            audioService = serviceInterface;
            audioServiceBound = true;
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                // A null or empty service playlist counts as idle, so this list is handed over
                // without checking for a match.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else if (playlist.matches(currentPlaylist)) {
                    // Adopting the service's instance keeps the current index and state shared
                    // between the service and this screen.
                    playlist = currentPlaylist;
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
                if (cacheSyncTask != null) {
                    cacheSyncTask.cancel(true);
                }
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }
                // Covers the case where the playlist was ready before the service connected.
                // refreshAdapter covers the opposite order.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared. audioService keeps its reference until onDestroy.
            audioServiceBound = false;
        }
    };

    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            AudioCacheService serviceInterface = (AudioCacheService) serviceBinder.serviceReference.get();
            audioCacheService = serviceInterface;
            audioCacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1586703627_c28b615d9a_cache.dat");
            if (audioService != null && playlist != null) {
                if (playlist.matches(audioService.getPlaylist())) {
                    audioService.setActive(true);
                }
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

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The adapter stops querying the cache service as soon as the connection drops.
            audioCacheBound = false;
            playlistLoader = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setAudioCache(null);
            }
        }
    };

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "quotes.of.buddha.dubapps.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

    /**
     * Applies playlist manager results. LOADED and EXPANDED install the manager's current
     * playlist, NOT_LOADED falls back to expanding from resources, and ERROR_EXPANDING stops the
     * busy indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent serviceIntent) {
            String action = serviceIntent.getAction();
            if ("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean wasPlaylistPlaying = false;
                // Computed against the old list before it is replaced. An idle service, or one on
                // a matching list, is treated as playing this podcast.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist))) {
                    wasPlaylistPlaying = true;
                }
                // A newly loaded list always starts with repeat OFF and the getPlaybackOrder
                // shuffle mode, whatever the stored REPEAT_MODE preference says.
                Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode oldShuffleMode = getPlaybackOrder();
                Playlist savedPlaylist = Podcast_1586703627_c28b615d9a_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    attachPlaylistToService(playlist);
                    refreshAdapter();
                    // The loaded list is saved again straight after it is installed.
                    savePlaylist();
                    if (wasPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is rebuilt from the track resources.
                expandPlaylist();
            } else if ("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasPlaylistPlaying = false;
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist))) {
                    wasPlaylistPlaying = true;
                }
                Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode oldShuffleMode = getPlaybackOrder();
                // Handled like LOADED but without saving, because expandPlaylist already asked the
                // manager to save after expanding.
                Playlist expandedPlaylist = Podcast_1586703627_c28b615d9a_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    attachPlaylistToService(playlist);
                    refreshAdapter();
                    if (wasPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if ("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("quotes.of.buddha.dubapps.Podcast_1586703627_c28b615d9a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String error = serviceIntent.getStringExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS");
                if (error != null) {
                    // The status extra is a PlaylistStatus constant name. Enum valueOf throws
                    // IllegalArgumentException for any other string.
                    PlaylistStatus status = PlaylistStatus.valueOf(error);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * STATUS_CHANGE redraws the list. DELETED shows a toast only when the URI belongs to this
         * playlist. LOADED restarts the sync for either of this screen's cache files. ERROR shows
         * the service's message when there is one.
         */
        @Override
        public void onReceive(Context context, Intent serviceIntent) {
            String action = serviceIntent.getAction();
            if ("quotes.of.buddha.dubapps.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "quotes.of.buddha.dubapps.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String audioUri = serviceIntent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (audioUri != null && audioUri.length() > 0 && playlist != null) {
                    playlist.indexOf(audioUri);
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.DELETED".equals(action)) {
                String audioUri = serviceIntent.getStringExtra("quotes.of.buddha.dubapps.extra.FROM_URI");
                if (audioUri != null && audioUri.length() > 0) {
                    if (playlist != null) {
                        int track = playlist.indexOf(audioUri);
                        if (track != -1) {
                            final String text = getString(R.string.downloaded_file_deleted);
                            Toast.makeText(Podcast_1586703627_c28b615d9a.this, text, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = serviceIntent.getStringExtra("quotes.of.buddha.dubapps.extra.FILENAME");
                // Loads of other cache files are ignored. Only the shared file and this podcast's
                // file affect these rows.
                if (fileName != null
                        && (fileName.equals("audio_cache.dat")
                        || fileName.equals("Podcast_1586703627_c28b615d9a_cache.dat"))) {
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

            } else if ("quotes.of.buddha.dubapps.AudioCache.broadcast.ERROR".equals(action)) {
                String error = serviceIntent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    Toast.makeText(Podcast_1586703627_c28b615d9a.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Ignores every broadcast unless the service is playing this playlist, so another screen's
         * audio does not move this seek bar or title.
         */
        @Override
        public void onReceive(Context context, Intent serviceIntent) {
            String action = serviceIntent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals(action)) {
                String state = serviceIntent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
                int streamType = serviceIntent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when missing.
                    int position = serviceIntent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView) findViewById(R.id.time_current);
                    }
                    if (timeCurrentView != null) {
                        String timeString = TimeFormat.formatMillis(position);
                        timeCurrentView.setText(timeString);
                    }
                }
            } else if ("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals(action)) {
                String error = serviceIntent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");
                if (error != null) {
                    // The error text replaces the track title and is saved with it as status text.
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Brings the cache states of the playlist's tracks in line with the saved files and the player state.
     */
    final class CacheSyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... args) {
            final AudioCacheService audioCacheService = Podcast_1586703627_c28b615d9a.this.audioCacheService;
            boolean changed = false;
            if (playlist != null && audioCacheService != null) {
                int trackCount;
                // Storage and download permissions are read once per run. With external storage
                // unavailable, every retained file counts as missing.
                final boolean allowExternalStorage = StorageUtils.isExternalStorageAvailable();
                final boolean allowCacheFallback = StorageUtils.isDownloadAllowed();
                if (audioService != null) {
                    // Tracks of another playlist compare against AudioItem.empty(), so no row here
                    // counts as the current track.
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    AudioItem currentTrack = null;
                    if (samePlaylist) {
                        currentTrack = audioService.getCurrentItem();
                    } else {
                        currentTrack = AudioItem.empty();
                    }
                    trackCount = playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        // Cancellation is checked before each track, so a replaced task stops
                        // quickly.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem track = playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean currentTrackInPlaylist = track.isSameAs(currentTrack);
                            boolean noSavedFile;
                            if (audioCacheService.containsCache(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                // A retained entry whose file is gone, or cannot be checked, loses
                                // its retained mark.
                                if (cacheItem.retained) {
                                    noSavedFile = !(allowExternalStorage
                                            && audioCacheService != null
                                            && cacheItem.filename != null
                                            && cacheItem.filename.length() > 0
                                            && new File(audioCacheService.getFilePath(cacheItem.filename)).exists());
                                    if (noSavedFile) {
                                        audioCacheService.setRetained(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean downloadedTrack = (allowExternalStorage
                                            && audioCacheService != null
                                            && cacheItem.filename != null
                                            && cacheItem.filename.length() > 0
                                            && new File(audioCacheService.getFilePath(cacheItem.filename)).exists());
                                    if (downloadedTrack) {
                                        audioCacheService.setRetained(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState trackStatus = cacheItem.state;
                                // Queued downloads of remote, non-live tracks are resubmitted when
                                // downloads are allowed.
                                if (allowCacheFallback && trackStatus == CacheItem.CacheState.QUEUED) {
                                    if (track.isRemote() && !track.type.isLiveStream()) {
                                        audioCacheService.downloadAndAutoplay(track.uri, false);
                                    }
                                } else if (trackStatus == CacheItem.CacheState.PLAYING
                                        || trackStatus == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark on any track other than the
                                    // service's current one is stale and becomes STOPPED.
                                    noSavedFile = !(samePlaylist && currentTrackInPlaylist);
                                    if (noSavedFile) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track's mark follows the service: STREAMING or PLAYING
                            // while it plays, PAUSED while paused, and unchanged otherwise.
                            if (samePlaylist && currentTrackInPlaylist) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service no play states are touched. Only retained and
                    // downloaded marks are checked against the files.
                    trackCount = playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem track = playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (audioCacheService.containsCache(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                if (cacheItem.retained) {
                                    boolean downloadedTrack = (allowExternalStorage
                                            && audioCacheService != null
                                            && cacheItem.filename != null
                                            && cacheItem.filename.length() > 0
                                            && new File(audioCacheService.getFilePath(cacheItem.filename)).exists());
                                    if (!downloadedTrack) {
                                        audioCacheService.setRetained(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean downloadedTrack = (allowExternalStorage
                                            && audioCacheService != null
                                            && cacheItem.filename != null
                                            && cacheItem.filename.length() > 0
                                            && new File(audioCacheService.getFilePath(cacheItem.filename)).exists());
                                    if (downloadedTrack) {
                                        audioCacheService.setRetained(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!isCancelled()) {
                final boolean changed = (Boolean) result;
                if (changed && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

}
