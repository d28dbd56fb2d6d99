package quotes.of.buddha.dubapps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of an audio screen's playlist, in the row layout the screen names: each with its
 * track's title and description, the track being played marked with its play state. A tap and a
 * long press go to the screen's listeners with the row's position.
 */
public class ItemListeners extends RecyclerView.Adapter<ItemListeners.RowHolder> {
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final int rowLayout;
    protected Playlist playlist;

    public ItemListeners(Context context, ItemClickListener clickListener, ContextMenuListener menuListener,
                         Playlist playlist, int rowLayout) {
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The AudioItem of the row; null for a position outside the list. */
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                menuListener.onCreateItemContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title.length() > 0 ? item.title : item.uri);
        holder.subtitle.setText(item.description);
        holder.subtitle.setVisibility(item.description.length() > 0 ? View.VISIBLE : View.GONE);
        boolean current = playlist.isCurrentIndex(position) && playlist.state != AudioService.PlaybackState.Stopped;
        holder.itemView.setActivated(current);
        holder.status.setText(current ? stateLabel(holder.itemView.getContext(), playlist.state) : "");
        holder.status.setVisibility(holder.status.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private static String stateLabel(Context context, AudioService.PlaybackState state) {
        switch (state) {
            case Preparing:
                return context.getString(R.string.buffering);
            case Playing:
                return context.getString(R.string.status_playing);
            case Paused:
                return context.getString(R.string.status_paused);
            default:
                return "";
        }
    }

    /** Told of a tap on a row. */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /** Fills the context menu of a row; its items carry the row's position as their id. */
    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView status;

        RowHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.row_title);
            subtitle = (TextView) view.findViewById(R.id.row_subtitle);
            status = (TextView) view.findViewById(R.id.row_status);
        }
    }
}
