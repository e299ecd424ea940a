package it.taldalor.edicola.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.parse.ParsePushBroadcastReceiver

import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicolacustom.R

import java.util.Random

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class PushAndroidReceiver : ParsePushBroadcastReceiver() {
    //
    // NOTA:
    //
    // questa classe estende ParsePushBroadcastReceiver; è la classe in cui si gestiscono gli eventi relativi
    // alla notifica Push. I metodi da sovrascrivere, ad esempio sono:
    //  - onPushReceive()
    //  - onPushOpen()
    //

    override fun onPushReceive(context: Context, intent: Intent) {
        // converti la stringa Json associata alla chiave key "com.parse.Data" in un oggetto Json
        var jsonObject: JSONObject? = null

        try {
            // ottieni la stringa Json associata all'intent
            jsonObject = JSONObject(intent.getStringExtra("com.parse.Data"))

            Timber.i("PUSH - onPushReceive")

            intent.putExtra("com.parse.Data", jsonObject.toString())
        } catch (e: JSONException) {
            Timber.e("PUSH - errore json push data %s", e.localizedMessage)
        }

        super.onPushReceive(context, intent)

    }

    override fun onPushOpen(context: Context, intent: Intent) {
        val pushData: Bundle = intent.getExtras()!!
        val json1 = if (pushData.getString("com.parse.Data") != null) JSONObject(pushData.getString("com.parse.Data")) else null

        Timber.i("PUSH - onPushOpen")

        if (json1 != null) {
            if (json1.has("u")) {
                Timber.i("PUSH - onPushOpen json has u param")
                onPushOpenStartActivity(context, json1)

            } else if (json1.has("_od")) {
                Timber.i("PUSH - onPushOpen json has not u param -- u param manually inserted")
                val json2 = json1.put("u", json1.get("_od"))
                onPushOpenStartActivity(context, json2)
            }
        }

    }


    // Reperimento Json generato quando viene premuta la notifica Push
    private fun onPushOpenStartActivity(context: Context, inputJson:JSONObject) {

        // indica che push notification è stata premuta
        it.taldalor.edicola.utils.AppLifecycleObserver.startedFromPush = true;

        // crea un intent
        val intent = Intent(context.applicationContext, SplashpageActivity::class.java)

        // aggiungi dei flag all'intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)


        // passa il json all'intent
        intent.putExtra("push_notification_json", inputJson.toString())

        // avvia l'activity
        context.startActivity(intent)

    }

    // modifica del metodo che crea la notifica e del suo intent necessario per riaprire l'app cliccando SULLA NOTIFICA
    override fun getNotification(context: Context, intent: Intent): NotificationCompat.Builder? {

        val builder = super.getNotification(context, intent);
        if (builder == null) {
            return null;
        }
        // modifica icona
        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)


        // genera un intetero randomico
        val currentTimestamp: Int = Random().nextInt()

        // ottieni i dati aggiuntivi
        val pushData = intent.extras
        val json1 = if (pushData!!.getString("com.parse.Data") != null) JSONObject(pushData!!.getString("com.parse.Data")) else null


        val notificationIntent = Intent(context.applicationContext, SplashpageActivity::class.java)

        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        notificationIntent.putExtra("push_notification_json", json1.toString()) // json

        val contentIntent = PendingIntent.getActivity(context, currentTimestamp, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val data = getPushData(intent)

        val img = data.optString("imgPath", "")
        if (img != "") {
            val bitmap = BitmapFactory.decodeFile(img)
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?)).setLargeIcon(bitmap)
        }

        builder.setContentIntent(contentIntent);

        return builder;
    }

}
