// Stand-in for Google Mobile Ads' AdManagerAdView (play-services-ads is not served by the registry):
// a plain view that keeps the unit id, sizes and the last request's targeting; ads never fill, so each loadAd
// reports onAdFailedToLoad to the listener on the main thread (unless the view was destroyed first). The views
// asked to load, in order, are kept in loadRequests.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdManagerAdView extends FrameLayout {
    public static final List<AdManagerAdView> loadRequests = new ArrayList<>();
    private AdSize[] adSizes = new AdSize[0];
    private String adUnitId;
    private AppEventListener appEventListener;
    private AdListener adListener;
    private Map<String, String> customTargeting;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    public void setAppEventListener(AppEventListener listener) {
        appEventListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public void loadAd(AdManagerAdRequest request) {
        customTargeting = request.getCustomTargeting();
        loadRequests.add(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError("No fill."));
        });
    }

    /**
     * Only clears the listener, unlike the real view, which also releases its resources.
     */
    public void destroy() {
        adListener = null;
    }
}
