// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served by the registry):
// keeps the request configuration and the web views registered with it; nothing is sent anywhere.
package com.google.android.gms.ads;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class MobileAds {
    public static final List<WebView> registeredWebViews = new ArrayList<>();
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {}

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void registerWebView(WebView webView) {
        registeredWebViews.add(webView);
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
