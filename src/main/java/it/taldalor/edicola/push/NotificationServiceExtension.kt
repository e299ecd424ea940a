package it.taldalor.edicola.push

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import timber.log.Timber

class NotificationServiceExtension : INotificationServiceExtension {
    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        // stampa log
        Timber.i("PUSH - ON MESSAGE RECEIVED ")

        // reperisci configurazione della push notification
        val notification: IDisplayableMutableNotification = event.notification

        // reperisci l'url dell'immagine
        val image = notification.bigPicture
        // reperisci l'immagine associata alla notifica. Se l'url non è presente l'immagine sarà null
        val bitmap = if (image != null) { getBitmapFromUrl(image) } else { null }

        notification.extender = object : NotificationCompat.Extender {
            override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
                return builder.setLargeIcon(bitmap)
                    .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?))
            }
        }

    }


    // metodo che permette di scaricare un'immagine (che può essere utilizzata per creare una notifica
    // con l'immagine) dato il suo url
    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        try {
            val connection = FirebasePerfUrlConnection.instrument(URL(imageUrl).openConnection()) as HttpURLConnection
            connection.doInput = true
            connection.connect()
            inputStream = connection.inputStream
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            Timber.e("Error in getting notification image: %s", e.message)
        }

        return bitmap
    }
}
