package quotes.of.buddha.dubapps;

import android.view.View;

/** Told of a tap on a dashboard tile. */
public interface ItemClickListener {
    void onItemClick(View view, DashboardViewHolder dashboardViewHolder);
}
