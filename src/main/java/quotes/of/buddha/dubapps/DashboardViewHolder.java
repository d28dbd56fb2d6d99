package quotes.of.buddha.dubapps;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/** A dashboard tile, with the binding of its views. */
public class DashboardViewHolder extends RecyclerView.ViewHolder {
    public final ViewDataBinding binding;

    public DashboardViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
