/*
 * Reports connectivity broadcasts to a ConnectionChangeListener. onReceive reads the active
 * NetworkInfo. With no network the listener gets type -999 and false for both flags. A network
 * that is present but not connected gives its type with false, false. A connected network starts a
 * background thread that makes an HTTP request, and the listener then gets the type, true, and
 * whether the request returned status 200.
 */
package com.ixtazo.lib.ersdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * broadcastreceiver receiving network change notifications
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
    /**
     * May be null; each of the three callback paths checks it before use, so a receiver without a
     * listener only logs.
     */
    private ConnectionChangeListener listener;

    public NetworkChangeBroadcastReceiver(final ConnectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Check the internet access and notify the listener
     * @param networkInfo the network info object
     */
    private void handleNetworkInfo(final NetworkInfo networkInfo) {
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                // The listener is called from inside the check thread's run, so in this case it is
                // notified later and on that worker thread, not on the broadcast thread.
                checkInternetAsync(new InternetCheckCallback() {
                    @Override
                    public void onResult(boolean hasInternet) {
                        if (listener != null) {
                            listener.onConnectionChanged(networkInfo.getType(), true, hasInternet);
                        }
                    }
                });
            } else {

                if (listener != null) {
                    listener.onConnectionChanged(networkInfo.getType(), false, false);
                }
            }
        } else {
            Log.d("DreSDK_NetworkChangeBroadcastReceiver", "No network available!");
            if (listener != null) {
                listener.onConnectionChanged(-999, false, false);
            }
        }
    }

    /**
     * check network connection in new thread
     * @param callback receives the result of the check
     */
    private void checkInternetAsync(final InternetCheckCallback callback) {
        // A new thread starts for each connected broadcast, so several quick network changes can
        // run overlapping checks whose results arrive in any order.
        new Thread("detectActiveInternetConnection") {
            public void run() {
                final boolean result = hasInternetAccess();
                callback.onResult(result);
            }
        }.start();
    }

    /**
     * @return bool whether we have a working internet connection or not.
     */
    private boolean hasInternetAccess() {
        boolean returnCode = false;
        try {
            URL connString = new URL("http://www.google.com");
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connString.openConnection());
            connection.setRequestProperty("User-Agent", "DreSDK_Connection_Test_UA");
            connection.setRequestProperty("Connection", "close");
            // Limits only the connect phase to 1500 ms; an IOException from a timeout or failed
            // request is logged and the method returns false.
            connection.setConnectTimeout(1500);
            connection.connect();
            // Only an exact 200 counts as access, so any other status, such as 204 or 500, yields
            // false.
            returnCode = (connection.getResponseCode() == 200);

        } catch (IOException e) {
            Log.e("DreSDK_NetworkChangeBroadcastReceiver", "Error checking internet connection", e);
        }
        return returnCode;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            handleNetworkInfo(cm.getActiveNetworkInfo());
        } else {
            Log.w("DreSDK_NetworkChangeBroadcastReceiver", "could not handle this action: " + action);
        }
    }

    private interface InternetCheckCallback {
        void onResult(boolean result);
    }
}
