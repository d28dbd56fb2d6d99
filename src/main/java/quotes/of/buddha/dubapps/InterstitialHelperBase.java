package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * An interstitial ad of one network. It keeps one ad loaded for the screens, retrying a failed
 * load a few times, and while an ad shows it learns which track the player paused for it, so that
 * play can resume after the ad.
 */
public abstract class InterstitialHelperBase {
    private static final int MAX_RETRIES = 2;
    private static final long RETRY_DELAY_MILLIS = 30000;

    /** The screen an ad is shown over, while it shows. */
    protected Context currentContext;
    /** Whether the player was found running when an ad was shown. */
    protected boolean audioServiceRunning;
    /** Whether the player was asked to pause for the ad. */
    protected boolean pauseRequested;
    /** The track the player paused for the ad, which plays again after it. */
    protected AudioItem pausedAudioItem;
    /** The player's broadcasts, while an ad shows. */
    protected LocalBroadcastManager audioSession;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private int retries;

    private final BroadcastReceiver pausedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pauseRequested && AudioService.PlaybackState.Paused.name()
                    .equals(intent.getStringExtra("quotes.of.buddha.dubapps.extra.STATE"))) {
                pausedAudioItem = intent.getParcelableExtra("quotes.of.buddha.dubapps.extra.CURRENT_ITEM");
            }
        }
    };

    public abstract String getNetworkName();

    /** Starts loading an ad for the activity; true when the request was taken. */
    protected abstract boolean loadAd(Activity activity);

    protected abstract boolean isEnabled();

    /** Shows the loaded ad over the activity; false when there is none to show. */
    protected abstract boolean showAd(Activity activity);

    protected abstract int getType();

    protected abstract boolean isLoaded();

    protected abstract void release();

    /** Loads an ad for the activity, starting the retries afresh. */
    public final boolean load(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        retries = 0;
        return loadAd(activity);
    }

    /** Tries a failed load again, a little later, a few times at most. */
    protected final void loadAd() {
        if (retries < MAX_RETRIES) {
            retries++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity current = activity.get();
                    if (current != null && !current.isFinishing()) {
                        loadAd(current);
                    }
                }
            }, RETRY_DELAY_MILLIS);
        }
    }

    /** Loads the next ad when none is loaded, as after an ad has been shown. */
    protected final void checkBeforeLoading() {
        Activity current = activity.get();
        if (!isLoaded() && current != null && !current.isFinishing()) {
            load(current);
        }
    }

    /** Listens for the player's pause, to learn the track it paused for the ad. */
    protected final void pauseForAd() {
        if (audioSession != null) {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.broadcast.STATE_CHANGED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioSession.registerReceiver(pausedReceiver, filter);
        }
    }

    /** Stops listening to the player. */
    protected final void resumeAfterAd() {
        if (audioSession != null) {
            audioSession.unregisterReceiver(pausedReceiver);
        }
    }
}
