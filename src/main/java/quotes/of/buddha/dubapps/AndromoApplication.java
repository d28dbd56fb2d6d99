package quotes.of.buddha.dubapps;

import android.app.Application;

/**
 * The application object. Parts without an activity of their own (providers, services) reach the
 * app's resources through {@link #getInstance()}.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    /** Whether the user agreed to ads chosen for them; without that, ads are non-personalized. */
    public boolean personalizedAds;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
