package quotes.of.buddha.dubapps;

/** A {@link DownloadTask} that is only its cancel flag, set from any thread. */
public class CancelFlag implements DownloadTask {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
