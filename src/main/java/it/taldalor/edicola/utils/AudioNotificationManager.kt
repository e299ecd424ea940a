package it.taldalor.edicola.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.google.gson.Gson

import it.taldalor.edicola.services.PlayerNotificationsService
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.viewmodels.WebViewViewModel

import timber.log.Timber

/**
 * Manages audio send from webviewViewModel to services
 *
 * @property activity
 */

class AudioNotificationManager(val activity: Activity) {
    private var mIntent: Intent? = null
    private var mConnection: ServiceConnection? = null


    /**
     * Checks the current playback status and starts or stops the playback accordingly.
     *
     * @param status The new PlaybackStatus object containing information about the playback status.
     */
    fun handlePlayBackStatus(status: WebViewViewModel.PlaybackStatus) {
        // Any status other than "play" or "stop" is ignored.
        when {
            status.playerStatus == PLAYER_PLAY_STATUS -> {
                startPlayback(status)
            }

            status.playerStatus == PLAYER_STOP_STATUS -> {
                removeNotification()
            }
        }
    }

    /**
     * Starts the audio playback service with the given playback status.
     *
     * @param playbackStatus The playback status containing the audio information.
     */
    private fun startPlayback(playbackStatus: WebViewViewModel.PlaybackStatus) {
        mConnection = object : ServiceConnection {
            override fun onServiceConnected(
                className: ComponentName,
                service: IBinder
            ) {
            }

            override fun onServiceDisconnected(arg0: ComponentName) {
            }
        }
        // Only the two known activities send an origin; any other activity omits FROM_PARAM.
        val from: String? = when (activity) {
            is MainActivity -> PlayerNotificationsService.MAIN_ACTIVITY_FROM
            is SecondaryPageActivity -> PlayerNotificationsService.SECONDARY_PAGE_ACTIVITY_FROM
            else -> null
        }
        mIntent = Intent(activity, PlayerNotificationsService::class.java)
        mIntent!!.action = PlayerNotificationsService.START_ACTION
        mIntent!!.putExtra(PlayerNotificationsService.AUDIO_INFO_PARAM, Gson().toJson(playbackStatus.audioInfo))
        if (from != null) mIntent!!.putExtra(PlayerNotificationsService.FROM_PARAM, from)
        // BIND_AUTO_CREATE creates the service if it is not running yet, so the bind and the
        // following start reach the same instance.
        activity.bindService(mIntent!!, mConnection!!, Context.BIND_AUTO_CREATE)
        // On Android O and later a background start must go through startForegroundService, and
        // the service then has to call startForeground promptly or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(activity, mIntent!!)
        } else {
            activity.startService(mIntent!!)
        }
    }

    /**
     * Stops the playback and unbinds the service.
     *
     */
    fun stopPlayback() {
        // Does nothing if playback was never started.
        if (mIntent != null) {
            mConnection?.let { activity.unbindService(it) }
            activity.stopService(mIntent)
        }
    }

    /**
     * Removes the notification from the player.
     *
     */
    fun removeNotification() {
        // startService can throw, for example when the app is not allowed to start services, so
        // the failure is only logged.
        try {
            // Reuses the stored intent, keeping its audio info and origin extras, but leaves its
            // action set to STOP afterwards.
            mIntent?.action = PlayerNotificationsService.STOP_ACTION
            mIntent?.let { activity.startService(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e.message)
        }
    }

    companion object {
        val PLAYER_PLAY_STATUS = "play"
        val PLAYER_STOP_STATUS = "stop"
    }
}
