/*
 * Runs a single Play Billing operation for a caller and returns its outcome through the activity
 * result. onCreate requires an SSO transaction URL extra, then builds a BillingManager whose setup
 * callback calls startTask, which picks one purchase or purchase-check action from the intent
 * extras. A completed purchase goes to a background SsoTransactionTask that sends it to
 * PurchaseConfig.entitlementHandler, and the outcome comes back to the main thread through
 * InternalHandler. Each success or error path ends in setResult plus finish, in some cases only
 * after a dialog that depends on PurchaseConfig.showEntitlementDialog.
 */
package it.taldalor.dshinapppurchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import it.taldalor.dshinapppurchase.interfaces.IPaymentsHandlerListener
import org.json.JSONObject
import timber.log.Timber

class PurchaseActivity : Activity() {
    /**
     * Reference to the activity, so lambdas and inner classes can call finish on it.
     */
    private val instance = this

    /**
     * Loading overlay, hidden before a purchase error or a success result is reported.
     */
    private var loader: View? = null
    private var loadingMsg: TextView? = null //loading message
    /**
     * Bound to the main looper in onCreate; notifyTaskResultToUi dereferences it with !!, so it
     * must exist before the SSO task posts.
     */
    private var mHandler: Handler? = null
    private var inAppBillingManager: BillingManager? = null
    /**
     * Endpoint passed to the entitlement handler; the SSO task does nothing while it is null.
     */
    private var mSSOTransactionUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        loader = findViewById(R.id.loader_container)
        loadingMsg = findViewById<View>(R.id.purchase_loading_message) as TextView

        // Without the URL extra the activity finishes at once and no billing connection is opened.
        if (intent != null) {
            if (intent.hasExtra(SSO_TRANSACTION_URL)) {
                mSSOTransactionUrl = intent.getStringExtra(SSO_TRANSACTION_URL)
                initInAppBillingManager()
            } else {
                Timber.e("SSO_TRANSACTION_URL is null")
                finish()
            }
        }
        // Uses the main looper, so handleMessage runs on the UI thread, where dialogs and finish
        // are allowed.
        mHandler = InternalHandler(Looper.getMainLooper())
    }

    private fun initInAppBillingManager() {
        val manager = BillingManager(this)
        // Each billing callback maps onto an error code or onto the SSO step; this listener is the
        // only route from billing events into the activity.
        manager.initialize(object : IPaymentsHandlerListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.d("Billing service connected.")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The field is checked because it is assigned only after initialize returns;
                    // setup must also report done before any action starts.
                    if (inAppBillingManager != null && inAppBillingManager!!.ismSetupDone()) startTask() else managePurchaseError(
                        ERROR_BILLING_SETUP
                    )
                } else {
                    // Any non-OK setup response, e.g. BILLING_UNAVAILABLE, becomes
                    // ERROR_BILLING_SETUP (2000) and shows the error dialog.
                    managePurchaseError(ERROR_BILLING_SETUP)
                }
            }

            override fun onBillingServiceDisconnected() {
                // With ERROR_SERVICE_DISCONNECTED, managePurchaseError only hides the loader: it
                // shows no dialog and sets no result.
                managePurchaseError(ERROR_SERVICE_DISCONNECTED)
            }

            override fun onPurchasePurchased(purchase: Purchase) {
                Timber.d("on Purchase Purchased ")
                // Only a purchased item goes on to server-side entitlement.
                callSSOTransaction(purchase)
            }

            override fun onPurchaseError(billingResult: BillingResult) {
                // A user cancel (8000) finishes without a dialog with RESULT_CANCELED; any other
                // failure shows the billing error dialog with 4000.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    managePurchaseError(ERROR_PURCHASES_CANCELED)
                } else {
                    managePurchaseError(ERROR_PURCHASE_FLOW)
                }
            }

            override fun onLaunchPurchaseFlowError(billingResult: BillingResult) {
                managePurchaseError(ERROR_PURCHASE_FLOW)
            }

            override fun onPurchasesToCheckNotFound() {
                // Uses the checking-purchases path, where ERROR_PURCHASES_EMPTY finishes with
                // RESULT_CANCELED and no dialog.
                manageCheckingPurchasesError(ERROR_PURCHASES_EMPTY)
            }

            override fun onBillingServiceNotConnected() {
                managePurchaseError(ERROR_PURCHASE_FLOW)
            }

            override fun onSkuDetailsError() {
                managePurchaseError(ERROR_NO_SKU_DETAILS)
            }

            override fun onSkuDetailsEmpty() {
                managePurchaseError(ERROR_NO_SKU_DETAILS)
            }
        })
        inAppBillingManager = manager
    }

    /**
     * Returns the string extra under the key, or an empty string when it is absent or null;
     * startTask treats the empty string as no id.
     */
    private fun getPurchaseSku(intentPurchasedItemKey: String): String {
        return intent.getStringExtra(intentPurchasedItemKey) ?: ""
    }

    /**
     * Extras are tested in a fixed order, so if several are present only the first match runs: a
     * one-shot id wins over a subscription id, which wins over any check request. With none of
     * these extras nothing is started.
     */
    private fun startTask() {
        val mIntent = intent

        //ONE SHOT BUY
        if (mIntent.hasExtra(ONE_SHOT_PRODUCT_ID_KEY)) {
            Timber.d("buyOneShotItem")
            val skuIdString =
                getPurchaseSku(ONE_SHOT_PRODUCT_ID_KEY)
            // An empty id skips the purchase, and no result is set here.
            if (skuIdString != "") {
                buyOneShotItem(skuIdString)
            }
        } else if (mIntent.hasExtra(SUBSCRIPTION_ID_KEY)) {
            val skuIdString =
                getPurchaseSku(SUBSCRIPTION_ID_KEY)
            if (skuIdString != "") {
                Timber.d("buySubscription of $skuIdString")
                buySubscription(skuIdString)
            }
        } else if (mIntent.hasExtra(CHECK_SUBSCRIPTION_PURCHASES_KEY)) {
            checkSubscriptionPurchases()
        } else if (mIntent.hasExtra(CHECK_ONE_SHOT_PURCHASES_KEY)) {
            checkOneShotPurchases()
        } else if (mIntent.hasExtra(CHECK_ALL_PURCHASES_KEY)) {
            checkAllPurchases()
        }
    }

    private fun buyOneShotItem(itemId: String) {
// launch the purchases flow
        if (loadingMsg != null) loadingMsg!!.setText(R.string.purchasing)
        // The purchase outcome arrives later through the listener's onPurchasePurchased or
        // onPurchaseError.
        if (inAppBillingManager != null) inAppBillingManager!!.launchOneShotPurchaseFlow(itemId)
    }

    private fun buySubscription(subscriptionId: String) {
        inAppBillingManager?.launchSubscriptionPurchaseFlow(subscriptionId)
    }

    private fun checkSubscriptionPurchases() {
        // Check results come back through the shared listener, e.g. onPurchasesToCheckNotFound.
        inAppBillingManager!!.checkPurchases(BillingClient.SkuType.SUBS)
    }

    private fun checkOneShotPurchases() {
        inAppBillingManager!!.checkPurchases(BillingClient.SkuType.INAPP)
    }

    private fun checkAllPurchases() {
        inAppBillingManager!!.checkPurchases(null)
    }

    /**
     * Shows a non-cancelable error dialog that returns the error code to the caller. The work is
     * posted with runOnUiThread because its callers include billing callbacks, and it is skipped
     * once the activity is finishing.
     */
    private fun showErrorAlert(
        title: String,
        message: String,
        errorCode: Int,
        completion: (() -> Unit)?
    ) {
        runOnUiThread {
            if (!this@PurchaseActivity.isFinishing) {
                try {
                    val alertDialog = AlertDialog.Builder(
                        this@PurchaseActivity
                    )
                    alertDialog.setTitle(title)
                    alertDialog.setMessage(message)
                    alertDialog.setCancelable(false)
                    // Only the Cancel button sets RESULT_CANCELED with the error code and
                    // finishes; the dismiss that follows also fires the dismiss listener, so a
                    // completion sets the same result again.
                    alertDialog.setNegativeButton(
                        R.string.cancel
                    ) { dialog, _ ->
                        val result = Intent()
                        result.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
                        this@PurchaseActivity.setResult(RESULT_CANCELED, result)
                        instance.finish()
                        dialog.dismiss()
                    }
                    // completion runs on any dismissal, including the one caused by the Cancel
                    // button.
                    alertDialog.setOnDismissListener {
                        completion?.invoke()
                    }
                    val alert = alertDialog.create()
                    alert.show()
                } catch (e: WindowManager.BadTokenException) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with the numeric code, plus the JSON serialized to a string under
     * PURCHASE_DATA, then closes the activity.
     */
    private fun setPurchaseResult(resultCode: Int, data: JSONObject) {
        val result = Intent()
        result.putExtra(PURCHASE_SUCCESS_RESULT_CODE, resultCode)
        result.putExtra(PURCHASE_DATA, data.toString())
        setResult(RESULT_OK, result)
        instance.finish()
    }

    /**
     * Called from InternalHandler on the main thread, so it shows the dialog directly; the dialog
     * cannot be cancelled, so the result is set only when OK is pressed.
     */
    private fun showSuccessAlert(
        title: String,
        message: String,
        resultCode: Int,
        data: JSONObject
    ) {
        val alertDialog = AlertDialog.Builder(
            this@PurchaseActivity
        )
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(
            R.string.ok
        ) { dialog, _ ->
            setPurchaseResult(resultCode, data)
            dialog.dismiss()
        }

        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Maps an error code to an outcome: 8000 finishes at once with RESULT_CANCELED, 6000 only
     * hides the loader, and any other code, e.g. 5000 from a failed SSO call, shows the billing
     * error dialog whose dismissal sets RESULT_CANCELED with that code.
     */
    private fun managePurchaseError(errorCode: Int) {
        loader!!.visibility = View.GONE
        if (errorCode == ERROR_PURCHASES_CANCELED) {
            val result = Intent()
            result.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
            setResult(RESULT_CANCELED, result)
            instance.finish()
        } else {
            if (errorCode != ERROR_SERVICE_DISCONNECTED) {
                val errorString =
                    resources.getString(R.string.error)
                val messageString =
                    resources.getString(R.string.billing_error)
                showErrorAlert(
                    errorString,
                    messageString,
                    errorCode
                ) {
                    val result = Intent()
                    result.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
                    setResult(RESULT_CANCELED, result)
                    instance.finish()
                }
            }
        }
    }

    /**
     * Shows msg in a dialog when the entitlement dialog flag is set; otherwise it finishes at once
     * with RESULT_CANCELED and the code.
     */
    private fun checkError(msg: String, errorCode: Int) {
        if (PurchaseConfig.showEntitlementDialog) {
            val errorString =
                resources.getString(R.string.error)
            showErrorAlert(
                errorString,
                msg,
                errorCode,
                null
            )
        } else {
            val result = Intent()
            result.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
            setResult(RESULT_CANCELED, result)
            instance.finish()
        }
    }

    /**
     * Follows the same pattern as managePurchaseError but for purchase checks: 8000 and 7000
     * finish without a dialog with RESULT_CANCELED, 6000 is only logged, and other codes show the
     * checking error dialog.
     */
    private fun manageCheckingPurchasesError(errorCode: Int) {
        Timber.d("CheckPurchases: manageCheckingPurchasesError error $errorCode")
        if (errorCode != ERROR_PURCHASES_CANCELED && errorCode != ERROR_PURCHASES_EMPTY) {
            if (errorCode != ERROR_SERVICE_DISCONNECTED) {
                Timber.d("CheckPurchases: Show Alert")
                val errorString =
                    resources.getString(R.string.error)
                val messageString =
                    resources.getString(R.string.checking_purchases_error)
                showErrorAlert(
                    errorString,
                    messageString,
                    errorCode
                ) {
                    Timber.d("CheckPurchases: Alert closed")
                    val result = Intent()
                    result.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
                    setResult(RESULT_CANCELED, result)
                    instance.finish()
                }
            } else {
                Timber.d("CheckPurchases: ERROR_SERVICE_DISCONNECTED")
            }
        } else {
            Timber.d("CheckPurchases: ERROR_PURCHASES_CANCELED")
            val result = Intent()
            result.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
            setResult(RESULT_CANCELED, result)
            instance.finish()
        }
    }

    /**
     * When the entitlement dialog flag is set, the result waits for the OK button; otherwise it is
     * returned immediately.
     */
    private fun managePurchaseSuccess(resultCode: Int, responseData: JSONObject) {
        loader!!.visibility = View.GONE
        if (PurchaseConfig.showEntitlementDialog) {
            val title = resources.getString(R.string.process_completed)
            val message =
                resources.getString(R.string.process_completed_with_success)
            showSuccessAlert(
                title,
                message,
                resultCode,
                responseData
            )
        } else {
            setPurchaseResult(resultCode, responseData)
        }
    }

    /**
     * The network call runs on a new plain thread to keep it off the main thread; its outcome
     * returns through notifyTaskResultToUi.
     */
    private fun callSSOTransaction(purchase: Purchase) {
        val task = Thread(SsoTransactionTask(this, purchase))
        task.start()
    }

    /**
     * Posts state as what and data as obj to mHandler, which carries them from the worker thread
     * to the main looper.
     */
    private fun notifyTaskResultToUi(state: Int, data: JSONObject?) {
        val m = mHandler!!.obtainMessage(state, data)
        m.sendToTarget()
    }

    inner class SsoTransactionTask(
        private val mContext: Context,
        private val mPurchase: Purchase
    ) : Runnable {
        override fun run() {
            // With no URL the task posts nothing, so the activity stays on the loader.
            if (mSSOTransactionUrl != null) {
                val response = PurchaseConfig.entitlementHandler?.callSSOTransaction(
                    mContext,
                    mSSOTransactionUrl!!,
                    mPurchase.originalJson
                )
                // status is compared as the string "200"; a null response (a null
                // entitlementHandler gives one) or any other status, e.g. "500", posts
                // VALIDATE_PURCHASE_TASK_KO.
                if (response != null && response.status == "200") {
                    // The payload is whatever getLastCallParams returns after the call, and it is
                    // forwarded as the purchase data.
                    notifyTaskResultToUi(
                        VALIDATE_PURCHASE_TASK_COMPLETED,
                        PurchaseConfig.entitlementHandler!!.getLastCallParams()
                    )
                } else {
                    notifyTaskResultToUi(VALIDATE_PURCHASE_TASK_KO, null)
                }
            }
        }
    }

    private inner class InternalHandler internal constructor(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(inputMessage: Message) {
            // A null obj, as sent for KO, becomes an empty JSONObject.
            val data = inputMessage.obj as JSONObject? ?: JSONObject()
            when (inputMessage.what) {
                // KO becomes ERROR_SSO_TRANSACTION (5000) and follows the purchase error path.
                VALIDATE_PURCHASE_TASK_KO -> managePurchaseError(
                    ERROR_SSO_TRANSACTION
                )
                VALIDATE_PURCHASE_TASK_COMPLETED -> managePurchaseSuccess(
                    RESULT_PURCHASE_VALIDATED,
                    data
                )
                else -> super.handleMessage(inputMessage)
            }
        }
    }

    companion object {
        var startingPurchaseParams: Map<String, Any>? = null

        // chiavi per ricevere l'Item ID: indicano se deve essere comprato un OneShot o una Subscription
         const val ONE_SHOT_PRODUCT_ID_KEY = "ONE_SHOT_PRODUCT_ID_KEY"
         const val ONE_SHOT_PRODUCT_TYPE_KEY = "ONE_SHOT_PRODUCT_TYPE_KEY"
         const val SUBSCRIPTION_ID_KEY = "SUBSCRIPTION_ID_KEY"

        //costanti usate per verificare gli acquisti
        //CHECK_SUBSCRIPTION_PURCHASES_KEY - CHECK_ONE_SHOT_PURCHASES_KEY - CHECK_ALL_PURCHASES_KEY
         const val CHECK_SUBSCRIPTION_PURCHASES_KEY = "CHECK_SUBSCRIPTION_PURCHASES"
         const val CHECK_ONE_SHOT_PURCHASES_KEY = "CHECK_ONE_SHOT_PURCHASES"
         const val CHECK_ALL_PURCHASES_KEY = "CHECK_ALL_PURCHASES_KEY"

        // Result Codes
        private const val RESULT_PURCHASE_VALIDATED = 1000
        /**
         * Extra keys of the result Intent: the success code, the error code and the JSON string.
         */
        const val PURCHASE_SUCCESS_RESULT_CODE = "PURCHASE_SUCCESS_RESULT_CODE"
        const val PURCHASE_FAILED_ERROR_CODE = "PURCHASE_FAILED_ERROR_CODE"
        const val PURCHASE_DATA = "PURCHASE_DATA"

        // Internal Task State
        private const val VALIDATE_PURCHASE_TASK_KO = 0
        /**
         * Message what values sent from SsoTransactionTask to InternalHandler.
         */
        private const val VALIDATE_PURCHASE_TASK_COMPLETED = 1

        // Purchases Error Codes
        private const val ERROR_GENERIC = 1000
        /**
         * Codes stored under PURCHASE_FAILED_ERROR_CODE in the cancelled result; the handlers
         * choose for each code whether a dialog is shown.
         */
        private const val ERROR_BILLING_SETUP = 2000
        private const val ERROR_NO_SKU_DETAILS = 3000
        private const val ERROR_PURCHASE_FLOW = 4000
        private const val ERROR_SSO_TRANSACTION = 5000
        private const val ERROR_SERVICE_DISCONNECTED = 6000
        private const val ERROR_PURCHASES_EMPTY = 7000
        private const val ERROR_PURCHASES_CANCELED = 8000

        // COSTANTI PER IL TEST IN APP BILLING
        // possibili valori SKU_Id per test IAB

        // TEST SKU
        const val TEST_PURCHASED_ITEM_SKU = "android.test.purchased"
        const val TEST_CANCELED_ITEM_SKU = "android.test.canceled"
        const val TEST_REFUNDED_ITEM_SKU = "android.test.refunded"
        const val TEST_UNAVAILABLE_ITEM_SKU = "android.test.item_unavailable"

        // TEST MODE
        const val TEST_MODE = PurchaseActivity.TEST_MODE_OFF
        const val TEST_MODE_OFF = 0
        const val TEST_MODE_PURCHASE = 1
        const val TEST_MODE_CANCELED = 2
        const val TEST_MODE_UNAVAILABLE = 3
        const val TEST_MODE_REFUNDED = 4

        // Req Code
        const val REQUEST_CODE = 4000

        //Chiavi
        const val SSO_TRANSACTION_URL = "SSO_TRANSACTION_URL"
    }
}
