package quotes.of.buddha.dubapps;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The pager of the gallery's photos. */
public class PhotoViewPager extends ViewPager {
    /** The view of the page that holds the current touch; a newly selected page clears it. */
    public View d;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
