// Stand-in for Salesforce Marketing Cloud's MarketingCloudSdk (the SDK is not served by the registry): init
// reports SUCCESS when the config names an application id, an access token and a server URL (else FAILED);
// requestSdk hands the ready SDK over at once, or when init succeeds. Nothing is sent anywhere.
package com.salesforce.marketingcloud;

import android.content.Context;
import android.util.Log;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the caller's thread. Init reports its status at once, then hands the new instance to the
 * requestSdk listeners in the order they asked. A failed init leaves that queue and any earlier
 * instance as they were.
 */
public final class MarketingCloudSdk {
    private static final List<WhenReadyListener> waiting = new ArrayList<>();
    private static MarketingCloudSdk instance;
    private static int logLevel = Log.ERROR;
    private static MCLogListener logListener;

    private final MarketingCloudConfig config;
    private final PushMessageManager pushMessageManager;
    private final RegistrationManager registrationManager = new RegistrationManager();

    private MarketingCloudSdk(Context context, MarketingCloudConfig config) {
        this.config = config;
        pushMessageManager = new PushMessageManager(context.getApplicationContext(), config);
    }

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogListener(MCLogListener listener) {
        logListener = listener;
    }

    public static void init(Context context, MarketingCloudConfig config, InitializationListener listener) {
        boolean valid = notEmpty(config.applicationId) && notEmpty(config.accessToken)
                && notEmpty(config.marketingCloudServerUrl);
        InitializationStatus.Status status = valid ? InitializationStatus.Status.SUCCESS : InitializationStatus.Status.FAILED;
        // Logs only when the level set is INFO or lower: VERBOSE (2) passes, but the default ERROR
        // (6) does not.
        if (logListener != null && logLevel <= Log.INFO) {
            logListener.out(Log.INFO, "MarketingCloudSdk", "init " + status, null);
        }
        List<WhenReadyListener> ready = new ArrayList<>();
        synchronized (MarketingCloudSdk.class) {
            if (valid) {
                instance = new MarketingCloudSdk(context, config);
                ready.addAll(waiting);
                waiting.clear();
            }
        }
        listener.complete(new InitializationStatus(status));
        for (WhenReadyListener waiter : ready) waiter.ready(instance);
    }

    public static void requestSdk(WhenReadyListener listener) {
        MarketingCloudSdk sdk;
        synchronized (MarketingCloudSdk.class) {
            sdk = instance;
            if (sdk == null) waiting.add(listener);
        }
        if (sdk != null) listener.ready(sdk);
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public MarketingCloudConfig getMarketingCloudConfig() {
        return config;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }
}
