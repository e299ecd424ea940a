// Stand-in for the Google Play Billing Library's Purchase and ProductDetails (com.android.billingclient, not served
// at the API version the code calls; billing 4.0.0 is served but older): only what it.taldalor.dshinapppurchase reads.
// A Purchase is read from its JSON: productIds, purchaseToken, purchaseState (PurchaseState), acknowledged.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String) {
    object PurchaseState { const val PURCHASED = 1 }

    private val json = JSONObject(originalJson)
    val purchaseToken: String = json.getString("purchaseToken")
    val products: List<String> = json.getJSONArray("productIds").let { a -> List(a.length()) { a.getString(it) } }
    val purchaseState: Int = json.getInt("purchaseState")
    var isAcknowledged: Boolean = json.optBoolean("acknowledged")
        internal set
}

// The stand-in store names the product asked for and has no subscription offers.
class ProductDetails(val productId: String, val productType: String) {
    class SubscriptionOfferDetails(val offerToken: String)

    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? = null
}
