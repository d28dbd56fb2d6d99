/*
 * Listener that fills the outer screen's track-info fields for one audio item from the metadata it
 * receives, then removes dialog 3, shows dialog 2 and logs the event. The title and description
 * always come from the item itself; only artist, album and year come from the metadata.
 */
package quotes.of.buddha.dubapps;

final class Podcast_1586703627_c28b615d9a_TrackInfoMetadataListener implements TrackInfoListener {
              final Podcast_1586703627_c28b615d9a outer;
              final AudioItem item;

              Podcast_1586703627_c28b615d9a_TrackInfoMetadataListener(final Podcast_1586703627_c28b615d9a outer,
                                                    final AudioItem item) {
                this.outer = outer;
                this.item = item;
              }

              @Override
              public final void onMetadata(final TrackMetadata metadata) {
                outer.removeDialog(3);
                outer.clearTrackInfo();
                outer.trackInfoTitle = item.title;
                // A null metadata object still shows the dialog, with artist, album and year as
                // empty strings.
                if (metadata != null) {
                  outer.trackInfoArtist = metadata.artist;
                  outer.trackInfoAlbum = metadata.album;
                  outer.trackInfoYear = metadata.year;
                } else {
                  outer.trackInfoArtist = "";
                  outer.trackInfoAlbum = "";
                  outer.trackInfoYear = "";
                }
                // Shoutcast is empty on this path whatever the metadata holds.
                outer.trackInfoShoutcast = "";
                outer.trackInfoDescription = item.description;
                outer.prepareTrackInfo();
                outer.showingTrackInfo = true;
                outer.refreshTrackInfoDialog();
                outer.showDialog(2);
                Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
              }
            }
