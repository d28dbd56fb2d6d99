package quotes.of.buddha.dubapps;

import java.util.concurrent.atomic.AtomicInteger;

/** Ids that differ each time, such as the request codes of PendingIntents. */
public final class IdGenerator {
    private static final AtomicInteger next = new AtomicInteger(1);

    private IdGenerator() {
    }

    public static int nextId() {
        return next.getAndIncrement();
    }
}
