package quotes.of.buddha.dubapps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

/** Whether the storage that the audio cache lives on can be used. */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** True when the shared storage is mounted for writing. */
    public static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when the shared storage can at least be read. */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** True when the network costs nothing by the byte, such as Wi-Fi, so downloads may start. */
    public static boolean isDownloadAllowed() {
        ConnectivityManager connectivity = (ConnectivityManager) AndromoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity != null && connectivity.getActiveNetworkInfo() != null
                && connectivity.getActiveNetworkInfo().isConnected() && !connectivity.isActiveNetworkMetered();
    }
}
