/*
 * Receives download progress callbacks through DownloadListenerInterface and writes each update to
 * the Timber info log.
 */
package it.taldalor.edicola.viewmodels

import it.taldalor.edicola.ui.interfaces.DownloadListenerInterface

import timber.log.Timber

class AppNewsstandDownloadLogger internal constructor() : DownloadListenerInterface {
    override fun update(progress: Int, maxProgress: Long) {
        Timber.i("Downloaded $progress of $maxProgress")
    }
}
