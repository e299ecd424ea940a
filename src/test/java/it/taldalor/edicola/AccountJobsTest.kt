package it.taldalor.edicola

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.test.platform.app.InstrumentationRegistry
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.gartetro.iab.internal.client.CSWebViewDelegate
import com.gigya.android.sdk.Gigya
import com.gigya.android.sdk.GigyaCallback
import com.gigya.android.sdk.api.GigyaApiResponse
import com.gigya.android.sdk.network.GigyaError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonParser
import it.taldalor.dshinapppurchase.PurchaseActivity
import it.taldalor.edicola.AppRun.app
import it.taldalor.edicola.cache.ApiResponseHandler
import it.taldalor.edicola.common.deeplinkParamsToPaywallUrl
import it.taldalor.edicola.models.local.CustomAccount
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.CustomSubscriptionHandler
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.SubscriptionHandler
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J22 login/logout, J23 buy, J24 restore, J25 consent, J31 paywall, from the main screen on the backend stand-in; then their rules. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Runs after every test so none leaks state into the next: the store has no purchases and the
     * account is logged out. The logout callbacks are empty, so a logout with nobody logged in
     * does not fail the test.
     */
    @After
    fun reset() {
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, listOf())
        Gigya.getInstance(CustomAccount::class.java).logout(object : GigyaCallback<GigyaApiResponse>() {
            override fun onSuccess(data: GigyaApiResponse?) {}
            override fun onError(error: GigyaError?) {}
        })
        AppRun.backend()
    }

    /**
     * The uid is what the cookie page and the SSO calls carry. First and last name make up the
     * user label the tests wait for.
     */
    private fun account(uid: String) = Gson().fromJson(
        """{"uid":"$uid","profile":{"firstName":"Mario","lastName":"Rossi","email":"mario@example.it"}}""", CustomAccount::class.java)

    private fun purchase(token: String) =
        Purchase("""{"productIds":["edicola.mensile"],"purchaseToken":"$token","purchaseState":1}""")

    /**
     * Marks the tutorial as shown so the launcher start can go on to MainActivity, which
     * AppRun.next waits for.
     */
    private fun startMain(): MainActivity {
        AppRun.backend()
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        AppRun.startFromLauncher()
        return AppRun.next(MainActivity::class.java)
    }

    /**
     * Keeps only the backend calls after the first `count`, so calls from earlier steps or tests
     * do not match. With 5 taken before an action and 8 recorded, it gives the last 3.
     */
    private fun callsSince(count: Int) = AppRun.backend().calls().drop(count)

    /** Another device of the account, bound before this one. */
    private fun bindElsewhere(uid: String, vararg devices: String) = devices.forEach {
        // Posts to the backend's bind endpoint directly, outside the app, so the account already
        // holds these devices when this one logs in. The response is closed to release the
        // connection.
        OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:8181/sso/bind")
            .post("""{"gigyaId":"$uid","dev_id":"$it"}""".toRequestBody()).build()).execute().close()
    }

    /**
     * A cookie with an empty value reads as "". A cookie that is not set at all makes first()
     * throw, which fails the test.
     */
    private fun cookie(name: String) =
        CookieManager.getInstance().getCookie("127.0.0.1").split("; ").first { it.startsWith("$name=") }.substringAfter("=")

    /** The user follows a link in the page the web view shows. */
    private fun tap(webView: WebView, url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView,
        object : WebResourceRequest {
            // A main-frame GET with a gesture and no redirect, as a tap on a link would be.
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        })

    /**
     * Depth-first; returns the first WebView found, or null when the tree has none.
     */
    private fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private fun loaded(activity: Activity) = shadowOf(webView(activity.window.decorView)).lastLoadedUrl

    /**
     * The "?" after the page name requires that exact page followed by its query, not merely a
     * page whose name starts the same way.
     */
    private fun hiddenPage(activity: AppCompatActivity, page: String) = AppRun.waitFor {
        activity.supportFragmentManager.findFragmentByTag("hidden_fragment")?.view?.let { webView(it) }
            ?.takeIf { shadowOf(it).lastLoadedUrl.startsWith("http://127.0.0.1:8181/sso/$page?") }
    }

    /** The side menu's subscribe button (dsh://open/paywall); the main screen then goes to the background. */
    private fun openPaywall(main: MainActivity): SecondaryPageActivity {
        // The pause is driven by hand, so the main screen is paused while the paywall is on top.
        // Later steps call callActivityOnResume to bring it back.
        main.findViewById<View>(R.id.side_nav_subscribe_button).performClick()
        return AppRun.next(SecondaryPageActivity::class.java).also {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        }
    }

    /** The purchase screen ends; its result goes back to the screen that asked. */
    private fun resultOf(purchase: PurchaseActivity, caller: Activity): Int {
        // Waits for the finish so the result code is final, then hands the result to the caller
        // with receiveResult.
        AppRun.waitFor { purchase.isFinishing.takeIf { it } }
        shadowOf(caller).receiveResult(purchase.intent, shadowOf(purchase).resultCode, shadowOf(purchase).resultIntent)
        return shadowOf(purchase).resultCode
    }

    /**
     * Waits for the latest AlertDialog; the !! fails the test if it has no message view.
     */
    private fun alertMessage() = AppRun.waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull() }
        .findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The consent page (stubs/backend/data/web/consent.html) as it runs in the notice: ready, then the user's choice. */
    private fun expressConsent(notice: Dialog, purposes: String) {
        // Events are emitted in the order the page sends them: both ready events, then the choice.
        // Each character of `purposes` is one purpose, and the same string fills both consents and
        // legitimate interests.
        val sdk = shadowOf(webView(notice.window!!.decorView)).getJavascriptInterface("gartetro_sdk") as CSWebViewDelegate
        sdk.emit("jsready")
        sdk.emit("csready")
        sdk.emit("onPreferenceExpressed", """{"tcf":"","googleAdsPersonalized":true,"gdprApplies":true,"tcfv2":"CONSENT",
            "tcfv2InAppTCData":{"tcfPolicyVersion":2,"cmpId":1000,"cmpVersion":1,"publisherCC":"IT","purposeOneTreatment":false,
            "useNonStandardStacks":false,"specialFeatureOptins":"11","tcString":"CONSENT","gdprApplies":true,
            "purpose":{"consents":"$purposes","legitimateInterests":"$purposes"},"vendor":{"consents":"1","legitimateInterests":"1"},
            "publisher":{"consents":"","legitimateInterests":"","customPurpose":{"consents":"","legitimateInterests":""},"restrictions":{}}}}""")
        // Returns only once the notice has closed, that is, once the choice has been handled.
        AppRun.waitFor { (!notice.isShowing).takeIf { it } }
    }

    /** J22: login from the profile drawer binds the device, shows the name and sets the cookies; a new start checks the bind; logout unbinds. */
    @Test
    fun loginBindsAndShowsTheUserALaterStartChecksTheBindLogoutUnbinds() {
        // A var because the restart below replaces it with a new MainActivity.
        var main = startMain()
        // Taken before login so callsSince(calls) holds the bind and every call after it.
        val calls = AppRun.backend().calls().size
        main.findViewById<View>(R.id.profile_button).performClick()
        main.findViewById<View>(R.id.button_login).performClick()
        Gigya.signIn(account("j22-login"))
        AppRun.waitFor { main.findViewById<TextView>(R.id.username_label).text.takeIf { it == "Mario Rossi" } }
        // The "&" after the uid requires the whole uid, not one that merely begins with it.
        assertTrue(shadowOf(hiddenPage(main, "set_all_cookies")).lastLoadedUrl.contains("uid=j22-login&"))
        // The backend refuses the subscription, so the logged-in user stays not subscribed.
        assertEquals(SubscriptionHandler.NOT_SUBSCRIBED, DSApplication.subscriptionHandler!!.getCachedUserSubscriptions())

        // the user leaves the app; a later start from the launcher
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(main); callActivityOnStop(main); callActivityOnDestroy(main) }
        // Reset so the new launcher start is handled as a start not yet bootstrapped.
        DSApplication.bootstrapCompleted = false
        val splash = AppRun.startFromLauncher().get()
        // Follows the link the cookie page ends with, which lets the splash go on to MainActivity.
        tap(hiddenPage(splash, "set_all_cookies"), "dsh://logincompleted")
        // Both counts are taken before MainActivity starts, so the wait below counts only the
        // checks and broadcasts made on its resume.
        val (checks, sent) = callsSince(calls).count { it == "/sso/check_bind" } to shadowOf(app).broadcastIntents.size
        main = AppRun.next(MainActivity::class.java)
        // its web tabs check the session on resume, each answer sends the login hidden action: the user logs out once they landed
        AppRun.waitFor { shadowOf(app).broadcastIntents.drop(sent).count { it.getStringExtra(DeepLinkBroadcastReceiver.INTENT_EXTRA_DEEPLINK)
            ?.endsWith(AppDeepLinks.DEEP_LINK_TYPE_LOGIN_HIDDEN_ACTION) == true }.takeIf { it > 0 && it == callsSince(calls).count { it == "/sso/check_bind" } - checks } }
        assertEquals("Mario Rossi", main.findViewById<TextView>(R.id.side_nav_logged_user).text.toString())

        main.findViewById<View>(R.id.button_logout).performClick()
        hiddenPage(main, "unset_all_cookies")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.button_login).visibility)
        // Leading unbinds are dropped because a previous test's logout may answer first.
        // distinct() folds the repeated check_bind calls.
        assertEquals(listOf("/sso/bind", "/sso/check_bind", "/sso/unbind"),
            callsSince(calls).filter { it.startsWith("/sso/") }.dropWhile { it == "/sso/unbind" }.distinct())
    }

    /** J22: the backend answers "555" past two devices of an account: the message shows and the user is logged out. */
    @Test
    fun loginOnAThirdDeviceShowsTheTooManyDevicesMessageAndLogsOut() {
        val main = startMain()
        // Two devices are already bound, so this login is the third and is refused.
        bindElsewhere("j22-third-device", "device-1", "device-2")
        val calls = AppRun.backend().calls().size
        main.findViewById<View>(R.id.button_login).performClick()
        Gigya.signIn(account("j22-third-device"))
        assertEquals(app.getString(R.string.too_many_bind_message), alertMessage())
        assertFalse(Gigya.getInstance(CustomAccount::class.java).isLoggedIn())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.button_login).visibility)
        // the logout's unbind answers on the main thread: it lands within this test, not in the next one's start
        AppRun.waitFor { callsSince(calls).takeIf { "/sso/unbind" in it } }
        // A further 500 ms of wall time inside waitFor, so answers still queued behind the unbind
        // are handled in this test.
        val settled = System.currentTimeMillis() + 500
        AppRun.waitFor { (System.currentTimeMillis() > settled).takeIf { it } }
    }

    /** J23: the paywall's buy link opens the purchase; unpaid it ends and the paywall closes; a purchase goes to the refused SSO transaction. */
    @Test
    fun buyFromThePaywallEndsUnpaidOrWithTheRefusedTransaction() {
        val main = startMain()
        var paywall = openPaywall(main)
        tap(webView(paywall.window.decorView)!!, "dsh://store/buy?subscriptionid=edicola.mensile")
        val purchase = AppRun.next(PurchaseActivity::class.java)
        assertEquals("edicola.mensile", purchase.intent.getStringExtra(PurchaseActivity.SUBSCRIPTION_ID_KEY))
        // The store has no purchases, so the purchase ends cancelled and the paywall finishes
        // along with it.
        assertEquals(Activity.RESULT_CANCELED, resultOf(purchase, paywall))
        assertTrue(paywall.isFinishing)

        // The main screen is resumed because the first paywall left it paused; the next
        // openPaywall pauses it again.
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, listOf(purchase("token-1")))
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        val calls = AppRun.backend().calls().size
        paywall = openPaywall(main)
        tap(webView(paywall.window.decorView)!!, "dsh://store/buy?subscriptionid=edicola.mensile")
        AppRun.next(PurchaseActivity::class.java)
        // The backend refuses the transaction, so the billing error shows after exactly one
        // transaction call.
        assertEquals(app.getString(it.taldalor.dshinapppurchase.R.string.billing_error), alertMessage())
        assertEquals(1, callsSince(calls).count { it == "/sso/transaction" })
    }

    /** J24: the start sends the store's purchases as SSO transactions; the paywall's restore link shows the result. */
    @Test
    fun restoreSendsThePurchasesAtStartAndFromThePaywall() {
        // Set before the start so the start-up restore finds this purchase.
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, listOf(purchase("token-2")))
        val calls = AppRun.backend().calls().size
        val main = startMain()
        // Waits for the start's transaction first, so the second transaction counted below comes
        // from the paywall's restore.
        AppRun.waitFor { callsSince(calls).takeIf { "/sso/transaction" in it } }
        val paywall = openPaywall(main)
        tap(webView(paywall.window.decorView)!!, "dsh://store/restore")
        val restore = AppRun.next(PurchaseActivity::class.java)
        assertTrue(restore.intent.hasExtra(PurchaseActivity.CHECK_ALL_PURCHASES_KEY))
        assertEquals(app.getString(it.taldalor.dshinapppurchase.R.string.billing_error), alertMessage())
        // Two transactions: one from the start and one from the restore.
        assertEquals(2, callsSince(calls).count { it == "/sso/transaction" })

        // With the store empty, restore ends cancelled and a toast reports that nothing was
        // recovered.
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, listOf())
        tap(webView(paywall.window.decorView)!!, "dsh://store/restore")
        assertEquals(Activity.RESULT_CANCELED, resultOf(AppRun.next(PurchaseActivity::class.java), paywall))
        assertEquals(app.getString(R.string.no_purchases_recovered), ShadowToast.getTextOfLatestToast())
    }

    /** J25: the first start shows the consent page from the backend; the consent is stored and its cookie set; the privacy links open. */
    @Test
    fun firstStartAsksTheConsentOnTheBackendPageAndKeepsIt() {
        startMain()
        // On a first start, the latest dialog is the consent notice.
        val notice = ShadowDialog.getLatestDialog()
        assertEquals("http://127.0.0.1:8181/web/consent.html", shadowOf(webView(notice.window!!.decorView)).lastLoadedUrl)
        expressConsent(notice, "1111111111")
        // The purposes string is stored under the IAB TCF key in the default shared preferences.
        assertEquals("1111111111", PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_PurposeConsents", ""))
        assertEquals("1", cookie("edicola_consent"))
        assertTrue(DSApplication.privacyHandler!!.isPrivacyConsentGiven())

        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(app, "dsh://invoke/show_privacy")
        // The privacy page leaves the app through an ACTION_VIEW intent.
        assertEquals("http://127.0.0.1:8181/web/privacy.html?cookiePolicyId=2000",
            AppRun.waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }.dataString)
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(app, "dsh://invoke/edit_consent")
        // edit_consent shows a new notice, so the wait is for a dialog other than the first one.
        val edit = AppRun.waitFor { ShadowDialog.getLatestDialog().takeIf { it != notice } }
        assertEquals("http://127.0.0.1:8181/web/consent.html", shadowOf(webView(edit.window!!.decorView)).lastLoadedUrl)
    }

    /** J31: the paywall and links show in the secondary page; the payments page closes the paywall and reloads the subscription. */
    @Test
    fun paywallAndLinksShowInTheSecondaryPageThePaymentPageClosesThePaywall() {
        val main = startMain()
        val paywall = openPaywall(main)
        // The hash is URL-encoded, as it appears in the query.
        val hash = URLEncoder.encode(DSApplication.settings.hash, "UTF-8")
        assertEquals("http://127.0.0.1:8181/web/paywall.html?uuid=$hash&edition=&issue=&tab=premium&source=APP_MENU&wt_g=APP_MENU.shopplus.menuapp.TERM.",
            loaded(paywall))
        val calls = AppRun.backend().calls().size
        // Reaching paywall/ok.html closes the paywall and sends a check_bind.
        tap(webView(paywall.window.decorView)!!, "http://127.0.0.1:8181/web/paywall/ok.html")
        AppRun.waitFor { paywall.isFinishing.takeIf { it } }
        assertTrue("/sso/check_bind" in callsSince(calls))

        // Resumed before the link broadcast, since openPaywall left the main screen paused.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(app, AppDeepLinks.createDeepLinkOpenLink("http://127.0.0.1:8181/web/faq.html"))
        assertEquals("http://127.0.0.1:8181/web/faq.html", loaded(AppRun.next(SecondaryPageActivity::class.java)))
    }

    /** Rule: the bind answers set the level (not a subscriber, from the refusing backend) and the profile the account is bound to. */
    @Test
    fun bindAnswersGiveTheLevelAndTheBoundAccount() {
        startMain()
        val handler = DSApplication.subscriptionHandler as CustomSubscriptionHandler
        runBlocking {
            // The refusing backend answers "400", yet the bound profile is still kept.
            assertEquals("400", handler.bindUser("rule-levels")!!.status)
            assertEquals("rule-levels", handler.lastAuthInfo!!.profile!!["gigyaId"])
            assertEquals(SubscriptionHandler.NOT_SUBSCRIBED, handler.getCachedUserSubscriptions())
            handler.checkUserBind()
            assertEquals("rule-levels", handler.lastAuthInfo!!.profile!!["gigyaId"])
            // After the unbind the user is anonymous again and the level stays not subscribed.
            handler.unbindUser()
            assertTrue(handler.isAnonymous())
            assertEquals(SubscriptionHandler.NOT_SUBSCRIBED, handler.getCachedUserSubscriptions())
        }
    }

    /** Rule: with the backend down check_bind answers from the cache; an answer with a type sets the bind cookie, one without removes it; one that is no object gives no answer. */
    @Test
    fun checkBindUsesTheCachedAnswerWhenTheBackendIsDownAndTheBindCookieFollowsTheType() {
        startMain()
        val handler = DSApplication.subscriptionHandler as CustomSubscriptionHandler
        runBlocking { handler.bindUser("rule-cache") }
        // With the backend down, check_bind has only the saved answer to go by.
        AppRun.stopBackend()
        runBlocking { handler.checkUserBind() }
        assertEquals("rule-cache", handler.lastAuthInfo!!.profile!!["gigyaId"])
        // The cached answer has no type, so the bind cookie is emptied.
        assertEquals("", cookie("edicola_bind"))

        // Saved under the key check_bind reads. This answer has a type, so the cookie then carries
        // this device's id.
        ApiResponseHandler(app).saveResponse("CHECK_USER_BIND", "", JsonParser.parseString(
            """{"status":"200","is_subscriber":false,"type":"google","profile":{"gigyaId":"rule-cache"}}"""))
        runBlocking { handler.checkUserBind() }
        assertTrue(cookie("edicola_bind").contains("\"dev_id\":\"${DSApplication.settings.deviceId}\""))
        // A cached answer that is a string rather than an object gives a null result.
        ApiResponseHandler(app).saveResponse("CHECK_USER_BIND", "", JsonParser.parseString("\"servizio non disponibile\""))
        assertNull(runBlocking { handler.checkUserBind() })
        // The live backend's answer has no type, so the cookie is emptied again.
        AppRun.backend()
        runBlocking { handler.checkUserBind() }
        assertEquals("", cookie("edicola_bind"))
    }

    /** Rule: all ten purposes must be consented; with one missing the stats collection and the ads are off. */
    @Test
    fun consentPurposesSwitchTheStatsAndTheAds() {
        startMain()
        // The tenth purpose is missing: "1111111110".
        expressConsent(ShadowDialog.getLatestDialog(), "1111111110")
        assertFalse(DSApplication.privacyHandler!!.isPrivacyConsentGiven())
        assertFalse(FirebaseAnalytics.getInstance(app).collectionEnabled)
        assertEquals("0", cookie("edicola_consent"))
    }

    /** Rule: the paywall URL is sso_paywall_g52 or sso_paywall with the device hash, the issue and the tab. */
    @Test
    fun paywallUrlFromTheServiceVars() {
        startMain()
        val settings = DSApplication.settings
        val hash = URLEncoder.encode(settings.hash, "UTF-8")
        // With no sso_paywall_g52 the sso_paywall URL is used; edition and issue are left empty
        // when the link does not give them.
        assertEquals("http://127.0.0.1:8181/web/paywall.html?uuid=$hash&edition=&issue=&tab=premium", deeplinkParamsToPaywallUrl(mapOf("tab" to "premium")))
        // Once sso_paywall_g52 is present it is used. Its placeholders are {uuidHash} (the encoded
        // hash), {uuid} (the device id), {edition} and {issue}.
        settings.servicesConfigMap = settings.servicesConfigMap!! +
            ("sso_paywall_g52" to "http://127.0.0.1:8181/web/paywall.html?u={uuidHash}&d={uuid}&e={edition}&i={issue}")
        // The issue 20261210 comes out as 2026-12-10. The newspaper has no placeholder, so it does
        // not appear.
        assertEquals("http://127.0.0.1:8181/web/paywall.html?u=$hash&d=${settings.deviceId}&e=MILANO&i=2026-12-10",
            deeplinkParamsToPaywallUrl(mapOf("newspaper" to "REP", "edition" to "MILANO", "issue" to "20261210")))
    }
}
