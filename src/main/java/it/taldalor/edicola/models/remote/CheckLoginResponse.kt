/*
 * Login check reply in which every field is non-null and status is an Int.
 */
package it.taldalor.edicola.models.remote

data class CheckLoginResponse(
    var authorization: Boolean,
    var status: Int,
    var product_id: String,
    var promo_id: String,
    var service_type: String,
    var edizione: String,
    var profile: Profile
)
