// Stand-in for the Webtrekk (Mapp Intelligence) SDK's Webtrekk (not served by the registry): keeps the tracked
// requests in memory, each with the custom page name in force; nothing is sent anywhere. The track ids are the
// <trackId> (comma-separated) of the raw resource webtrekk_config; the ever id is made once and kept in preferences.
package com.webtrekk.webtrekksdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Webtrekk {
    private static Webtrekk instance;

    public final List<Pair<String, TrackingParameter>> tracked = new CopyOnWriteArrayList<>();
    private final List<String> trackingIDs = new ArrayList<>();
    private String customPageName;
    private String everId = "";

    public static synchronized Webtrekk getInstance() {
        if (instance == null) instance = new Webtrekk();
        return instance;
    }

    public void initWebtrekk(Application application) {
        trackingIDs.clear();
        int config = application.getResources().getIdentifier("webtrekk_config", "raw", application.getPackageName());
        if (config != 0) {
            try (Scanner scanner = new Scanner(application.getResources().openRawResource(config), "UTF-8")) {
                if (scanner.findWithinHorizon("<trackId>([^<]*)</trackId>", 0) != null) {
                    for (String id : scanner.match().group(1).split(",")) trackingIDs.add(id.trim());
                }
            }
        }
        SharedPreferences prefs = application.getSharedPreferences("webtrekk", 0);
        everId = prefs.getString("everId", "");
        if (everId.isEmpty()) {
            everId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("everId", everId).apply();
        }
    }

    public List<String> getTrackingIDs() {
        return trackingIDs;
    }

    public void setCustomPageName(String pageName) {
        customPageName = pageName;
    }

    public void track(TrackingParameter parameter) {
        tracked.add(new Pair<>(customPageName, parameter));
    }

    public String getEverId() {
        return everId;
    }
}
