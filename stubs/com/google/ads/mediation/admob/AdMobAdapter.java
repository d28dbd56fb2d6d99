/*
 * Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter, which no registry here
 * serves. It names the network whose extras (such as "npa" for non-personalized ads) a request
 * carries.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
