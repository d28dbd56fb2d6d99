/*
 * Removes dialog 3 on the owning player and shows a long toast with the unable_to_get_track_info
 * string, changing no other player state.
 */
package quotes.of.buddha.dubapps;

import android.widget.Toast;

final class Audioplayer_1608658380_661e93bc74$19 implements Runnable
{
	final Audioplayer_1608658380_661e93bc74 owner;

	Audioplayer_1608658380_661e93bc74$19(final Audioplayer_1608658380_661e93bc74 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Remove the track info dialog
		this.owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
