package quotes.of.buddha.dubapps;

/** What the lists read of the audio cache: the state and progress of each episode. */
public interface AudioCacheApi {

    /** The cache state of the item with this key (its URI); NONE when the cache lacks it. */
    CacheItem.CacheState getStatus(String key);

    /** The saved playback position of the item, in ms; -1 when unknown. */
    int getProgress(String key);

    /** Told of each change of an item's state. */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState status);
    }
}
