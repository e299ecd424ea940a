/*
 * Holds the status string returned by an SSO transaction.
 */
package it.taldalor.dshinapppurchase.model

data class SSOTransactionResponse(
    val status: String
)
