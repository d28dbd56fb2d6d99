package quotes.of.buddha.dubapps;

import android.widget.TextView;

/** Puts item data into the views of a list item. */
public interface ItemBindingUtils {
    /** Shows the text in the view, or hides the view when there is none. */
    void bindText(TextView view, CharSequence text);
}
