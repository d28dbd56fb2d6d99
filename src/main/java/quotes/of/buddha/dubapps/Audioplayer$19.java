/*
 * Closes dialog 3 and shows a long toast saying track info could not be retrieved, using the
 * player as the context.
 */
package quotes.of.buddha.dubapps;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
    final Audioplayer audioPlayer;

    Audioplayer$19(Audioplayer audioplayer) {
        this.audioPlayer = audioplayer;
    }

    @Override
    public final void run() {
        this.audioPlayer.removeDialog(3);
        Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
