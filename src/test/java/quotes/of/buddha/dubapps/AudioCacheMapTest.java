/*
 * Robolectric tests of AudioCacheMap alone, without the service. They cover how keys turn into
 * file paths, how a map built with 1 and a delete listener drops its older item and its file when
 * a second key arrives, and how mergeFrom handles keys that both maps hold.
 */
package quotes.of.buddha.dubapps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {

    @Test
    public void eachKeyHasItsOwnFile() {
        AudioCacheMap map = new AudioCacheMap();
        String folder = map.getDirectory();
        // A web key gets a file in the map's directory ending in "_" plus its last path segment,
        // with the query left off. The same file name on two hosts still yields two paths.
        String a = map.getFilePath("http://one.example/feed/episode.mp3?x=1");
        String b = map.getFilePath("http://two.example/feed/episode.mp3");

        assertTrue(a, a.startsWith(folder + "/") && a.endsWith("_episode.mp3"));
        assertNotEquals(a, b);
        // A bare name goes into the directory, while an absolute path is kept as is.
        assertEquals(folder + "/episode.mp3", map.getFilePath("episode.mp3"));
        assertEquals("/elsewhere/episode.mp3", map.getFilePath("/elsewhere/episode.mp3"));

        // An explicit path overrides the derived one for that key.
        map.setPath("http://one.example/feed/episode.mp3?x=1", "/elsewhere/episode.mp3");
        assertEquals("/elsewhere/episode.mp3", map.getFilePath("http://one.example/feed/episode.mp3?x=1"));
    }

    @Test
    public void aFullMapDropsItsOldestItemWithItsFileAndMergesKeepOwnFiles() throws Exception {
        final List<String> deleted = new ArrayList<>();
        AudioCacheMap map = new AudioCacheMap(1, new AudioCacheMap.DeleteListener() {
            @Override
            public void onDeleted(String key, String file, boolean success) {
                deleted.add(key + (success ? " deleted" : " kept"));
            }
        });
        // The old item's file is created so the test can see eviction remove it and report success
        // to the listener.
        File oldFile = new File(map.getFilePath("http://host/old.wav"));
        oldFile.getParentFile().mkdirs();
        assertTrue(oldFile.createNewFile());
        map.setRetained("http://host/old.wav", true);
        // Adding the second key drops the first, even though the first is retained.
        map.setStatus("http://host/new.wav", CacheItem.CacheState.QUEUED);

        assertFalse(map.contains("http://host/old.wav"));
        assertFalse(oldFile.exists());
        assertEquals("[http://host/old.wav deleted]", deleted.toString());

        AudioCacheMap other = new AudioCacheMap();
        other.setStatus("http://host/new.wav", CacheItem.CacheState.ERROR);
        other.setRetained("http://host/third.wav", true);
        AudioCacheMap merged = new AudioCacheMap();
        // A key both maps hold keeps merged's own status (DOWNLOADING over other's ERROR), while a
        // key only in other is added with its retained state.
        merged.setStatus("http://host/new.wav", CacheItem.CacheState.DOWNLOADING);
        merged.mergeFrom(other);
        assertEquals(CacheItem.CacheState.DOWNLOADING, merged.getStatus("http://host/new.wav"));
        assertTrue(merged.isDownloaded("http://host/third.wav"));
    }
}
