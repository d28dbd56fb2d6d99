package quotes.of.buddha.dubapps;

/**
 * Shows the track info for an item once its stats have loaded, and remembers the track URI on certain load errors.
 */

final class TrackInfoPlaybackListener implements PlaybackCallbacks.Listener {

    final AudioItem item;
    final Podcast_1586703678_9b5c7d1268 podcast;

    TrackInfoPlaybackListener(final Podcast_1586703678_9b5c7d1268 podcast, final AudioItem item) {

        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onLoadFailed(final String trackUri, final int errorCode) {

        // Only codes -3 and -1 record the URI. Other codes leave lastInvalidTrackInfo as it was.
        if (errorCode == -3 || errorCode == -1) {
            podcast.lastInvalidTrackInfo = trackUri;
        }
    }

    @Override
    public final void onLoadComplete(ListenerStats listenerStats) {

        // Called with whatever stats were loaded. Shown only on completion, never on failure.
        podcast.showTrackInfo(item, listenerStats);
    }
}
