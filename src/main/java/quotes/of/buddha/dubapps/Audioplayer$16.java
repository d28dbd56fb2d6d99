/*
 * Listens to an AudioRequest for one AudioItem. When the status code is -3 or -1 it stores the
 * reported key in the player's errorKey, and it ignores all other codes. It passes each result,
 * together with the item, to Audioplayer.access$3300.
 */
package quotes.of.buddha.dubapps;

final class Audioplayer$16 implements AudioRequest.Listener {
    final Audioplayer audioPlayer;
    final AudioItem item;

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioPlayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onStatus(String key, int keyCode) {
        if (keyCode == -3 || keyCode == -1) {
            this.audioPlayer.errorKey = key;
        }
    }

    @Override
    public final void onResult(ListenerStats stats) {
        Audioplayer.access$3300(this.audioPlayer, this.item, stats);
    }
}
