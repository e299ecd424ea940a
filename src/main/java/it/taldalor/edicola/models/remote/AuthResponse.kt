/*
 * Authorization reply in which every field, even the string-to-string profile map, is nullable.
 */
package it.taldalor.edicola.models.remote

data class AuthResponse(
    val status: String?,
    val authorization: Boolean?,
    val is_subscriber: Boolean?,
    val profile: Map<String,String>?,
    val product_id: String?,
    val promo_id: String?,
    val type: String?,
    val zona: String?
)
