package quotes.of.buddha.dubapps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/** The HTTP side of a download: the connection, its content type check and the transfer. */
public final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * Opens a GET connection to the URL, with the given Accept header and extra headers (either may
     * be null), following redirects. An answer other than 2xx throws an IOException that names it.
     */
    public static HttpURLConnection connect(String url, String accept, Map<String, String> headers,
                                            int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        URLConnection urlConnection = new URL(url).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL: " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        connection.setInstanceFollowRedirects(true);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
        }
        return connection;
    }

    /** Whether the response's content type, without its parameters, is one of the given types. */
    public static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> unacceptableTypes) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        String type = contentType.split(";")[0].trim().toLowerCase(Locale.US);
        for (String unacceptable : unacceptableTypes) {
            if (type.equals(unacceptable.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the response body to the file, telling the callback the total size and then the bytes
     * so far, each time another {@code getBufferSize()} bytes have come and at the end. When the
     * callback asks to stop, the partial file is deleted.
     */
    public static void download(HttpURLConnection connection, File file, ProgressCallback callback) throws IOException {
        callback.setTotalBytes(connection.getContentLength());
        long step = callback.getBufferSize();
        long received = 0;
        long reported = 0;
        boolean stopped = false;
        InputStream in = connection.getInputStream();
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            try {
                in.close();
            } finally {
                connection.disconnect();
            }
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                received += count;
                if (received - reported >= step) {
                    reported = received;
                    if (callback.onProgress(received)) {
                        stopped = true;
                        break;
                    }
                }
            }
            if (!stopped && reported != received) {
                stopped = callback.onProgress(received);
            }
        } catch (IOException e) {
            out.close();
            file.delete();
            throw e;
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        if (stopped) {
            file.delete();
        }
    }

    /** Told of a transfer's progress. */
    public interface ProgressCallback {
        /** How many bytes come between two progress reports. */
        int getBufferSize();

        /** The bytes so far; returns true to stop the transfer. */
        boolean onProgress(long progressBytes);

        /** The size of the whole file; -1 when the server doesn't say. */
        void setTotalBytes(long totalBytes);
    }
}
