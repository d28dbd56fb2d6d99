package quotes.of.buddha.dubapps;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Reads the tags of a bundled track, given as its asset's file descriptor. */
public class AssetInfoTask extends InfoTask<AssetFileDescriptor> {
    private final Listener listener;

    public AssetInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void load(AssetFileDescriptor descriptor) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        } catch (RuntimeException e) {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing more can be freed.
            }
            retriever = null;
        } finally {
            try {
                descriptor.close();
            } catch (IOException e) {
                // The descriptor was read already.
            }
        }
        readTags(retriever, listener);
    }
}
