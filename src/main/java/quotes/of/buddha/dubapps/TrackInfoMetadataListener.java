/*
 * Once metadata arrives, fills the track info with the item's title and description plus artist,
 * album and year from the metadata, then binds and refreshes the views, replaces dialog 3 with
 * dialog 2 and logs the event.
 */
package quotes.of.buddha.dubapps;

/**
 * Used to populate and show the TrackInfo dialog box once the track metadata is available.
 */

final class TrackInfoMetadataListener implements TrackInfoListener {

    final AudioItem item;
    final Podcast_1586703678_9b5c7d1268 podcast;

    TrackInfoMetadataListener(final Podcast_1586703678_9b5c7d1268 podcast, final AudioItem item) {

        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackMetadata metadata) {

        podcast.removeDialog(3);
        podcast.resetTrackInfo();
        podcast.trackInfoTitle = item.title;
        // Null metadata leaves artist, album and year blank, which gives the same display as the
        // error runnable.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.artist;
            podcast.trackInfoAlbum = metadata.album;
            podcast.trackInfoYear = metadata.year;
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.bindTrackInfoViews();
        podcast.trackInfoShowing = true;
        podcast.refreshTrackInfoViews();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
