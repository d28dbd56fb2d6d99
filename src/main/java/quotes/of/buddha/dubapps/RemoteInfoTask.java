/*
 * load points a media metadata retriever at the track's web address. When setting the source
 * throws, the retriever is released and null goes to readTags in its place, so readTags gets
 * either a usable retriever or null, along with the listener.
 */
package quotes.of.buddha.dubapps;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** Reads the tags of a track on the web, given as its address. */
public class RemoteInfoTask extends InfoTask<String> {
    private final Listener listener;

    public RemoteInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void load(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri, new HashMap<String, String>());
        } catch (RuntimeException e) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
        readTags(retriever, listener);
    }
}
