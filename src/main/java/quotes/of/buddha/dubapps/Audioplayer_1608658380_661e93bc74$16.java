/*
 * Playback listener bound to one player and one AudioItem: for error codes -3 and -1 only, it
 * stores the file prefix in the player's lastInvalidHtml, and on completion it hands the stats
 * with its item to the player.
 */
package quotes.of.buddha.dubapps;

final class Audioplayer_1608658380_661e93bc74$16 implements PlaybackCallbacks.Listener
{
	final Audioplayer_1608658380_661e93bc74 owner;
	final AudioItem item;

	Audioplayer_1608658380_661e93bc74$16(final Audioplayer_1608658380_661e93bc74 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onError(final String filePrefix, final int error)
	{
		if ((error == -3) || (error == -1))
		{
			owner.lastInvalidHtml = filePrefix;
		}
	}

	@Override
	public final void onComplete(final ListenerStats listener)
	{
		this.owner.handleListenerStats(this.item, listener);
	}
}
