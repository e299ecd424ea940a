/*
 * Runs PurchaseActivity and CheckPurchases under Robolectric against BillingClient, whose
 * subscriptions each test sets through setTestPurchases. Before each test,
 * PurchaseConfig.entitlementHandler is replaced by an object that answers "200" and appends its
 * string arguments to sent. After each test the handler and the store are cleared, because both
 * are global and would otherwise carry over. The tests check which outcome each flow reports and
 * which transactions reach the handler.
 */
package it.taldalor.dshinapppurchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import it.taldalor.dshinapppurchase.interfaces.ICheckPurchasesListener
import it.taldalor.dshinapppurchase.interfaces.IEntitlementHandler
import it.taldalor.dshinapppurchase.model.SSOTransactionResponse
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PurchasePackageTest {
    /**
     * The same URL is passed to both flows, so the assertions can check that it reaches the
     * entitlement handler.
     */
    private val ssoUrl = "http://127.0.0.1/sso/transaction"
    /**
     * Each entry pairs the handler's first and last string arguments, so an empty list means no
     * transaction was sent.
     */
    private val sent = mutableListOf<Pair<String, String?>>()

    @Before
    fun entitlement() {
        // The app's EntitlementHandler posts to the SSO transaction URL; this double records what it is handed.
        PurchaseConfig.entitlementHandler = object : IEntitlementHandler {
            override fun callSSOTransaction(context: Context, productId: String, purchaseJson: String?) =
                SSOTransactionResponse("200").also { sent.add(productId to purchaseJson) }
            override fun getLastCallParams(): JSONObject? = null
        }
    }

    @After
    fun emptyStore() {
        // Both the store and PurchaseConfig outlive a test; resetting them here keeps one test's
        // purchases and handler out of the next.
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, emptyList())
        PurchaseConfig.entitlementHandler = null
    }

    @Test
    fun subscriptionOnUnpaidBillingEndsNotCompleted() {
        // as MainActivity/SecondaryPageActivity.startPurchase send it for dsh://store/buy?subscriptionid=…
        val intent = Intent(RuntimeEnvironment.getApplication(), PurchaseActivity::class.java)
            .putExtra("SUBSCRIPTION_ID_KEY", "abbonamento_mensile").putExtra("SSO_TRANSACTION_URL", ssoUrl)
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs the billing callbacks posted to it before the assertions.
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // The extra is read with a default of 0, so matching 8000 also shows the extra was
        // actually set on the result intent.
        assertEquals(8000, shadowOf(activity).resultIntent.getIntExtra(PurchaseActivity.PURCHASE_FAILED_ERROR_CODE, 0))
        // No purchase was completed, so the handler must never have been called.
        assertTrue(sent.isEmpty())
    }

    private fun check(): String {
        // A one-element holder that the listener callbacks write into; it stays empty only if
        // neither callback fires, and then the latch wait fails first.
        val result = arrayOf("")
        val done = CountDownLatch(1)
        // CheckPurchases needs an Activity, so a bare one is built and set up.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CheckPurchases(ssoUrl, null, activity).apply {
            // Either callback records its outcome and releases the latch, so the helper returns
            // after the first result.
            mCheckPurchasesListener = object : ICheckPurchasesListener {
                override fun onCheckCompleted() { result[0] = "completed"; done.countDown() }
                override fun onCheckFailed() { result[0] = "failed"; done.countDown() }
            }
            startCheck()
        }
        // Idling first runs work already posted to the main looper. The wait allows up to five
        // seconds for callbacks that may arrive from another thread, and the second idle runs
        // anything those callbacks posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
        return result[0]
    }

    @Test
    fun checkPurchasesReportsNoneThenHandsAPurchaseToTheEntitlementHandler() {
        // With an empty store the check ends in onCheckFailed, and nothing is sent.
        assertEquals("failed", check())
        assertTrue(sent.isEmpty())

        // The Purchase is built from JSON carrying productIds, purchaseToken and purchaseState, so
        // its originalJson is exactly this string.
        val purchase = Purchase(JSONObject().put("productIds", JSONArray().put("abbonamento_mensile"))
            .put("purchaseToken", "tok-1").put("purchaseState", Purchase.PurchaseState.PURCHASED).toString())
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, listOf(purchase))
        assertEquals("completed", check())
        // The handler's first argument is compared with ssoUrl, not with the product id, and its
        // second with the purchase JSON unchanged. Exactly one transaction is expected.
        assertEquals(listOf(ssoUrl to purchase.originalJson), sent)
        // BillingManager acknowledges only products its own purchase flow launched, not those a check finds
        assertFalse(purchase.isAcknowledged)
    }
}
