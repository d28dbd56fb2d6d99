package quotes.of.buddha.dubapps;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

    @Override
    public final void a(f_2 settings) {

        // ARGB_8888 uses four bytes per pixel, so a 1000x1000 image takes about 4 MB.
        settings.g = DecodeFormat.PREFER_ARGB_8888;

    }

}
