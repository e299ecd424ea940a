package it.taldalor.edicola.utils

import com.ixtazo.lib.ersdk.ErSdkLoadingListener

import timber.log.Timber

/**
 * An [ErSdkLoadingListener] that logs when loading starts and finishes.
 */
class ErSdkLoadingLogger internal constructor() : ErSdkLoadingListener {

    /**
     * Logs at debug level through Timber. Nothing shows unless a tree is planted.
     */
    override fun onLoadStarted() {
        Timber.d("load started")
    }

    override fun onLoadFinished() {
        Timber.d("load finished")
    }

}
