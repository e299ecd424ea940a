/*
 * Declares a handler that turns a context, a product id and optional purchase JSON into an
 * SSOTransactionResponse, and exposes the JSONObject parameters of its last call.
 */
package it.taldalor.dshinapppurchase.interfaces

import android.content.Context
import it.taldalor.dshinapppurchase.model.SSOTransactionResponse
import org.json.JSONObject

interface IEntitlementHandler {

    fun callSSOTransaction(
        context: Context,
        productId: String,
        purchaseJson: String?
    ): SSOTransactionResponse

    fun getLastCallParams(): JSONObject?
}
