package quotes.of.buddha.dubapps;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/** Clears the process-wide state that the app keeps in statics, between tests. */
final class AppState {
    private AppState() {
    }

    /**
     * Drops the local broadcast manager, and with it the receivers of earlier tests, and the
     * cache maps that earlier tests' downloads left in the cache service.
     */
    static void reset() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field caches = AudioCacheService.class.getDeclaredField("cacheRegistry");
            caches.setAccessible(true);
            caches.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
