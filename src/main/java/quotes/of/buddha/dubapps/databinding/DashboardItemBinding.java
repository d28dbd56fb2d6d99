/*
 * Inflates the dashboard_item layout and looks up its card, image and title views once, in the
 * constructor, so holders read the fields directly. The constructor is private, so inflate is the
 * only way to get a binding, and attachToParent is passed straight to the inflater.
 */
package quotes.of.buddha.dubapps.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import quotes.of.buddha.dubapps.R;

/** The data binding of the layout {@code dashboard_item}: a dashboard tile. */
public class DashboardItemBinding extends ViewDataBinding {
    public final View itemCard;
    public final ImageView itemImage;
    public final TextView itemTitle;

    private DashboardItemBinding(View root) {
        super(root);
        itemCard = root.findViewById(R.id.item_card);
        itemImage = (ImageView) root.findViewById(R.id.item_image);
        itemTitle = (TextView) root.findViewById(R.id.item_title);
    }

    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new DashboardItemBinding(inflater.inflate(R.layout.dashboard_item, parent, attachToParent));
    }
}
