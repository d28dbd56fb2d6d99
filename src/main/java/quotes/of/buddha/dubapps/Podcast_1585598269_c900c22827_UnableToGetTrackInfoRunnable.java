/*
 * Runnable that removes the outer screen's dialog 3 and shows a long toast saying track info could
 * not be obtained, using outer as the toast's context.
 */
package quotes.of.buddha.dubapps;

import android.widget.Toast;

final class Podcast_1585598269_c900c22827_UnableToGetTrackInfoRunnable implements Runnable {
        final Podcast_1585598269_c900c22827 outer;

        Podcast_1585598269_c900c22827_UnableToGetTrackInfoRunnable(final Podcast_1585598269_c900c22827 outer) {
          this.outer = outer;
        }

        @Override
        public final void run() {
          outer.removeDialog(3);
          Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
      }
