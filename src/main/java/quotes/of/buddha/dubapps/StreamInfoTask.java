package quotes.of.buddha.dubapps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status of a live stream from its SHOUTcast server's "7.html" page, off the main
 * thread, and tells the listener the stats, or null when there are none.
 */
public class StreamInfoTask extends InfoTask<String> {
    private final Listener listener;

    public StreamInfoTask(Listener listener) {
        this.listener = listener;
    }

    /** The address of the stats page of the stream's server. */
    static String statsUrl(String streamUri) throws IOException {
        URL url = new URL(streamUri);
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), "/7.html").toString();
    }

    @Override
    protected void load(String uri) {
        ListenerStats stats = null;
        try {
            HttpURLConnection connection = DownloadHelper.connect(statsUrl(uri), "text/html", null, 10000, 10000);
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    page.write(buffer, 0, count);
                }
                stats = ListenerStats.parse(page.toString("UTF-8"));
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            stats = null;
        }
        if (!isCancelled()) {
            listener.onStreamInfoLoaded(stats);
        }
    }

    /** Told of a stream's stats, null when there are none; called off the main thread. */
    public interface Listener {
        void onStreamInfoLoaded(ListenerStats stats);
    }
}
