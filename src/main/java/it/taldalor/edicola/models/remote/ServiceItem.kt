/*
 * One service entry: name, type and environment can never be null, while value and url may be
 * null.
 */
package it.taldalor.edicola.models.remote

data class ServiceItem (
    var name: String,
    var value: String?,
    var url: String?,
    var type: String,
    var environment: String
)
