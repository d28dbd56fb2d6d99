package quotes.of.buddha.dubapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads a photo of the assets off the main thread, at about the size of its image view (its
 * layout size, or the screen's when that isn't fixed), keeps it in the {@link BitmapCache} and
 * shows it, if the view still waits for this photo: its tag is the asset path until then.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    final int targetSize;
    private final WeakReference<ImageView> target;
    private final String assetPath;
    private final Context context;

    public ThumbnailLoadTask(ImageView target, String assetPath) {
        this.target = new WeakReference<ImageView>(target);
        this.assetPath = assetPath;
        this.context = target.getContext().getApplicationContext();
        ViewGroup.LayoutParams params = target.getLayoutParams();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        targetSize = (params != null && params.width > 0 && params.height > 0)
                ? Math.max(params.width, params.height)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected BitmapDrawable doInBackground(Void... nothing) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            // The largest power-of-two reduction that keeps the photo at least the target size.
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= targetSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        BitmapCache.getInstance(context).put(assetPath, targetSize, drawable);
        ImageView view = target.get();
        if (view != null && assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
