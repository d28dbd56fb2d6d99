package quotes.of.buddha.dubapps;

import android.content.Context;

/** One episode in the audio cache, keyed by its URI. */
public class CacheItem {
    /** The file of the episode: a name in the cache folder, or an absolute path. */
    public String filename = "";
    public String tempPath = "";
    /** Whether the downloaded file is kept. */
    public boolean retained;
    public CacheState state = CacheState.NONE;
    /** The playback position to resume from, in ms. */
    public int progress;

    /** An item that no cache holds. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.filename = filename;
        item.tempPath = tempPath;
        item.retained = retained;
        item.state = state;
        item.progress = progress;
        return item;
    }

    /** Download states, then playback states. */
    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR,
        PLAYING, STREAMING, PAUSED, STOPPED;

        /** The state as a list shows it; "" for the states it doesn't show. */
        public String getLabel(Context context) {
            String[] labels = context.getResources().getStringArray(R.array.cache_state_labels);
            return ordinal() < labels.length ? labels[ordinal()] : "";
        }
    }
}
