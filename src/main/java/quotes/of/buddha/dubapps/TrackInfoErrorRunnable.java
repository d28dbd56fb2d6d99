/*
 * Fills the track info with only the item's own title and description, blanks artist, album, year
 * and the Shoutcast field, then binds and refreshes the views, replaces dialog 3 with dialog 2 and
 * logs an analytics event for this error path.
 */
package quotes.of.buddha.dubapps;

/**
 * Executed to show the TrackInfo dialog box with only the item's own title and description.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final AudioItem item;
    final Podcast_1586703678_9b5c7d1268 podcast;

    TrackInfoErrorRunnable(final Podcast_1586703678_9b5c7d1268 podcast, final AudioItem item) {

        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {

        podcast.removeDialog(3);
        podcast.resetTrackInfo();
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.bindTrackInfoViews();
        podcast.trackInfoShowing = true;
        podcast.refreshTrackInfoViews();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
