/*
 * Forwards a successful result for its item to the outer screen's onServiceShowTrackInfo. On an
 * error with code -3 or -1 it stores the failing source in lastInvalidTrackInfo, and ignores every
 * other code.
 */
package quotes.of.buddha.dubapps;

final class TrackInfoLoadListener
	implements PlaybackCallbacks.Listener
{
	final Podcast_1609609710_f57094e97c outer;
	final AudioItem item;
	
	TrackInfoLoadListener(Podcast_1609609710_f57094e97c _outer, AudioItem _i)
	{
		outer = _outer;
		item = _i;
	}
	
	@Override
	public final void onError(String source, int causeOfFailure)
	{
		if (causeOfFailure == -3 ||
			causeOfFailure == -1)
		{
			outer.lastInvalidTrackInfo = source;
		}
	}
	@Override
	public final void onResult(ListenerStats stats)
	{
		outer.onServiceShowTrackInfo(item, stats);
	}
}
