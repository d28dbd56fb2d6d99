/*
 * Shows a playlist of audio tracks and drives playback through a bound audio service. The playlist
 * is either built directly from resource arrays or loaded and expanded by a separate playlist
 * manager service that reports back by local broadcast. Buttons, list taps and context-menu
 * entries send intents to the audio, cache and ringtone services, and the audio service reports
 * state, position and title changes through broadcasts that update the seek bar, time labels,
 * title and play/pause buttons. The playlist field is shared by the list adapter, the service
 * queue and every receiver, and shuffle and repeat modes are stored in shared preferences. onStart
 * binds and registers, onStop saves, unbinds and unregisters, so any code using audioService must
 * allow it to be null before the connection arrives.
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
import android.graphics.PorterDuff;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the transport buttons and as the item-click and context-menu
 * listener for the list adapter it creates in updateList, so all user actions on the screen end up
 * in this class.
 */
public class Audioplayer_1608658380_661e93bc74 extends AndromoActivity implements View.OnClickListener, ItemListeners.ItemClickListener, ItemListeners.ContextMenuListener, PlaylistAdapter.AdapterClickListener, PlaylistAdapter.AdapterMenuListener
{
    /**
     * Request codes for the storage permission, and also the ringtone kind that
     * setRingtoneWithPermission and onRequestPermissionsResult map to a RingtoneManager type: 1 is
     * ringtone, 2 is notification sound and 3 is alarm sound.
     */
    private final int QUERY_PERMISSION_RINGTONE = 1;
    private final int QUERY_PERMISSION_NOTIFICATION = 2;
    private final int QUERY_PERMISSION_ALARM = 3;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult; it is kept
     * apart from 1 to 3 so that path never mixes with the permission results.
     */
    private final int QUERY_PERMISSION_CANWRITE = 50;

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog. The track info dialog
     * shows the collected fields, and preparing the get-track-info progress dialog is what starts
     * the lookup task.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    private static boolean playerEnabled = true;

    /**
     * Flipped on each blinkTimer tick to alternate the current-time label between visible and
     * invisible while playback is paused.
     */
    private boolean blinkOn = false;
    /**
     * Used to post dialog changes back to the UI thread from lookup task callbacks.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, with -1 meaning none.
     * It is consumed once, by updateList or by the service connection, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Request to start track 0 once both the playlist and the service exist; updateList and
     * onServiceConnected clear it after acting on it.
     */
    private boolean playFirstPending;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private TextView titleView;
    /**
     * Mirrors the title view's text, so it can be saved in the instance state and compared with
     * the no-track string even when the view is not cached.
     */
    private String statusText;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Null until audioConnection connects and cleared again in onDestroy; every caller checks it
     * or goes through isPlayingQueue first.
     */
    private AudioService audioService;
    /**
     * Set by cacheConnection. While it is null, download, delete and download-and-play requests
     * fall back to starting the cache service with an intent.
     */
    private AudioCacheService audioCacheService;
    private SeekBar progressBar;

    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;
    private AudioCacheApi cacheCallback;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Pending ringtone request (kind 1 to 3, plus track position) kept while permission dialogs or
     * the system settings screen are open; -1 means nothing is pending, and every exit path resets
     * both fields.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The list shown on screen. After onServiceConnected finds a matching queue, this may be the
     * very same object the service plays from.
     */
    private Playlist playlist;
    /**
     * Read from PodcastPreferences in onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;

    /**
     * Static, so one helper answers the parent-reachability check for every instance of this
     * screen.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    /**
     * Whether the refresh action stays in the options menu. It is set when the playlist is
     * expandable and is saved across recreation.
     */
    private boolean needRefresh;
    /**
     * The refresh action item, or null before the menu is built or when refresh is removed;
     * showRefresh and hideRefresh depend on this to know whether they can act right away.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner made while refreshMenuItem did not exist yet,
     * so onCreateOptionsMenu can replay it.
     */
    private boolean progressVisible;
    /**
     * True when the track resources need expanding by the playlist manager rather than being built
     * directly. This decides whether onStop saves the list and onRestart reloads it.
     */
    private boolean playlistExpandable;

    /**
     * Resolved once in onCreate and used for the share fallback title; -1 means not yet resolved.
     */
    int themeIndex = -1;
    /**
     * One toast reused for every status message, so quick repeated mode toggles replace its text
     * instead of queueing many toasts.
     */
    private Toast statusToast = null;
    /**
     * Starting colours, replaced by applyTheme once the theme or the toolbar swatch is known;
     * accentColor marks active controls and tintColor marks inactive mode icons.
     */
    private int accentColor = -536870913;
    private int tintColor = -536870913;
    /**
     * serviceBinding is set before bindService is called, so onStart and playTrack do not bind a
     * second time while a connection is pending; onStop unbinds when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    private int toolbarColor;
    /**
     * Feature switches that decide which context-menu entries and share menu item appear;
     * onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;


    /**
     * Returns true for a non-null uri that differs from the last stream uri whose lookup came back
     * empty, and false for null. For example, with lastInvalidHtml "a", "a" gives false and "b"
     * gives true, which lets a repeat lookup of a failed stream be skipped.
     */
    private boolean isNewInvalidHtml(String html)
    {
        return (html != null) && (!html.equals(lastInvalidHtml));
    }

    /**
     * Lowercases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1608658380_661e93bc74_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    /**
     * One private preferences file holds the repeat and shuffle modes, so they persist across
     * launches and are read before any playlist or service exists.
     */
    private SharedPreferences getAudioPrefs()
    {
        return getSharedPreferences("quotes.of.buddha.dubapps.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Parses the stored enum name with valueOf, and a missing key gives OFF. A stored name that is
     * not a RepeatMode constant makes valueOf throw IllegalArgumentException. Null is returned
     * only when the preferences object is null.
     */
    private Playlist.RepeatMode readRepeatPref()
    {
        Playlist.RepeatMode result = null;

        final SharedPreferences prefs = getAudioPrefs();

        if (prefs != null)
        {
            final String repeatModeStr = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            result = Playlist.RepeatMode.valueOf(repeatModeStr);
        }

        return result;
    }

    /**
     * The stored preference comes first; the playlist's mode, then the service's mode, then OFF
     * are used only when readRepeatPref returns null.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode result = readRepeatPref();

        if (result == null)
        {
            if (playlist != null)
                result = playlist.repeatMode;
            else if (audioService != null)
                result = audioService.getRepeatMode();
            else
                result = Playlist.RepeatMode.OFF;
        }

        return result;
    }

    /**
     * Same scheme as readRepeatPref under the "PLAYLIST_MODE" key, with SEQUENTIAL when the key is
     * missing and an exception from valueOf for an unknown name.
     */
    private Playlist.ShuffleMode readShufflePref()
    {
        Playlist.ShuffleMode result = null;

        final SharedPreferences prefs = getAudioPrefs();

        if (prefs != null)
        {
            final String shuffleModeStr = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(shuffleModeStr);
        }

        return result;
    }

    /**
     * Preference first; the playlist, then the service, then SEQUENTIAL only when readShufflePref
     * returns null.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode result = readShufflePref();

        if (result == null)
        {
            if (playlist != null)
                result = playlist.shuffleMode;
            else if (audioService != null)
                result = audioService.getShuffleMode();
            else
                result = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return result;
    }

    /**
     * Pushes the current playlist into the list and then handles any pending autoplay. It needs
     * the recycler view, and it starts playback only once both playlist and audioService are
     * present.
     */
    private void updateList()
    {
        if (recyclerView == null)
            return;

        // The first call creates the adapter with this activity as its three listeners; later
        // calls only swap in the new playlist so the adapter object survives playlist reloads.
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new ItemListeners(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1608658380_661e93bc74));
        else
        {
            final ItemListeners adapter = (ItemListeners)recyclerView.getAdapter();

            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        // Scrolls back to the row saved by saveListState, because replacing the data would
        // otherwise leave the list at its top.
        restoreScroll();

        if ((playlist != null) && (audioService != null))
        {
            // A track chosen by the launching intent wins over the play-first request.
            if (autoPlayTrack >= 0)
            {
                final boolean matchingPlaylist = playlist.matches(audioService.getPlaylist());

                // Playback is started only when the service is stopped, or paused on a different
                // playlist; if it is already playing, or paused on this list, it is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !matchingPlaylist))
                    playTrack(autoPlayTrack);

                // Cleared even when nothing was started, so later updates never replay the
                // intent's track.
                autoPlayTrack = -1;
            }
            else if (playFirstPending)
            {
                final boolean matchingPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !matchingPlaylist))
                    playTrack(0);
            }
            else
                return;

            // Reached after either branch, so a pending play-first request is dropped whether or
            // not it actually played.
            playFirstPending = false;
        }
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent class names come from a shared resource array rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Saves the track info dialog fields, the item whose lookup is in progress, the dialog's
     * scroll offset, the refresh flags and the status text; onCreate reads each key back before
     * any playlist loading starts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A non-null item here means a lookup was running, and onCreate uses that to load the
        // playlist with maximum age 0.
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putString("LastBad7Html", lastInvalidHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the info dialog is showing; otherwise the last
        // stored value is saved as it is.
        if (showingTrackInfo && (trackInfoView != null))
        {
            final View textScrollView = trackInfoView.findViewById(R.id.scrollview);

            if (textScrollView != null)
            {
                trackInfoScrollY = textScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Saving the pending spinner flag lets a recreated menu show progress again if expansion
        // is still running.
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Overrides without calling super, so none of the parent's handling runs when the user leaves
     * the screen.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Expands the refresh action view when the item exists and clears the pending flag; otherwise
     * it only sets progressVisible, which onCreateOptionsMenu replays once the item is created.
     */
    private void showRefresh()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressVisible = false;
        }
        else
            progressVisible = true;
    }

    /**
     * Always clears the pending flag, even when there is no item to collapse, so a stale request
     * is not replayed later.
     */
    private void hideRefresh()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);

        progressVisible = false;
    }

    /**
     * True only when the service is connected, this screen has a playlist, and the service's queue
     * matches it. Most playback UI code uses this to ignore a service that is playing another
     * screen's list.
     */
    private boolean isPlayingQueue()
    {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Brings the controls in line with the service. It looks the seek bar up again on every call
     * because onStop clears the reference.
     */
    private void refreshPlayerUi()
    {
        progressBar = (SeekBar)findViewById(R.id.seekbar);

        if (progressBar != null)
        {
            // When the service is absent or busy with another list, the controls show an idle
            // state: bar disabled at 0, play button, "0:00" labels, no-track title and no
            // blinking.
            if ((audioService == null) || (!isPlayingQueue()))
            {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setStatusText(getString(R.string.no_track));
                stopTimeBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();

                return;
            }

            // From here audioService is non-null and holds this list. Before the track is prepared
            // the bar is enabled but left at 0.
            progressBar.setEnabled(true);

            if (!audioService.isPrepared())
                progressBar.setProgress(0);
            else
            {
                // Bar units are milliseconds, so the maximum is the track duration and progress is
                // the position; for example, 30000 of 120000 places the thumb a quarter of the way
                // along.
                progressBar.setMax(audioService.getDuration());

                // The title is replaced with the now-playing text only when the view is not cached
                // yet, no status exists, or the status is the no-track string, so an error message
                // already shown is kept.
                if ((titleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track))))
                    setStatusText(audioService.getNowPlayingText());

                final int currentPosMS = audioService.getPosition();

                String currentTime;

                // A position of -1 means unknown and is shown as 0 on both the bar and the label.
                if (currentPosMS != -1)
                {
                    progressBar.setProgress(currentPosMS);
                    currentTime = TimeFormat.formatMillis(currentPosMS);
                }
                else
                {
                    progressBar.setProgress(0);
                    currentTime = "0:00";
                }

                setCurrentTime(currentTime);

                final int durationMS = audioService.getDuration();
                // A duration of -1 is likewise shown as "0:00".
                String totalTime = (durationMS != -1) ? TimeFormat.formatMillis(durationMS) : "0:00";
                setTotalTime(totalTime);

                // Starts the one-second position loop, which keeps reposting itself while the
                // service reports playing.
                if (audioService.isPlaying())
                    progressBar.postDelayed(progressUpdater, 1000);
            }

            // The listener is installed again on each refresh, replacing the previous one on the
            // same bar.
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only drags by the user seek; the code's own setProgress calls report
                    // fromUser false, so they never seek back into the service.
                    if (fromUser)
                        if (audioService != null)
                        {
                            // Seeks only when the service is playing this list; otherwise only the
                            // label follows the thumb.
                            if (isPlayingQueue())
                                audioService.seekTo(progress);

                            setCurrentTime(TimeFormat.formatMillis(progress));
                        }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });

            // The play/pause buttons follow the service's playing flag once the bar has been set
            // up.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows the shuffle mode on its button: SHUFFLE gets the accent tint and keeps the current
     * drawable, while SEQUENTIAL and any other value reset the base icon with the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode)
    {
        final ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);

        if (shuffle != null)
        {
            switch (mode)
            {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Shows the repeat mode: OFF uses the plain repeat icon in the inactive tint, ONE_TRACK uses
     * the repeat-one icon in accent, ALL_TRACKS uses the plain icon in accent, and any other value
     * looks like OFF.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode)
    {
        final ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);

        if (repeat != null)
        {
            switch (mode)
            {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Keeps exactly one of play and pause visible. Pause shows only when the service is playing
     * and its queue is this list; for example, while another screen's list plays, this screen
     * still offers play. The views are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        final boolean currentTrackIsFromThis = isPlaying && isPlayingQueue();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null)
        {
            if (currentTrackIsFromThis)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null)
        {
            if (currentTrackIsFromThis)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Below API 23 writing system settings needs no runtime grant, so this returns true; from API
     * 23 it asks Settings.System.canWrite.
     */
    private boolean canWriteSettings()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as telephony being present; only PHONE_TYPE_NONE gives
     * false, which hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephony = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return ((telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Both buttons share one click listener that tells them apart by the which argument, and the
     * cancel listener covers back presses and taps outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create()
                .show();
    }

    /**
     * Stores the pending ringtone request, then explains and offers the system write-settings
     * screen. onActivityResult picks the request up from the stored fields when that screen
     * returns.
     */
    private void requestWriteSettings(int type, int trackIndex)
    {
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                Intent changeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI makes the settings screen open directly on this
                                // app's write-settings toggle.
                                changeSettingsIntent.setData(Uri.parse("package:quotes.of.buddha.dubapps"));
                                startActivityForResult(changeSettingsIntent, QUERY_PERMISSION_CANWRITE);
                                break;
                            }
                            // Declining drops the pending request so a later return from settings
                            // does nothing.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Compares the external storage state with MEDIA_MOUNTED, so read-only or missing storage
     * gives false.
     */
    private static boolean isStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Null or empty messages are ignored. The toast is created once with an empty text and then
     * only has its text changed.
     */
    private void showToast(String status)
    {
        if ((status != null) && (status.length() > 0))
        {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (statusToast != null)
            {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }

    /**
     * Applies the mode to the service, then the playlist, then the icon, and stores its enum name
     * so readRepeatPref returns it next time; commit writes synchronously. The toast appears only
     * for a non-empty message, so menu-driven changes that pass null stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.repeatMode = mode;

        updateRepeatIcon(mode);

        final SharedPreferences prefs = getAudioPrefs();

        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0))
            showToast(toastMessage);
    }

    /**
     * Sets the mode on the screen's playlist, shuffling it when the mode is SHUFFLE, then does the
     * same for the service's queue. The queue is shuffled only when hasSameOrder says its order
     * differs from the playlist's, so a queue mirroring this list keeps the order just produced.
     * The mode is then saved like the repeat mode.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist queue = null;
        if (audioService != null)
            queue = audioService.getPlaylist();

        if (queue != null)
        {
            queue.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                boolean reshuffle = true;

                if (playlist != null)
                    reshuffle = !queue.hasSameOrder(playlist);

                if (reshuffle)
                    queue.shuffle();
            }
        }

        updateShuffleIcon(mode);

        final SharedPreferences prefs = getAudioPrefs();

        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0))
            showToast(toastMessage);
    }

    /**
     * Dispatches every control button by view id; views with other ids are ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;

        int viewId = view.getId();

        if (viewId == R.id.play)
        {
            if (audioService != null)
            {
                // Hands the whole playlist to the service before the play intent, so the index
                // sent next refers to this list; without a playlist the index is 0.
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;

                // The intent is addressed to the service's own class with its play action;
                // startService delivers it even while the activity is bound.
                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
                startService(intent);

                String fromItemType;
                fromItemType = getEventName();
                String fromItemName;
                fromItemName = getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1608658380_661e93bc74");
            }
        }
        else if (viewId == R.id.pause)
        {
            if (audioService != null)
            {
                final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.stop)
        {
            if (audioService != null)
            {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.prev)
        {
            // Previous and next go through the service only when it is playing this list;
            // otherwise they just move the list's current marker.
            if (isPlayingQueue())
            {
                final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist != null)
                {
                    // Nothing plays here; the list is redrawn so the highlighted row follows the
                    // new current index.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.next)
        {
            if (isPlayingQueue())
            {
                final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.indicator_shuffle)
        {
            // Toggles between the two modes: SEQUENTIAL becomes SHUFFLE and anything else becomes
            // SEQUENTIAL.
            final Playlist.ShuffleMode mode = getShuffleMode();

            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (viewId == R.id.indicator_repeat)
        {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own toast.
            final Playlist.RepeatMode mode = getRepeatMode();

            switch (mode)
            {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored before playback
     * starts.
     */
    @Override
    public void onItemClick(int position)
    {
        if (position < 0)
            return;

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1608658380_661e93bc74");
    }

    /**
     * Each entry's item id carries the row position and its group id carries the action (6 info, 1
     * ringtone, 2 notification, 3 alarm, 4 share), which onContextItemSelected decodes. Nothing is
     * added for an invalid position or a missing playlist.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null)
        {
            if (playlist.isValidIndex(position))
            {
                AudioItem audioItem = playlist.getItem(position);

                if (audioItem != null)
                {
                    menu.setHeaderTitle(audioItem.title);
                    // The track info entry is offered only when the row has an item to look up.
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                }
                else
                    menu.setHeaderTitle(R.string.audio_context_menu_title);

                if (ringtoneEnabled && hasTelephony())
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);

                if (notificationEnabled)
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);

                if (alarmEnabled)
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);

                if (shareEnabled)
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Uses the item id as the playlist position and the group id as the action; an id of -1 and
     * unknown groups go to super, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int position = item.getItemId();

        if (position == -1)
            return super.onContextItemSelected(item);

        final int itemGroupId = item.getGroupId();

        switch (itemGroupId)
        {
            case 6: // track info
                // Stores the item and opens the progress dialog; onPrepareDialog then starts the
                // actual lookup from trackInfoItem.
                if (playlist != null)
                {
                    final AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null)
                    {
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                break;
            case 1: // ringtone
                // The system write-settings grant is checked first, then setRingtoneWithPermission
                // checks the storage permission, so up to two grants may be requested before
                // anything is set.
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                        setRingtoneWithPermission(QUERY_PERMISSION_RINGTONE, position);
                    else
                        requestWriteSettings(QUERY_PERMISSION_RINGTONE, position);
                }
                break;
            case 2: // notification sound
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                        setRingtoneWithPermission(QUERY_PERMISSION_NOTIFICATION, position);
                    else
                        requestWriteSettings(QUERY_PERMISSION_NOTIFICATION, position);
                }
                break;
            case 3: // alarm sound
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                        setRingtoneWithPermission(QUERY_PERMISSION_ALARM, position);
                    else
                        requestWriteSettings(QUERY_PERMISSION_ALARM, position);
                }
                break;
            case 4: // share
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            // The share text is built from the row's own metadata, with the app
                            // title as a fallback when it comes back empty.
                            String listeningText = getListeningText(audioItem);
                            if (listeningText.length() == 0)
                                listeningText = getString(R.string.listening_to, ColorResolver.getTitle(this, themeIndex));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                        }
                        else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (intent != null)
                        startActivity(intent);
                }
                break;
            // Download-and-play: builds a play intent for this position as a PendingIntent and
            // passes it to the cache service to fire once the download is done. Live streams and
            // local items are skipped.
            case 11: // download and play
                if (playlist != null)
                {
                    final AudioItem audioItem = playlist.getItem(position);

                    if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream())
                    {
                        // Each PendingIntent gets a fresh request code from IdGenerator. With flag
                        // 0, getService returns an existing PendingIntent for an equal intent and
                        // the same code, and extras do not count toward equality, so a reused code
                        // could fire another track's play intent.
                        final int requestId = IdGenerator.nextId();
                        final Playlist currentPlaylist = playlist;
                        final String currentTitle = audioItem.title;
                        final Intent playIntent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", position);
                        playIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);

                        // The playlist id, manager prefix and title go with the play intent, so
                        // the service can identify the list when the download finishes.
                        if (currentPlaylist != null)
                            playIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_ID", currentPlaylist.id);

                        playIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608658380_661e93bc74_PlaylistManager.getIntentPrefix());

                        if ((currentTitle != null) && !currentTitle.isEmpty())
                            playIntent.putExtra("quotes.of.buddha.dubapps.extra.TITLE", currentTitle);

                        // A pending load intent for the saved playlist file also travels with the
                        // play intent, so the service can reload this list itself.
                        final Intent loadPlaylistIntent = Audioplayer_1608658380_661e93bc74_PlaylistManager.createLoadIntent(this, "Audioplayer_1608658380_661e93bc74_playlist.json");
                        final PendingIntent loadPenderIntent = PendingIntent.getService(this, IdGenerator.nextId(), loadPlaylistIntent, 0);
                        playIntent.putExtra("quotes.of.buddha.dubapps.extra.PLAYLIST_LOAD_INTENT", loadPenderIntent);

                        final PendingIntent playPenderIntent = PendingIntent.getService(this, requestId, playIntent, 0);

                        if (playPenderIntent != null)
                        {
                            // With a bound cache service the request is a direct call; otherwise
                            // the same data is sent as a DOWNLOAD intent with autoplay set.
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.uri, false, true, playPenderIntent);
                            else
                            {
                                final Intent cacheIntent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY_INTENT", playPenderIntent);
                                startService(cacheIntent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1608658380_661e93bc74");
                        }
                        else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Download only: the same remote, non-live check, sending a DOWNLOAD intent with
            // autoplay false when the cache service is not bound.
            case 12: // download
                if (playlist != null)
                {
                    final AudioItem audioItem = playlist.getItem(position);

                    if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream())
                    {
                        if (audioCacheService == null)
                        {
                            final Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        else
                            audioCacheService.downloadAndAutoplay(audioItem.uri, false);
                    }
                }
                break;
            // Cancelling requires a bound cache service; otherwise the entry does nothing.
            case 13:
                if ((playlist != null) && (audioCacheService != null))
                {
                    final AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            case 14:
            case 15:
                playTrack(position);

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1608658380_661e93bc74");
                break;
            case 16: // pause
                // Pause and stop act only when the row is the current track of the service's queue
                // for this list, so these entries cannot affect another screen's playback.
                if ((audioService != null) && (playlist != null))
                {
                    final boolean matchesQueue = playlist.matches(audioService.getPlaylist());

                    if (matchesQueue && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 0;
                        audioService.setActive(false);
                        final Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent1);
                    }
                }
                break;
            case 17: // stop
                if ((audioService != null) && (playlist != null))
                {
                    final boolean matchesQueue = playlist.matches(audioService.getPlaylist());

                    if (matchesQueue && (playlist.isCurrentIndex(position)))
                    {
                        audioService.playerType = 0;
                        audioService.setActive(false);
                        final Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent1);
                    }
                }
                break;
            // Restart rewinds the playing track when it is this list's current row, and resets any
            // stored cache progress for the row's uri, so a later play begins at 0.
            case 18: // restart from the beginning
                if ((audioService != null) && (playlist != null))
                {
                    boolean changed = false;

                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 0;
                        audioService.setActive(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(position), 0);

                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }

                    // The list is redrawn only when a rewind or a progress reset actually took
                    // place.
                    if (changed)
                    {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes the cached copy, by direct call when the cache service is bound or else by a
            // DELETE intent.
            case 19: // delete
                if (playlist != null)
                {
                    final AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null)
                    {
                        if (audioCacheService == null)
                        {
                            final Intent intent = new Intent("quotes.of.buddha.dubapps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("quotes.of.buddha.dubapps.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                        else
                            audioCacheService.deleteCache(audioItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Marks the position as current, then fetches the item through the adapter and returns without
     * playing if there is none. The adapter must exist, so the recycler view must be set up before
     * this runs.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        final ItemListeners adapter = (ItemListeners)recyclerView.getAdapter();
        final AudioItem audioItem = (adapter != null) ? (AudioItem)adapter.getItem(position) : null;

        if (audioItem == null)
            return;

        if (audioService != null)
        {
            // The service gets this playlist before the play intent so TRACK_INDEX refers to this
            // list.
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setActive(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("quotes.of.buddha.dubapps.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the cached title view makes the next refreshPlayerUi replace the status
            // with the new now-playing text, through its titleView == null check.
            titleView = null;

            // The play intent is also used to bind when no connection exists, and
            // onServiceConnected then refreshes the UI; an existing connection refreshes right
            // away.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                refreshPlayerUi();
        }
    }

    /**
     * The view is looked up lazily and cached; when the layout lacks it the text is dropped.
     */
    private void setTotalTime(String s)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);

        if (totalTimeView != null)
            totalTimeView.setText(s);
    }

    private void setCurrentTime(String s)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(s);
    }

    /**
     * The text is recorded even when no view exists, so it can still be saved and compared later.
     */
    private void setStatusText(String s)
    {
        statusText = s;

        if (titleView == null)
            titleView = (TextView)findViewById(R.id.track_title);

        if (titleView != null)
            titleView.setText(s);
    }

    /**
     * Runs on the UI thread through the seek bar's postDelayed. Each run updates the bar and label
     * and schedules the next one after 1000 ms while the service reports playing. Clearing
     * progressBar in onStop ends the loop at its next run.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService == null)
                return;

            if (progressBar == null)
                return;

            final int currentPosMS = audioService.getPosition();

            String currentTime;

            if (currentPosMS != -1)
            {
                progressBar.setProgress(currentPosMS);
                currentTime = TimeFormat.formatMillis(currentPosMS);
            }
            else
            {
                progressBar.setProgress(currentPosMS);
                currentTime = "0:00";
            }

            setCurrentTime(currentTime);

            if (audioService.isPlaying())
                progressBar.postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * Asks the playlist manager service to load the saved JSON file, passing maxAgeMS in the
     * max-age extra. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * to PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMS)
    {
        final Intent intent = new Intent("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.action.LOAD", null, this, Audioplayer_1608658380_661e93bc74_PlaylistManager.class);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Audioplayer_1608658380_661e93bc74_playlist.json");
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(intent);
    }

    /**
     * getPreferences uses a file named after this activity, so "listIndex" is kept per screen; a
     * missing value scrolls to row 0.
     */
    private void restoreScroll()
    {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null)
        {
            final int index = prefs.getInt("listIndex", 0);

            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's state name and current index. It runs in onPause and before a manual refresh, so
     * restoreScroll finds a fresh value after the list is rebuilt.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION)
                firstVisibleItem = 0;

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null)
            {
                final SharedPreferences.Editor editor = prefs.edit();

                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisibleItem);

                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Places the playlist in the manager's current-playlist slot before starting the SAVE action,
     * the same handoff expandPlaylist uses.
     */
    private void savePlaylist()
    {
        final Intent saveIntent = new Intent("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.action.SAVE", null, this, Audioplayer_1608658380_661e93bc74_PlaylistManager.class);
        saveIntent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Audioplayer_1608658380_661e93bc74_playlist.json");
        Audioplayer_1608658380_661e93bc74_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void startTimeBlink()
    {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * Stopping always makes the label visible again, because the timer may have stopped on an
     * invisible tick.
     */
    private void stopTimeBlink()
    {
        if ((blinkTimer != null) && (currentTimeView != null))
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeIcons()
    {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Looks the bar up again if onStop cleared it, then returns bar and label to the start.
     */
    private void resetProgress()
    {
        if (progressBar == null)
            progressBar = (SeekBar)findViewById(R.id.seekbar);

        if (progressBar != null)
            progressBar.setProgress(0);

        setCurrentTime("0:00");
    }

    /**
     * True only with a bound cache service, a non-empty file name and an existing file at the path
     * the cache service gives for that name.
     */
    private boolean isCachedFileAvailable(String filename)
    {
        return (audioCacheService != null) && (filename != null) && (filename.length() > 0)
                && new File(audioCacheService.getFilePath(filename)).exists();
    }

    // Points the service's queue at the given playlist, keeping the current track when both hold the same tracks.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing while the service is unbound or the new list is null; otherwise the service
        // always ends up holding newPlaylist.
        if ((audioService != null) && (newPlaylist != null))
        {
            final Playlist queue = audioService.getPlaylist();

            if (queue != null)
            {
                // The comparison state is reset before isEqualTo, so a previous comparison does
                // not affect this one.
                Playlist.resetComparison();

                if (!queue.isEqualTo(playlist))
                {
                    // A queue that belongs to a different list is left untouched and the method
                    // returns early.
                    if (!queue.matches(newPlaylist))
                        return;

                    int newPosition = queue.getCurrentIndex();

                    // The queue's index is trusted only when its item is the one the service is
                    // playing. Otherwise the playing item is looked up in the new list, first as
                    // an item and then by uri; for example, if it is found at index 2, the new
                    // list's current index becomes 2. If nothing is found or nothing is playing,
                    // the index is left as it was.
                    if ((newPosition == -1) || (!AudioItem.areSame(queue.getItem(newPosition), audioService.getCurrentItem())))
                    {
                        final AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null)
                        {
                            newPosition = newPlaylist.indexOf(currentItem);

                            if (newPosition == -1)
                                newPosition = newPlaylist.indexOf(currentItem.uri);
                        }
                        else
                            newPosition = -1;
                    }

                    if (newPlaylist.isValidIndex(newPosition))
                        newPlaylist.setCurrentIndex(newPosition);
                }

                // The playback state is copied even when the queue already equals the screen's
                // list, so the new list reports the service's real state.
                newPlaylist.state = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Builds the "listening to" share text. For a track titled T: with artist A and year Y it
     * gives "T (A, Y)"; with album B and year Y "T (B, Y)"; with year only "T (Y)"; with none of
     * them just "T". When isUrlShareable is true the uri follows after a space. Without a title
     * the uri alone is used, and the result is always wrapped in the listening_to string.
     */
    private String getListeningText(AudioItem item)
    {
        String text = "";

        if (item != null)
        {
            String title = item.title;

            if ((title != null) && (title.length() > 0))
            {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);

                // Brackets are added only when at least one detail exists, so a bare title never
                // ends in "()".
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = title + " (";

                    if (hasArtist)
                    {
                        details = details + artist;

                        if (hasAlbum)
                            details = details + ", " + album;

                        if (hasYear)
                            details = details + ", " + year;
                    }
                    else if (!hasAlbum)
                    {
                        if (hasYear)
                            details = details + year;
                    }
                    else
                    {
                        details = details + album;

                        if (hasYear)
                            details = details + ", " + year;
                    }

                    title = details + ")";
                }

                text = item.isUrlShareable() ? ((title.length() > 0) ? title + " " : title) + item.uri : title;
            }
            else
            {
                final String uri = item.uri;

                if ((uri != null) && (uri.length() > 0))
                    text = item.uri;
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Called from a lookup callback. The task and item are cleared first so a later cancel or save
     * does not treat the finished lookup as running, and the dialog work is posted to the UI
     * thread through the handler.
     */
    private void showTrackInfo(final AudioItem item, final ListenerStats info)
    {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Removing rather than dismissing the progress dialog lets the next showDialog
                    // build a fresh one, whose preparation starts a new lookup.
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    Analytics.logInfoEvent("Audio", "Show Track Info", isNewInvalidHtml(item.uri) ? "Valid 7.html" : "Invalid 7.html");
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, ListenerStats info)
    {
        // Fills the fields the info dialog shows. With real listener stats, the title gains the
        // current song title after a blank line (for example "T", then an empty line, then "S")
        // and the stats text lists status, listeners, peak, maximum and bitrate on separate lines.
        String shoutcastText;

        // Compared by reference against ListenerStats.empty(), the value passed for a stream whose
        // lookup already failed.
        if ((info != null) && (info != ListenerStats.empty()))
        {
            final String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = (info.getSongTitle().length() > 0) ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
            // The status line reads online for any non-zero streamStatus and offline for 0.
            shoutcastText = new StringBuilder()
                    .append(getString((info.streamStatus != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }

        // Artist, album and year are emptied so onPrepareDialog hides those sections for streams
        // and failed lookups.
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * On connection: takes the service from the binder, refreshes the controls, resumes blinking
     * if this list is paused, and then reconciles queues. An empty service queue takes this
     * playlist, and a matching queue replaces the screen's playlist. Pending autoplay is then
     * handled and the mode icons are updated.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceReference.get();
            serviceBound = true;
            refreshPlayerUi();

            if ((audioService != null) && isPlayingQueue() && (audioService.getState() == AudioService.PlaybackState.Paused))
                startTimeBlink();

            if ((playlist != null) && (audioService != null))
            {
                Playlist serviceQueue = audioService.getPlaylist();

                if ((serviceQueue == null) || (serviceQueue.size() == 0))
                {
                    // An empty service is handed this list, so play and seek work without the user
                    // choosing a track first.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setActive(false);
                }
                else if (playlist.matches(serviceQueue))
                {
                    // From here the screen and the service share one Playlist object, so index and
                    // state changes by either are seen in the list; the adapter is moved to the
                    // same object.
                    playlist = serviceQueue;
                    audioService.playerType = 0;
                    audioService.setActive(false);

                    final ItemListeners adapter = (ItemListeners)recyclerView.getAdapter();

                    if (adapter != null)
                        adapter.setPlaylist(serviceQueue);
                }

                // Handles an autoplay request that arrived before the service connected;
                // updateList skips this step while audioService is null.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstPending = false;
                }
                else if (playFirstPending)
                {
                    playTrack(0);
                    playFirstPending = false;
                }
            }

            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the bound flag is cleared; audioService keeps its last reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            serviceBound = false;
        }
    };

    /**
     * On connection: selects the shared cache file and merges this screen's cache file into it.
     * Disconnection drops the bound flag and the callback.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService)binder.serviceReference.get();
            cacheBound = true;

            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1608658380_661e93bc74_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            cacheCallback = null;
        }
    };

    /**
     * Maps a RingtoneManager type to its display name for error toasts. Callers must pass
     * RingtoneManager types, not the request codes 1 to 3; any other value, for example 3, throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int resId;

        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }

        return getString(resId);
    }

    /**
     * Registered in onStart for both ringtone result actions. Both branches are empty, so a result
     * arrives without changing the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                ;
            }
            else if ("quotes.of.buddha.dubapps.SetRingtoneService.ERROR".equals(action))
            {
                ;
            }
        }
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index with an item, not a live
     * stream, and telephony present when a phone ringtone is wanted. Each failure shows its own
     * toast. On success SetRingtoneService receives the item, the playlist's folder and the type.
     */
    private void setRingtone(int position, int ringtoneType)
    {
        if (isStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem selectedAudioItem = null;

                if (playlist.isValidIndex(position))
                    selectedAudioItem = playlist.getItem(position);

                if (selectedAudioItem != null)
                {
                    if (selectedAudioItem.type.isLiveStream())
                    {
                        final String errorMessage = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_ITEM", selectedAudioItem);
                        setRingtoneIntent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        {
            final String errorMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Step after write-settings. Without the storage permission it either explains first or
     * requests it directly, using ringtoneType as the request code so onRequestPermissionsResult
     * knows which kind to set. With the permission already granted it converts the code to a
     * RingtoneManager type right away. The pending fields are stored first so every later callback
     * can find the request.
     */
    private void setRingtoneWithPermission(int ringtoneType, int position)
    {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // pendingTrackIndex is reset when permission was granted or denied in onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(Audioplayer_1608658380_661e93bc74.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRingtoneType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            else // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringtoneType);
        }
        else
        {
            // Request code to RingtoneManager type: 1 to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION, 3
            // to TYPE_ALARM; any other code sets nothing.
            switch (ringtoneType)
            {
                case QUERY_PERMISSION_RINGTONE:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case QUERY_PERMISSION_NOTIFICATION:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case QUERY_PERMISSION_ALARM:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * An empty grantResults array means the request was interrupted and is treated as denied. The
     * pending request is cleared afterwards for every code, including those passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case QUERY_PERMISSION_RINGTONE:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case QUERY_PERMISSION_NOTIFICATION:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case QUERY_PERMISSION_ALARM:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Handles playlist manager results. A loaded or expanded list replaces the screen's playlist,
     * keeps the current repeat and shuffle modes, is synced to the service, and refreshes the list
     * and icons. Not loaded triggers expansion from the resources, and an expansion error hides
     * the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Worked out before playlist is replaced: true when the service is connected and
                // has no queue or a queue matching the old list, so the new list takes over only
                // playback that belonged to this screen.
                final boolean serviceFromThis = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                final boolean serviceQueueFromThis = serviceFromThis;

                // These settings are saved, but will not impact the sources that the saved playlist was based on.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist newPlaylist = Audioplayer_1608658380_661e93bc74_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    // The loaded file's modes are overwritten with the stored preferences, so user
                    // choices win over what was saved.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    updateList(); // Update the adapter.
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Writes the list back through the manager so the next launch loads this
                    // version.
                    savePlaylist(); // Save the (possibly new) list.

                    if (serviceQueueFromThis)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    // Refreshing after the service is reattached lets the controls reflect
                    // playback that continued while the list was reloaded.
                    refreshPlayerUi();

                    if ((audioService != null) && isPlayingQueue() && (audioService.getState() == AudioService.PlaybackState.Paused))
                        startTimeBlink();
                }
            }
            else if ("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
                expandPlaylist();
            else if ("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                final boolean serviceFromThis = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
                final boolean serviceQueueFromThis = serviceFromThis;

                // These settings are saved, but will not impact the sources that the saved playlist was based on.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist newPlaylist = Audioplayer_1608658380_661e93bc74_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    updateList(); // Update the adapter.
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (serviceQueueFromThis)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // The spinner is hidden even when the manager had no playlist to hand over.
                hideRefresh();
            }
            else if ("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
                ;
            else if ("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.STATUS");

                if (status != null)
                {
                    // The status extra is parsed with valueOf, so an unknown name throws; only
                    // ERROR_EXPANDING has a visible effect.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus)
                    {
                        case ERROR_EXPANDING:
                            hideRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Starts a rebuild of the playlist from the track resource arrays. An empty playlist with the
     * screen's id, modes and class name goes into the manager's slot, the resource ids travel as
     * extras, and the result is saved to the JSON file. The spinner stays up until
     * PLAYLIST_EXPANDED or ERROR arrives.
     */
    private void expandPlaylist()
    {
        final Intent intent = new Intent("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1608658380_661e93bc74_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Uses the same id as the directly built list in onCreate, so both kinds of list match the
        // same service queue.
        builder.id = "Audioplayer_1608658380_661e93bc74/playlist_7";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.className = getClass().getName();
        Audioplayer_1608658380_661e93bc74_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608658380_661e93bc74_track_files);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608658380_661e93bc74_track_titles);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608658380_661e93bc74_track_descriptions);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608658380_661e93bc74_track_types);
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.FILENAME", "Audioplayer_1608658380_661e93bc74_playlist.json");
        intent.putExtra("quotes.of.buddha.dubapps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefresh();
    }

    /**
     * Background pass that lines up cache entries with the files on storage and with the service's
     * playback, returning whether any entry changed so onPostExecute can redraw the list. It reads
     * the activity's playlist and services from the worker thread.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Must be set before execute, because doInBackground dereferences it without a check.
         */
        Audioplayer_1608658380_661e93bc74 activity;

        /**
         * Runs only when both a playlist and a cache service exist. With a connected service it
         * also updates playback states; without one it checks only retained and downloaded files.
         * Cancellation is checked before each item.
         */
        @Override
        protected final Object doInBackground(Object[] args)
        {
            boolean changed = false;

            if ((activity.playlist != null) && (activity.audioCacheService != null))
            {
                final boolean isExternalStorageAvailable = StorageUtils.isExternalStorageAvailable();
                final boolean isWifiOrUnmetered = StorageUtils.isDownloadAllowed();

                if (activity.audioService != null)
                {
                    final boolean serviceFromThis = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service plays another list, the current item becomes
                    // AudioItem.empty(), and the isCurrentItem result is acted on only together
                    // with serviceFromThis.
                    final AudioItem currentItem = serviceFromThis ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int itemCount = activity.playlist.size();

                    for (int i = 0; i < itemCount; i++)
                    {
                        if (isCancelled())
                            break;

                        final AudioItem audioItem = activity.playlist.getItem(i);

                        if (audioItem == null)
                            continue;

                        final String fromUri = audioItem.uri;
                        final boolean isCurrentItem = audioItem.isSameAs(currentItem);

                        if (activity.audioCacheService.containsCache(fromUri))
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getCacheItem(fromUri);

                            // A retained entry loses its retained flag when storage is unavailable
                            // or its file is missing; a downloaded entry becomes retained if its
                            // file exists, or falls back to NONE.
                            if (cacheItem.retained)
                            {
                                if (!(isExternalStorageAvailable && activity.isCachedFileAvailable(cacheItem.filename)))
                                {
                                    activity.audioCacheService.setRetained(fromUri, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (isExternalStorageAvailable && activity.isCachedFileAvailable(cacheItem.filename))
                                    activity.audioCacheService.setRetained(fromUri, true);
                                else
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);

                                changed = true;
                            }

                            final CacheItem.CacheState cacheState = cacheItem.state;

                            // Queued downloads are restarted only while isDownloadAllowed reports
                            // true, and only for remote, non-live items.
                            if (isWifiOrUnmetered && (cacheState == CacheItem.CacheState.QUEUED))
                            {
                                if (audioItem.isRemote() && (!audioItem.type.isLiveStream()))
                                    activity.audioCacheService.downloadAndAutoplay(audioItem.uri, false);
                            }
                            else if ((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
                            {
                                // A playing or streaming mark on a track that is not the current
                                // one of this list is changed to STOPPED.
                                if (!(serviceFromThis && isCurrentItem))
                                {
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track gets its live status from the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused.
                        if (serviceFromThis && isCurrentItem)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STREAMING);
                                else
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PLAYING);

                                changed = true;
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    final int itemCount = activity.playlist.size();

                    for (int i = 0; i < itemCount; i++)
                    {
                        if (isCancelled())
                            break;

                        final AudioItem audioItem = activity.playlist.getItem(i);

                        if (audioItem == null)
                            continue;

                        final String fromUri = audioItem.uri;

                        if (activity.audioCacheService.containsCache(fromUri))
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getCacheItem(fromUri);

                            if (cacheItem.retained)
                            {
                                if (!(isExternalStorageAvailable && activity.isCachedFileAvailable(cacheItem.filename)))
                                {
                                    activity.audioCacheService.setRetained(fromUri, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (isExternalStorageAvailable && activity.isCachedFileAvailable(cacheItem.filename))
                                    activity.audioCacheService.setRetained(fromUri, true);
                                else
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);

                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * A cancelled task changes nothing; otherwise the list is redrawn only when some entry
         * changed.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            final Boolean changed = (Boolean)result;

            if (!isCancelled())
                if (changed)
                {
                    if (activity.recyclerView != null)
                    {
                        final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Applies the audio service's broadcasts to the controls, but ignores every one while the
     * service's queue is not this list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingQueue())
                return;

            if ("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE");
                intent.getIntExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
                // The state name is parsed with valueOf, so a missing or unknown name throws.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state)
                {
                    // Preparing shows the new title and the pause button at once, before any audio
                    // plays, and starts the bar from 0.
                    case Preparing:
                        if (audioService != null)
                            setStatusText(audioService.getNowPlayingText());

                        updatePlayPauseButtons(true);
                        stopTimeBlink();

                        if (progressBar != null)
                            progressBar.setProgress(0);

                        setCurrentTime("0:00");
                        break;
                    case Paused:
                        // Paused keeps the position on screen and blinks the time label.
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    case Stopped:
                        resetProgress();

                        updatePlayPauseButtons(false);
                        stopTimeBlink();

                        // A no-track message is left as is; any other title is cleared on stop.
                        if ((statusText == null) || statusText.equals(getString(R.string.no_track)))
                            ;
                        else
                            setStatusText("");

                        break;
                    case Playing:
                        // Playing runs a full refresh, which also restarts the one-second position
                        // loop.
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    default:
                        break;
                }

                // Every state change redraws the list so row badges follow the service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED".equals(action))
            {
                if (progressBar != null)
                {
                    // The seek position is in milliseconds, matching the bar's units set in
                    // refreshPlayerUi.
                    int position = intent.getIntExtra("quotes.of.buddha.dubapps.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setCurrentTime(TimeFormat.formatMillis(position));
                }
            }
            else if ("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("quotes.of.buddha.dubapps.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no-track message. While the service is stopped, new text
                // is shown only if the title currently shows nothing or the no-track message;
                // otherwise the title is blanked.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
                    nowPlayingText = getString(R.string.no_track);
                else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped))
                    if ((statusText == null) || statusText.equals(getString(R.string.no_track)))
                        ;
                    else
                        nowPlayingText = "";

                setStatusText(nowPlayingText);
            }
            else if ("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED".equals(action))
                ;
            else if ("quotes.of.buddha.dubapps.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE");

                if (errorMessage != null)
                    setStatusText(errorMessage);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restoring only calls super; the saved keys are read in onCreate.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Builds the screen in order: inflates the control bar, wires buttons, sets up the list,
     * restores saved state, then gets the playlist. Saved state must be read before loading,
     * because a running lookup changes the maximum age passed to loadPlaylist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1608658380_661e93bc74_activity_title);

        final ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);

        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated layout with its own id, so later lookups by that id find
            // it.
            musicControlsStub.setInflatedId(View.NO_ID);
            final View inflated = musicControlsStub.inflate();

            if (inflated == null)
                musicControlsStub.setVisibility(View.GONE);
        }

        // The controls exist only after the stub is inflated, so these lookups must follow it.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        final ImageButton prev = (ImageButton)findViewById(R.id.prev);

        if (prev != null)
            prev.setOnClickListener(this);

        final ImageButton next = (ImageButton)findViewById(R.id.next);

        if (next != null)
            next.setOnClickListener(this);

        final ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);

        if (shuffle != null)
            shuffle.setOnClickListener(this);

        final ImageButton repeat = (ImageButton)findViewById(R.id.indicator_repeat);

        if (repeat != null)
            repeat.setOnClickListener(this);

        // The layout must contain the recycler; later code uses recyclerView without checking for
        // null.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1)
            themeIndex = ColorResolver.resolve(this);

        boolean gettingTrackInfo = false;

        // Restores the dialog fields and refresh flags that onSaveInstanceState wrote; a non-null
        // saved item means a lookup must run again.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastInvalidHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
                setStatusText(statusText);

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        boolean autoPlay;

        if (intent != null)
        {
            // The autoplay index is read here and used later by updateList or onServiceConnected,
            // whichever has both playlist and service first.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            autoPlay = intent.getBooleanExtra("fromNotification", false);
        }

        playFirstPending = false;

        // If the manager is not already busy, an expandable list is loaded from its saved file
        // while a plain list is built directly from the resource arrays and shown at once. If the
        // manager is busy, its broadcast will deliver the list later, and only the flags and
        // spinner are set up here.
        if (!Audioplayer_1608658380_661e93bc74_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608658380_661e93bc74_track_types, R.array.Audioplayer_1608658380_661e93bc74_track_files);

            if (playlistExpandable)
            {
                needRefresh = true;
                // The maximum age is 24 h, 24 × 60 × 60 × 1000 = 86,400,000 ms, or 0 while a track
                // info dialog is showing or being fetched.
                loadPlaylist((!showingTrackInfo && !gettingTrackInfo) ? (24L * 60L * 60L * 1000L) : 0L);
            }
            else
            {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1608658380_661e93bc74/playlist_7";
                builder = builder.fromResources(this, R.array.Audioplayer_1608658380_661e93bc74_track_files, R.array.Audioplayer_1608658380_661e93bc74_track_titles, R.array.Audioplayer_1608658380_661e93bc74_track_descriptions, R.array.Audioplayer_1608658380_661e93bc74_track_types);
                builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.className = getClass().getName();
                playlist = builder.build();
                updateList();
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608658380_661e93bc74_track_types, R.array.Audioplayer_1608658380_661e93bc74_track_files);
                // On a fresh start while the manager is busy, the expandable flag is worked out
                // again because there is no saved state to supply it.
                needRefresh = playlistExpandable;
            }

            if (Audioplayer_1608658380_661e93bc74_PlaylistManager.isExpanding(this))
                showRefresh();
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentLayout, AdConfig.AdPosition.CONTENT, false);

        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        if (display != null)
            lastRotation = display.getRotation();

        // -1 makes applyTheme take its colours from the toolbar theme attribute.
        applyTheme(-1);
    }

    /**
     * Builds the two managed dialogs. The info dialog's view is kept in trackInfoView so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset. Cancelling
     * the progress dialog cancels the lookup and removes the dialog so a new one is built next
     * time.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                // Both closing paths clear the flag, so the dialog is not restored
                                // after recreation.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_GET_TRACK_INFO:
            {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For the info dialog, fills the title and shows each optional section only when its text is
     * non-empty. For the progress dialog, preparing it starts the lookup that later replaces it
     * with the info dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            // Sections are filled only while the info dialog is meant to be showing and its view
            // exists.
            if (showingTrackInfo && (trackInfoView != null))
            {
                final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (titleText != null)
                    titleText.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title));

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                // Artist, album, year, stats and description each follow the same rule: heading,
                // divider and text are shown together when the value is non-empty and hidden
                // together otherwise.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);

                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);

                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);

                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);

                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);

                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);

                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);

                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);

                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);

                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);

                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);

                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);

                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);

                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);

                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);

                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);

                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);

                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);

                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            // The scroll is posted so it happens after layout; before layout the
                            // content height is 0 and the restored offset would be clamped.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }

                        return;
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);

                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);

                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }

                return;
            }
        }
        else if (id == DIALOG_GET_TRACK_INFO)
        {
            // A null item reaches the end of this branch, which only removes the progress dialog
            // and logs the error.
            final AudioItem item = trackInfoItem;

            if (item != null)
            {
                // Live streams fetch listener stats instead of file tags; a uri whose last lookup
                // failed goes straight to the empty stats.
                if (item.type.isLiveStream())
                {
                    if (isNewInvalidHtml(item.uri))
                    {
                        trackInfoItem = item;
                        final StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Listener()
                        {
                            @Override
                            public void onStreamInfoLoaded(ListenerStats info)
                            {
                                // A null result records the uri, so isNewInvalidHtml turns false
                                // for it and the next request skips the network.
                                if (info == null)
                                    lastInvalidHtml = item.uri;

                                showTrackInfo(item, info);
                            }
                        });
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{ item.uri });
                        return;
                    }

                    // The repeat of a failed stream shows the item's own title and description
                    // with no stats section.
                    showTrackInfo(item, ListenerStats.empty());
                    return;
                }

                trackInfoItem = item;
                final InfoTask.Listener listener = new InfoTask.Listener()
                {
                    @Override
                    public void onTrackInfoLoaded(String title, String artist, String album, String year)
                    {
                        trackInfoTask = null;
                        trackInfoItem = null;
                        // The fetched title wins when it is non-empty; otherwise the playlist's
                        // title is kept, while artist, album and year are taken as they come.
                        trackInfoTitle = ((title != null) && (title.length() > 0)) ? title : item.title;
                        trackInfoArtist = artist;
                        trackInfoAlbum = album;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;

                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };

                // Assets are read through a file descriptor; anything else goes to RemoteInfoTask
                // with the uri.
                if (item.isAsset())
                {
                    final AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;

                    try
                    {
                        final String fileName = item.uri;
                        final String folder = playlist.folder;
                        // The asset path is the playlist folder plus the uri when a folder is set;
                        // for example, folder "audio" and uri "a.mp3" give "audio/a.mp3". This
                        // reads playlist.folder, so a playlist must be present.
                        final String assetPath = ((folder != null) && !"".equals(folder)) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(assetPath) });
                        return;
                    }
                    catch (IOException e)
                    {
                        // If the asset cannot be opened, the dialog still appears with the item's
                        // basic title and description.
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;

                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }

                        return;
                    }
                }

                final RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{ item.uri });
                return;
            }

            // Without an item there is nothing to look up, so the progress dialog is removed on
            // the UI thread.
            if (handler != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeDialog(DIALOG_GET_TRACK_INFO);
                    }
                });
            }

            Analytics.logInfoEvent("Audio", "Show Track Info", "Error (AudioItem null)");
        }
    }

    /**
     * A background colour of -1 is ignored; any other value also paints the control bar. The text
     * colour is handed to applyTheme, which uses it as the accent unless it is -1.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor)
    {
        if (bgColor != -1)
        {
            toolbarColor = bgColor;

            final LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);

            if (musicControlsLayout != null)
                musicControlsLayout.setBackgroundColor(toolbarColor);
        }

        applyTheme(textColor);
    }

    /**
     * Sets the accent colour from the given value, or from the toolbar theme's text colour when
     * the value is -1 and the theme attribute resolves. The inactive tint is then derived from the
     * accent, and the controls are coloured: accent for play, pause, skip and time labels, tint
     * for the mode icons. With -1 and no attribute, the previous accent is kept.
     */
    private void applyTheme(int aThemeIndex)
    {
        if (aThemeIndex == -1)
        {
            final int defaultColor = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);

            if (defaultColor != 0)
            {
                aThemeIndex = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, defaultColor));
                accentColor = aThemeIndex;
            }
        }
        else
            accentColor = aThemeIndex;

        tintColor = accentColor;
        final int defaultColor = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);

        // Without a toolbar theme, the inactive tint is the accent itself.
        if (defaultColor != 0)
            tintColor = ThemeUtils.getInactiveColor(ThemeUtils.getStyle(this, defaultColor), accentColor);

        final ImageView play = (ImageView)findViewById(R.id.play);

        if (play != null)
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        final ImageView pause = (ImageView)findViewById(R.id.pause);

        if (pause != null)
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        final TextView title = (TextView)findViewById(R.id.track_title);

        if (title != null)
            title.setTextColor(accentColor);

        final TextView time = (TextView)findViewById(R.id.time_current);

        if (time != null)
            time.setTextColor(accentColor);

        final ImageView prev = (ImageView)findViewById(R.id.prev);

        if (prev != null)
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView next = (ImageView)findViewById(R.id.next);

        if (next != null)
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);

        if (shuffle != null)
            shuffle.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);

        if (repeat != null)
            repeat.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        TextView maxTime = (TextView)findViewById(R.id.time_total);

        if (maxTime != null)
            maxTime.setTextColor(accentColor);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Shows the share action permanently with its icon when sharing is enabled, and removes it
     * otherwise. The refresh item is kept only when needRefresh is set, and a spinner request made
     * before the menu existed is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        if (needRefresh)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressVisible)
                showRefresh();
        }
        else
        {
            // Clearing the field sends later showRefresh calls into their record-only branch.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Coming back from the write-settings screen: with the grant, a stored request moves on to the
     * storage-permission step; without it, the request is dropped. Super is called for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case QUERY_PERMISSION_CANWRITE:
            {
                if (canWriteSettings())
                {
                    if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1))
                        setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
                }
                else
                {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }

                break;
            }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ticks the shuffle and repeat submenu entries to match the current modes, with "off" as the
     * default repeat entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenuItem != null)
        {
            final SubMenu menuItems = shuffleMenuItem.getSubMenu();

            if (menuItems != null)
            {
                final Playlist.ShuffleMode mode = getShuffleMode();
                int checkId;

                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                    checkId = R.id.shuffle_mode_off;
                else
                    checkId = R.id.shuffle_mode_on;

                final MenuItem item = menuItems.findItem(checkId);

                if (item != null)
                    item.setChecked(true);
            }
        }

        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null)
        {
            final SubMenu menuItems = repeatMenuItem.getSubMenu();

            if (menuItems != null)
            {
                final Playlist.RepeatMode mode = getRepeatMode();
                int checkId = R.id.repeat_mode_off;

                switch (mode)
                {
                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                final MenuItem item = menuItems.findItem(checkId);

                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refresh stores the scroll position and then rebuilds the list. Share builds text from the
     * prepared track, otherwise from the playlist's current item, and otherwise from the app
     * title. The shuffle entries leave handled false, so super also receives them, while the
     * repeat entries are handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.refresh:
                saveListState();
                expandPlaylist();

                String fromItemType;
                fromItemType = getEventName();
                String fromItemName;
                fromItemName = getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1608658380_661e93bc74");
                Analytics.logInfoEvent("Audio", "Refresh", null);

                handled = true;
                break;
            case R.id.share:
            {
                String listeningTo = "";

                // A prepared service supplies the now-playing text, unless it is the no-track
                // message, plus the uri when the current item is shareable.
                if ((audioService != null) && audioService.isPrepared())
                {
                    String title = audioService.getNowPlayingText();

                    if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
                        listeningTo = getString(R.string.listening_to, title);

                    AudioItem item1 = audioService.getCurrentItem();

                    if ((item1 != null) && item1.isUrlShareable())
                    {
                        if (listeningTo.length() > 0)
                            listeningTo += " ";

                        listeningTo += item1.uri;
                    }
                }
                else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                    listeningTo = getListeningText(playlist.getCurrentItem());

                if (listeningTo.length() == 0)
                    listeningTo = getString(R.string.listening_to, ColorResolver.getTitle(this, themeIndex));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop:
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves an expandable list when the manager is not already saving or expanding, cancels the
     * cache pass, unbinds, unregisters the three receivers and drops cached views. Unbinding also
     * covers a connection still pending, which is why serviceBinding is checked as well.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1608658380_661e93bc74_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || serviceBinding)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Clearing the bar ends the position loop at its next run, and both views are looked up
        // again after onStart.
        titleView = null;
        progressBar = null;

        hideRefresh();
    }

    /**
     * Only expandable lists react on return. An EXPANDED status starts another expansion; a SAVED
     * status reloads the file with a 24 h maximum age, which is 86,400,000 ms.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.refresh();

            final PlaylistStatus status = Audioplayer_1608658380_661e93bc74_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED)
                loadPlaylist(24L * 60L * 60L * 1000L);
        }
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Binds with a START intent when no connection exists or is pending, and registers receivers
     * for audio, ringtone and playlist broadcasts. The first refreshPlayerUi shows the idle
     * controls until the connection arrives.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayMode(this);

        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.START", null, this, AudioService.class);
            intent.putExtra("quotes.of.buddha.dubapps.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.POSITION_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.TRACK_CHANGED");
            filter.addAction("quotes.of.buddha.dubapps.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to each filter; an intent that carries categories is
            // delivered only if the filter lists all of them.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET");
            filter.addAction("quotes.of.buddha.dubapps.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("quotes.of.buddha.dubapps.Audioplayer_1608658380_661e93bc74.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        refreshPlayerUi();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that this instance is handing retained data across a configuration change.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving on pause keeps the scroll position even if the process is later killed without
        // onStop.
        saveListState();
        retainingInstance = false;
    }

    /**
     * Cancels any running lookup before super, so a late callback does not act on a destroyed
     * screen, and drops the item and the service reference.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // Ads are reloaded into the same content layout used in onCreate.
        AdLoader.loadAd(this, contentLayout, AdConfig.AdPosition.CONTENT, false);
    }

    /**
     * Each tick flips the current-time label's visibility; blinkOn changes only while the view
     * exists, so the phase does not drift when the view is missing.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }});

    /**
     * True while the info dialog is open; it is saved across recreation, and both closing paths
     * clear it.
     */
    boolean showingTrackInfo;
    /**
     * Vertical offset of the info dialog's scroll view, saved and restored so a recreated dialog
     * opens at the same place.
     */
    int trackInfoScrollY;
    /**
     * The running lookup, cancelled by the progress dialog's cancel and by onDestroy, and cleared
     * by its own completion.
     */
    InfoTask trackInfoTask;
    /**
     * Item being looked up; non-null in the saved state means the lookup must run again after
     * recreation.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Uri of the last stream whose lookup returned nothing. It is volatile so a value written from
     * a lookup callback is seen by the UI thread reading it.
     */
    volatile String lastInvalidHtml;
}
