// Stand-in for the Nielsen App SDK's AppSdk (not served by the registry): keeps each instance's config and the
// metadata loaded on it in memory; nothing is measured or sent anywhere.
package com.nielsen.app.sdk;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppSdk {
    public static final List<AppSdk> instances = new ArrayList<>();

    public final JSONObject config;
    public final List<JSONObject> metadata = new ArrayList<>();

    /** The app passes no notifier (null): the stand-in has no events to tell. */
    public AppSdk(Context context, JSONObject config, Object notifier) {
        this.config = config;
        instances.add(this);
    }

    /**
     * Empty here; Nielsen's SDK observes the app lifecycle from it.
     */
    public static void registerLifeCycleObserver(Application application) {}

    public void loadMetadata(JSONObject metadata) {
        this.metadata.add(metadata);
    }
}
