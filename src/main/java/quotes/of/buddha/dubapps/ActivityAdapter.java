package quotes.of.buddha.dubapps;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.Date;

/**
 * The items of a feed screen, from the cursor of the feed's items: each with its title, summary
 * and date, its picture when the screen shows media, and a share button. A tap or a share is told
 * to the listener with the cursor moved to the item.
 */
public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ItemHolder> {
    private final ItemBindingUtils bindingUtils;
    private final ItemClickListener clickListener;
    private final ItemShareListener shareListener;
    private final boolean mediaSupport;
    private final float aspectRatio;
    private Cursor cursor;

    /**
     * @param host          the feed screen, which binds the items' views
     * @param mediaSupport  whether items show their picture
     * @param aspect        the pictures' "width:height"
     */
    public ActivityAdapter(Context host, ItemClickListener clickListener, ItemShareListener shareListener,
                           boolean mediaSupport, String aspect) {
        this.bindingUtils = ((AndromoRecyclerActivity) host).getItemBindingUtils();
        this.clickListener = clickListener;
        this.shareListener = shareListener;
        this.mediaSupport = mediaSupport;
        String[] sides = aspect.split(":");
        this.aspectRatio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
    }

    /** Shows the items of the cursor, or none for null. */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item, parent, false);
        final ItemHolder holder = new ItemHolder(view);
        if (parent.getWidth() > 0) {
            holder.image.getLayoutParams().height = Math.round(parent.getWidth() / aspectRatio);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && cursor.moveToPosition(position)) {
                    clickListener.onItemClick(cursor, position);
                }
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && cursor.moveToPosition(position)) {
                    shareListener.onItemShare(cursor, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        cursor.moveToPosition(position);
        bindingUtils.bindText(holder.title, column("title"));
        String summary = column("summary");
        bindingUtils.bindText(holder.summary, TextUtils.isEmpty(summary) ? column("description") : summary);
        Date date = DateParser.parse(column("pubdate"));
        bindingUtils.bindText(holder.date, date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : null);

        String picture = column("thumb");
        if (mediaSupport && !TextUtils.isEmpty(picture)) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image.getContext()).load(picture).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    private String column(String name) {
        int index = cursor.getColumnIndex(name);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /** Told of a tap on an item; the cursor stands on it. */
    public interface ItemClickListener {
        void onItemClick(Cursor cursor, int position);
    }

    /** Told of the share of an item; the cursor stands on it. */
    public interface ItemShareListener {
        void onItemShare(Cursor cursor, int position);
    }

    static final class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView summary;
        final TextView date;
        final View share;

        ItemHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
            title = (TextView) view.findViewById(R.id.item_title);
            summary = (TextView) view.findViewById(R.id.item_summary);
            date = (TextView) view.findViewById(R.id.item_date);
            share = view.findViewById(R.id.item_share);
        }
    }
}
