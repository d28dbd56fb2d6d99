package quotes.of.buddha.dubapps;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache: the state of each episode, keyed by its URI, and where its file is. It holds
 * at most its capacity of items; the oldest goes first, and its file with it. Every change is told
 * to the status listener. A map is saved to and loaded from a private file of the app as JSON.
 */
public class AudioCacheMap {
    /** A map that holds nothing; no one changes it. */
    public static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(0, null);

    private static final String FOLDER = "audio_cache";

    public DeleteListener deleteListener;
    public AudioCacheApi.StatusListener statusListener;

    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        this.items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= capacity) {
                    return false;
                }
                deleteFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    /** The folder of the downloaded files: on the shared storage when it is there. */
    public String getDirectory() {
        Context context = AndromoApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, FOLDER).getAbsolutePath();
    }

    public synchronized boolean contains(String key) {
        return key != null && items.containsKey(key);
    }

    /** A copy of the item; an empty item when the map lacks it. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.copy() : CacheItem.empty();
    }

    public synchronized boolean isDownloaded(String key) {
        CacheItem item = items.get(key);
        return item != null && item.retained;
    }

    /**
     * The absolute path of the file of a key. An item's own file counts first; otherwise the name
     * comes from the key: a URI gets a name of its own in the folder, while a file name or an
     * absolute path stands for itself.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        String name = (item != null && item.filename.length() > 0) ? item.filename : toFileName(key);
        return name.startsWith("/") ? name : new File(getDirectory(), name).getAbsolutePath();
    }

    public synchronized String getTempPath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.tempPath : "";
    }

    public synchronized void setTempPath(String key, String tempPath) {
        getOrCreate(key).tempPath = tempPath;
        changed(key);
    }

    /** A path beside the key's file, for a download in progress. */
    public String createTempPath(String key) {
        return getFilePath(key) + ".part";
    }

    /** Sets the file of the key: a name in the folder, or an absolute path. */
    public synchronized void setPath(String key, String path) {
        getOrCreate(key).filename = path;
        changed(key);
    }

    public synchronized CacheItem.CacheState getStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    public synchronized void setStatus(String key, CacheItem.CacheState status) {
        getOrCreate(key).state = status;
        changed(key);
    }

    /** The playback position to resume the key from, in ms; -1 when the map lacks it. */
    public synchronized int getProgress(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.progress : -1;
    }

    public synchronized void setProgress(String key, int progress) {
        getOrCreate(key).progress = progress;
        changed(key);
    }

    public synchronized void setProgressAndStatus(String key, int progress, CacheItem.CacheState status) {
        CacheItem item = getOrCreate(key);
        item.progress = progress;
        item.state = status;
        changed(key);
    }

    /** Marks the key's downloaded file as kept, or as no longer kept. */
    public synchronized void setRetained(String key, boolean retained) {
        getOrCreate(key).retained = retained;
        changed(key);
    }

    /**
     * Takes in the other map's items: those this map lacks, and those whose file the other map
     * keeps while this one doesn't.
     */
    public void mergeFrom(AudioCacheMap other) {
        List<Map.Entry<String, CacheItem>> entries;
        synchronized (other) {
            entries = new ArrayList<Map.Entry<String, CacheItem>>(other.items.entrySet());
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                CacheItem own = items.get(entry.getKey());
                if (own == null || (entry.getValue().retained && !own.retained)) {
                    items.put(entry.getKey(), entry.getValue().copy());
                }
            }
        }
    }

    /**
     * Replaces the items with those of the app's private file of that name. A missing file throws
     * FileNotFoundException; a cancel leaves the map as it was.
     */
    public void load(Context context, String filename, DownloadTask task) throws IOException {
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                if (task != null && task.isCancelled()) {
                    return;
                }
                bytes.write(buffer, 0, count);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            LinkedHashMap<String, CacheItem> loaded = new LinkedHashMap<String, CacheItem>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject entry = json.getJSONObject(key);
                CacheItem item = new CacheItem();
                item.filename = entry.optString("filename");
                item.tempPath = entry.optString("tempPath");
                item.retained = entry.optBoolean("retained");
                item.state = CacheItem.CacheState.valueOf(entry.optString("state", "NONE"));
                item.progress = entry.optInt("progress");
                loaded.put(key, item);
            }
            if (task != null && task.isCancelled()) {
                return;
            }
            synchronized (this) {
                items.clear();
                items.putAll(loaded);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Invalid audio cache file " + filename, e);
        } finally {
            in.close();
        }
    }

    /** Writes the items to the app's private file of that name, unless cancelled first. */
    public void save(Context context, String filename, DownloadTask task) throws IOException {
        JSONObject json = new JSONObject();
        try {
            synchronized (this) {
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    CacheItem item = entry.getValue();
                    json.put(entry.getKey(), new JSONObject()
                            .put("filename", item.filename)
                            .put("tempPath", item.tempPath)
                            .put("retained", item.retained)
                            .put("state", item.state.name())
                            .put("progress", item.progress));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (task != null && task.isCancelled()) {
            return;
        }
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private CacheItem getOrCreate(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void changed(String key) {
        CacheItem item = items.get(key);
        if (statusListener != null && item != null) {
            statusListener.onStatusChanged(key, item.state);
        }
    }

    /** Deletes the kept file of an item that leaves the map. */
    private void deleteFile(String key, CacheItem item) {
        if (!item.retained) {
            return;
        }
        String path = getFilePath(key);
        File file = new File(path);
        if (file.exists()) {
            boolean success = file.delete();
            if (deleteListener != null) {
                deleteListener.onDeleted(key, path, success);
            }
        }
    }

    /** A URI's file name in the folder; a file name or a path stands for itself. */
    static String toFileName(String key) {
        if (key == null) {
            return "";
        }
        int colon = key.indexOf(':');
        if (colon < 0 || key.startsWith("/")) {
            return key;
        }
        String name = key.substring(key.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return Integer.toHexString(key.hashCode()) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Told when the map deleted the file of an item. */
    public interface DeleteListener {
        void onDeleted(String key, String file, boolean success);
    }
}
