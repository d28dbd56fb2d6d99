package quotes.of.buddha.dubapps;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of audio under Robolectric: the device's media player is Robolectric's, told
 * that every source lasts TRACK_MILLIS; the app's services are created once, bound as the system
 * binds them, and the intents the app starts them with are handed to them.
 */
final class AudioHost {
    static final int TRACK_MILLIS = 3000;

    static AudioService audioService;
    static AudioCacheService cacheService;

    private AudioHost() {
    }

    static void start() {
        AppState.reset();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        Application app = RuntimeEnvironment.getApplication();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        bindable(AudioCacheService.class, cacheService.onBind(null), null, "quotes.of.buddha.dubapps.AudioCache.action.START");
        audioService = Robolectric.buildService(AudioService.class).create().get();
        bindable(AudioService.class, audioService.onBind(null), null, "quotes.of.buddha.dubapps.audio.action.START",
                "quotes.of.buddha.dubapps.audio.action.PLAY");
        idle();
    }

    /** Binding the service with an intent of one of the actions gives the binder. */
    private static void bindable(Class<?> serviceClass, android.os.IBinder binder, String... actions) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, serviceClass);
        for (String action : actions) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action, null, app, serviceClass), component, binder);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the player's time pass. */
    static void play(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands each intent that the app started a service with to that service, until none is left. */
    static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
            if (intent.getAction() == null && (serviceClass == AudioService.class || serviceClass == AudioCacheService.class)) {
                // Robolectric records a binding as a start too; binding starts nothing.
                continue;
            } else if (serviceClass == AudioService.class) {
                audioService.onStartCommand(intent, 0, 1);
            } else if (serviceClass == AudioCacheService.class) {
                cacheService.onStartCommand(intent, 0, 1);
            } else {
                IntentService service = Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), intent).create().get();
                java.lang.reflect.Method handle = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            }
            idle();
        }
    }
}
