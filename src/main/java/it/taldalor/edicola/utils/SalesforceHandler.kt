/*
 * Sets up the Salesforce Marketing Cloud SDK from service config vars and keeps the device's
 * registration in step with the user's state. init must run first. It installs a notification
 * customizer that builds each push with an optional image and a tap intent into
 * SplashpageActivity. Its status callback sets the flag that every later step checks.
 * handleSalesforceStatus then either registers the push token, contactKey and logged-in tag, or
 * removes that tag, depending on privacy consent, login and system notification permission. The
 * push token comes from OneSignal or Firebase according to BuildConfig.OneSignalEnabled.
 */
package it.taldalor.edicola.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.salesforce.marketingcloud.InitializationStatus
import com.salesforce.marketingcloud.MCLogListener
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.notifications.NotificationManager

import it.taldalor.edicola.common.toBitmap
import it.taldalor.edicola.models.local.Push
import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicolacustom.BuildConfig
import it.taldalor.edicolacustom.R

import java.net.URL
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import timber.log.Timber

class SalesforceHandler(
    private val context: Context,
    private val settings: Settings,
    var privacyHandler: PrivacyHandler?,
    var profileHandler: ProfileHandler?,
) {
    /**
     * Becomes true only in the init status callback on SUCCESS; while it is false,
     * handleSalesforceStatus does nothing at all.
     */
    private var isSalesforceSdkEnabled = false
    private val SALESFORCE_IS_LOGGED_TAG = "isLoggedIn"
    /**
     * Sent to the SDK as the contact key; handleSalesforceStatus treats an empty key like a failed
     * check and removes the tag, so it must be set before that call.
     */
    var contactKey = ""

    fun init() {
        //Getting parameters
        val appID = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SALESFORCE_APP_ID)
        val accessToken = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SALESFORCE_ACCESS_TOKEN)
        val endPointUrl = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SALESFORCE_ENDPOINT_URL)
        // Setup goes on only when none of the four values equals the empty string; a missing MID
        // becomes "" and so stops it.
        val mid = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SALESFORCE_MID) ?: ""
        //Init Salesforce Sdk
        if (appID != "" && accessToken != "" && endPointUrl != "" && mid != "") {
            MarketingCloudSdk.setLogLevel(MCLogListener.VERBOSE);
            MarketingCloudSdk.setLogListener(MCLogListener.AndroidLogListener())
            // An exception thrown by init is logged and swallowed, which leaves
            // isSalesforceSdkEnabled false.
            try {
                MarketingCloudSdk.init(
                    context, MarketingCloudConfig.builder().apply {
                        setApplicationId(appID)
                        setAccessToken(accessToken)
                        setAnalyticsEnabled(true)
                        setMarketingCloudServerUrl(endPointUrl)
                        setMid(mid)
                        // Runs for each incoming Marketing Cloud push and must return the builder
                        // that the SDK will post.
                        setNotificationCustomizationOptions(NotificationCustomizationOptions.create { context, notificationMessage ->
                            // Create the default notification builder. Apply any of your customizations before returning it.
                            val builder = NotificationManager.getDefaultNotificationBuilder(
                                context,
                                notificationMessage,
                                NotificationManager.createDefaultNotificationChannel(context),
                                R.drawable.ic_stat_onesignal_default //Default Icon
                            )
                            val urlForNotification = notificationMessage.mediaUrl()
                            if (urlForNotification != null) {
                                val url = URL(urlForNotification)
                                // The image is downloaded on GlobalScope; runBlocking does not
                                // return until its Main-dispatched child has awaited the bitmap
                                // and applied it, so the returned builder already carries the
                                // picture.
                                val deferredResult = GlobalScope.async {
                                    url.toBitmap()
                                }
                                runBlocking {
                                    launch(Dispatchers.Main) {
                                        val result = deferredResult.await()
                                        // BigPictureStyle shows the image when expanded and hides
                                        // the large icon there, while setLargeIcon shows the same
                                        // image in the collapsed view.
                                        builder.setStyle(
                                            NotificationCompat.BigPictureStyle()
                                                .bigPicture(result)
                                                .bigLargeIcon(null as android.graphics.Bitmap?)
                                        ).setLargeIcon(result)
                                    }
                                }
                            }
                            builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)
                            builder.setAutoCancel(true)
                            val url = notificationMessage.url() ?: ""
                            val random = Random()

                            var intent: Intent = Intent(
                                context.getApplicationContext(),
                                SplashpageActivity::class.java
                            );
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A missing link becomes ""; only a non-empty link is wrapped in a
                            // Push (all other fields empty) and passed as the
                            // push_notification_json extra.
                            var push = Push(
                                "",
                                "",
                                "",
                                "",
                                url,
                            )
                            if (url != "") intent.putExtra(
                                "push_notification_json",
                                Gson().toJson(push).toString()
                            )
                            // A random request code keeps this PendingIntent distinct from earlier
                            // ones, so FLAG_UPDATE_CURRENT does not overwrite another
                            // notification's extras, since intents that differ only in extras
                            // count as equal; FLAG_IMMUTABLE is required by recent Android
                            // versions.
                            var intentResult = PendingIntent.getActivity(
                                context,
                                random.nextInt(),
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                            builder.setContentIntent(
                                NotificationManager.redirectIntentForAnalytics(
                                    context,
                                    intentResult,
                                    notificationMessage,
                                    true
                                )
                            )
                        })
                    }.build(context)
                ) { status ->
                    if (status.status() == InitializationStatus.Status.SUCCESS) {
                        isSalesforceSdkEnabled = true
                    } else {
                        Timber.e("Failed initializing salesfoce sdk: status not SUCCESS")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.e("Error initializing salesforce")
            }
        }
    }

    /**
     * Call after init has succeeded and again whenever consent, login, contactKey or notification
     * permission may have changed: it registers when every check passes and contactKey is set,
     * otherwise it removes the logged-in tag.
     */
    fun handleSalesforceStatus(){
        if(this.isSalesforceSdkEnabled){
            if(canEnableSalesforce() && contactKey != ""){
                enableSalesforceSdk()
            }else{
                removeIsLoggedTag()
            }
        }
    }

    /**
     * A missing handler counts as no consent or not logged in; the isSalesforceSdkEnabled term
     * lets the async Firebase path in enableSalesforceSdk reuse this as a complete check.
     */
    private fun canEnableSalesforce(): Boolean {
        val isPrivacyOk = privacyHandler?.isPrivacyConsentGiven() ?: false
        val isLogged = profileHandler?.isLogged() ?: false
        val hasEnabledNotifications = NotificationManagerCompat.from(context).areNotificationsEnabled()
        return isPrivacyOk && isLogged && isSalesforceSdkEnabled && hasEnabledNotifications
    }

    fun enableSalesforceSdk() {
        // The OneSignal branch registers without calling canEnableSalesforce, so the caller's
        // checks are the only gate on this path.
        if (BuildConfig.OneSignalEnabled) {
            MarketingCloudSdk.requestSdk { sdk ->
                sdk.apply {
                    val hmspushToken = OneSignal.getUser().getPushSubscription().getToken()
                    getPushMessageManager().setPushToken(hmspushToken)
                    // The contact key and tag changes reach the registration only when commit is
                    // called.
                    val editor = getRegistrationManager().edit()
                    editor.setContactKey(contactKey)
                    editor.addTag(SALESFORCE_IS_LOGGED_TAG)
                    editor.commit()
                }
            }
        } else {
            // The FCM token arrives asynchronously; a failed task skips registration silently, and
            // canEnableSalesforce is checked again on arrival, so a change in consent, login or
            // permission in the meantime stops it.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                if (canEnableSalesforce()) {
                    val fcmToken = task.result
                    MarketingCloudSdk.requestSdk { sdk ->
                        sdk.apply {
                            getPushMessageManager().setPushToken(fcmToken)
                            val editor = getRegistrationManager().edit()
                            editor.setContactKey(contactKey)
                            editor.addTag(SALESFORCE_IS_LOGGED_TAG)
                            editor.commit()
                        }
                    }
                } else {
                    Timber.e("Cannot enable salesforce")
                }
            }
        }
    }

    /**
     * Only the tag is removed; the contact key and push token set earlier are not changed here.
     */
    fun removeIsLoggedTag() {
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.apply {
                val editor = getRegistrationManager().edit()
                editor.removeTag(SALESFORCE_IS_LOGGED_TAG)
                editor.commit()
            }
        }
    }
}
