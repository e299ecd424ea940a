// Stand-in for the Google Play Billing Library's BillingClient and listeners (com.android.billingclient, not served
// at the API version the code calls; billing 4.0.0 is served but older): only what it.taldalor.dshinapppurchase calls.
// An app store that answers unpaid: it holds no purchases and completes no billing flow unless a test gives it a
// purchase (setTestPurchases). Like a store, it answers later, on the main thread.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, list: List<Purchase>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, s: String)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1; const val ITEM_NOT_OWNED = 8 }
    object ProductType { const val SUBS = "subs"; const val INAPP = "inapp" }
    object SkuType { const val SUBS = ProductType.SUBS; const val INAPP = ProductType.INAPP }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener!!)
    }

    private fun answer(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun held(productType: String) = purchases[productType].orEmpty()

    fun startConnection(listener: BillingClientStateListener) =
        answer { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }

    fun endConnection() {}

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) = answer {
        val details = params.productList.map { ProductDetails(it.productId, it.productType) }
        listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), details.toMutableList())
    }

    // Only a purchase a test gave the store completes the flow; otherwise nobody pays and the flow ends unbought.
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val bought = params.productDetailsParamsList.map { it.productDetails }
            .flatMap { d -> held(d.productType).filter { d.productId in it.products } }
        answer {
            if (bought.isEmpty()) listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            else listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), bought)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        answer { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), held(params.productType)) }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) = answer {
        val owned = purchases.values.flatten().filter { it.purchaseToken == params.purchaseToken }
        owned.forEach { it.isAcknowledged = true }
        listener.onAcknowledgePurchaseResponse(
            BillingResult(if (owned.isEmpty()) BillingResponseCode.ITEM_NOT_OWNED else BillingResponseCode.OK))
    }

    companion object {
        private val purchases = HashMap<String, List<Purchase>>()

        fun newBuilder(context: Context) = Builder()

        /** Test only: the purchases the store holds for a product type (none unless a test sets them). */
        fun setTestPurchases(productType: String, list: List<Purchase>) {
            purchases[productType] = list
        }
    }
}
