/*
 * Extends NestedScrollWebView with a check of whether its content can still scroll horizontally in
 * a given direction.
 */
package quotes.of.buddha.dubapps;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView {
    
    public ExtendedWebView(Context context) {
        super(context);
    }
    
    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final boolean canScrollDirection(int direction) {
        int currentScroll = computeHorizontalScrollOffset();
        int scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // A zero range means the content fits the view width, so neither direction can scroll.
        if (scrollRange == 0) return false;
        
        if (direction < 0) {
            return currentScroll > 0;
        }
        // The last pixel counts as the end: with a range of 1000 and an extent of 400 the limit is
        // 600, so offset 599 already returns false.
        return currentScroll < scrollRange - 1;
    }
}
