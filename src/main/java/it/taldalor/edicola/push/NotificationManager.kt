package it.taldalor.edicola.push

import android.content.Context
import android.content.Intent

import com.onesignal.notifications.INotificationClickEvent

import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicola.utils.AppLifecycleObserver

import timber.log.Timber

class NotificationManager {

    // funzione che gestisce l'evento che indica che l'utente ha cliccato la notifica
    fun onPushOpen(context: Context, event: INotificationClickEvent) {
        // stampa log informativo
        Timber.i("PUSH - onPushOpen")

        // ottieni l'url associato alla notifica (se presente)
        val url: String? = event.notification.launchURL

        if (url != null) {
            Timber.i("PUSH - onPushOpen launchURL is $url")
            // se presente, apri la splashpage e passa il launchUrl
            onPushOpenStartActivity(context, url)
        }
    }

    // Apertura della splashpage con l'url della notifica Push premuta
    private fun onPushOpenStartActivity(context: Context, url: String) {
        // indica che push notification è stata premuta
        AppLifecycleObserver.startedFromPush = true

        // crea un intent
        val intent = Intent(context.applicationContext, SplashpageActivity::class.java)

        // aggiungi dei flag all'intent
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // passa l'url all'intent
        intent.putExtra("push_notification_url", url)

        // avvia l'activity
        context.startActivity(intent)
    }
}
