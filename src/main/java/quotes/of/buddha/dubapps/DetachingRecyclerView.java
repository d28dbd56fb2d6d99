/*
 * RecyclerView that lets go of its adapter whenever it leaves the window.
 */
package quotes.of.buddha.dubapps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    
    public DetachingRecyclerView(Context context) {
        super(context);
    }
    
    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // A null adapter with true removes and recycles the current item views, so neither they
        // nor the adapter stay attached to this view after it detaches.
        this.swapAdapter(null, true);
    }
    
}
