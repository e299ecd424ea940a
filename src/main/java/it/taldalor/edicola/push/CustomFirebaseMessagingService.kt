package it.taldalor.edicola.push

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.parse.PushRouter
import com.parse.fcm.ParseFCM
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.push.PushMessageManager

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.utils.CustomSettings

import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class CustomFirebaseMessagingService : FirebaseMessagingService() {
    // questo metodo viene chiamato quando viene generato un nuovo token. Il nuovo token viene passato
    // in input
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // stampa log
        Timber.i("PUSH - ON NEW TOKEN: $token")

        val parse_enabled = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_ENABLED)

        // se è abilitato il servizio di push di Parse
        if (!it.taldalor.edicolacustom.BuildConfig.OneSignalEnabled && parse_enabled=="true") {
            // registra il token FCM su Parse in modo da poter inviare push a questo device
            ParseFCM.register(token)
        }

        // se l'utente ha dato il consenso privacy ed è loggato
        val consensoStatisticheCookies = DSApplication.privacyHandler?.isPrivacyConsentGiven() ?: false
        val isLogged = DSApplication.profileHandler?.isLogged() ?: false

        if ((consensoStatisticheCookies) && isLogged){
            // registra il token FCM su Salesforce Marketing Cloud in modo da poter inviare push a questo device
            MarketingCloudSdk.requestSdk { sfmcSdk ->
                sfmcSdk.pushMessageManager.setPushToken(token)
            }
        }

    }

    // metodo che permette di scaricare un'immagine (che può essere utilizzata per creare una notifica
    // con l'immagine) dato il suo url
    private fun getBitmapfromUrl(imageUrl: String): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        try {
            val connection =
                FirebasePerfUrlConnection.instrument(URL(imageUrl).openConnection()) as HttpURLConnection
            connection.doInput = true
            connection.connect()
            inputStream = connection.inputStream
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            Timber.e("Error in getting notification image: %s", e.message)
        }

        return bitmap
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // stampa log
        Timber.i("PUSH - ON MESSAGE RECEIVED ")

        // se la notifica è di Salesforce Marketing Cloud
        if (PushMessageManager.isMarketingCloudPush(remoteMessage)) {
            // gestisci il messaggio con il SDK di Salesforce Marketing Cloud
            MarketingCloudSdk.requestSdk { sfmcSdk ->
                Timber.i("onMessageReceived() -> handleMessage with analyticsEnabled = ${sfmcSdk.marketingCloudConfig.analyticsEnabled().toString()}")

                sfmcSdk.getPushMessageManager().handleMessage(remoteMessage)
            }
        } else if (!it.taldalor.edicolacustom.BuildConfig.OneSignalEnabled) {

            var jsonObject: JSONObject? = null

            val push_id = remoteMessage.data["push_id"]
            val time = remoteMessage.data["time"]
            val data = remoteMessage.data["data"]
            val channel = remoteMessage.data["channel"]

            try {
                if (data != null) {
                    // ottieni la stringa Json dell'oggetto data e convertila in un oggettto Json
                    jsonObject = JSONObject(data)
                }
            } catch (e: JSONException) {
                com.parse.PLog.e("Ignoring push because of JSON exception while processing: $data", e.toString())
                return
            }

            if (jsonObject != null) {
                val url_img = jsonObject.optString("img", "")
                var bitmap: Bitmap? = null
                if (url_img != "") {
                    // scarica l'immagine associata alla notifica se presente
                    bitmap = getBitmapfromUrl(url_img)
                }
                if (bitmap != null) {
                    val imageFile = File.createTempFile("push_image", null, application.getApplicationContext().getCacheDir())
                    val imagePath = imageFile.absolutePath

                    // salva l'immagine
                    it.taldalor.utils.Utils.saveImageToFile(imagePath, bitmap)

                    // aggiungi il path dell'immagine all'oggetto Json
                    jsonObject.put("imgPath", imagePath)

                }
            }

            PushRouter.getInstance().handlePush(push_id, time, channel, jsonObject)
        }

    }
}
