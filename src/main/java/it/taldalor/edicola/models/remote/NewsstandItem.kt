/*
 * Mutable record for one newsstand; every field defaults to null, so an instance can be built
 * empty and filled in later.
 */
package it.taldalor.edicola.models.remote

data class NewsstandItem(
    var newsstand_id: Int? = null,
    var name: String? = null,
    var code_name: String? = null,
    var type_id: Int? = null,
    var type_name: String? = null,
    var promo: String? = null,
    var promo_bottom: String? = null,
    var show_feed: Any? = null,
    var editions: List<Edition>? = null
)
