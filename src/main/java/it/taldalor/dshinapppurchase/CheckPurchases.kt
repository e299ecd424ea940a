package it.taldalor.dshinapppurchase

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import it.taldalor.dshinapppurchase.interfaces.ICheckPurchasesListener
import it.taldalor.dshinapppurchase.interfaces.IPaymentsHandlerListener
import it.taldalor.dshinapppurchase.model.SSOTransactionResponse

import timber.log.Timber

/**
 * CheckPurchase class dedicated for checking every existing one-shot or subscription purchases.
 *
 * @property mSSOTransactionUrl SSo transaction url for synchronizing purchase with the database.
 * @property mPurchaseType SUBSCRIPTION_TYPE for subscriptions, ONE_SHOT_TYPE for one shot purchases; any other value checks subscriptions.
 * @property activity Context of the Activity from where this method is invoked.
 * @property mCheckPurchasesListener The interface to get callbacks on check completed or failed.
 */
class CheckPurchases(private val mSSOTransactionUrl: String, private val mPurchaseType: String?, private val activity: Activity) {

    companion object {
        const val SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE"
        const val ONE_SHOT_TYPE = "ONE_SHOT_TYPE"
    }

    private var inAppBillingManager: BillingManager? = null
    var mCheckPurchasesListener: ICheckPurchasesListener? = null

    /**
     * Inits the InAppBillingManager and starts the check for purchases.
     *
     */
    fun startCheck() {
        initInAppBillingManager()
    }

    private fun initInAppBillingManager() {
        inAppBillingManager = BillingManager(activity)
        inAppBillingManager?.initialize(object : IPaymentsHandlerListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.d("Billing service connected.")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && inAppBillingManager!!.ismSetupDone()) {
                    startCheckPurchases()
                } else {
                    mCheckPurchasesListener?.onCheckFailed()
                }
            }

            override fun onBillingServiceNotConnected() {
                Timber.d("Billing service Not connected")
                mCheckPurchasesListener?.onCheckFailed()
            }

            override fun onSkuDetailsEmpty() {
                mCheckPurchasesListener?.onCheckCompleted()
            }

            override fun onSkuDetailsError() {
                mCheckPurchasesListener?.onCheckFailed()
            }

            override fun onPurchasePurchased(purchase: Purchase) {
                val runnable: Runnable = SsoTransactionTask(activity.applicationContext, purchase)
                val thread = Thread(runnable)
                thread.start()
            }

            override fun onBillingServiceDisconnected() {
                Timber.d("Billing service disconnected.")
            }

            override fun onPurchaseError(billingResult: BillingResult) {
            }

            override fun onLaunchPurchaseFlowError(billingResult: BillingResult) {

            }

            override fun onPurchasesToCheckNotFound() {
                mCheckPurchasesListener?.onCheckFailed()
            }

        })
    }

    private fun startCheckPurchases() {
        if (mPurchaseType == SUBSCRIPTION_TYPE) {
            checkSubscriptionPurchases()
        } else if (mPurchaseType == ONE_SHOT_TYPE) {
            checkOneShotPurchases()
        } else {
            checkPurchases()
        }
    }

    /**
     * Check purchases with the default product type (subscriptions).
     *
     */
    private fun checkPurchases() {
        inAppBillingManager!!.checkPurchases(null)
    }

    /**
     * Check subscription purchases. Product type is SUBS
     *
     */
    private fun checkSubscriptionPurchases() {
        inAppBillingManager!!.checkPurchases(BillingClient.ProductType.SUBS)
    }

    /**
     * Check one shot purchases. Product type is INAPP
     *
     */
    private fun checkOneShotPurchases() {
        inAppBillingManager!!.checkPurchases(BillingClient.ProductType.INAPP)
    }

    /**
     * Ends the check and remove listeners from the provider.
     *
     */
    fun endCheck() {
        inAppBillingManager!!.removeListener()
        inAppBillingManager!!.finalize()
    }

    /**
     * SSO transaction task is a Runnable which synchronize a particular product type done with the purchase.
     *
     * @param mContext context used for the SSO transaction call
     * @param mPurchase purchase to synchronize
     */
    inner class SsoTransactionTask(mContext: Context, mPurchase: Purchase) : Runnable {
        var mContext: Context
        var mPurchase: Purchase

        override fun run() {
            val ssoTransactionResponse: SSOTransactionResponse? =
                PurchaseConfig.entitlementHandler
                    ?.callSSOTransaction(mContext, mSSOTransactionUrl, mPurchase.originalJson)
            if (ssoTransactionResponse != null) {
                if (ssoTransactionResponse.status == "200") {
                    Timber.i("Check purchase completed ")
                    mCheckPurchasesListener?.onCheckCompleted()
                } else {
                    Timber.i("Error in check purchase")
                    mCheckPurchasesListener?.onCheckFailed()
                }
            } else {
                Timber.i("Error in check purchase")
                mCheckPurchasesListener?.onCheckFailed()
            }
        }

        init {
            this.mPurchase = mPurchase
            this.mContext = mContext
        }
    }
}
