/*
 * Relays playback callbacks for one audio item to the outer screen: status codes -3 and -1 keep
 * the returned HTML in its lastBadHtml field, and a result shows that item's track info with the
 * stats.
 */
package quotes.of.buddha.dubapps;

final class Podcast_1586703627_c28b615d9a_ShowTrackInfoListener implements PlaybackCallbacks.Listener {
          final Podcast_1586703627_c28b615d9a outer;
          final AudioItem item;

          Podcast_1586703627_c28b615d9a_ShowTrackInfoListener(final Podcast_1586703627_c28b615d9a outer,
                                                final AudioItem item) {
            this.outer = outer;
            this.item = item;
          }

          @Override
          public final void onStatus(final String html, final int statusCode) {
            // Any other status code leaves lastBadHtml unchanged.
            if ((statusCode == -3) || (statusCode == -1)) {
              outer.lastBadHtml = html;
            }
          }

          @Override
          public final void onResult(final ListenerStats stats) {
            outer.showTrackInfo(item, stats);
          }
        }
