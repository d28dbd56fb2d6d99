package quotes.of.buddha.dubapps;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings that the app's publisher can change without an update. Without a configuration
 * server, none are set.
 */
public final class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();

    /** Which ad networks are switched on, by network name; a network missing here is on. */
    public final Map<String, Boolean> networkToggles = new HashMap<String, Boolean>();

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return instance;
    }
}
