package quotes.of.buddha.dubapps;

final class Audioplayer_1608658380_661e93bc74$17 implements TrackInfoListener
{
	final Audioplayer_1608658380_661e93bc74 owner;
	final AudioItem item;

	Audioplayer_1608658380_661e93bc74$17(final Audioplayer_1608658380_661e93bc74 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(final TrackMetadata trackMetadata)
	{
		// Remove the track info dialog
		this.owner.removeDialog(3);
		// Resume
		owner.resumeClocks();
		// Remove all data from previous metadata lookups
		this.owner.trackInfoTitle = item.title;
		// Null metadata blanks artist, album and year so values from an earlier track are not
		// shown.
		if (trackMetadata != null)
		{
			this.owner.trackInfoArtist = trackMetadata.artist;
			this.owner.trackInfoAlbum = trackMetadata.album;
			this.owner.trackInfoYear = trackMetadata.year;
		}
		else
		{
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		// Shoutcast is always cleared. Title and description always come from the item, never from
		// the metadata.
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = item.description;
		// Track info has been gathered - so we can now show it...
		owner.stopClocks();
		// The flag is set before the dialog is shown.
		this.owner.showingTrackInfo = true;
		owner.onTrackInfoFinished();
		owner.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
