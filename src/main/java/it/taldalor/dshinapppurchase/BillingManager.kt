/*
 * Wraps the Play Billing client for one Activity: initialize builds and connects the client, and
 * the setup callbacks set mSetupDone, which is checked before any purchase launch or purchase
 * query runs. A launch first records whether the product is consumable, then queries its product
 * details and starts the billing flow, as a subscription change when old product info is given.
 * Purchases from the purchases-updated callback and from checkPurchases both pass through
 * handlePurchase, which reports each purchased item and acknowledges unacknowledged ones marked
 * non-consumable. Every outcome reaches the app only through the optional
 * IPaymentsHandlerListener.
 */
package it.taldalor.dshinapppurchase

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import it.taldalor.dshinapppurchase.interfaces.IPaymentsHandlerListener
import it.taldalor.dshinapppurchase.model.OldProductInfo

import timber.log.Timber

/**
 * Registers itself as the client's state, purchases-updated, consume and acknowledge listener, so
 * all billing callbacks land in this class.
 */
class BillingManager(private val mActivity: Activity) : BillingClientStateListener, PurchasesUpdatedListener,
    ConsumeResponseListener,
    AcknowledgePurchaseResponseListener {
    /**
     * Assigned only in initialize, so the other methods that use it need initialize to have run
     * first.
     */
    private lateinit var mBillingClient: BillingClient
    /**
     * True only between a successful setup response and the next disconnect.
     */
    private var mSetupDone: Boolean = false
    private var paymentsHandlerListener: IPaymentsHandlerListener? = null
    private val mSkuDetailsMap: HashMap<String, ProductDetails> = HashMap()
    /**
     * Maps a product id to its consumable flag; it is filled only by launchPurchaseFlow, so
     * products never launched in this instance have no entry and are not acknowledged by
     * handlePurchase.
     */
    private val mConsumableSkuMap: HashMap<String, Boolean> = HashMap()

    fun initialize(paymentsHandlerListener: IPaymentsHandlerListener?) {
        try {

            // Passing this to setListener routes purchase results to onPurchasesUpdated.
            mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            // The listener is stored before startConnection so the setup callback can forward its
            // result to it.
            this.paymentsHandlerListener = paymentsHandlerListener
            this.mBillingClient.startConnection(this)
        } catch (e: RuntimeException) {
            Timber.e("ERROR building BillingClient "+e.message)
            e.printStackTrace()
        }
    }

    fun ismSetupDone(): Boolean {
        return this.mSetupDone
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Timber.d("onBillingSetupFinished. STATUS CODE = ${billingResult.responseCode}")
        // Any response code other than OK leaves setup marked as not done, so later launches and
        // checks report onBillingServiceNotConnected.
        mSetupDone = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Timber.d("Billing service setup DONE TRUE")
            true
        } else {
            Timber.d("Billing service setup DONE FALSE")
            false
        }

        paymentsHandlerListener?.onBillingSetupFinished(billingResult)

    }

    override fun onBillingServiceDisconnected() {
        // Clearing the flag makes later calls report onBillingServiceNotConnected.
        mSetupDone = false
        paymentsHandlerListener?.onBillingServiceDisconnected()
    }

    private fun acknowledgeNonConsumablePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        Timber.d("onPurchasesUpdated - responseCode = ${billingResult.responseCode}")
        // Each returned purchase goes through handlePurchase; any non-OK code, including a
        // cancelled flow, is passed to onPurchaseError.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase: Purchase in list!!) {
                handlePurchase(purchase)
            }
        } else {
            paymentsHandlerListener?.onPurchaseError(billingResult)
        }
    }

    private fun handlePurchases(purchases: List<Purchase>?) {                     // Handle purchase for all recovered purchases.
        for (purchase: Purchase in purchases!!) {
            handlePurchase(purchase)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Purchases in any other state are neither reported nor acknowledged.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            paymentsHandlerListener?.onPurchasePurchased(purchase)
            if (!purchase.isAcknowledged) {
                // Acknowledges at most once per purchase: the first product whose map entry is
                // false triggers it and the loop stops; a product with no entry or with true is
                // skipped.
                for (productId in purchase.products) {
                    if (mConsumableSkuMap[productId] != null && !mConsumableSkuMap[productId]!!) {
                        acknowledgeNonConsumablePurchase(
                            purchase
                        )
                        break
                    }
                }
            }
        }
    }

    private fun launchPurchaseFlow(
        productId: String,
        productType: String,
        oldProductInfo: OldProductInfo?,
        consumable: Boolean?
    ) {

        // Subscriptions are always stored as non-consumable; for other types a null flag also
        // becomes false. This is recorded even when setup is not done and the method returns
        // early.
        if (productType == "subs") {
            mConsumableSkuMap[productId] = false
        } else {
            mConsumableSkuMap[productId] = consumable ?: false
        }

        if (!mSetupDone) {
            Timber.d("SETUP NOT DONE YET")
            paymentsHandlerListener?.onBillingServiceNotConnected()
            return
        }

        Timber.d("GETTING SKU DETAILS")

        // Holds the single entry for the requested product, so only a returned detail with the
        // same id gets the old product info; any other id gets null.
        val oldProductInfoMap: HashMap<String, OldProductInfo?> = HashMap()
        oldProductInfoMap[productId] = oldProductInfo

        val productList: List<QueryProductDetailsParams.Product> =
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            )
        Timber.d("GETTING PRODUCT DETAILS - productList size = ${productList.size}")
        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(productList)

        mBillingClient.queryProductDetailsAsync(params.build()) { billingResult: BillingResult, productDetailsList: MutableList<ProductDetails> ->
            Timber.d("SKU DETAILS RESPONSE - RESPONSE CODE = ${billingResult.responseCode}")
            // process the result
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Timber.d("SKU DETAILS RESPONSE - skuDetailsList size = ${productDetailsList.size}")
                if (productDetailsList.isEmpty()) {
                    Timber.d("GETTING SKU DETAILS - no product found")
                    paymentsHandlerListener?.onSkuDetailsError()

                } else {
                    for (details in productDetailsList) {
                        mSkuDetailsMap[details.productId] = details
                        val oldProductInfo = if (oldProductInfoMap.containsKey(details.productId))
                            oldProductInfoMap[details.productId]
                        else
                            null


                        // Uses the offer token of the first subscription offer; for in-app
                        // products the offer list is null, so the params are built without a
                        // token.
                        val offerToken = details.subscriptionOfferDetails?.get(0)?.offerToken
                        val productDetailsParamsList =
                            offerToken?.let {
                                listOf(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .setOfferToken(it)
                                        .build()
                                )
                            }
                                ?: listOf(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .build()
                                )


                        // With old product info the flow replaces the purchase named by its token;
                        // without it a plain purchase flow starts.
                        val flowParams: BillingFlowParams = if (oldProductInfo != null) {
                            Timber.d("SKU DETAILS RESPONSE - Subscription upgrade/downgrade")
                            val subParams =
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(oldProductInfo.purchaseToken)
                                    .setSubscriptionReplacementMode(2)
                                    .build()
                            BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setSubscriptionUpdateParams(subParams)
                                .build()
                        } else {
                            Timber.d("SKU DETAILS RESPONSE - Purchase")
                            BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build()
                        }
                        // Starts one billing flow for each returned detail; the result comes back
                        // later through onPurchasesUpdated.
                        mBillingClient.launchBillingFlow(mActivity, flowParams)
                    }
                }
            } else {
                Timber.e("Error getting sku details")
                paymentsHandlerListener?.onSkuDetailsError()
            }
        }
    }

    fun launchOneShotPurchaseFlow(sku: String) {
        // Passes consumable false, so an unacknowledged one-shot purchase is acknowledged, for
        // example a product "x" maps to false and its PURCHASED result triggers
        // acknowledgeNonConsumablePurchase.
        this.launchPurchaseFlow(sku, BillingClient.ProductType.INAPP, null, false)
    }

    fun launchSubscriptionPurchaseFlow(sku: String) {
        this.launchPurchaseFlow(sku, BillingClient.ProductType.SUBS, null, false)
    }

    /**
     * A null purchaseType queries subscriptions.
     */
    fun checkPurchases(purchaseType: String?) {
        if (!mSetupDone) {
            Timber.d("SETUP NOT DONE YET")
            paymentsHandlerListener?.onBillingServiceNotConnected()
            return
        }
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(
            purchaseType ?: BillingClient.ProductType.SUBS)
        mBillingClient.queryPurchasesAsync(params.build(), PurchasesResponseListener { billingResult, list ->
            if (list.isEmpty()) {
                Timber.w("CheckPurchases: ${billingResult.responseCode} - ${billingResult.debugMessage}")
                paymentsHandlerListener?.onPurchasesToCheckNotFound()
            } else {
                handlePurchases(list)
            }
        })

    }

    fun removeListener() {
        // After this every callback still runs but its listener calls become no-ops through the
        // safe call.
        paymentsHandlerListener = null
    }

    fun finalize() {
        // Closes the connection to the billing service.
        mBillingClient.endConnection()
    }

    override fun onConsumeResponse(billingResult: BillingResult, s: String) {
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
    }


    fun queryInventoryAsync() {
        // Reports onBillingServiceNotConnected when setup is not done, and does nothing when it
        // is.
        if (!mSetupDone) {
            Timber.d("SETUP NOT DONE YET")
            paymentsHandlerListener?.onBillingServiceNotConnected()
            return
        }
    }
}
