// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served by the registry):
// the ad events an AdManagerAdView reports; the stand-in view only ever reports onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdClicked() {}
}
