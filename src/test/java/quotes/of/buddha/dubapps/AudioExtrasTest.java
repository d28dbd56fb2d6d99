/*
 * Checks two audio extras under Robolectric. The ringtone service, given a track, its asset folder
 * and a ringtone type, must broadcast success and leave the system ringtone setting pointing at
 * content byte-identical to the bundled asset. Clicking the stream checkbox on the podcast
 * preferences screen must switch the play mode from STREAM to DOWNLOAD. AppState.reset runs before
 * each test, as AudioHost.start also does for the player tests.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioExtrasTest {

    @Before
    public void reset() {
        AppState.reset();
    }

    @Test
    public void theRingtoneServiceMakesATrackTheRingtone() throws Exception {
        // The recorder is set up before the service runs so its broadcast is caught, and both
        // actions are listened for so the assertion below can tell the success broadcast from the
        // error one.
        List<Intent> broadcasts = DownloadsTest.record("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET",
                "quotes.of.buddha.dubapps.SetRingtoneService.ERROR");
        // The track is a FILE item named chant1.wav; the service must find it under the
        // AUDIO_FOLDER extra, as the asset path in the final assertion shows.
        AudioItem track = new AudioItem("chant1.wav", "First chant", "", AudioItem.Type.FILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class)
                .putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_ITEM", track)
                .putExtra("quotes.of.buddha.dubapps.SetRingtoneService.AUDIO_FOLDER", "Audioplayer_1608658380_661e93bc74")
                .putExtra("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // create() alone does not deliver the intent, so onHandleIntent is called directly;
        // AudioHost.idle then runs queued main-looper work before the broadcast is checked.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        AudioHost.idle();

        assertEquals("quotes.of.buddha.dubapps.SetRingtoneService.RINGTONE_SET", broadcasts.get(0).getAction());
        // The setting holds a URI string; reading through it and comparing its bytes with the
        // asset proves the sound itself was stored, not just that some URI was written.
        Uri ringtone = Uri.parse(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE));
        assertArrayEquals(GalleryTest.read(RuntimeEnvironment.getApplication().getAssets().open("Audioplayer_1608658380_661e93bc74/chant1.wav")),
                GalleryTest.read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(ringtone)));
    }

    @Test
    public void thePreferencesScreenChangesThePlayMode() {
        // setup() takes the activity to its resumed state so the preference fragment is attached;
        // before any change the mode is STREAM.
        Activity preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(preferences));
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((PodcastPreferences) preferences)
                .getSupportFragmentManager().findFragmentById(R.id.preferences);
        CustomCheckboxPreference stream = (CustomCheckboxPreference) fragment.findPreference(PodcastPreferences.STREAM_KEY);
        // Unchecking the stream box selects DOWNLOAD, and the box is expected to read unchecked
        // afterwards.
        stream.performClick();
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(preferences));
        assertTrue(!stream.isChecked());
    }
}
