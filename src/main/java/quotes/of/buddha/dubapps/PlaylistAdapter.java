package quotes.of.buddha.dubapps;

import android.content.Context;

/**
 * The rows of a podcast's episodes: as {@link ItemListeners}, with each episode's state in the
 * audio cache (downloading, downloaded, streaming...) where it has one.
 */
public class PlaylistAdapter extends ItemListeners {
    private AudioCacheApi audioCache;

    public PlaylistAdapter(Context context, AdapterClickListener clickListener, AdapterMenuListener menuListener,
                           Playlist playlist, AudioCacheApi audioCache, int rowLayout) {
        super(context, clickListener, menuListener, playlist, rowLayout);
        this.audioCache = audioCache;
    }

    /** The cache whose states the rows show; null shows none. */
    public void setAudioCache(AudioCacheApi audioCache) {
        this.audioCache = audioCache;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String label = audioCache != null
                ? audioCache.getStatus(playlist.getItem(position).uri).getLabel(holder.itemView.getContext()) : "";
        if (label.length() > 0) {
            holder.status.setText(label);
            holder.status.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** Told of a tap on an episode. */
    public interface AdapterClickListener extends ItemClickListener {
    }

    /** Fills the context menu of an episode. */
    public interface AdapterMenuListener extends ContextMenuListener {
    }
}
