/*
 * Runnable that shows track info for one audio item on the outer screen using only the item's own
 * title and description, with artist, album, year and shoutcast set to empty strings. Dialog 3 is
 * removed before dialog 2 is shown, and every field is assigned before prepareTrackInfo and
 * refreshTrackInfoDialog run.
 */
package quotes.of.buddha.dubapps;

final class Podcast_1586703627_c28b615d9a_TrackInfoFallbackRunnable implements Runnable {
        final Podcast_1586703627_c28b615d9a outer;
        final AudioItem item;

        Podcast_1586703627_c28b615d9a_TrackInfoFallbackRunnable(final Podcast_1586703627_c28b615d9a outer,
                                              final AudioItem item) {
          this.outer = outer;
          this.item = item;
        }

        @Override
        public final void run() {
          // Same steps as the metadata path, but every metadata field is empty and a different
          // analytics label is logged.
          outer.removeDialog(3);
          outer.clearTrackInfo();
          outer.trackInfoTitle = item.title;
          outer.trackInfoArtist = "";
          outer.trackInfoAlbum = "";
          outer.trackInfoYear = "";
          outer.trackInfoShoutcast = "";
          outer.trackInfoDescription = item.description;
          outer.prepareTrackInfo();
          // Set before refreshTrackInfoDialog, the same order the metadata path uses.
          outer.showingTrackInfo = true;
          outer.refreshTrackInfoDialog();
          outer.showDialog(2);
          Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
        }
      }
