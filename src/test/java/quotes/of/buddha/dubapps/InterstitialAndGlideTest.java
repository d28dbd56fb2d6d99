/*
 * Checks two app-wide set-ups. AdLoader.runWithInterstitial must run its action at once when no
 * interstitial ad has loaded, leaving its private static interstitial on the "admob" network and
 * not loaded. Glide, built from the module the manifest declares, must decode with
 * PREFER_ARGB_8888. Both checks read private fields by reflection.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndGlideTest {

    @Test
    public void anActionAfterTheInterstitialRunsAtOnceAsNoAdLoads() throws Exception {
        Activity dashboard = DashboardTest.launchDashboard();
        Intent next = new Intent(dashboard, PodcastPreferences.class);
        AdLoader.runWithInterstitial(dashboard, new ActivityLauncher(dashboard, next));
        // The activity starts inside the call itself, before the looper is idled.
        assertEquals(next, shadowOf(dashboard).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        // interstitial is a static field, which is why get is passed null.
        Field field = AdLoader.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        InterstitialHelperBase interstitial = (InterstitialHelperBase) field.get(null);
        assertEquals("admob", interstitial.getNetworkName());
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void glideIsBuiltFromTheManifestsModuleWithArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // The lookup works only while Glide keeps a private field by this name.
        Field field = Glide.class.getDeclaredField("decodeFormat");
        field.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, field.get(glide));
    }
}
