/*
 * Loads and shows an AdMob interstitial for the shared interstitial base, and only acts when the
 * remote "admob" toggle allows it. loadAd builds a request with test devices and, when the
 * application has personalized ads off, a non-personalized extras bundle, then creates a new
 * InterstitialAd whose listener reports analytics events. A failed load drops the ad and asks the
 * base to load again. A close drops the ad, resumes paused audio when showAd found AudioService
 * running, and then calls checkBeforeLoading. The interstitial field is the shared state: null
 * means nothing is loading or loaded.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class to load/show AdMob interstitial ads.
 */
public final class AdMobInterstitial extends InterstitialHelperBase {

    /**
     * Ad unit given to every InterstitialAd built here; logEvent also compares it with a key
     * string to pick the analytics label.
     */
    String adUnitId;
    /**
     * Cleared on load failure, on close and by release, so isLoaded and showAd see null after any
     * of these.
     */
    InterstitialAd interstitial;

    public AdMobInterstitial(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public final String getNetworkName() {
        return "admob";
    }

    @Override
    protected final boolean loadAd(Activity context) {
        // A null activity or a disabled network still returns true without a request, and a load
        // already in progress is kept rather than replaced.
        if ((context == null) || (!isEnabled())) {
            return true;
        } else if ((interstitial != null) && (interstitial.isLoading())) {
            return true;
        }

        // The cast requires the application class to be AndromoApplication; its flag decides below
        // whether the request asks for non-personalized ads.
        final boolean personalizedAds =
                ((AndromoApplication) context.getApplicationContext()).personalizedAds;

        AdRequest.Builder adRequestBuilder =
                addTestDevices(
                        new AdRequest.Builder()
                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"),
                        Arrays.asList(
                                "C39203941AC786B976B85F06ACEB89BE",
                                "5444FE11789FF7333B9F56DB9EC0C446",
                                "390628E1FDFD79E35567637E2603A8EB",
                                "EED192D773A9B7436C3A9A743587FA4D",
                                "622AA3C27ADCC76B9ABFE62D22F8D4EF",
                                "2286CDC2A13EC017EDC99FCD411F0C92",
                                "40B1500D2CDD19C0520EF1919AB29C70",
                                "E43A84FAA5F4D1437B4F711DB66BCD5E",
                                "C59B8D0CED3705D8942A7832FB2A3C28"
                        )
                );

        // The extra list is split on commas, trimming whitespace around each comma, and every
        // piece is added as a test device.
        if (!"13E8D6A3CB5625A38A24D80EC522BB96".isEmpty()) {
            List<String> noTestDevices = new ArrayList<String>();
            adRequestBuilder = addTestDevices(
                    adRequestBuilder,
                    "13E8D6A3CB5625A38A24D80EC522BB96".isEmpty() ?
                            noTestDevices
                            :
                            Arrays.asList("13E8D6A3CB5625A38A24D80EC522BB96".split("\\s*,\\s*")));
        }

        // Setting "npa" to "1" in the AdMob adapter extras requests non-personalized ads.
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        final AdRequest adRequest = adRequestBuilder.build();

        // A new ad object is created for every load, from the application context.
        interstitial = new InterstitialAd(context.getApplicationContext());
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded() {
                logEvent("Received");
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
                logEvent("Failed");
                // The failed ad is dropped before the retry, so the in-progress check at the top
                // does not see it.
                interstitial = null;
                AdMobInterstitial.this.loadAd();
            }

            @Override
            public final void onAdOpened() {
                logEvent("Shown");
            }

            @Override
            public final void onAdClosed() {
                // The audio resume below runs only when showAd stored a context and found the
                // service running.
                interstitial = null;
                Context closedContext = currentContext;
                if (closedContext != null && audioServiceRunning) {
                    resumeAfterAd();
                    // If an item was paused for the ad, it goes back to the service with a
                    // PLAY_IF_PAUSED request and is cleared; otherwise the pending pause request
                    // is cancelled.
                    if (pausedAudioItem != null) {
                        Intent intent = new Intent("quotes.of.buddha.dubapps.audio.action.PLAY_IF_PAUSED", null,
                                closedContext, AudioService.class);
                        intent.putExtra("quotes.of.buddha.dubapps.extra.AUDIO_ITEM", pausedAudioItem);
                        closedContext.startService(intent);
                        pausedAudioItem = null;
                    } else {
                        pauseRequested = false;
                    }
                }
                // Cleared on every close so a later close cannot reuse this activity.
                currentContext = null;
                checkBeforeLoading();
            }
        });
        interstitial.loadAd(adRequest);

        return true;
    }

    @Override
    protected final boolean isEnabled() {
        Boolean enabled = RemoteConfig.getInstance().networkToggles.get("admob");
        // A missing toggle counts as enabled: null gives true, and only an explicit false turns
        // the network off.
        return enabled == null || enabled;
    }

    @Override
    protected final boolean showAd(Activity context) {
        if (isEnabled()) {
            new StringBuilder("showInterstitial - AdMob unitID").append(adUnitId);
            // Without a fully loaded ad nothing is paused and false is returned.
            if (interstitial != null && interstitial.isLoaded()) {
                audioSession = android.support.v4.content.LocalBroadcastManager.getInstance(context);
                currentContext = context;
                pauseForAd();
                pauseRequested = true;
                // startService returns null when no service matches, and that is recorded as no
                // audio service running.
                audioServiceRunning = context.startService(
                        new Intent("quotes.of.buddha.dubapps.audio.action.PAUSE_IF_PLAYING", null, context,
                                AudioService.class)) != null;
                new StringBuilder("Audio service exists: ").append(audioServiceRunning);
                // With no service, no PAUSED broadcast will arrive, so the pause state is undone
                // at once and the ad is still shown.
                if (!audioServiceRunning) {
                    Log.e("InterstitialHelperBase", "No audio service, so no point listening for PAUSED broadcast!");
                    currentContext = null;
                    pauseRequested = false;
                    resumeAfterAd();
                }
                interstitial.show();
                return true;
            }
        }

        return false;
    }

    @Override
    protected final int getType() {
        return InterstitialType.ADMOB;
    }

    @Override
    protected final boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    @Override
    protected final void release() {
        if (interstitial != null) {
            interstitial = null;
        }
    }

    private static AdRequest.Builder addTestDevices(
            AdRequest.Builder builder,
            List<String> testDevices) {
        // A null builder is returned as it is, and an empty list leaves the builder unchanged; the
        // list itself must not be null.
        if (builder == null || testDevices.isEmpty()) {
            return builder;
        }
        for (int i = 0; i < testDevices.size(); i++) {
            builder.addTestDevice(testDevices.get(i));
        }
        return builder;
    }

    private void logEvent(String event) {
        // The key string is built from pieces and compared with adUnitId to choose the pool label.
        final String itemId = "$" + "{andromo.ads.interstitial.andromo.admob" + (".pool.id}");
        String itemName;
        if (itemId.equals(adUnitId)) {
            itemName = "AdMob Interstitial (Andromo Pool)";
            Analytics.logEvent(itemName, event, null);
        } else {
            // Other units are logged under the user-pool label, then also as an info event under
            // the plain label, and analytics is flushed.
            itemName = "AdMob Interstitial (User Pool)";
            Analytics.logEvent(itemName, event, null);
            itemName = "AdMob Interstitial";
            Analytics.logInfoEvent(itemName, event, null);
            Analytics.flush();
        }
    }
}
