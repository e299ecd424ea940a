/*
 * Runs a foreground service that shows an ongoing media-style notification for the audio being
 * played. A START intent carries the AudioInfo as JSON plus an optional origin name. Glide loads
 * the cover image asynchronously, and on success or failure makeNotificationBuilder assembles the
 * notification that startForeground posts. The stored origin decides which activity a tap reopens.
 * A STOP intent or removal of the app's task ends foreground mode and stops the service.
 */
package it.taldalor.edicola.services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.local.AudioInfo
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class PlayerNotificationsService: Service() {
    /**
     * Lets bound clients reach the service instance through its service property.
     */
    inner class PlayerBinder(val service: Service): Binder()

    private var mNM: NotificationManagerCompat? = null
    private val mBinder: IBinder = PlayerBinder(this)
    /**
     * Origin name from the last START intent that carried one; a START without FROM_PARAM keeps
     * the previous value, and the empty default opens MainActivity.
     */
    private var mFrom: String = "";

    companion object{
        val CHANNEL_ID = "EDICOLA_AUDIO_CHANNEL"
        val START_ACTION = "START"
        val STOP_ACTION = "STOP"
        val AUDIO_INFO_PARAM = "AUDIO_INFO_PARAM"
        val FROM_PARAM = "FROM_PARAM"
        val NOTIFICATION_ID = 666
        val MEDIA_SESSION_TAG = "PlayerNotificationsService"
        val MAIN_ACTIVITY_FROM = "MainActivity"
        val SECONDARY_PAGE_ACTIVITY_FROM = "SecondaryPageActivity"
    }

    private var timer: Timer = Timer()
    private val DELAY = (30 * 1000).toLong() // delay in milliseconds before task is to be executed
    private val INTERVAL = (30 * 1000).toLong() // time in milliseconds between successive task executions.

    override fun onBind(intent: Intent): IBinder? {
        return mBinder;
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val action = it.action;
            // Only START and STOP are handled; any other action, or the null intent of a sticky
            // restart, leaves the service as it is.
            if(action == START_ACTION) {
                val audioInfoString = it.getStringExtra(AUDIO_INFO_PARAM);
                val fromString = it.getStringExtra(FROM_PARAM);
                if(fromString != null){
                    mFrom = fromString;
                }
                // AUDIO_INFO_PARAM must hold AudioInfo serialized as JSON, since its fields supply
                // the title and the image to load.
                val audioInfo: AudioInfo = Gson().fromJson(audioInfoString, AudioInfo::class.java);
                val image = audioInfo.image;
                GlideApp.with(this)
                    .asBitmap()
                    .load(image)
                    .into(object: CustomTarget<Bitmap?>(){
                        override fun onLoadCleared(placeholder: Drawable?) {}
                        // A failed load still posts the notification, only without a large icon,
                        // so the service enters the foreground either way.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            val notification = makeNotificationBuilder(audioInfo, null).build();
                            startForeground(1, notification);
                        }
                        override fun onResourceReady(image: Bitmap, transition: Transition<in Bitmap?>?) {
                            val notification = makeNotificationBuilder(audioInfo, image).build();
                            startForeground(1, notification);
                        }
                    })
            }else if(action == STOP_ACTION){
                stopService();
            }
        }
        // START_STICKY has the system recreate the service after it is killed, calling this again
        // with a null intent.
        return Service.START_STICKY;
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: String = getString(R.string.audio_channel_name);
            val description: String = getString(R.string.audio_channel_description);
            // Creating a channel that already exists only refreshes its name and description, so
            // calling this on every build does not duplicate it.
            val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(name)
                .setDescription(description).build()
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(this)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun toMediaSessionMetaData(andioInfo: AudioInfo): MediaMetadataCompat{
        // Only the title and a bundled drawable reach the session metadata; the loaded cover is
        // not used here.
        val mediaBuilder = MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, andioInfo.title);
        mediaBuilder.putBitmap(
            MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
            BitmapFactory.decodeResource(resources, R.drawable.ic_close)
        )

        return mediaBuilder.build();
    }

    private fun getNotificationIntent(from: String): Intent?{
        // Empty or MainActivity opens MainActivity, SecondaryPageActivity opens that page, and any
        // other name yields null.
        return if(from == "" || from == MAIN_ACTIVITY_FROM){
            Intent(this, MainActivity::class.java);
        }else if(from == SECONDARY_PAGE_ACTIVITY_FROM){
            Intent(this, SecondaryPageActivity::class.java);
        }else{
            null;
        }
    }

    private fun makeNotificationBuilder(andioInfo: AudioInfo, image: Bitmap?): NotificationCompat.Builder{
        val mediaSession = MediaSessionCompat(this, MEDIA_SESSION_TAG);
        mediaSession.setMetadata(toMediaSessionMetaData(andioInfo));
        // A new session is built each time with a fixed playing state at position 0 and speed 1;
        // its token ties the MediaStyle to this metadata.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f)
                .build()
        )
        val style: androidx.media.app.NotificationCompat.MediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(mediaSession.getSessionToken());

        val rng = Random()

        val notificationIntent = getNotificationIntent(mFrom)
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target activity
        // instead of stacking a new one.
        notificationIntent?.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP);

        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite one held by an earlier notification; Android 12 and later require a mutability
        // flag.
        val pendingIntent = PendingIntent.getActivity(this, rng.nextInt(), notificationIntent, flags)

        val builder: NotificationCompat.Builder;
        // Channels exist from Android 8.0, so the channel is registered before the builder that
        // names it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            builder =
                NotificationCompat.Builder(this, CHANNEL_ID)
        }else{
            builder =
                NotificationCompat.Builder(this)
        }
        builder.setContentTitle(andioInfo.title)
        builder.setContentText(getString(R.string.open_podcast))
        builder
            .setAutoCancel(false)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(style)
        if( image != null)
            builder.setLargeIcon(image)
        // Ongoing with auto-cancel off keeps the notification from being swiped away or dismissed
        // on tap.
        builder.setOngoing(true)
        // Falls back to the bundled default icon when the application sets no audio icon.
        builder.setSmallIcon(DSApplication.audioNotificationIcon ?: R.drawable.ic_stat_onesignal_default)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        return builder;
    }

    override fun onCreate() {
        mNM = NotificationManagerCompat.from(this)
        clearNotification();
    }

    private fun clearNotification(){
        val notificationManager: NotificationManagerCompat? = mNM;
        notificationManager?.cancel(NOTIFICATION_ID);
    }

    /**
     * Runs when the user removes the app's task, so the notification does not outlive it.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopService()
        clearNotification();
        super.onTaskRemoved(rootIntent)
    }

    private fun stopService() {
        // STOP_FOREGROUND_REMOVE needs Android 7.0; both branches drop the notification before
        // stopSelf ends the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        stopSelf();
    }

    private fun sendPlayerEvent(){
        val intent: Intent = Intent();
        intent.action = "handle_player_events"
        intent.putExtra("player_event","ping")
        // Restricting the package keeps the broadcast within this app's own receivers.
        intent.setPackage(packageName);
        sendBroadcast(intent)
    }

    private fun pingThread(){
        // A cancelled Timer cannot schedule again, hence the fresh instance.
        timer.cancel();
        timer = Timer();
        // First ping after DELAY, then every INTERVAL: at 30 s, 60 s, 90 s and so on, on the
        // timer's own thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                sendPlayerEvent()
            }
        }, DELAY, INTERVAL)
    }
}
