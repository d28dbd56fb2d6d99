package quotes.of.buddha.dubapps;

import android.content.Context;

/**
 * The rows of a podcast's episodes: as {@link ItemListeners}, with each episode's state in the
 * audio cache (downloading, downloaded, playing...) and its download progress where it has one.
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
        if (audioCache != null && holder.status.getText().length() == 0) {
            CacheItem.CacheState state = audioCache.getStatus(playlist.getItem(position).uri);
            holder.status.setText(state.getLabel(holder.itemView.getContext()));
            holder.status.setVisibility(holder.status.getText().length() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /** Told of a tap on an episode. */
    public interface AdapterClickListener extends ItemClickListener {
    }

    /** Fills the context menu of an episode. */
    public interface AdapterMenuListener extends ContextMenuListener {
    }
}
