package quotes.of.buddha.dubapps;

import android.databinding.ViewDataBinding;

/** A screen whose adapter binds its items through the screen. */
public interface ItemBindingHost {
    /** The item binding as the screen's own binding class. */
    ViewDataBinding getBinding(ViewDataBinding viewDataBinding);

    ItemBindingUtils getItemBindingUtils();
}
