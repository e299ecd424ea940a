/*
 * Callbacks a payments handler uses to report Play Billing outcomes to its owner. These cover
 * setup, a completed purchase, purchase and purchase-flow errors, service connection loss, empty
 * or failed SKU detail lookups, and finding no purchases to check.
 */
package it.taldalor.dshinapppurchase.interfaces

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

interface IPaymentsHandlerListener {

    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onPurchasePurchased(purchase: Purchase)
    fun onPurchaseError(billingResult: BillingResult)
    fun onLaunchPurchaseFlowError(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
    fun onBillingServiceNotConnected()

    fun onSkuDetailsError()
    fun onSkuDetailsEmpty()
    fun onPurchasesToCheckNotFound()
}
