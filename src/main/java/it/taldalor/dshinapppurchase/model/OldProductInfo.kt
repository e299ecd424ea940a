/*
 * Pairs an earlier product id with its purchase token.
 */
package it.taldalor.dshinapppurchase.model

data class OldProductInfo(
    val oldProductId: String,
    val purchaseToken: String
)
