/*
 * Fills the Audioplayer's track-info fields when metadata arrives for one AudioItem, then opens
 * the info dialog. Title and description always come from the item. Artist, album and genre come
 * from the metadata, and the comment is always cleared. Before filling the fields it closes dialog
 * 3; afterwards it shows dialog 2 and logs an analytics event.
 */
package quotes.of.buddha.dubapps;

final class Audioplayer$17 implements TrackInfoListener {
    final Audioplayer audioPlayer;
    final AudioItem item;

    Audioplayer$17(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioPlayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackMetadata result) {
        this.audioPlayer.removeDialog(3);
        Audioplayer.access$5400(this.audioPlayer);
        this.audioPlayer.infoTitle = this.item.title;//title
        // A null result still opens the dialog, with blank fields instead of values left over from
        // an earlier track.
        if (result != null) {
            this.audioPlayer.infoArtist = result.artist;
            this.audioPlayer.infoAlbum = result.album;
            this.audioPlayer.infoGenre = result.genre;
        } else {
            this.audioPlayer.infoArtist = "";
            this.audioPlayer.infoAlbum = "";
            this.audioPlayer.infoGenre = "";
        }
        this.audioPlayer.infoComment = "";
        this.audioPlayer.infoDescription = this.item.description;//description
        Audioplayer.access$5100(this.audioPlayer);
        this.audioPlayer.trackInfoVisible = true;
        Audioplayer.access$5600(this.audioPlayer);
        this.audioPlayer.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
