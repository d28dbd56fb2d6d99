package quotes.of.buddha.dubapps;

import android.os.Environment;

/** Whether the storage that the audio cache lives on can be used. */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** True when the shared storage is mounted for writing. */
    public static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
