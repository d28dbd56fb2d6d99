package quotes.of.buddha.dubapps;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The gallery's decoded photos, kept in memory up to an eighth of the heap, by asset path and
 * the size they were decoded at. One cache serves the whole app.
 */
public class BitmapCache {
    private static BitmapCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private BitmapCache() {
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        drawables = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                return Math.max(1, drawable.getBitmap().getByteCount() / 1024);
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * The photo of the asset at the size the task loads it at, when the cache holds it. Otherwise
     * null, and the task is started: it loads the photo off the main thread, keeps it here and
     * shows it.
     */
    public BitmapDrawable getBitmap(String assetPath, ThumbnailLoadTask task) {
        BitmapDrawable drawable = drawables.get(key(assetPath, task.targetSize));
        if (drawable == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String assetPath, int size, BitmapDrawable drawable) {
        drawables.put(key(assetPath, size), drawable);
    }

    private static String key(String assetPath, int size) {
        return assetPath + "@" + size;
    }
}
