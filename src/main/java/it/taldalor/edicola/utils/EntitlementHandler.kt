package it.taldalor.edicola.utils

import android.content.Context
import it.taldalor.dshinapppurchase.PurchaseActivity
import it.taldalor.dshinapppurchase.interfaces.IEntitlementHandler
import it.taldalor.dshinapppurchase.model.SSOTransactionResponse
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.repositories.HydraRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import timber.log.Timber

/**
 * Validates a store purchase with the publisher: the SSO transaction call, with the device's login params,
 * the purchase's JSON and the tracking params of the link that started the purchase. Status "200" is a success.
 */
class EntitlementHandler(private val hydraRepository: HydraRepository) : IEntitlementHandler {

    private var lastCallParams: JSONObject? = null

    override fun callSSOTransaction(context: Context, productId: String, purchaseJson: String?): SSOTransactionResponse {
        val params = hydraRepository.getLoginParamsMap(
            mapOf("purchase" to purchaseJson) + (DSApplication.statsHandler?.getSSOTransactionTrackingParams(
                PurchaseActivity.startingPurchaseParams ?: mapOf()) ?: mapOf())
        )
        lastCallParams = JSONObject(params)
        return try {
            val answer = runBlocking { hydraRepository.sendJSONPost(productId, hydraRepository.convertLoginParamsMapToJson(params)) }
            SSOTransactionResponse(answer.asJsonObject.get("status")?.asString ?: "")
        } catch (e: Exception) {
            Timber.e(e, "SSO transaction failed")
            SSOTransactionResponse("")
        }
    }

    override fun getLastCallParams(): JSONObject? = lastCallParams
}
