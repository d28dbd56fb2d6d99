package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads the app's ads into the screens. A screen's ad slot is its {@code contentAdLayout}; it
 * shows only once an ad has loaded, and is hidden when none comes.
 */
public final class AdLoader {
    private static InterstitialHelperBase interstitial;

    private AdLoader() {
    }

    /**
     * Shows the loaded interstitial ad over the activity, if there is one, and runs the action,
     * which goes on beneath the ad. The next ad is loaded for later.
     */
    public static void runWithInterstitial(Activity activity, Runnable action) {
        if (interstitial == null) {
            interstitial = new AdMobInterstitial(activity.getString(R.string.admob_interstitial_ad_unit_id));
        }
        if (!interstitial.showAd(activity) && !interstitial.isLoaded()) {
            interstitial.load(activity);
        }
        action.run();
    }

    /** Lets a screen that comes back load the next interstitial ad when none is loaded. */
    public static void refresh() {
        if (interstitial != null) {
            interstitial.checkBeforeLoading();
        }
    }

    /**
     * Loads an ad into the layout. A slot that already holds an ad keeps it unless reload is set.
     */
    public static void loadAd(Activity activity, final LinearLayout layout, AdConfig.AdPosition position, boolean reload) {
        if (activity == null || layout == null || (!reload && layout.getChildCount() > 0)) {
            return;
        }
        final AdView adView = new AdView(activity);
        adView.setAdSize(position == AdConfig.AdPosition.BANNER ? AdSize.BANNER : AdSize.SMART_BANNER);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_ad_unit_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                layout.removeView(adView);
                adView.destroy();
                layout.setVisibility(View.GONE);
            }
        });
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).destroy();
            }
        }
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
