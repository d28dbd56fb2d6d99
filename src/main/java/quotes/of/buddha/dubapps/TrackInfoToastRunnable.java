package quotes.of.buddha.dubapps;

import android.widget.Toast;

/**
 * Executed to display a toast message saying track info is unavailable.
 */

final class TrackInfoToastRunnable implements Runnable {

    final Podcast_1586703678_9b5c7d1268 podcast;

    TrackInfoToastRunnable(final Podcast_1586703678_9b5c7d1268 podcast) {

        this.podcast = podcast;
    }

    @Override
    public final void run() {

        // Dialog 3 is removed before the toast, as every track-info path does.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
