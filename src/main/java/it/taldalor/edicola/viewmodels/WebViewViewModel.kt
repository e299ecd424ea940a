/*
 * Holds the state a web view screen observes. The URL, go-back and reload requests and payloads
 * from page scripts are pushed into LiveData with postValue, so callers on any thread can set
 * them. Audio playback reported by the page arrives as a status string plus JSON. It is parsed
 * into a PlaybackStatus, passed to an optional notification manager, and kept as the current
 * status until stopPlayBack clears it.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import it.taldalor.edicola.models.local.AudioInfo
import it.taldalor.edicola.utils.AudioNotificationManager

import timber.log.Timber

class WebViewViewModel(application: Application) : AndroidViewModel(application) {
    val currentUrl = MutableLiveData("")
    val currentTitle = MutableLiveData("")
    /**
     * These act as one-shot flags: this class only ever sets them to true, so resetting them to
     * false is left to their observers.
     */
    val doHistoryGoBack = MutableLiveData(false)
    val doReloadCurrentPage = MutableLiveData(false)
    val receivedPayload = MutableLiveData<Any>("")
    var lastUrlToReload: String? = null
    var canGoBack: Boolean = false

    var audioNotificationManager: AudioNotificationManager? = null
    var currentPlaybackStatus: PlaybackStatus? = null

    fun setLoadingUrl(url: String) {
        currentUrl.postValue(url)
    }

    fun requestHistoryGoBack() {
        doHistoryGoBack.postValue(true)
    }

    fun requestReloadCurrentPage() {
        doReloadCurrentPage.postValue(true)
    }

    fun jsEventTriggered(payload: Any) {
        receivedPayload.postValue(payload)
    }

    fun updatePlaybackStatus(status: String, audioInfo: String) {
        try {
            // If parsing fails, or the manager call throws, the exception is logged and
            // currentPlaybackStatus keeps its previous value.
            val info: AudioInfo = Gson().fromJson(audioInfo, AudioInfo::class.java)
            val newStatus = PlaybackStatus(status, info)
            audioNotificationManager?.handlePlayBackStatus(newStatus)
            currentPlaybackStatus = newStatus

        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("Error while parsing audio info")
        }
    }

    fun stopPlayBack() {
        audioNotificationManager?.stopPlayback()
        currentPlaybackStatus = null
    }

    /**
     * downloadedImage defaults to null, and updatePlaybackStatus never fills it.
     */
    data class PlaybackStatus(
        val playerStatus: String,
        val audioInfo: AudioInfo,
        val downloadedImage: Bitmap? = null,
    )
}
