/*
 * When the track's metadata cannot be read, shows the track-info dialog with only the item's title
 * and description, leaving artist, album, year and stream fields empty. It swaps dialog 3 for
 * dialog 2 and records an analytics event marked as this error fallback.
 */
package quotes.of.buddha.dubapps;

final class TrackInfoFallbackRunnable
	implements Runnable
{
	final Podcast_1609609710_f57094e97c outer;
	final AudioItem item;
	
	TrackInfoFallbackRunnable(Podcast_1609609710_f57094e97c _outer, AudioItem _i)
	{
		outer = _outer;
		item = _i;
	}
	
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.showWebBrowserLink();
		outer.trackInfoShowing = true;
		outer.getTrackInfoLayout();
		outer.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
