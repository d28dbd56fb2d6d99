package quotes.of.buddha.dubapps;

/** A piece of work that another thread may cancel. */
public interface DownloadTask {
    void cancel();

    boolean isCancelled();
}
