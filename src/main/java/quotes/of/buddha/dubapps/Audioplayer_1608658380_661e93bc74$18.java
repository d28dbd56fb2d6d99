/*
 * Fills the owning player's track-info fields from one AudioItem alone and shows dialog 2: title
 * and description come from the item, while artist, album, year and shoutcast are set empty. It
 * then sets showingTrackInfo and logs an analytics event labelled as an AssetFileDescriptor error.
 */
package quotes.of.buddha.dubapps;

final class Audioplayer_1608658380_661e93bc74$18 implements Runnable
{
	final Audioplayer_1608658380_661e93bc74 owner;
	final AudioItem item;

	Audioplayer_1608658380_661e93bc74$18(final Audioplayer_1608658380_661e93bc74 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Remove the track info dialog
		this.owner.removeDialog(3);
		// Resume
		owner.resumeClocks();
		owner.onTrackInfoFinished();
		// Remove all data from previous metadata lookups
		this.owner.trackInfoTitle = this.item.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = item.description;
		owner.stopClocks();
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
