/*
 * Sets a text view's text and hides the view when the text is null or empty, so blank fields take
 * no space; a null view is ignored.
 */
package quotes.of.buddha.dubapps;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/** The item binding of the app's lists. */
public class DefaultItemBindingUtils implements ItemBindingUtils {
    @Override
    public void bindText(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
