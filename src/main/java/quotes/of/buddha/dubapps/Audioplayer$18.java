/*
 * Shows track info for one AudioItem without any metadata. It closes dialog 3, takes only the
 * title and description from the item and blanks the other info fields. Then it shows dialog 2 and
 * logs an analytics event tagged as an AssetFileDescriptor error.
 */
package quotes.of.buddha.dubapps;

final class Audioplayer$18 implements Runnable {
    final Audioplayer audioPlayer;
    final AudioItem item;

    Audioplayer$18(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioPlayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audioPlayer.removeDialog(3);
        Audioplayer.access$5400(this.audioPlayer);
        Audioplayer.access$5600(this.audioPlayer);
        this.audioPlayer.infoTitle = this.item.title;//title
        // Blanking these fields keeps values from an earlier track out of the dialog.
        this.audioPlayer.infoArtist = "";
        this.audioPlayer.infoAlbum = "";
        this.audioPlayer.infoGenre = "";
        this.audioPlayer.infoComment = "";
        this.audioPlayer.infoDescription = this.item.description;//description
        Audioplayer.access$5100(this.audioPlayer);
        this.audioPlayer.trackInfoVisible = true;
        this.audioPlayer.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
