/*
 * Robolectric tests of push messaging and media playback. FCM payloads are handed straight to
 * CustomFirebaseMessagingService, and the notification it posts is read back from the shadow
 * NotificationManager. Its tap is then followed through the splash, main and secondary page to the
 * pushed article URL. A OneSignal notification is stubbed and passed through
 * NotificationServiceExtension and the click handler. The player test calls the page's JavaScript
 * bridge and runs PlayerNotificationsService by hand through bind, start and stop. Each test first
 * calls AppRun.backend() and marks the onboarding tutorial as shown, before any activity is
 * started.
 */
package it.taldalor.edicola

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationReceivedEvent
import it.taldalor.edicola.AppRun.app
import it.taldalor.edicola.push.CustomFirebaseMessagingService
import it.taldalor.edicola.push.NotificationServiceExtension
import it.taldalor.edicola.services.PlayerNotificationsService
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicola.utils.PreferencesManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingJobsTest {
    private val article = "http://127.0.0.1:8181/web/articoli/prima.html"
    private val deepLink = "dsh://open/link?url=http%3A%2F%2F127.0.0.1%3A8181%2Fweb%2Farticoli%2Fprima.html"
    private val image = "http://127.0.0.1:8181/static/newspapers/REP/NAZIONALE/20261210/cover_low.jpg"
    /**
     * A getter, so each read queries the shadow manager again and sees the notifications posted so
     * far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun start() {
        AppRun.backend()
        PreferencesManager.setOnBoardingTutorialShown(app, true)
    }

    /**
     * The service goes through create() before onMessageReceived, and the map is the message's
     * data. The call runs synchronously on the test thread.
     */
    private fun fcmMessage(data: Map<String, String>) =
        Robolectric.buildService(CustomFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))

    /** A notification's tap: the splash it opens, then the main screen, then the page of the pushed link. */
    private fun tapOpensTheArticle(notification: Notification) {
        // Firing the PendingIntent starts the splash. AppRun.next is then asked for each expected
        // activity in the order they are launched.
        notification.contentIntent.send()
        AppRun.next(SplashpageActivity::class.java)
        AppRun.next(MainActivity::class.java)
        val page = AppRun.next(SecondaryPageActivity::class.java)
        assertEquals(article, page.intent.getStringExtra("url"))
    }

    /** J27, Parse route: an FCM data message goes through PushRouter to PushAndroidReceiver, whose notification opens the link. */
    @Test
    fun fcmDataMessageIsNotifiedByTheParseReceiverAndItsTapOpensTheLink() {
        // Parse-style payload: an empty channel, and a data JSON whose "u" carries the deep link.
        fcmMessage(mapOf("push_id" to "1", "time" to "1765324800", "channel" to "",
            "data" to """{"alert":"Nuovo numero","u":"$deepLink"}"""))
        // Main-looper tasks are run before reading, and single() throws unless exactly one
        // notification is posted by then.
        shadowOf(Looper.getMainLooper()).idle()
        val notification = notifications.single()
        assertEquals("Nuovo numero", notification.extras.getString(Notification.EXTRA_TEXT))
        tapOpensTheArticle(notification)
    }

    /** J27, Salesforce and OneSignal: the Marketing Cloud push's notification and a OneSignal click reach the link. */
    @Test
    fun salesforcePushAndOneSignalClickOpenTheAppAtTheirLinks() {
        // No looper idle precedes single() here, so this notification must already be posted when
        // onMessageReceived returns.
        fcmMessage(mapOf("_sid" to "SFMC", "alert" to "Offerta", "_od" to deepLink))
        val notification = notifications.single()
        assertEquals("Offerta", notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent reads the PendingIntent's intent without sending it.
        val tapped = shadowOf(notification.contentIntent).savedIntent
        // The deep link reaches the intent still encoded, under "u" in the push_notification_json
        // extra.
        assertEquals(deepLink, JSONObject(tapped.getStringExtra("push_notification_json")!!).getString("u"))
        assertEquals(SplashpageActivity::class.java.name, tapped.component?.className)

        // Only the four members the extension and click handler use are given; ext keeps whatever
        // extender the extension installs.
        val shown = object : IDisplayableMutableNotification {
            var ext: NotificationCompat.Extender? = null
            override fun getLaunchURL() = article
            override fun getBigPicture() = image
            override fun getExtender() = ext
            override fun setExtender(extender: NotificationCompat.Extender?) { ext = extender }
        }
        NotificationServiceExtension().onNotificationReceived(object : INotificationReceivedEvent {
            override fun getNotification() = shown
        })
        // The installed extender, applied to a fresh builder on channel "push", must produce a
        // notification with a large icon.
        assertNotNull(shown.ext!!.extend(NotificationCompat.Builder(app, "push")).build().getLargeIcon())
        // Fully qualified because android.app.NotificationManager is imported under the same
        // simple name.
        it.taldalor.edicola.push.NotificationManager().onPushOpen(app, object : INotificationClickEvent {
            override fun getNotification() = shown
        })
        AppRun.next(SplashpageActivity::class.java)
        AppRun.next(MainActivity::class.java)
        // The click follows the same launch chain as a tap, ending at the launch URL.
        assertEquals(article, AppRun.next(SecondaryPageActivity::class.java).intent.getStringExtra("url"))
    }

    /** J28: the page's player events (through the injected observer) start the media notification; stop removes it. */
    @Test
    fun playerEventShowsTheMediaNotificationAndStopRemovesIt() {
        AppRun.startFromLauncher()
        val main = AppRun.next(MainActivity::class.java)
        val webView = main.findViewById<WebView>(R.id.web_view)
        shadowOf(webView).webViewClient.onPageCommitVisible(webView, shadowOf(webView).lastLoadedUrl)
        // Committing the page must make the WebView evaluate DSApplication.playerJsObserver as its
        // last script.
        assertEquals(DSApplication.playerJsObserver, shadowOf(webView).lastEvaluatedJavascript)

        val player = shadowOf(webView).getJavascriptInterface("AndroidPlayerListener")
        // Looked up by reflection, so only the method name and its two String parameters are
        // needed.
        val onStatus = player.javaClass.getMethod("onPlayerStatusChanged", String::class.java, String::class.java)
        val track = """{"playerId":"p1","audioId":"a1","title":"Il podcast","author":"Redazione","duration":"120","image":"$image"}"""
        val service = Robolectric.buildService(PlayerNotificationsService::class.java)
        // bindService calls for PlayerNotificationsService connect to the binder of the
        // controller's own service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlayerNotificationsService::class.java), service.get().onBind(Intent()))
        onStatus.invoke(player, "play", track)
        // Drains every queued started-service intent and keeps the last. last() throws if "play"
        // started none.
        val play = generateSequence { shadowOf(app).nextStartedService }.last()
        // The service is created with that intent and given startId 1.
        service.withIntent(play).create().startCommand(0, 1)
        val shown = AppRun.waitFor { notifications.singleOrNull() }
        assertEquals("Il podcast", shown.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(shown.extras.containsKey(Notification.EXTRA_MEDIA_SESSION))

        onStatus.invoke(player, "stop", track)
        val stop = shadowOf(app).nextStartedService
        assertEquals(PlayerNotificationsService.STOP_ACTION, stop.action)
        // The stop intent goes to the already created service with startId 2, after which no
        // notification may remain.
        service.get().onStartCommand(stop, 0, 2)
        assertEquals(0, notifications.size)
    }
}
