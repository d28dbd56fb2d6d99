/*
 * Builds the dashboard grid's tiles. The constructor reads the titles and turns the aspect string
 * into a width-to-height ratio; onCreateViewHolder sizes each new tile from the grid's width and
 * wires its tap; onBindViewHolder writes the title through the host's binding utilities. Item ids
 * are positions, so they stay stable only while the titles array is unchanged.
 */
package quotes.of.buddha.dubapps;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quotes.of.buddha.dubapps.databinding.DashboardItemBinding;

/**
 * The dashboard's tiles: one per entry of {@code R.array.activity_000_titles}, in that order, so
 * a tile's adapter position is its index in the dashboard's arrays. Tiles keep the given aspect
 * ("width:height") and hand taps to the click listener.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardViewHolder> {
    private final ItemBindingHost host;
    private final ItemClickListener clickListener;
    private final String[] titles;
    private final float aspectRatio;

    public DashboardAdapter(Context host, ItemClickListener clickListener, String aspect) {
        // The context must also be an ItemBindingHost, or this cast throws ClassCastException.
        this.host = (ItemBindingHost) host;
        this.clickListener = clickListener;
        this.titles = host.getResources().getStringArray(R.array.activity_000_titles);
        String[] sides = aspect.split(":");
        // For "4:3" the ratio is 4 / 3 ≈ 1.333. A string without a colon, or with parts that
        // aren't numbers, throws here.
        this.aspectRatio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
        setHasStableIds(true);
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DashboardItemBinding binding = DashboardItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) parent).getLayoutManager();
        // Before the first layout the parent reports a width of 0, and the tile keeps the height
        // its layout gives it.
        if (parent.getWidth() > 0 && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // Every tile is sized by the span of position 0. For a 900 px parent with span size 1
            // of 3, the tile is 300 px wide and round(300 / 1.333) = 225 px high.
            int tileWidth = parent.getWidth() * grid.getSpanSizeLookup().getSpanSize(0) / grid.getSpanCount();
            binding.getRoot().getLayoutParams().height = Math.round(tileWidth / aspectRatio);
        }

        final DashboardViewHolder holder = new DashboardViewHolder(binding);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that lands while the tile is being removed, or before it is laid out, has
                // no position and is dropped.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(view, holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position) {
        DashboardItemBinding binding = (DashboardItemBinding) host.getBinding(holder.binding);
        host.getItemBindingUtils().bindText(binding.itemTitle, titles[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
