package quotes.of.buddha.dubapps.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start (not a test): runs {@link LaunchSession} under Robolectric, the app's host here,
 * and ends the JVM, which Robolectric's main thread would otherwise keep alive.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
