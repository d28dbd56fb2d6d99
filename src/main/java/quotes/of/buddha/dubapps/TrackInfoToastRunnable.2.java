/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * outer screen as the Context.
 */
package quotes.of.buddha.dubapps;

import android.widget.Toast;

final class TrackInfoToastRunnable
	implements Runnable
{
	final Podcast_1609609710_f57094e97c outer;
	
	TrackInfoToastRunnable(Podcast_1609609710_f57094e97c _outer)
	{
		outer = _outer;
	}
	
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast m_toast = Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		m_toast.show();
	}
}
