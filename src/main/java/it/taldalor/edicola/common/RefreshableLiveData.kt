/*
 * Mirrors a LiveData built by a factory. refresh detaches the current source and subscribes to a
 * freshly built one, so observers keep one stable object across reloads.
 */
package it.taldalor.edicola.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class RefreshableLiveData<T>(private val source: () -> LiveData<T>) : MediatorLiveData<T>() {

    private var liveData: LiveData<T>

    init {
        liveData = source().also {
            addSource(it) { observer(it) }
        }
    }

    private fun observer(data: T) {
        value = data
    }

    fun refresh() = run {
        removeSource(liveData)
        liveData = source().also {
            addSource(it) { observer(it) }
        }
    }
}
