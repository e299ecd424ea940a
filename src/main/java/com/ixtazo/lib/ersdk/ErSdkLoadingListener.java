package com.ixtazo.lib.ersdk;

/**
 * Reports the start and the end of the loading of the JavaScript SDK.
 */
public interface ErSdkLoadingListener {

    /**
     * Called when loading of the JavaScript SDK begins. onLoadFinished reports its end.
     */
    void onLoadStarted();

    void onLoadFinished();
}
