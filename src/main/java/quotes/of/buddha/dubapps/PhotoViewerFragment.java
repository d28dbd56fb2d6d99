/*
 * Shows one photo page whose settings travel in the fragment's arguments bundle, so they outlive
 * the fragment being recreated, while the bitmap cache is handed over in a field that recreation
 * loses. newInstance fills both. onCreateView builds the page from the arguments and asks the
 * cache for the bitmap, passing a ThumbnailLoadTask for when the cache lacks it. setCaptionVisible
 * records the new caption state in the arguments, so a view built later follows it, and changes
 * the caption view only while that view exists.
 */
package quotes.of.buddha.dubapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A page of the gallery's pager: one photo of the assets with its title, and its caption when
 * captions are shown. A long press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    private BitmapCache cache;
    private View captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, BitmapCache cache) {
        Bundle arguments = new Bundle();
        arguments.putString(PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle arguments = getArguments();
        String path = arguments.getString(PATH);

        ((TextView) view.findViewById(R.id.photo_title)).setText(arguments.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(arguments.getString(CAPTION));
        captionView = view.findViewById(R.id.photo_caption);
        captionView.setVisibility(arguments.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        registerForContextMenu(photo);
        if (cache == null) {
            // A page that the pager recreates comes without the cache.
            cache = BitmapCache.getInstance(getActivity());
        }
        // The tag holds the path while the photo waits for a load; when the cache returns a
        // drawable at once, it is shown straight away and the tag is cleared.
        photo.setTag(path);
        BitmapDrawable drawable = cache.getBitmap(path, new ThumbnailLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the field cleared, a later setCaptionVisible only records the state for the next
        // view.
        captionView = null;
    }

    /** Shows or hides the caption, fading it when animate is set. */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // The state is stored before the null check, so a page without a view still shows the
        // right caption once onCreateView runs.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (captionView == null) {
            return;
        }
        final View view = captionView;
        // Cancelling and resetting alpha first lets a new call override a fade that is still
        // running.
        view.animate().cancel();
        view.setAlpha(1f);
        // During a fade-out the caption stays VISIBLE so the fade can be seen; without animation,
        // hiding is immediate.
        view.setVisibility(visible || animate ? View.VISIBLE : View.GONE);
        if (animate) {
            view.setAlpha(visible ? 0f : 1f);
            // For example, hiding with animation fades alpha from 1 to 0 and then sets GONE.
            // Showing passes a null listener, which also drops a hide listener left by an earlier
            // fade-out.
            view.animate().alpha(visible ? 1f : 0f).setListener(visible ? null : new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            }).start();
        }
    }
}
