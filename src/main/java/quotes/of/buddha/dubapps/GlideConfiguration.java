/*
 * Configures Glide to prefer decoding images as full-colour ARGB_8888 bitmaps; it registers no
 * extra components.
 */
package quotes.of.buddha.dubapps;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder settings) {

        settings.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

}
