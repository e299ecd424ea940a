/*
 * Progress callback taking the current progress as an Int and the maximum as a Long.
 */
package it.taldalor.edicola.ui.interfaces

interface DownloadListenerInterface {
    fun update(progress: Int, maxProgress: Long)
}
