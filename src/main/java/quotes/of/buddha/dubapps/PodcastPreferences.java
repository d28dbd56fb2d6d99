/*
 * Holds the audio settings screen and the static lookup that turns the streaming switch into a
 * PlayMode. getPlayMode reads the app's default shared preferences. That is where
 * PreferenceFragmentCompat stores values unless told otherwise. The activity hosts
 * SettingsFragment, which inflates the settings list from R.xml.podcast_preferences.
 */
package quotes.of.buddha.dubapps;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

/** The settings of the audio screens: whether remote episodes are streamed or downloaded first. */
public class PodcastPreferences extends AndromoActivity {
    static final String STREAM_KEY = "stream_episodes";

    /** The play mode the settings give: STREAM unless streaming is switched off. */
    public static PlayMode getPlayMode(Context context) {
        // A missing key counts as true, so before the user changes anything episodes stream; only
        // a stored false gives DOWNLOAD.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(STREAM_KEY, true)
                ? PlayMode.STREAM : PlayMode.DOWNLOAD;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.preferences_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.preferences_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Preferences";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.preferences_title);
        // After recreation the fragment manager restores the settings fragment itself, so it is
        // added only when the activity is first created.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preferences, new SettingsFragment())
                    .commit();
        }
    }

    /** The settings list, from {@code R.xml.podcast_preferences}. */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.podcast_preferences, rootKey);
        }
    }
}
