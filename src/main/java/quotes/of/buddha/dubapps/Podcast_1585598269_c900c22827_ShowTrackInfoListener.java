/*
 * Relays playback callbacks for one audio item to the outer screen: status codes -3 and -1 keep
 * the returned HTML as its last bad track-info page, and a result shows that item's track info
 * with the stats.
 */
package quotes.of.buddha.dubapps;

final class Podcast_1585598269_c900c22827_ShowTrackInfoListener implements PlaybackCallbacks.Listener {
          final Podcast_1585598269_c900c22827 outer;
          final AudioItem item;

          Podcast_1585598269_c900c22827_ShowTrackInfoListener(final Podcast_1585598269_c900c22827 outer,
                                                final AudioItem item) {
            this.outer = outer;
            this.item = item;
          }

          @Override
          public final void onStatus(final String html, final int statusCode) {
            // Any other status code leaves lastBadTrackInfoHtml unchanged.
            if ((statusCode == -3) || (statusCode == -1)) {
              outer.lastBadTrackInfoHtml = html;
            }
          }

          @Override
          public final void onResult(final ListenerStats stats) {
            outer.showTrackInfo(item, stats);
          }
        }
