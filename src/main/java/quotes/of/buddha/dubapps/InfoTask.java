package quotes.of.buddha.dubapps;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/** Looks up what there is to know of a track, off the main thread. */
public abstract class InfoTask<Params> extends AsyncTask<Params, Void, Void> {

    /** Looks the track up, and tells the task's listener unless the task was cancelled. */
    protected abstract void load(Params source);

    @Override
    @SafeVarargs
    protected final Void doInBackground(Params... sources) {
        load(sources[0]);
        return null;
    }

    /**
     * Reads the tags of the track that the retriever was pointed at and tells the listener the
     * title, artist, album and year ("" for each it lacks). A retriever that could not be pointed
     * at the track (null) gives none of them: all four are null.
     */
    protected void readTags(MediaMetadataRetriever retriever, Listener listener) {
        String[] tags = new String[4];
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR};
        if (retriever != null) {
            for (int i = 0; i < keys.length; i++) {
                String value = retriever.extractMetadata(keys[i]);
                tags[i] = value != null ? value : "";
            }
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing left to free.
            }
        }
        if (!isCancelled()) {
            listener.onTrackInfoLoaded(tags[0], tags[1], tags[2], tags[3]);
        }
    }

    /** Told of a track's tags, all null when the track can't be read; called off the main thread. */
    public interface Listener {
        void onTrackInfoLoaded(String title, String artist, String album, String year);
    }
}
