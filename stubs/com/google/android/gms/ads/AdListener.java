// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
package com.google.android.gms.ads;

/** Receives an ad's load failure, clicks and impressions. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdClicked() {}

    public void onAdImpression() {}
}
