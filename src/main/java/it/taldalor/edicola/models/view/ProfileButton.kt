/*
 * Plain mutable class, not a data class, so equality compares references.
 */
package it.taldalor.edicola.models.view

class ProfileButton (
    var label: String,
    var action: String,
    var loginCondition: Int,
    var subscriptionCondition: Int
)
