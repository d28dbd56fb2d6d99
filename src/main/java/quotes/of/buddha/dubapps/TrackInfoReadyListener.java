/*
 * Fills the outer screen's track-info fields from the received metadata plus the item's title and
 * description, then replaces dialog 3 with dialog 2 and records an analytics event.
 */
package quotes.of.buddha.dubapps;

final class TrackInfoReadyListener
	implements TrackInfoListener
{
	final Podcast_1609609710_f57094e97c outer;
	final AudioItem item;
	
	TrackInfoReadyListener(Podcast_1609609710_f57094e97c _outer, AudioItem _i)
	{
		outer = _outer;
		item = _i;
	}

	@Override
	public final void onTrackInfo(TrackMetadata metadata)
	{
		outer.removeDialog(3);
		outer.clearTrackInfo();

		outer.trackInfoTitle = item.title;
		// Null metadata leaves artist, album and year as empty strings rather than null, so the
		// dialog layout always has text to show.
		if (metadata != null)
		{
			outer.trackInfoArtist = metadata.artist;
			outer.trackInfoAlbum = metadata.album;
			outer.trackInfoYear = metadata.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.showWebBrowserLink();
		outer.trackInfoShowing = true;

		outer.getTrackInfoLayout();
		outer.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
